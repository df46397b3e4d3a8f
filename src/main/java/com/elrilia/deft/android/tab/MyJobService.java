package com.elrilia.deft.android.tab;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.List;

/**
 * JobService only exists from API 21, hence the Lollipop requirement.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {

    private String TAG = MyJobService.class.getSimpleName();

    IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");


    /**
     * Matches on the fully qualified class name. Since API 26, getRunningServices lists only the
     * caller's own services, which is enough for this app's services.
     */
    public static boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) GlobalApplication.context.getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "Mood Command : : : job started : ");

        //Check for service alive and start
        if (!isServiceRunning("com.elrilia.deft.android.tab.SocketCommunicationService")) {
            // The socket service starts 2 s after the job and the scheduler service after 1 s, so
            // the scheduler starts first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startService(new Intent(GlobalApplication.context, SocketCommunicationService.class));
                }
            }, 2 * DateUtils.SECOND_IN_MILLIS);
        }

        //Check for service alive and start
        if (!isServiceRunning("com.elrilia.deft.android.tab.SchedularSevice")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startService(new Intent(GlobalApplication.context, SchedularSevice.class));
                }
            }, 1 * DateUtils.SECOND_IN_MILLIS);
        }
        // Reports the job finished once both starts above have run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
            }
        }, 2 * DateUtils.SECOND_IN_MILLIS);
        // Returning true keeps the job active after this method returns, until jobFinished is
        // called or the system stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "Mood Command : : : job stoped : ");

        // Returning true asks the system to reschedule the job after it is stopped.
        return true;
    }
}
