/*
 * Sends a job's file to a remote conversion service and saves the converted result in the output
 * directory. The constructor and checkAvailable choose a host by fetching a test file. uploadFile
 * posts a multipart form with the file, the format and the job options, and reports upload
 * progress through the service. The reply is either an error text or a name that downloadFile uses
 * to fetch the result under a file name not yet taken. The downloading and downloadError flags,
 * shared between calls, make isBusy true during a download and after a failed one until the next
 * upload resets them.
 */
package com.drarivio.ebookconverter;

import android.util.Log;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

class OnlineConverter {

	/**
	 * Starts as the second host and may switch to the first in selectHost; every upload and
	 * download URL is built from it.
	 */
	private String host = "";
	private String scheme = "https://";
	private boolean serverAvailable = false;

	/**
	 * Static, so each new instance replaces the upload path for all instances.
	 */
	private static String uploadPath;
	private String outputDir;
	private ConvertIntentService service;

	private boolean downloadError = false;
	private boolean downloading = false;

	void setService(ConvertIntentService service) {
		this.service = service;
	}

	/**
	 * Probes the hosts through selectHost, so constructing an instance blocks on the network.
	 */
	OnlineConverter(String out_dir, String uploadPath) {
		this.outputDir = out_dir;
		host = "www2.docservice.example";
		OnlineConverter.uploadPath = uploadPath;
		selectHost();
	}

	/**
	 * Probes the hosts again on every call, so this blocks on the network; false when neither
	 * answers this time.
	 */
	boolean checkAvailable() {
		selectHost();
		return serverAvailable;
	}

	boolean isBusy() {
		return downloading || downloadError;
	}

	/**
	 * Creates the output directory if needed (mkdir makes one level only), then finds a free name
	 * by inserting a counter before the last dot: if book.pdf exists it tries book1.pdf, then
	 * book2.pdf, and so on.
	 */
	private File resolveOutputFile(String name, ConvertJob info) {

		File dir = new File(outputDir);
		info.log("end new File " + outputDir);
		info.log("start exists");
		if (!dir.exists()) {
			info.log("start mkdir");
			dir.mkdir();
			info.log("end mkdir");
		}

		File save_file = null;

		String saveFilePath = outputDir + File.separator + name;

		int count = 0;
		while (true) {
			++count;
			info.log("start new File " + saveFilePath);
			File f = new File(saveFilePath);
			info.log("end new File " + saveFilePath);
			if (!f.exists()) {
				save_file = f;
				break;
			}
			info.log("start generate saveFilePath");
			// Each try starts again from the base name, so counters replace one another rather
			// than pile up (book2.pdf, never book12.pdf).
			saveFilePath = outputDir + File.separator + name;
			info.log("saveFilePath " + saveFilePath);
			int extIndex = saveFilePath.lastIndexOf(".");
			info.log("generate name with number");
			if (extIndex > 0) {
				info.log("start StringBuffer");
				StringBuffer sb = new StringBuffer(saveFilePath);
				info.log("end StringBuffer");
				sb.insert(extIndex, count);
				info.log("insert");
				saveFilePath = sb.toString();
				info.log("new string");
			}
		}
		// The chosen path is stored on the job, and downloadFile reads it back as its return
		// value.
		info.setOutputPath(saveFilePath);

		return save_file;
	}

	private String downloadFile(ConvertJob info, String hash, String name, String format) {

		info.log("start downloadFile()");

		info.setState(ConvertJob.JobState.download);
		// The job's state and URL are set before any request is made.
		info.setDownloadUrl(scheme + host + "/upload/" + hash);

		// The lowercased format becomes the extension: "book" with format "PDF" is saved as
		// book.pdf.
		String ext = format.toLowerCase();

		name = name + "." + ext;

		File save_file = resolveOutputFile(name, info);

		String ret = info.getOutputPath();

		OkHttpClient okHttpClient = new OkHttpClient();

		Request request = null;

		// The finally block clears this on every exit, including the early "error" returns.
		downloading = true;

		try {

			// The converted file is fetched from index.php under the path named by the server's
			// upload reply.
			request = new Request.Builder().url(scheme + host + "/upload/" + hash + "/" + "index.php").build();

			Response response = okHttpClient.newCall(request).execute();

			if (!response.isSuccessful()) {
				info.setMessage("server error");
				response.close();
				return "error";
			}

			ResponseBody body = response.body();

			if (null == body) {
				info.setMessage("server error");
				response.close();
				return "error";
			}

			// contentLength is -1 when the server gives no length, and that value is stored on the
			// job as is.
			long total = body.contentLength();

			info.setFileSize((int) total);
			long totalread = 0;

			BufferedSource source = body.source();
			BufferedSink sink = Okio.buffer(Okio.sink(save_file));

			long read;
			// Each pass reads at most 2048 bytes into the sink's buffer, writes its complete
			// segments to the file, then updates progress and broadcasts it.
			while ((read = source.read(sink.buffer(), 2048)) != -1) {
				sink.emitCompleteSegments();

				info.log("1 totalread = " +
						Integer.toString((int) totalread) +
						", current read = " + Integer.toString((int) read));

				info.log("2 totalread = " +
						Integer.toString((int) totalread) +
						", current read = " + Integer.toString((int) read));

				totalread += read;

				info.setDownloadedBytes((int) totalread);

				info.log("3 totalread = " +
						Integer.toString((int) totalread) +
						", current read = " + Integer.toString((int) read));

				// Multiplying before dividing keeps whole percents: 1024 of 4096 bytes gives 25. With
				// no length from the server (-1) or a length of 0 the progress is left as it is.
				if (total > 0)
					info.setDownloadProgress((int) ((totalread * 100) / total));

				info.log("4 totalread = " +
						Integer.toString((int) totalread) +
						", current read = " + Integer.toString((int) read));

				service.sendUpdateBroadcasts();

				info.log("5 totalread = " +
						Integer.toString((int) totalread) +
						", current read = " + Integer.toString((int) read));
			}

			// The loop above has already read the source to its end; flush then writes the last
			// partial segment that emitCompleteSegments kept in the buffer.
			sink.writeAll(source);

			info.log("4");
			sink.flush();
			info.log("5");
			sink.close();

			info.log("success");

		} catch (IOException e) {
			info.log(info.getDisplayName() + " download error: " + e.getMessage());
			// The flag stays set after this, so isBusy keeps returning true until the next
			// uploadFile resets it.
			downloadError = true;
			return "download_err";
		} finally {
			downloading = false;
		}

		info.log("exit downloadfile()");

		return ret;
	}

