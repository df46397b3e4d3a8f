/*
 * Runs the alarm receiver directly against records of known times and power, and checks the
 * per-appliance and per-room totals it stores for the last 24 hours and the copy of the database
 * it uploads. Storage is pointed at a temporary folder through a system property, so an upload
 * shows up as a file under the signed-in user's id. Each energy value is hours on times the watt
 * value of the record closing the period, divided by 1000.
 */
package com.elrilia.deft.android.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.ApplianceWiseEnergy;
import com.elrilia.deft.android.tab.model.Customer;
import com.elrilia.deft.android.tab.model.EnergyData;
import com.elrilia.deft.android.tab.model.Room;
import com.elrilia.deft.android.tab.model.RoomAppliance;
import com.elrilia.deft.android.tab.model.RoomWiseEnergy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// The daily energy roll-up of the last 24 h and the upload of the database files
@RunWith(RobolectricTestRunner.class)
public class FirebaseStorageAlarmTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void home() {
        // Must be set before the alarm runs; signOut clears it again.
        System.setProperty(FirebaseStorage.DIR_PROPERTY, storage.getRoot().getPath());
        GlobalApplication.applianceList.clear();
        // r1 holds a1 and a2 and r2 holds a3; record() derives the room the same way.
        room("r1", "a1", "a2");
        room("r2", "a3");
    }

    @After
    public void signOut() {
        FirebaseAuth.signInForTests(null);
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
    }

    @Test
    public void storesTheDaysEnergyOnceAndUploadsTheDatabaseOfTheSignedInUser() throws Exception {
        record("a1", 5, true, 100);
        record("a1", 3, false, 1500);
        record("a2", 22, false, 1000);
        record("a2", 1, true, 2000);
        Customer customer = new Customer();
        customer.customerId = "c1";
        customer.customerEmail = "c1@example.com";
        customer.save();
        FirebaseAuth.signInForTests("u1");

        // The second run on the same day must not add rows, which the row counts below check.
        alarm();
        alarm();

        // The digits and colons in the pattern are literal, so this is yesterday's date with the
        // time fixed at 00:00:00.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd-00:00:00").format(new Date(System.currentTimeMillis() - 86400000L));
        List<RoomWiseEnergy> rooms = new Select().from(RoomWiseEnergy.class).execute();
        assertEquals(1, rooms.size());
        assertEquals(yesterday, rooms.get(0).datetime);
        // a1 is on 5 h ago and off 3 h ago at 1500, 2 × 1500 / 1000 = 3; a2 is off 22 h ago at
        // 1000, so on since 24 h ago, 2 × 1000 / 1000 = 2, plus on 1 h ago at 2000, 1 × 2000 /
        // 1000 = 2; 3 + 4 = 7.
        assertEquals(7.0, rooms.get(0).energy, 0.01);
        assertEquals(3.0, applianceEnergy("a1"), 0.01);
        assertEquals(4.0, applianceEnergy("a2"), 0.01);
        assertEquals(2, new Select().from(ApplianceWiseEnergy.class).execute().size());

        // the uploaded database is the app's own, with the rows just stored
        File db = new File(storage.getRoot(), "u1/ElriLia.db");
        // The upload completes off the test thread, so this waits up to 100 × 50 ms = 5 s for the
        // file, then 200 ms more for it to be written through.
        for (int i = 0; i < 100 && !db.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        SQLiteDatabase uploaded = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = uploaded.rawQuery("SELECT roomId, energy FROM RoomWiseEnergy", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("r1", cursor.getString(0));
            assertEquals(7.0, cursor.getDouble(1), 0.01);
        }
        uploaded.close();

        // nobody signed in: nothing is uploaded
        FirebaseAuth.signInForTests(null);
        // Deleting first means a file seen later could only come from this run.
        db.delete();
        alarm();
        Thread.sleep(500);
        assertFalse(db.exists());
    }

    @Test
    public void energyIsHoursTimesWattsOverAThousandWithinTheLastDay() {
        // an older day's total does not stop the new day's
        RoomWiseEnergy older = new RoomWiseEnergy();
        older.roomId = "r1";
        older.datetime = new SimpleDateFormat("yyyy-MM-dd-00:00:00").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        older.energy = 9;
        older.save();
        record("a1", 30, true, 4000);   // before the window: ignored
        record("a1", 23, false, 500);   // first OFF: on since the window start, 1 h x 500
        record("a1", 10, true, 9999);
        record("a1", 8, false, 1500);   // ON/OFF pair: 2 h x the OFF record's 1500
        record("a1", 2, true, 1000);    // final ON: until now, 2 h x 1000
        record("a2", 4, true, 1000);
        record("a2", 4 - 3 / 3600.0, false, 1000); // 3 s apart: counts as zero

        alarm();

        // 0.5 + 3 + 2 = 5.5 from the three periods noted above.
        assertEquals(5.5, applianceEnergy("a1"), 0.01);
        assertEquals(0.0, applianceEnergy("a2"), 0.0);
        List<RoomWiseEnergy> rooms = new Select().from(RoomWiseEnergy.class).where("roomId = ?", "r1").execute();
        assertEquals(2, rooms.size());
        // rows.get(1) is the new day's row, read after the older one that was saved first.
        assertEquals(5.5, rooms.get(1).energy, 0.01);
        // a room with no records gets no rows
        assertEquals(0, new Select().from(RoomWiseEnergy.class).where("roomId = ?", "r2").execute().size());
        assertEquals(0, new Select().from(ApplianceWiseEnergy.class).where("roomId = ?", "r2").execute().size());
    }

    private static void room(String roomId, String... applianceIds) {
        Room room = new Room();
        room.roomId = roomId;
        room.save();
        for (String id : applianceIds) {
            RoomAppliance appliance = new RoomAppliance();
            appliance.setId(id);
            appliance.setRoomId(roomId);
            appliance.setSlaveId("S1");
            appliance.setApplianceName("name " + id);
            GlobalApplication.applianceList.add(appliance);
        }
    }

    private static void record(String applianceId, double hoursAgo, boolean on, int energy) {
        EnergyData data = new EnergyData();
        data.applianceId = applianceId;
        data.slaveId = "S1";
        data.roomId = applianceId.equals("a3") ? "r2" : "r1";
        data.applianceName = "name " + applianceId;
        data.state = on;
        data.energy = energy;
        // hoursAgo may be fractional: 1.5 h becomes 5,400,000 ms, and the time is formatted to the
        // second.
        data.datetime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date(System.currentTimeMillis() - (long) (hoursAgo * 3600000)));
        data.save();
    }

    private static void alarm() {
        new FirebaseStorageAlarm().onReceive(RuntimeEnvironment.getApplication(), new Intent());
    }

    private static double applianceEnergy(String applianceId) {
        List<ApplianceWiseEnergy> rows = new Select().from(ApplianceWiseEnergy.class).where("applianceId = ?", applianceId).execute();
        // Exactly one row per appliance is required, so a duplicate stored by a repeat run fails
        // here.
        assertEquals(1, rows.size());
        return rows.get(0).energy;
    }
}
