package com.elrilia.deft.android.tab.datahelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.RoomWiseEnergy;

import java.util.List;

public class RoomWiseEnergyDataHelper {

    /**
     * Any exception is swallowed without logging, so a failed save leaves no trace.
     */
    public static void addEnergy(String datetime, String roomId, double energy) {


        try {
            ActiveAndroid.beginTransaction();
            RoomWiseEnergy roomWiseEnergy = new RoomWiseEnergy();
            roomWiseEnergy.datetime = datetime;
            roomWiseEnergy.roomId = roomId;
            roomWiseEnergy.energy = energy;
            roomWiseEnergy.save();
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        } catch (Exception e) {
        }

    }

    /**
     * Both conditions are joined with AND. BETWEEN is inclusive at both ends and compares datetime
     * as text.
     */
    public static List<RoomWiseEnergy> getAllRoomData(String roomId, String datetimeStart, String datetimeEnd) {
        return new Select().from(RoomWiseEnergy.class)
                .where("roomId = ?", roomId)
                .where("datetime BETWEEN ? AND ? ", datetimeStart, datetimeEnd)
                .execute();
    }

    /**
     * Same date range as getAllRoomData, but across every room.
     */
    public static List<RoomWiseEnergy> getApartmentData(String datetimeStart, String datetimeEnd) {
        return new Select().from(RoomWiseEnergy.class)
                .where("datetime BETWEEN ? AND ? ",datetimeStart, datetimeEnd)
                .execute();
    }
    /**
     * Rows for the room from datetime onward, inclusive, with no upper bound.
     */
    public static List<RoomWiseEnergy> getAllDates(String roomId, String datetime) {
        return new Select().from(RoomWiseEnergy.class)
                .where("roomId=?", roomId)
                .where("datetime >=?", datetime)
                .execute();
    }


}
