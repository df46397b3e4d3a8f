package com.elrilia.deft.android.tab;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * The service that AlarmBroadCastReceiver and MyJobService keep running. It releases the wake
 * lock that AlarmBroadCastReceiver.startWakefulService took for its intent.
 */
public class SocketCommunicationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
