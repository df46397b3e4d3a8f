/*
 * Each alarm broadcast briefly wakes the screen, checks whether SocketCommunicationService is
 * already running, and starts it through startWakefulService only when it is not found. The lookup
 * and the start intent use GlobalApplication.context when it is set, and otherwise the broadcast's
 * own context.
 */
package com.elrilia.deft.android.tab;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class AlarmBroadCastReceiver extends WakefulBroadcastReceiver{
	String TAG = AlarmBroadCastReceiver.class.getSimpleName();
	//스크린을 깨우기 위해 잠깐 사용할 WakeLock
	PowerManager.WakeLock screenWakeLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(screenWakeLock== null){
			//wake lock 을 잡아 화면이 꺼지지 않도록
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time instead of only keeping an
			// already lit screen from dimming.
			screenWakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK|
					PowerManager.ACQUIRE_CAUSES_WAKEUP), "ScreenLock tag from AlarmListener");
			screenWakeLock.acquire();
		}
		Intent i = new Intent(context, SocketCommunicationService.class);
		boolean isRunning = false;
		if(GlobalApplication.context!= null){
			Log.i(TAG,"receiver : : application context");
			ActivityManager manager = (ActivityManager)GlobalApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
			for(ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)){
				// The match uses the fully qualified class name as a literal string, so moving or
				// renaming the service class makes this check never match.
				if("com.elrilia.deft.android.tab.SocketCommunicationService".equals(serviceInfo.service.getClassName())){
					isRunning = true;
				}
			}
			if(!isRunning){
				// startWakefulService holds a wake lock until the service reports completion
				// through completeWakefulIntent.
				startWakefulService(context,new Intent(GlobalApplication.context, SocketCommunicationService.class));
			}			
		}else if(context != null){
			Log.i(TAG,"receiver : : broadcast context");
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			for(ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)){
				if("com.elrilia.deft.android.tab.SocketCommunicationService".equals(serviceInfo.service.getClassName())){
					isRunning = true;
				}
			}
			if(!isRunning){
				startWakefulService(context,new Intent(context, SocketCommunicationService.class));
			}
		}
		// 화면 다시 끄기
		if (screenWakeLock!= null)
			screenWakeLock.release();
	}
}
