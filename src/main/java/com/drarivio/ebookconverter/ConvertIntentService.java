/*
 * Turns requested e-book files into conversion jobs, sends each one to an online converter, and
 * records how each job ended. Static starters build intents that carry either a list of paths with
 * one target format or a request to re-check pending downloads. They also store the application
 * object in a static field that every later step reads. onHandleIntent turns the paths into
 * FileRequest entries, and runConversions moves those into the shared job list held by
 * ConverterApp, uploads them one by one, and writes a report per job to Firebase. Every state
 * change sends UI-refresh broadcasts, and updateNotification rebuilds a single status notification
 * from the job list.
 */
package com.drarivio.ebookconverter;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.drarivio.ebookconverter.utils.ReportBuilder;
import com.drarivio.ebooktopdfconverter.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import droidninja.filepicker.utils.FilePickerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As an IntentService, each incoming intent is handled on a background worker thread, one intent
 * at a time, so blocking uploads and sleeps here do not stall the UI.
 */
public class ConvertIntentService extends IntentService {
    /**
     * Requests not yet turned into jobs; runConversions empties it once it has built their jobs.
     */
    private List<FileRequest> inputFiles = new ArrayList<>();

    /**
     * These action and extra strings are used both when building intents in the static starters
     * and when matching them in onHandleIntent, so both sides must use the same constants.
     */
    private static final String ACTION_CONVERT = ".action.START_CONVERT";
    private static final String EXTRA_FORMAT = ".extra.FORMATS";
    private static final String EXTRA_FILES = ".extra.FILES";
    private static final String ACTION_EXTERNAL_DOWNLOAD = ".action.EXTERNAL_DOWNLOAD";
    @SuppressLint("StaticFieldLeak")
    private static ConverterApp converterApp;
    /**
     * Set while runConversions is working and cleared on both of its exits. updateNotification
     * reads it to decide whether a finished summary may be shown.
     */
    private boolean converting = false;
    private NotificationManager notificationManager;
    private DatabaseReference databaseReference;

    public ConvertIntentService() {
        super("ConvertIntentService");
    }

    /**
     * Asks the service to poll jobs marked pending until their output files appear; see
     * recheckFinishedFiles.
     */
    public static void startExternalDownload(Context context) {
        converterApp = (ConverterApp) context;
        Intent intent = new Intent(context, ConvertIntentService.class);
        intent.setAction(ACTION_EXTERNAL_DOWNLOAD);
        context.startService(intent);
    }

    /**
     * Does not start the service; it only stores the application reference and forwards the menu
     * name to it.
     */
    public static void logMenuClick(Context context, String name) {
        converterApp = (ConverterApp) context;
        converterApp.logMenuClick(name);
    }

    /**
     * Every path in inputPaths is converted to the same single format.
     */
    public static void startConvert(Context context, ArrayList<String> inputPaths, String format) {
        converterApp = (ConverterApp) context;
        Intent intent = new Intent(context, ConvertIntentService.class);
        intent.setAction(ACTION_CONVERT);
        intent.putExtra(EXTRA_FORMAT, format);
        intent.putStringArrayListExtra(EXTRA_FILES, inputPaths);
        context.startService(intent);
    }

    /**
     * Matches selected items by substring (contains), not equality, and removes only the first
     * match. Breaking right after the removal keeps the for-each loop from advancing over a list
     * it has just changed. The file-name entry is then removed by exact key, and the UI is told to
     * refresh again.
     */
    private void removeJob(ConvertJob job){
        for (ConvertJob cJob : converterApp.getSelectedItems()) {
            if (cJob.getKey().contains(job.getKey())) {
                converterApp.getSelectedItems().remove(cJob);
                sendUpdateBroadcasts();
                break;
            }
        }
        converterApp.getFileNames().remove(job.getKey());
        sendUpdateBroadcasts();
    }

