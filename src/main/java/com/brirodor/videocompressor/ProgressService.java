/*
 * Runs one of two video compression jobs in the foreground: an FFmpeg command array executed on an
 * AsyncTask, or quality-based compression through the VideoCompressor library. Static starters
 * pack the arguments into intent extras and start the service; onCreate posts the foreground
 * notification, then onStartCommand dispatches by action. Both jobs broadcast an integer progress
 * percentage and refresh one shared notification, then broadcast success or failure. The
 * NotificationHelper and builder created in onCreate are used by every handler and callback.
 * Stopping cancels both engines, removes the notification and stops the service.
 */
package com.brirodor.videocompressor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.abedelazizshe.lightcompressorlibrary.CompressionListener;
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor;
import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.abedelazizshe.lightcompressorlibrary.config.Configuration;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.brirodor.videocompressor.utils.NotificationHelper;

import java.io.File;

/**
 * Foreground service that runs video compression (FFmpeg command or
 * quality-based compression) and reports progress, success and failure
 * through broadcasts.
 */
public class ProgressService extends IntentService {

    private static final String ACTION_COMPRESSOR_FFMPEG = "com.brirodor.videocompressor.action.com_ffmpeg";
    private static final String ACTION_COMPRESSOR_QUALITY = "com.brirodor.videocompressor.action.com_quality";
    private static final String ACTION_BAZ = "com.brirodor.videocompressor.action.BAZ";


    /**
     * The same keys carry different types per action: the FFmpeg request puts a String[] command
     * in PARAM1 and a long duration in PARAM2, while the quality request puts the destination path
     * in PARAM1, the source path in PARAM2 and a serializable VideoQuality in PARAM3.
     */
    private static final String EXTRA_PARAM1 = "com.brirodor.videocompressor.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.brirodor.videocompressor.extra.PARAM2";
    private static final String EXTRA_PARAM3 = "com.brirodor.videocompressor.extra.PARAM3";

    /**
     * Written by each FFmpeg request and read on LongOperation's background thread, so a second
     * FFmpeg request overwrites the command of the first.
     */
    private String[] complexCommand;


    /**
     * The foreground notification and every progress update use this id, so each update replaces
     * the previous notification.
     */
    public static final int NOTIFICATION_ID = 1;



    public static final String EXTRA_PARAM_PROGRESS = "com.brirodor.videocompressor.extra.PARAM.progress";

    /**
     * Receivers must register these exact strings, including the trailing space, for the
     * broadcasts to reach them.
     */
    public static final String ACTION_RECEIVER = "GET_PROGRESS_FROM_SERVICE ";
    public static final String ACTION_SUCCESS = "GET_SUCCESS_FROM_SERVICE ";
    public static final String ACTION_FAILURE = "GET_FAIL_FROM_SERVICE ";

    /**
     * Sent as an intent action, it goes through onStartCommand to stopForegroundService.
     */
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "stop_sevice";

     /**
      * Static, so it is shared across service instances and replaced on every onCreate.
      */
     static NotificationHelper mNotificationHelper;
     /**
      * Holds the builder most recently posted; each progress callback rebuilds it with the new
      * percentage.
      */
     NotificationCompat.Builder notification;


    public ProgressService() {
        super("ProgressService");
    }

    /**
     * Starts this service in the foreground to run the given FFmpeg command.
     * The duration is used to compute the progress percentage.
     */
    public static void startActionCompressor_Ffmpeg(Context context, String[] param1,long param2) {
        // ContextCompat.startForegroundService uses startForegroundService on API 26 and above,
        // which obliges the service to call startForeground soon; onCreate does that.
        Intent intent = new Intent(context, ProgressService.class);
        intent.setAction(ACTION_COMPRESSOR_FFMPEG);
        Bundle extras = new Bundle();
        extras.putStringArray(EXTRA_PARAM1,param1);
        extras.putLong(EXTRA_PARAM2,param2);
        intent.putExtras(extras);
      ContextCompat.startForegroundService(context,intent);
    }

    /**
     * Starts this service in the foreground to compress the source video
     * into the destination path with the given quality.
     */
    public static void startActionCompressor_Quality(Context context, String destinationFilePath,String sourceFilePath,VideoQuality quality) {
        Intent intent = new Intent(context, ProgressService.class);
        intent.setAction(ACTION_COMPRESSOR_QUALITY);
        Bundle extras = new Bundle();
        extras.putString(EXTRA_PARAM1,destinationFilePath);
        extras.putString(EXTRA_PARAM2,sourceFilePath);
        extras.putSerializable(EXTRA_PARAM3,quality);
        intent.putExtras(extras);
        ContextCompat.startForegroundService(context,intent);
    }


    /**
     * startForeground happens here, before any onStartCommand, so the notification is up before
     * the compression work starts.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationHelper = new NotificationHelper(getApplicationContext());
        notification=mNotificationHelper.getNotification(getString(R.string.app_name),getString(R.string.in_progress),0);
        startForeground(NOTIFICATION_ID, notification.build());

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unrecognised action does no work but still returns START_NOT_STICKY.
        if (intent != null) {
            String action = intent.getAction();
            Log.d("TAG_SERV", "onStartCommand: "+action);
            // Both handlers only start asynchronous work and return at once, keeping the main
            // thread free.
            if(ACTION_COMPRESSOR_FFMPEG.equals(action)) {
                handleActionCompressorFfmpeg(intent);
            }
            else if(ACTION_COMPRESSOR_QUALITY.equals(action)){
                handleActionCompressorQuality(intent);
            }
            else if (ACTION_STOP_FOREGROUND_SERVICE.equals(action)) {
                stopForegroundService();
                Log.d("TAG_SERV", "stopForegroundService: "+action);

            }
        }
        // If the process is killed, the system does not recreate the service, so an interrupted
        // job is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away from recents cancels whichever compression is running.
        stopForegroundService();
        Log.d("TAG_SVR", "onTaskRemoved: ");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Cancels both engines whichever one is active, then drops foreground state and the
     * notification and stops the service; the stop action, onTaskRemoved and onDestroy all route
     * here.
     */
    private void stopForegroundService(){
        FFmpeg.cancel();
        VideoCompressor.cancel();
        stopForeground(true);
        mNotificationHelper.cancelNotification(NOTIFICATION_ID);
        stopSelf();
    }

