/*
 * Checks how HomeActivity starts in two states. With no saved customer, it forwards to
 * AddUserDetails and finishes, and by then two alarms and one pending job have been scheduled.
 * Once customer c1 is saved locally and room r1 is written under rooms/c1/roomdetails, a second
 * launch lists that room as a button. Clicking the button opens UserListofEnergyActivity with the
 * room id as an extra.
 */
package com.elrilia.deft.android.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elrilia.deft.android.tab.model.Customer;
import com.elrilia.deft.android.tab.user.UserListofEnergyActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

// Opening the app
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * JUnit runs this after every test in the class, including tests that fail, so database state
     * written here does not carry into the next test.
     */
    @After
    public void resetFirebase() {
        FirebaseDatabase.reset();
    }

    @Test
    public void opensTheCustomerFormWithoutCustomerAndTheRoomsWithOne() {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(AddUserDetails.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        // These counts come from the first activity, which ran before any customer existed, so
        // scheduling the alarms does not depend on having a customer.
        assertEquals(2, shadowOf((AlarmManager) first.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(1, ((JobScheduler) first.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

        // Saving a customer locally is what sends the second launch down the room-list path
        // instead of the customer form.
        Customer customer = new Customer();
        customer.customerId = "c1";
        customer.customerEmail = "c1@example.com";
        customer.save();
        Map<String, Object> room = new HashMap<>();
        room.put("roomId", "r1");
        room.put("roomName", "Bedroom");
        GlobalApplication.firebaseRef.child("rooms/c1/roomdetails/r1").setValue(room);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Database callbacks are queued on the main looper, so without this idle the room list
        // would still be empty when it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Room r1 is the only room written, so its button is expected to be the first child of
        // room_list.
        Button bedroom = (Button) ((LinearLayout) home.findViewById(R.id.room_list)).getChildAt(0);
        assertEquals("Bedroom", bedroom.getText().toString());
        bedroom.performClick();
        Intent energy = shadowOf(home).getNextStartedActivity();
        assertEquals(UserListofEnergyActivity.class.getName(), energy.getComponent().getClassName());
        assertEquals("r1", energy.getStringExtra(GlobalApplication.SELECTED_ROOM_ID));
    }
}