    /**
     * Maps the job's error text to a report label; success overrides any label and bumps the
     * converted-file counter. For example, error "try" gives "Server_broken", a null error on a
     * job that is not found gives "not_found", and an error starting with "android" skips the
     * table and ends as "not_found" or "error".
     */
    private void reportJobResult(ConvertJob job){
        String jobState;
        if (job.getError() != null && !job.getError().startsWith("android")) {
            if (job.getError().equals("not support"))
                jobState = "not_support";
            else if (job.getError().equals("not file e-book in archive"))
                jobState = "empty_archive";
            else if (job.getError().equals("DRMError"))
                jobState = "DRMError";
            else if (job.getError().equals("try")) {
                jobState = "Server_broken";
            } else if (job.getError().equals("error;Terminated"))
                jobState = "Terminated";
            else if (job.getError().equals("error;filecorrupt"))
                jobState = "filecorrupt";
            else if (job.getError().equals("server error"))
                jobState = "Server_error";
            else jobState = "error";
        } else if (job.isNotFound()) {
            jobState = "not_found";
        } else {
            jobState = "error";
        }
        if (job.isSuccess()) {
            converterApp.incrementCountFiles();
            jobState = "success";
        }

        // Firebase keys may not contain '.', so an id such as com.example.app becomes
        // com_example_app.
        String appId = ConverterApp.getAppId().replace('.', '_');
        // push().getKey() only generates a unique key on the client; nothing is written at this
        // path, and the key is reused under the "147/" prefix below.
        String keyReport = this.databaseReference.child(appId).child(jobState).push().getKey();
        Map<String, Object> childData = new ReportBuilder(ConverterApp.getAppId(), job.getSize(), job.getOutputFormat(), jobState, job.getError(), job.getElapsed(), converterApp.getCountFiles()).build();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("147/" + appId + "/" + jobState + "/" + keyReport, childData);
        this.databaseReference.updateChildren(childUpdates);
    }

    /**
     * Each pass refreshes the UI, waits one second, then checks every pending job for its output
     * file. A pass that sees any pending job schedules another, even if it clears that job, so the
     * method returns only after one full pass with nothing pending.
     */
    private void recheckFinishedFiles() {
        boolean repeat;
        do {
            sendUpdateBroadcasts();
            SystemClock.sleep(1000);
            repeat = false;
            for (ConvertJob job : converterApp.getAllItems()) {
                if (job.isPending()) {
                    repeat = true;
                    if (new File(job.getOutputPath()).exists()) {
                        job.setActive(false);
                        job.setPending(false);
                        sendUpdateBroadcasts();
                    }
                }
            }
        } while (repeat);
        sendUpdateBroadcasts();
    }

    private void startIfIdle() {
        if (converting) {
            return;
        }
        this.runConversions();
    }

