/*
 * A started, unbound service that does no work of its own; START_STICKY asks the system to
 * recreate it after it is killed.
 */
package com.elrilia.deft.android.tab;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The scheduler service that MyJobService keeps running.
 */
public class SchedularSevice extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
