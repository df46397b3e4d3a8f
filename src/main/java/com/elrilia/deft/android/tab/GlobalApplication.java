/*
 * Sets up the app-wide state when the process starts: the ActiveAndroid database, the Firebase
 * root reference and a live mirror of the stored customer's rooms and appliances. The mirror is
 * kept in three places: the shared applianceList and the local Room and Appliance tables. It also
 * registers two repeating alarms and a periodic job so the background work keeps running.
 * listenToRooms reads the customer from the database and then uses firebaseRef, so onCreate must
 * run ActiveAndroid.initialize and set firebaseRef before calling it. AddUserDetails calls it
 * again once a customer has been saved.
 */
package com.elrilia.deft.android.tab;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.deft.android.tab.model.Appliance;
import com.elrilia.deft.android.tab.model.Customer;
import com.elrilia.deft.android.tab.model.Room;
import com.elrilia.deft.android.tab.model.RoomAppliance;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The application: the local database, the Firebase root, the stored customer's appliances and the
 * alarms and job that keep the services running.
 */
public class GlobalApplication extends Application {

    /**
     * Intent extra key under which HomeActivity hands the chosen room's id to the energy screen.
     */
    public static final String SELECTED_ROOM_ID = "selectedRoomId";

    // key names of each remote type; a key's index is its number in the IR command
    public static String[] AC_REMOTE_KEYS = new String[]{"POWER", "MODE", "TEMP UP", "TEMP DOWN", "FAN SPEED", "SWING", "TIMER", "SLEEP"};
    public static String[] DVD_REMOTE_KEYS = new String[]{"POWER", "OPEN/CLOSE", "PLAY", "PAUSE", "STOP", "PREVIOUS", "NEXT", "REWIND", "FORWARD", "VOLUME UP", "VOLUME DOWN", "MUTE"};
    public static String[] PROJECTOR_REMOTE_KEYS = new String[]{"POWER", "SOURCE", "MENU", "UP", "DOWN", "LEFT", "RIGHT", "OK", "BACK", "VOLUME UP", "VOLUME DOWN"};
    public static String[] TV_REMOTE_KEYS = new String[]{"POWER", "MUTE", "VOLUME UP", "VOLUME DOWN", "CHANNEL UP", "CHANNEL DOWN", "SOURCE", "MENU", "OK", "BACK", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    public static String[] SETTOPBOX_REMOTE_KEYS = new String[]{"POWER", "MUTE", "VOLUME UP", "VOLUME DOWN", "CHANNEL UP", "CHANNEL DOWN", "GUIDE", "MENU", "OK", "BACK"};

    /**
     * Application context, null until onCreate has run.
     */
    public static Context context;
    /**
     * Root of the Firebase database. Both listenToRooms and HomeActivity build their paths from
     * it, so it must be set before either runs.
     */
    public static DatabaseReference firebaseRef;
    // the appliances of every room of the stored customer
    public static ArrayList<RoomAppliance> applianceList = new ArrayList<RoomAppliance>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Must come before listenToRooms, whose Customer.getCustomer call queries the local
        // database.
        ActiveAndroid.initialize(this);
        firebaseRef = FirebaseDatabase.getInstance().getReference();
        listenToRooms();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // the energy roll-up and upload, daily from the coming midnight
        Calendar midnight = Calendar.getInstance();
        // Example: at 15:20 the hour, minute and second are reset to 00:00:00 of today, and adding
        // one day gives the coming midnight as the first trigger.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.add(Calendar.DATE, 1);
        // Setting an alarm whose PendingIntent matches an existing one replaces that alarm. So
        // each process start re-registers these two alarms rather than adding more; request codes
        // 0 and 1 keep the two apart.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 0, new Intent(this, FirebaseStorageAlarm.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // the socket service check
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                PendingIntent.getBroadcast(this, 1, new Intent(this, AlarmBroadCastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // Scheduling with the same job id 1 replaces any earlier job with that id, so restarts do
        // not pile up duplicate jobs.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, MyJobService.class))
                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES)
                .build());
    }

    /**
     * Keeps applianceList and the local Room and Appliance rows in step with
     * rooms/<customerId>/roomdetails of the stored customer. Nothing happens while none is stored.
     */
    public static void listenToRooms() {
        // getCustomer never returns null; with no stored row it returns an empty Customer whose id
        // is null, which stops the method here.
        String customerId = Customer.getCustomer().customerId;
        if (customerId == null) {
            return;
        }
        firebaseRef.child("rooms").child(customerId).child("roomdetails").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Collects into a fresh list so that applianceList changes only once the whole
                // snapshot has been read.
                ArrayList<RoomAppliance> appliances = new ArrayList<RoomAppliance>();
                for (DataSnapshot roomDetails : dataSnapshot.getChildren()) {
                    String roomId = roomDetails.child("roomId").getValue(String.class);
                    if (roomId == null) {
                        continue;
                    }
                    // Upsert by roomId: an existing row is updated, otherwise a new row is
                    // created, so repeated snapshots do not duplicate rooms. This pass only
                    // inserts or updates rows and deletes nothing.
                    Room room = new Select().from(Room.class).where("roomId = ?", roomId).executeSingle();
                    if (room == null) {
                        room = new Room();
                        room.roomId = roomId;
                    }
                    room.roomName = roomDetails.child("roomName").getValue(String.class);
                    room.save();
                    // <roomId>/<slaveId>/appliance/<applianceId>
                    for (DataSnapshot slave : roomDetails.getChildren()) {
                        // Children of a room such as roomId and roomName have no appliance child,
                        // so only the slave nodes contribute appliances.
                        for (DataSnapshot appliance : slave.child("appliance").getChildren()) {
                            RoomAppliance roomAppliance = appliance.getValue(RoomAppliance.class);
                            appliances.add(roomAppliance);
                            // An appliance row is matched on applianceId, slaveId and roomId
                            // together. The same appliance id under another slave or room
                            // therefore gets its own row.
                            Appliance row = new Select().from(Appliance.class)
                                    .where("applianceId = ?", roomAppliance.getId())
                                    .where("slaveId = ?", slave.getKey())
                                    .where("roomId = ?", roomId)
                                    .executeSingle();
                            if (row == null) {
                                row = new Appliance();
                                row.applianceId = roomAppliance.getId();
                                row.slaveId = slave.getKey();
                                row.roomId = roomId;
                            }
                            row.applianceName = roomAppliance.getApplianceName();
                            row.save();
                        }
                    }
                }
                // The shared list is swapped in one step at the end, so after each snapshot it
                // holds exactly the appliances just read.
                applianceList.clear();
                applianceList.addAll(appliances);
            }

            // On cancellation nothing happens; applianceList and the local rows keep whatever the
            // last snapshot left.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
