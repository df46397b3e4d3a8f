/*
 * Holds the helpers shared by the mood and voice tests. home() saves customer c1 locally and
 * writes the fixture home into the database through GlobalApplication.firebaseRef. It then calls
 * GlobalApplication.listenToRooms and idles, so the listeners have taken in the data before a test
 * builds an activity. put and read use the same firebaseRef. read registers a single-value
 * listener and idles the main looper, so the callback has run before the value is returned.
 */
package com.elrilia.deft.android.tab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrilia.deft.android.tab.model.Customer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

// The home the mood and voice tests start from: customer c1, a Bedroom (r1) with a dimmable Light
// that is on and a Fan that is off, a TV and a mood light remote, a curtain and the mood "Relax".
final class MoodsFixture {

    static void home() {
        Customer customer = new Customer();
        customer.customerId = "c1";
        customer.save();
        put("rooms/c1/roomdetails/r1", map("roomId", "r1", "roomName", "Bedroom", "roomType", "Bedroom", "S1", map("appliance", map(
                "A1", map("id", "A1", "roomId", "r1", "slaveId", "S1", "applianceName", "Light", "applianceType", "Light",
                        "dimmable", true, "state", true, "dimableValue", 2, "energy", "100"),
                "A2", map("id", "A2", "roomId", "r1", "slaveId", "S1", "applianceName", "Fan", "applianceType", "Fan",
                        "dimmable", false, "state", false, "energy", "60")))));
        put("remote/c1", map("R1", map("IRId", "2", "remoteId", "5", "remoteType", "TV", "roomId", "r1"),
                "R2", map("IRId", "3", "remoteId", "1", "remoteType", "MOOD LIGHT", "roomId", "r1")));
        put("curtain/c1/roomdetails/r1/curtainDetails/C1", map("curtainId", "C1", "curtainName", "Curtain", "roomId", "r1"));
        put("mode/c1/modeDetails/M1", map("modeId", "M1", "moodName", "Relax", "roomId", "r1", "state", false));
        // The listeners start only after every put above, and the idle that follows delivers all
        // of the written data to them.
        GlobalApplication.listenToRooms();
        idle();
    }

    static void put(String path, Object value) {
        GlobalApplication.firebaseRef.child(path).setValue(value);
    }

    static Object read(String path) {
        // An anonymous listener can only capture effectively final locals, so a one-element array
        // carries the result out.
        final Object[] value = new Object[1];
        GlobalApplication.firebaseRef.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Null when the path holds nothing, or when the callback did not run during the idle.
        return value[0];
    }

    /**
     * Arguments alternate key and value, e.g. map("roomId", "r1") gives {roomId=r1}. A key that is
     * not a String throws ClassCastException, an odd argument count throws
     * ArrayIndexOutOfBoundsException at i + 1, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
