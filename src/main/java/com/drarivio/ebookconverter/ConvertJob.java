package com.drarivio.ebookconverter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file as the browser lists it and as the queue converts it. The key is the string the job
 * was made with: a file path, or a content:// URI of a file another app handed over.
 */
public class ConvertJob {
    /**
     * JobAdapter shows these names through name(), so renaming a constant changes the state text
     * in the queue.
     */
    public enum JobState {
        add, run, upload, convert, download, end, file_oversize
    }

    public String name;
    public String path;
    public File file;
    public int attempts = 0;

    private String key;
    private Context context;
    private boolean checked = false;
    private JobState state = JobState.add;
    private String message = null;
    private StringBuilder log = new StringBuilder();
    /**
     * Taken when the job object is made, so getElapsed also counts the time spent waiting in the
     * queue.
     */
    private final long created = System.currentTimeMillis();
    /**
     * 0 means not ended. getElapsed treats any positive value as the end time.
     */
    private long ended = 0;

    private String outputFormat = "";
    private boolean pageRangeEnabled = false;
    private String pageRange = "";
    private String author = "";
    private String ebookTarget = "";
    private String title = "";
    private boolean cover = false;
    private String coverPath = "";
    private boolean heuristicsEnabled = false;
    private boolean removeFirstImage = false;

    private int uploadProgress = 0;
    private int downloadProgress = 0;
    private int downloadedBytes = 0;
    private int fileSize = 0;
    private String downloadUrl;
    private String outputPath;
    private boolean ready = false;
    private boolean notFound = false;
    private boolean pending = false;
    private boolean active = false;

    public ConvertJob() {
    }

    /**
     * A content URI key also goes through new File, so file and name then hold only the URI's last
     * path segment.
     */
    public ConvertJob(String path) {
        this.key = path;
        this.path = path;
        this.file = new File(path);
        this.name = file.getName();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getKey() {
        return key;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The content URI of the key, or null when the key is a plain path.
     */
    public Uri getUri() {
        return key != null && key.startsWith("content://") ? Uri.parse(key) : null;
    }

    /**
     * The name with its extension: for a content URI the provider's display name, else the last
     * segment of the path (also for a URI job without a context).
     */
    public String getFileName() {
        Uri uri = getUri();
        if (uri != null && context != null) {
            // A null projection asks for all columns. The cursor closes when the try block ends.
            try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        return file.getName();
    }

    public String getDisplayName() {
        return getFileName();
    }

    /**
     * The size of the file to convert: the file's length, or the provider's size for a URI.
     */
    public long getFileBytes() {
        Uri uri = getUri();
        if (uri != null) {
            // Unlike getFileName, this does not check context, so a URI job needs setContext
            // before this is called.
            try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
                }
            }
            // The provider gave no row.
            return 0;
        }
        // File.length gives 0 for a file that does not exist.
        return file.length();
    }

    public long getSize() {
        return getFileBytes();
    }

    /** The cache-dir copy of a content URI; it keeps the URI's file name and so its extension. */
    private static File tempFileFor(String uri, Context context) {
        // Two URIs with the same last segment map to one cache file, so a later copy replaces an
        // earlier one.
        return new File(context.getCacheDir(), new File(Uri.parse(uri).getPath()).getName());
    }

    /**
     * Copies the content of the URI into the cache dir and returns the copy, or null when it can't
     * be read or written. The copy is made anew whatever the overwrite flag says.
     */
    public static File createTempFile(String uri, Context context, boolean overwrite) {
        File out = tempFileFor(uri, context);
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream os = new FileOutputStream(out)) {
            // Copies in 8 KiB chunks. read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out;
        } catch (Exception e) {
            // Any failure, while opening or while copying, ends in null.
            return null;
        }
    }

    /**
     * Deletes the copy createTempFile made, when the key is a content URI.
     */
    public void cleanup() {
        if (getUri() != null) {
            // The result of delete is ignored, so a copy that is already gone is no error. This
            // needs the context set.
            tempFileFor(key, context).delete();
        }
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public boolean isPageRangeEnabled() {
        return pageRangeEnabled;
    }

    public void setPageRangeEnabled(boolean pageRangeEnabled) {
        this.pageRangeEnabled = pageRangeEnabled;
    }

    public String getPageRange() {
        return pageRange;
    }

    public void setPageRange(String pageRange) {
        this.pageRange = pageRange;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getEbookTarget() {
        return ebookTarget;
    }

    public void setEbookTarget(String ebookTarget) {
        this.ebookTarget = ebookTarget;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public File getCoverFile() {
        // A null or empty path means there is no cover file.
        return coverPath == null || coverPath.length() == 0 ? null : new File(coverPath);
    }

    public boolean isHeuristicsEnabled() {
        return heuristicsEnabled;
    }

    public void setHeuristicsEnabled(boolean heuristicsEnabled) {
        this.heuristicsEnabled = heuristicsEnabled;
    }

    public boolean isRemoveFirstImage() {
        return removeFirstImage;
    }

    public void setRemoveFirstImage(boolean removeFirstImage) {
        this.removeFirstImage = removeFirstImage;
    }

    public JobState getState() {
        return state;
    }

    /** Reaching end stops the clock that getElapsed reads. */
    public void setState(JobState state) {
        this.state = state;
        if (state == JobState.end) {
            ended = System.currentTimeMillis();
        }
    }

    /** Milliseconds from creation to the job's end (to now while it hasn't ended). */
    public long getElapsed() {
        // Example: created at 1000 and ended at 4500 gives 3500.
        return (ended > 0 ? ended : System.currentTimeMillis()) - created;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The message the converter set. */
    public String getError() {
        return message;
    }

    public void log(String line) {
        // Each line ends with '\n', so a non-empty log ends with a newline.
        log.append(line).append('\n');
    }

    public String getLog() {
        return log.toString();
    }

    public void setUploadProgress(int progress) {
        uploadProgress = progress;
    }

    public void setDownloadProgress(int progress) {
        downloadProgress = progress;
    }

    /** The download's percent while downloading, else the upload's. */
    public int getProgress() {
        // The upload's percent is used in every state except download, end included.
        return state == JobState.download ? downloadProgress : uploadProgress;
    }

    public void setDownloadedBytes(int bytes) {
        downloadedBytes = bytes;
    }

    public void setFileSize(int size) {
        fileSize = size;
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isSuccess() {
        return ready;
    }

    public void markNotFound() {
        notFound = true;
    }

    public boolean isNotFound() {
        return notFound;
    }

    /** True marks a result whose download is still busy or failed. */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