    private void handleActionCompressorQuality(Intent intent) {
        Bundle extras=intent.getExtras();
        // The source path from PARAM2 becomes a file Uri and the destination path comes from
        // PARAM1; all results return through the listener below.
        VideoCompressor.start(ProgressService.this,
                Uri.fromFile(new File(extras.getString(EXTRA_PARAM2))),
                null,
                extras.getString(EXTRA_PARAM1)
                ,null,new  CompressionListener() {

                @Override
                public void onSuccess() {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_SUCCESS);
                    sendBroadcast(intent);
                    // The quality path stops the service as the FFmpeg path does, and its
                    // notification is removed after the success broadcast.
                    stopSelf();
                    mNotificationHelper.cancelNotification(NOTIFICATION_ID);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(String failureMessage) {
                    // The failure message is not forwarded, so receivers only learn that
                    // compression failed.
                    Intent intent = new Intent();
                    intent.setAction(ACTION_FAILURE);
                    sendBroadcast(intent);
                }

                @Override
                public void onProgress(float progressPercent) {
                    // The float percentage is truncated, so 57.9 is sent and shown as 57.
                    sendProgressToActivity((int) progressPercent);
                    notification=mNotificationHelper.getNotification(getApplicationContext().getString(R.string.app_name),getApplicationContext().getString(R.string.in_progress),(int)progressPercent);
                    mNotificationHelper.notify(NOTIFICATION_ID,notification);
                }

                @Override
                public void onCancelled() {
                    // Cancellation leaves foreground state before stopping, mirroring
                    // stopForegroundService without cancelling the engines again.
                    stopForeground(true);
                    stopSelf();
                    mNotificationHelper.cancelNotification(NOTIFICATION_ID);
                }
            }, new Configuration((VideoQuality) extras.get(EXTRA_PARAM3)
                    ,24, false,
                    null));
    }

    private void handleActionCompressorFfmpeg(Intent intent) {
        Bundle extras=intent.getExtras();

        complexCommand =extras.getStringArray(EXTRA_PARAM1);
        // execute runs the command on a background thread; the statistics callback is registered
        // right after and reports on that running command.
        new LongOperation().execute();
        Config.enableStatisticsCallback(newStatistics -> {
            long param2=extras.getLong(EXTRA_PARAM2);
            float timeInMilliseconds = param2;
            // Elapsed output time divided by the duration from PARAM2 gives the fraction done,
            // both taken as milliseconds; for example 15000 over 60000 is 0.25, giving progress
            // 25.
            float completePercentage = newStatistics.getTime() / timeInMilliseconds;
            float progress = completePercentage*100;
            Log.d("TAG_SRV", "handleActionCompressorFfmpeg: "+timeInMilliseconds+"  :  "+completePercentage+"  :  "+progress);
            sendProgressToActivity((int) progress);
            notification=mNotificationHelper.getNotification(getApplicationContext().getString(R.string.app_name),getApplicationContext().getString(R.string.in_progress),(int)progress);
            mNotificationHelper.notify(NOTIFICATION_ID,notification);

        });

    }


    /**
     * Inner class, so it reads complexCommand and calls the service's sendBroadcast, stopSelf and
     * notification helper directly.
     */
    class LongOperation extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Blocks until FFmpeg finishes and returns its return code, with 0 meaning success.
            return FFmpeg.execute(complexCommand);
        }

        /**
         * Runs on the main thread once the command returns, whether it completed, failed or was
         * cancelled.
         */
        protected void onPostExecute(final Integer resultObj) {
            try {
                // Any non-zero code, including the code from a cancelled run, is broadcast as a
                // failure.
                if (resultObj == 0) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_SUCCESS);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_FAILURE);
                    sendBroadcast(intent);
                }
                // Stops the service whatever its latest start id.
                stopSelf();
                mNotificationHelper.cancelNotification(NOTIFICATION_ID);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The broadcast names no package, so every receiver registered for ACTION_RECEIVER gets the
     * integer extra under EXTRA_PARAM_PROGRESS.
     */
    private void sendProgressToActivity(int progress){
        Intent intent = new Intent();
        intent.setAction(ACTION_RECEIVER);
        intent.putExtra(EXTRA_PARAM_PROGRESS,progress);
        sendBroadcast(intent);

    }

    @Override
    public void onDestroy() {
        // Destroying the service also cancels any job still running.
        stopForegroundService();
        // The statistics callback would otherwise keep this destroyed service.
        Config.enableStatisticsCallback(null);
        super.onDestroy();
    }

    /**
     * Starts this service to perform action Baz with the given parameters.
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        // Unlike the compression starters, this uses plain startService, with extras put directly
        // on the intent.
        Intent intent = new Intent(context, ProgressService.class);
        intent.setAction(ACTION_BAZ);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    /**
     * Action Baz is not implemented.
     */
    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