    /**
     * Runs in three phases: build jobs from the queued requests using the app's current form
     * values, check that the converter server is reachable, then process add/run jobs one at a
     * time until none are left.
     */
    public void runConversions() {
        converting = true;
        String dest = converterApp.getDestination();
        String converterServer = ConverterApp.getScript();
        for (FileRequest req : inputFiles) {
            ConvertJob job = new ConvertJob(req.path);
            job.setContext(this);
            job.setOutputFormat(req.format);
            job.setPageRangeEnabled(converterApp.getPageRangeCheck().isChecked());
            job.setPageRange(converterApp.getPageRangeField().getText().toString());
            job.setAuthor(converterApp.getAuthorField().getText().toString());
            job.setEbookTarget(converterApp.getTargetFormat());
            job.setTitle(converterApp.getTitleField().getText().toString());
            job.setCover(converterApp.getCoverCheck().isChecked());
            job.setCoverPath(converterApp.getCoverPath());
            job.setHeuristicsEnabled(converterApp.isEnableHeuristics());
            job.setRemoveFirstImage(converterApp.isRemoveFirstImage());
            // An existing job whose key equals the requested path is dropped, so submitting the
            // same file again replaces its old entry instead of adding a second one.
            for (ConvertJob cJob : converterApp.getAllItems()) {
                if (cJob.getKey().equals(req.path)) {
                    converterApp.getAllItems().remove(cJob);
                    break;
                }
            }
            converterApp.getAllItems().add(job);
        }
        // Clearing here stops the next run from building the same requests again.
        inputFiles.clear();

        sendUpdateBroadcasts();
        OnlineConverter converter = new OnlineConverter(dest, converterServer);
        converter.setService(this);
        // When the server is unreachable, every job in the list is ended and cleaned up, not only
        // the ones just added, and converting is reset so a later intent can start a new run.
        if (!converter.checkAvailable()) {
            converting = false;
            for (ConvertJob job : converterApp.getAllItems()) {
                job.setReady(false);
                job.setState(ConvertJob.JobState.end);
                job.cleanup();
                updateNotification();
            }
            return;
        }
        for (ConvertJob job : converterApp.getAllItems()) {
            if (job.getState() == ConvertJob.JobState.add) {
                job.setState(ConvertJob.JobState.run);
            }
        }
        if (converterApp.getAllItems().size() > 0) {
            updateNotification();
        }

        // After each processed job the for-each is left and the scan restarts from the top. The
        // loop ends when a full pass finds no job still in add or run state.
        boolean rescan = true;
        while (rescan) {
            rescan = false;
            for (ConvertJob job : converterApp.getAllItems()) {
                // For free users, jobs over the limit are marked file_oversize and then skipped
                // below. For example, a limit of 10 means 10 * 1024 * 1024 = 10485760 bytes.
                if (ConverterApp.isFree() && job.getFileBytes() > ConverterApp.getFileLimit() * 1024 * 1024) {
                    job.setState(ConvertJob.JobState.file_oversize);
                }
                boolean repeat = false;
                if (job.getState() == ConvertJob.JobState.add || job.getState() == ConvertJob.JobState.run) {
                    repeat = true;
                }
                if (!repeat) {
                    continue;
                }
                while (repeat) {
                    // The inner loop normally runs once. Only the "not found file" and "try"
                    // results continue it, so a second "try" pushes attempts to 3 and the job is
                    // given up.
                    job.attempts++;
                    // at most two conversion attempts per job
                    if (job.attempts > 2) {
                        job.setReady(false);
                        if (converterApp.isNetworkAvailable()) {
                            // With the network up, the loop ends here without cleanup; without it,
                            // execution falls through to job.cleanup() below.
                            break;
                        }
                    } else {
                        job.setState(ConvertJob.JobState.upload);
                        sendUpdateBroadcasts();
                        String[][] options = null;
                        // Format and common options are only assembled for the "image" converter
                        // type; other types upload with null options.
                        if (ConverterApp.getConverterType().equals("image")) {
                            options = converterApp.getSettings().getOptions(job.getOutputFormat());
                            if (converterApp.getSettings().hasCommonOptions()) {
                                String[][] commonOptions = converterApp.getSettings().getCommonOptions();
                                if (options == null) {
                                    options = commonOptions;
                                } else {
                                    // The format's options come first, then the common options, in a
                                    // single array. For example, 2 rows plus 3 rows give 5 rows.
                                    String[][] allOptions = new String[options.length + commonOptions.length][2];
                                    int currentPos = 0;
                                    for (String[] option : options) {
                                        allOptions[currentPos] = option;
                                        currentPos++;
                                    }
                                    for (String[] option : commonOptions) {
                                        allOptions[currentPos] = option;
                                        currentPos++;
                                    }
                                    options = allOptions;
                                }
                            }
                        }
                        String result = converter.uploadFile(job, options);

                        // A job left pending here is later resolved by recheckFinishedFiles once
                        // its output file exists.
                        job.setPending(converter.isBusy());
                        job.setState(ConvertJob.JobState.end);
                        sendUpdateBroadcasts();

                        Log.e("a", result);

                        // These results drop the job from both lists and end its attempts.
                        if (result.equals("error;Terminated") || result.equals("error;filecorrupt") || result.equals("not support")) {
                            removeJob(job);
                            break;
                        }

                        // An empty result or any other "error..." text counts as a failure. Any
                        // other non-empty text that is not a retry code counts as success.
                        if (result.length() != 0 && !result.startsWith("error")) {
                            if (result.equals("not found file")) {
                                job.setReady(false);
                                continue;
                            } else if (result.equals("try")) {
                                continue;
                            } else {
                                // Success path: mark the job ready, count it in the file store, count
                                // down the remaining files, then remove the job from the queue.
                                FilePickerUtils.notifyMediaStore(converterApp.getBaseContext(), job.getOutputPath());
                                job.setReady(true);
                                converterApp.getFileStore().countConverted();
                                converterApp.decrementLeftFiles();
                                removeJob(job);
                                break;
                            }
                        } else {
                            // As in the attempts branch, an available network ends the loop
                            // without cleanup, while no network falls through to cleanup.
                            job.setReady(false);
                            if (converterApp.isNetworkAvailable())
                                break;
                        }
                    }
                    job.cleanup();
                    break;
                }
                // Every processed job is reported, including jobs removeJob has already dropped
                // from the selection and file-name lists.
                updateNotification();
                reportJobResult(job);
                rescan = true;
                break;
            }
        }
        // Clearing converting before the last notification lets it show the finished summary
        // instead of the in-progress text.
        converting = false;
        updateNotification();
    }