	/**
	 * Returns the body text only for a successful response that has a body, and null on any other
	 * status or on an IOException.
	 */
	private String fetchBody(String url) {
		Request request = new Request.Builder().url(url).build();
		OkHttpClient okHttpClient = new OkHttpClient();
		String body = null;

		try {
			Response response = okHttpClient.newCall(request).execute();
			if (response != null) {
				if (response.isSuccessful() && null != response.body()) {
					ResponseBody responseBody = response.body();
					if (null != responseBody) {
						body = responseBody.string();
						responseBody.close();
					}
				}
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return body;
	}

	/**
	 * Tries www2 first and keeps it if it answers; otherwise switches to www1. If neither answers,
	 * the host stays as it was and the server counts as unavailable.
	 */
	private void selectHost() {
		String testUrl = "https://www2.docservice.example/test.txt";
		String answer = fetchBody(testUrl);
		// A successful reply of any content, even empty, counts as available.
		if (answer != null) {
			serverAvailable = true;
			return;
		}

		testUrl = "https://www1.docservice.example/test.txt";
		answer = fetchBody(testUrl);
		if (answer != null) {
			host = "www1.docservice.example";
			serverAvailable = true;
			return;
		}
		serverAvailable = false;
	}

	/**
	 * Returns the saved output path on success; otherwise "error", "not found file", "try",
	 * "download_err", or "" when a successful reply has no body.
	 */
	String uploadFile(final ConvertJob info, String[][] options) {

		// Reset here so an earlier failed download stops making the converter busy.
		downloadError = false;

		// Sent as the version_code form field.
		final int app_version_code = 147;

		info.log("start uploadFile()");

		String url = scheme + host + "/" + uploadPath;

		File upload_file = null;

		// A content Uri is copied to a temporary file first; without a Uri, the job's path must
		// point to an existing file.
		if (info.getUri() != null) {
			upload_file = ConvertJob.createTempFile(info.getUri().toString(), info.getContext(), true);
			if (upload_file == null) {
				info.log("Error create temp file");
				return "error";
			}

			Log.e("filesize", Long.toString(upload_file.length()));
		} else {
			upload_file = new File(info.getPath());
			if (upload_file.exists()) {
				info.log("new File");
			} else {
				info.markNotFound();
				info.log("file not found " + info.getPath());
				return "not found file";
			}
		}

		final RequestBody file_body = RequestBody.create(MediaType.parse("application/octet-stream"), upload_file);

		// The file is sent under the base name "upload", keeping its extension
		String[] nameParts = info.getFileName().split("\\.(?=[^\\.]+$)");
		// Example: "my.book.epub" splits at its last dot into "my.book" and "epub", so the upload
		// name becomes "upload.epub". A name without a dot becomes just "upload". nameParts[0] is
		// also the base of the downloaded file's name.
		int index = info.getFileName().indexOf(nameParts[0]);

		StringBuffer stringBuffer = new StringBuffer(info.getFileName());
		String uploadName = stringBuffer.replace(index, index + nameParts[0].length(), "upload").toString();

		MultipartBody.Builder formBuilder = new MultipartBody.Builder();

		formBuilder.setType(MultipartBody.FORM);
		formBuilder.addFormDataPart("output_format", info.getOutputFormat());
		formBuilder.addFormDataPart("version_code", Integer.toString(app_version_code));
		formBuilder.addFormDataPart("filedata", uploadName, file_body);

		if (info.isPageRangeEnabled()) {
			formBuilder.addFormDataPart("page_range", info.getPageRange());
		}
		// These getters must not return null, because their length is read; empty values are left
		// out of the form.
		if (info.getAuthor().length() > 0) {
			formBuilder.addFormDataPart("author", info.getAuthor());
		}
		if (info.getEbookTarget().length() > 0) {
			formBuilder.addFormDataPart("ebook_target", info.getEbookTarget());
		}
		if (info.getTitle().length() > 0) {
			formBuilder.addFormDataPart("title", info.getTitle());
		}

		if (info.hasCover()) {
			File f = info.getCoverFile();
			if (f != null)
				formBuilder.addFormDataPart("cover", "cover.jpg", RequestBody.create(MediaType.parse("application/octet-stream"), f));
		}

		// These flags go into the form with option-style names and the value "on".
		if (info.isHeuristicsEnabled()) {
			formBuilder.addFormDataPart("--enable-heuristics", "on");
		}

		if (info.isRemoveFirstImage()) {
			formBuilder.addFormDataPart("--remove-first-image", "on");
		}


		// For ICO, only the known keys are used: a "Color" value of "32" sends bpp 32, any other
		// value sends 8. For each listed size with value "1", the size goes into sizes[]. Other
		// keys are dropped, and options must not be null here.
		if (info.getOutputFormat().equalsIgnoreCase("ICO")) {

			for (String[] option : options) {

				String key = option[0];

				String field = "";

				// Example: options {{"Color","32"},{"16","1"},{"48","0"}} send bpp=32 and a single
				// sizes[]=16.
				switch (key) {

					case "Color":
						field = "bpp";
						if (option[1].equals("32")) {
							formBuilder.addFormDataPart(field, "32");
						} else {
							formBuilder.addFormDataPart(field, "8");
						}
						break;

					case "16":
					case "32":
					case "48":
					case "64":
					case "128":
					case "256":
						field = "sizes[]";
						if (option[1].equals("1")) {
							formBuilder.addFormDataPart(field, option[0]);
						}
						break;

					default:
						break;
				}

			}

		} else {

			// For other formats, each pair is sent as field name and value; null options add
			// nothing.
			if (options != null) {
				for (String[] option : options) {
					formBuilder.addFormDataPart(option[0], option[1]);
				}
			}

		}

		RequestBody post = ProgressHelper.withProgress(formBuilder.build(), new ProgressUIListener() {

			@Override
			public void onUIProgressFinish() {
				super.onUIProgressFinish();
				// Once the upload body has been fully written, the job moves to the convert state
				// while the server works on it.
				info.setState(ConvertJob.JobState.convert);
				service.sendUpdateBroadcasts();
			}

			@Override
			public void onUIProgressStart(long bytes) {
				super.onUIProgressStart(bytes);

			}

			@Override
			public void onUIProgressChanged(long totalWritten, long totalBytes, float percent, float speed) {

				// The fraction is scaled to whole percents and truncated: 0.425 becomes 42.
				int progress = (int) (percent * 100);
				info.setUploadProgress(progress);
				service.sendUpdateBroadcasts();
			}

		});

		info.log("buildernew.build()");

		Request request = new Request.Builder()
				.url(url)
				.post(post)
				.build();

		// Each timeout is 3600 seconds, so a slow upload or a long wait for the reply does not end
		// the call early.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(3600L, TimeUnit.SECONDS)
				.writeTimeout(3600L, TimeUnit.SECONDS)
				.readTimeout(3600L, TimeUnit.SECONDS)
				.build();

		info.log("before try");

		try {

			info.log("start okHttpClient.newCall(request).execute()");
			Response response = okHttpClient.newCall(request).execute();
			info.log("end okHttpClient.newCall(request).execute()");

			String result = null;

			if (response != null && response.isSuccessful()) {
				info.log("response.isSuccessful()");

				Log.e("a", "response: " + response);
				ResponseBody body = response.body();
				if (body != null) {
					result = body.string();
				}

				// result is null only when the response has no body; the job is then left without
				// a download.
				if (null == result) return "";

				Log.e("a", result);

				info.setMessage(result);

				body.close();

				// Any reply starting with "error", or equal to one of the three listed texts, ends
				// as "error" with the reply kept as the job's message.
				if (result.startsWith("error")) {
					return "error";
				} else if (result.equals("not file e-book in archive")) {
					return "error";
				} else if (result.equals("DRMError")) {
					return "error";
				} else if (result.equals("not support")) {
					return "error";
				}
			} else {
				info.log("response.isError()");
				if (response != null) response.close();
			}

			// Any other reply is used as the path part for the download, and the saved name is the
			// upload's base name plus the output format.
			if (result != null) {
				info.log("start downloadFile");
				return downloadFile(info, result, nameParts[0], info.getOutputFormat());
			}

		} catch (IOException e) {
			info.log(info.getDisplayName() + " error: " + e.getMessage());
			info.setMessage("try");
			// Upload IO failures return "try", which is distinct from the "error" returned for
			// server replies.
			return "try";
		}

		Log.e("a", "exit from uploadfile");
		// Reached when the response is missing or unsuccessful.
		return "error";
	}

}
