/*
 * Holds four separate checks, each building one component. MyActivity shows its "Error" extra and
 * finishes when a close_activity intent arrives. The LaunchComplaint dialog fragment is shown.
 * AlarmBroadCastReceiver starts SocketCommunicationService under a wake lock, but only when
 * ActivityManager does not list the service as running. MyJobService starts SchedularSevice after
 * one second and the socket service after a second one, then finishes the job.
 */
package com.elrilia.deft.android.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Collections;

// The error screen, the complaint dialog, the alarm and the job that keep the services alive
@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void errorScreenShowsTheTextAndClosesOnRequest() {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class,
                new Intent(app, MyActivity.class).putExtra("Error", "No connection")).setup();
        assertEquals("No connection", ((TextView) controller.get().findViewById(R.id.txt_error)).getText().toString());
        // newIntent delivers the intent to the existing activity instance instead of creating a
        // new one.
        controller.newIntent(new Intent().putExtra("close_activity", true));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void complaintDialogShows() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LaunchComplaint complaint = new LaunchComplaint();
        complaint.show(activity.getSupportFragmentManager(), "complaint");
        // DialogFragment.show commits its transaction asynchronously, so getDialog would be null
        // before this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(complaint.getDialog().isShowing());
    }

    @Test
    public void alarmStartsTheSocketServiceOnlyWhenNotRunning() {
        new AlarmBroadCastReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SocketCommunicationService.class.getName(), started.getComponent().getClassName());
        // The wake lock is held once the receiver returns, before the service has run.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the service releases the wakeful lock taken for it
        Robolectric.buildService(SocketCommunicationService.class, started).create().startCommand(0, 1);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SocketCommunicationService.class);
        // Listing the service among the running services is what makes the receiver treat it as
        // already started.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new AlarmBroadCastReceiver().onReceive(app, new Intent());
        // getNextStartedService removes each intent it returns, so null here means the second
        // receive started nothing new.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void jobStartsTheSchedulerAfterOneSecondAndTheSocketServiceAfterTwo() {
        MyJobService job = Robolectric.setupService(MyJobService.class);
        job.onStartJob(null);
        // Before any time passes, nothing has been started.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SchedularSevice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // At one second only the scheduler has started; the socket service needs the second
        // idleFor.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SocketCommunicationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(job).getIsJobFinished());
    }
}