    /**
     * Receivers registered for these three actions refresh their views; sending all three keeps
     * every screen in step.
     */
    public void sendUpdateBroadcasts() {
        sendBroadcast(new Intent("fragmentupdater"));
        sendBroadcast(new Intent("fragmentfiles"));
        sendBroadcast(new Intent("update_menu"));
    }

    /**
     * The notification is built only on API 16 or newer, where Notification.Builder.build()
     * exists, and only while converterApp.isNotificationEnabled() returns false.
     */
    public void updateNotification() {
        sendUpdateBroadcasts();
        if (Build.VERSION.SDK_INT >= 16 && !converterApp.isNotificationEnabled()) {
            String message;
            int files = converterApp.getAllItems().size();
            int success = 0;
            int failed = 0;
            int process = 0;
            // Only run jobs count as in progress and only end jobs as success or failure. Jobs in
            // add, upload or file_oversize count only toward the total.
            for (ConvertJob job : converterApp.getAllItems()) {
                switch (job.getState()) {
                    case run:
                        process++;
                        break;
                    case end:
                        if (job.isSuccess()) {
                            success++;
                        } else {
                            failed++;
                        }
                        break;
                }
            }

            // For example, with no running jobs, 2 successes and 5 jobs, the text is
            // notifi_success + "2" + notifi_of + "5" + notofi_files. The failure count appears
            // only when nothing succeeded.
            if (process == 0 && !converting) {
                if (success > 0) {
                    message = getString(R.string.notifi_success) + success + getString(R.string.notifi_of) + files + getString(R.string.notofi_files);
                } else {
                    message = getString(R.string.notifi_error) + failed + getString(R.string.notifi_of) + files + getString(R.string.notofi_files);
                }
            } else {
                message = getString(R.string.notifi_process) + process + getString(R.string.notifi_of) + files + getString(R.string.notofi_files);
            }
            Intent resultIntent = new Intent(this, MainActivity.class);
            // Tapping opens MainActivity as a fresh task, clearing any activities already in it.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (Intent.FLAG_ACTIVITY_CLEAR_TASK));
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder notification;
            // A finished state gets an auto-cancel notification with sound; otherwise a progress
            // bar is shown. Because it is indeterminate, its values (for example 3 of 5 when 2 of
            // 5 are running) are not drawn.
            if (process == 0) {
                notification = new Notification.Builder(getApplicationContext())
                        .setContentTitle(ConverterApp.getAppName())
                        .setContentText(message)
                        .setTicker(getString(R.string.notifi_ticker))
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(resultPendingIntent)
                        .setDefaults(Notification.DEFAULT_SOUND);
            } else {
                notification = new Notification.Builder(getApplicationContext())
                        .setContentTitle(ConverterApp.getAppName())
                        .setContentText(message)
                        .setTicker(getString(R.string.notifi_ticker))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setProgress(files, files - process, true)
                        .setContentIntent(resultPendingIntent);
            }
            Notification notif = notification.build();
            if (notificationManager != null) {
                // The fixed id 1 makes each call replace the same notification rather than add a
                // new one.
                this.notificationManager.notify(1, notif);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // onCreate runs before onHandleIntent, so both references are ready before any intent is
        // handled.
        databaseReference = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CONVERT.equals(action)) {
                // Each path in the list becomes its own FileRequest, and all of them share the
                // format from the same intent.
                List<String> list = intent.getStringArrayListExtra(EXTRA_FILES);
                // The list is read without a null check, so ACTION_CONVERT intents must carry
                // EXTRA_FILES, as startConvert does.
                for (String file : list) {
                    FileRequest req = new FileRequest();
                    req.format = intent.getStringExtra(EXTRA_FORMAT);
                    req.path = file;
                    inputFiles.add(req);
                }
                // If a run is already in progress, the new requests stay queued in inputFiles and
                // are not processed by this call.
                this.startIfIdle();
            } else if (ACTION_EXTERNAL_DOWNLOAD.equals(action)) {
                this.recheckFinishedFiles();
            }
        }
    }
}
