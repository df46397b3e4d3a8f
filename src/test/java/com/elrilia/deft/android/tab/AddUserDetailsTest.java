/*
 * Drives the customer form under Robolectric. A blank id must be refused with no side effects, and
 * a filled id must store the customer, open the home screen and load the rooms and appliances kept
 * in the database under that id. The room is written before the activity is built, so it is in
 * place before the form is shown or saved.
 */
package com.elrilia.deft.android.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.elrilia.deft.android.tab.datahelper.RoomDataHelper;
import com.elrilia.deft.android.tab.model.Customer;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Entering the customer details
@RunWith(RobolectricTestRunner.class)
public class AddUserDetailsTest {

    /**
     * Runs after each test so the database contents written through GlobalApplication.firebaseRef
     * are reset for the next one.
     */
    @After
    public void resetFirebase() {
        FirebaseDatabase.reset();
    }

    @Test
    public void storesTheCustomerAndFollowsItsRooms() {
        Map<String, Object> light = new HashMap<>();
        light.put("id", "A1");
        light.put("roomId", "r1");
        light.put("slaveId", "S1");
        light.put("applianceName", "Light");
        Map<String, Object> room = new HashMap<>();
        room.put("roomId", "r1");
        room.put("roomName", "Bedroom");
        // The appliance sits under the slave id key, then under an appliance map keyed by its own
        // id, both matching the fields of the light record.
        room.put("S1", Collections.singletonMap("appliance", Collections.singletonMap("A1", light)));
        GlobalApplication.firebaseRef.child("rooms/c1/roomdetails/r1").setValue(room);

        AddUserDetails form = Robolectric.buildActivity(AddUserDetails.class).setup().get();
        EditText id = form.findViewById(R.id.edt_customer_id);
        // an empty id is refused: nothing stored, the form stays
        id.setText("  ");
        form.findViewById(R.id.btn_add_user).performClick();
        assertEquals(" Customer Id Is Empty ", id.getError().toString());
        assertTrue(AddUserDetails.getAllData().isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());

        id.setText("c1");
        ((EditText) form.findViewById(R.id.edt_customer_email)).setText("c1@example.com");
        form.findViewById(R.id.btn_add_user).performClick();
        // Lets the work the second click queued on the main looper run before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("c1", Customer.getCustomer().customerId);
        assertEquals(1, AddUserDetails.getAllData().size());
        assertEquals("c1@example.com", AddUserDetails.getAllData().get(0).customerEmail);
        assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // These expect the room written under rooms/c1 to have been loaded for the id c1 entered
        // above.
        assertEquals("Light", GlobalApplication.applianceList.get(0).getApplianceName());
        assertEquals("Bedroom", RoomDataHelper.getAllRooms().get(0).roomName);
    }
}
