/*
 * On each broadcast, works out how much energy each room and its appliances used over the last 24
 * hours from stored on/off records, and saves one room total and one row per appliance for that
 * day when none exist yet. It then starts uploads of the local database and its journal to
 * Firebase Storage. onReceive walks the rooms and calls getRoomWiseEnergyConsumed for each one.
 * That method fills shared instance state: finalEnergyCount and the parallel lists applianceId,
 * slaveId, applianceName, duration and finalApplianceWiswEnergy. onReceive reads that state right
 * after the call, so the lists must be emptied before each room. The upload runs on a separate
 * thread and only when a signed-in user has a uid.
 */
package com.elrilia.deft.android.tab;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.leo.simplearcloader.SimpleArcDialog;
import com.elrilia.deft.android.tab.datahelper.ApplianceWiseEnergyDataHelper;
import com.elrilia.deft.android.tab.datahelper.EnergyDataHelper;
import com.elrilia.deft.android.tab.datahelper.RoomDataHelper;
import com.elrilia.deft.android.tab.datahelper.RoomWiseEnergyDataHelper;
import com.elrilia.deft.android.tab.model.ApplianceWiseEnergy;
import com.elrilia.deft.android.tab.model.Customer;
import com.elrilia.deft.android.tab.model.EnergyData;
import com.elrilia.deft.android.tab.model.Room;
import com.elrilia.deft.android.tab.model.RoomAppliance;
import com.elrilia.deft.android.tab.model.RoomWiseEnergy;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FirebaseStorageAlarm extends BroadcastReceiver {
    private StorageReference mStorage;
    private ViewPager mViewPager;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat dateFormatter1;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private String fromDate;
    private String fromDate1;
    private String toDate;
    private int tab_no = 0;
    private TextView fromDateTV;
    private TextView toDateTV;
    String roomId;
    private CheckBox fromDateCb;
    private CheckBox toDateCb;
    private HorizontalBarChart barChart;
    private ArrayList<String> roomList;
    private ProgressDialog progressDialog;
    private SimpleArcDialog dialog;
    private String TAG = FirebaseStorageAlarm.class.getSimpleName();
    private LayoutInflater inflate;
    private static String mParam1;
    private static int tab_no1;
    private TabLayout tabLayout;
    private LinearLayout linearLayout;
    int roomIndex = 1;
    Date resultDate;
    String monthName;
    int retryCount = 1;
    int month1 = 1;
    private List<Double> roomWiseEnergyConsumed;
    /**
     * Energy per appliance for the current room, aligned by index with applianceId, slaveId,
     * applianceName and duration.
     */
    private List<Double> finalApplianceWiswEnergy = new ArrayList<Double>();
    private List<String> applinceNameList = new ArrayList<>();
    private ArrayList<String> applianceId;
    private ArrayList<String> applianceName;
    private ArrayList<String> duration;
    private ArrayList<String> slaveId;
    double time = 0;
    String applianceName1;
    /**
     * Sum of the per-appliance values for the current room, written by getRoomWiseEnergyConsumed
     * and read by onReceive.
     */
    double finalEnergyCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Room> roomList = new ArrayList<>();

        roomList = RoomDataHelper.getAllRooms();
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        // Digits and colons are literal text in SimpleDateFormat, so this prints the date with the
        // time fixed at midnight. It serves as the key for the day's saved rows.
        dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd-00:00:00");
        //to date
        Calendar newCalendar = Calendar.getInstance();
        Date date = newCalendar.getTime();
        toDate = dateFormatter.format(date);
        //fromDate
        newCalendar.add(Calendar.DATE, -1);
        date = newCalendar.getTime();
        fromDate = dateFormatter.format(date);
        fromDate1 = dateFormatter1.format(date);
        applianceId = new ArrayList<String>();
        slaveId = new ArrayList<String>();
        applianceName = new ArrayList<String>();
        duration = new ArrayList<String>();


        // roomIndex is an instance field that doubles as the loop counter here.
        for (roomIndex = 0; roomIndex < roomList.size(); roomIndex++) {
            // getRoomWiseEnergyConsumed only appends to these lists, so without a fresh set per
            // room the appliances of earlier rooms would be saved under this roomId.
            applianceId = new ArrayList<String>();
            slaveId = new ArrayList<String>();
            applianceName = new ArrayList<String>();
            duration = new ArrayList<String>();
            roomId = roomList.get(roomIndex).roomId;
            finalEnergyCount = 0;
            getRoomWiseEnergyConsumed(fromDate, toDate, roomId, context);

            // Rows already stored for this room and day; a repeated broadcast on the same day
            // finds them and writes nothing new.
            List<ApplianceWiseEnergy> energyList = ApplianceWiseEnergyDataHelper.getAllDates(roomId, fromDate1);
            List<RoomWiseEnergy> roomWiseEnergyList = RoomWiseEnergyDataHelper.getAllDates(roomId, fromDate1);
            // A room total is saved only when it is non-zero and no total exists yet for the day.
            if (finalEnergyCount != 0) {
                if (roomWiseEnergyList.size() == 0) {
                    RoomWiseEnergyDataHelper.addEnergy(fromDate1, roomId, finalEnergyCount);
                }
            }


            // The lists share one index per appliance. A failure on one entry is logged and the
            // loop moves on to the next.
            for (int count = 0; count < applianceId.size(); count++) {
                try {
                    if (applianceId.size() != 0 && finalApplianceWiswEnergy.size() != 0) {
                        // energyList is fetched once before the loop, so in one run either every
                        // appliance of the room is added or none is.
                        if (energyList.size() == 0) {
                            ApplianceWiseEnergyDataHelper.addEnergy(fromDate1, roomId, finalApplianceWiswEnergy.get(count), applianceId.get(count), slaveId.get(count), applianceName.get(count), duration.get(count));

                        }

                    }
                } catch (Exception e) {
                    Log.d(TAG, "exception : " + e.getMessage());

                }
            }

        }

        // The upload runs off the receiver's thread. The nested checks make sure
        // getCurrentUser().getUid(), which firebaseStorage dereferences, is available.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (FirebaseAuth.getInstance() != null) {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        if (FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
                            firebaseStorage();
                        }
                    }
                }
            }
        }).start();


    }

    /**
     * For each appliance of roomId in GlobalApplication.applianceList, this adds up hours switched
     * on and energy from its records between fromDate and toDate. Energy for an interval is hours
     * times the record's energy divided by 1000. Nothing is done when roomId is null or the
     * appliance list is empty.
     */
    private void getRoomWiseEnergyConsumed(String fromDate, String toDate, String roomId, Context context) {
        // Only this list is reset here; the other parallel lists are reset by onReceive before
        // each call.
        finalApplianceWiswEnergy = new ArrayList<Double>();
        finalEnergyCount = 0;

        if (roomId != null) {
            if (GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0) {
                double value = 0;

                for (int applianceCount = 0; applianceCount < GlobalApplication.applianceList.size(); applianceCount++) {
                    time = 0;
                    value = 0;
                    if (GlobalApplication.applianceList.get(applianceCount).getRoomId().equals(roomId)) {
                        RoomAppliance roomAppliance = GlobalApplication.applianceList.get(applianceCount);
                        String applianceId = roomAppliance.getId();
                        String slaveId = roomAppliance.getSlaveId();

                        List<EnergyData> dailyConsumedList = EnergyDataHelper.getAllApplinaceWiseDataweekly(applianceId, slaveId, roomId, fromDate, toDate);

                        // Appliances with no records in the window add no entry, so the lists only
                        // hold appliances that had data.
                        if (dailyConsumedList.size() != 0 && dailyConsumedList != null) {
                            for (int dataCount = 0; dataCount < dailyConsumedList.size(); dataCount++) {
                                EnergyData energyData = dailyConsumedList.get(dataCount);
                                boolean state1 = energyData.state;
                                String datetime = energyData.datetime;
                                int energy = energyData.energy;
                                // Overwritten on each record, so the name saved for the appliance
                                // comes from its last record.
                                applianceName1 = energyData.applianceName;

                                if (state1) {
                                    // If the last record is "on", the appliance counts as on until
                                    // toDate. For example, on 2 hours before toDate with energy
                                    // 100 adds 2 × 100 / 1000 = 0.2 to value and 2 to time.
                                    if (((dataCount + 1) == dailyConsumedList.size()) && state1) {
                                        double time1 = getDifference(datetime, toDate);
                                        value = value + (time1 * energy) / (1000);
                                        time = time + time1;
                                    }

                                    // An "on" record followed by an "off" record counts the gap
                                    // between them. It uses the energy stored on the following
                                    // "off" record, not on this one.
                                    if (dailyConsumedList.size() != 1) {
                                        if (!(dataCount + 1 >= dailyConsumedList.size())) {
                                            EnergyData energyData1 = dailyConsumedList.get(dataCount + 1);
                                            boolean state2 = energyData1.state;
                                            String datetime2 = energyData1.datetime;
                                            int energy1 = energyData1.energy;

                                            if (!state2) {
                                                double time3 = getDifference(datetime, datetime2);
                                                value = value + (time3 * energy1) / (1000);
                                                time = time + time3;
                                            }

                                        }
                                    }
                                }
                                // If the first record is "off", the appliance counts as on from
                                // fromDate until that record. For example, 1.5 hours with energy
                                // 400 adds 0.6.
                                if (dataCount == 0 && !state1) {
                                    double time2 = getDifference(fromDate, datetime);
                                    value = value + (time2 * energy) / (1000);
                                    time = time + time2;

                                }
                            }

                            // These five appends run together once per appliance, which keeps all
                            // the lists the same length and aligned by index.
                            applianceName.add(applianceName1);
                            this.applianceId.add(applianceId);
                            this.slaveId.add(slaveId);
                            finalApplianceWiswEnergy.add(value);
                            duration.add(String.valueOf(time));

                            finalEnergyCount = finalEnergyCount + value;

                        }
                    }
                }




                // Any progress dialog is closed only after all appliances are processed, and only
                // if one is showing.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Drops the last 9 characters of each string, for example "-HH:mm:ss", and parses the rest as
     * dd-MMM-yyyy. Returns true when s falls on a day from fromDay to toDay, both ends included.
     * Date.compareTo here yields -1, 0 or 1. A parse failure leaves the result false.
     */
    private boolean ValidateDateForRoom(String fromDate, String toDate, String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        boolean validDate = false;
        try {
            Date fromDay = sdf.parse(fromDate.substring(0, fromDate.length() - 9));
            Date toDay = sdf.parse(toDate.substring(0, toDate.length() - 9));
            Date date = sdf.parse(s.substring(0, s.length() - 9));
            int compareTo1 = date.compareTo(toDay);
            if (date.compareTo(fromDay) != -1) {
                if (compareTo1 != 1) {
                    validDate = true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return validDate;
    }

    // Hours between the two timestamps; differences of 5 seconds or less count as zero.
    private double getDifference(String date1, String date2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        // If either string fails to parse, the exception is printed and 0 is returned.
        double hoursDiff = 0;
        try {
            Calendar aCalendar = Calendar.getInstance();
            aCalendar.setTime(dateFormat.parse(date1));
            long timeFrom = aCalendar.getTimeInMillis();
            Calendar bCalendar = Calendar.getInstance();
            bCalendar.setTime(dateFormat.parse(date2));
            long timeTo = bCalendar.getTimeInMillis();
            long diff = timeTo - timeFrom;
            // Because the check is on the signed difference, date2 earlier than date1 also gives
            // 0. For example, 90 minutes is 5,400,000 ms, and 5,400,000 / 3,600,000 = 1.5 hours.
            if (diff > 5000) {
                hoursDiff = (double) (timeTo - timeFrom) / (3600 * 1000);  //dividing by miliseconds
            } else {
                hoursDiff = 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hoursDiff;
    }

    /**
     * Needs a signed-in Firebase user, since it reads getCurrentUser().getUid() without a check;
     * onReceive checks this first. It starts two independent asynchronous uploads, the journal
     * then the database, under a path prefixed with the uid. It does not wait for either, and the
     * listeners only log.
     */
    public void firebaseStorage() {
        List<Customer> customerDetailsList = new ArrayList<>();
        customerDetailsList = AddUserDetails.getAllData();
        // With no stored customer, nothing is uploaded.
        if (customerDetailsList.size() != 0) {
            if (customerDetailsList != null) {
                String customerEmail = customerDetailsList.get(0).customerEmail;
                mStorage = FirebaseStorage.getInstance().getReference();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Local copy of the database journal on external storage; the database file itself
                // sits next to it in the same folder.
                Uri file = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Android/data/com.elrilia.deft.android/DEFTMASTER/ElriLia.db-journal"));
                StorageReference journalRef = mStorage.child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "/ElriLia.db-journal");
                journalRef.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.v(TAG, "file uploade " );

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.v(TAG, "file uploade " );
                    }
                });

                mStorage = FirebaseStorage.getInstance().getReference();
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                Uri file1 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Android/data/com.elrilia.deft.android/DEFTMASTER/ElriLia.db"));
                // Each run puts the file at the same uid-based path, so it replaces the copy from
                // the previous upload.
                StorageReference databaseRef = mStorage.child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "/ElriLia.db");
                databaseRef.putFile(file1).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.v(TAG, "suceee " );


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.v(TAG, "suceee " );
                    }
                });
            }
        }
    }


}
