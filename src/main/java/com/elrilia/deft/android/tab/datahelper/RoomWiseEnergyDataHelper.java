/*
 * Stores and reads per-room energy totals through ActiveAndroid. addEnergy writes one row inside a
 * transaction. The three queries select by room within a datetime range, by range across all
 * rooms, or by room from a start datetime onward. Datetimes are matched as stored strings.
 */
package com.elrilia.deft.android.tab.datahelper;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.RoomWiseEnergy;

import java.util.List;

public class RoomWiseEnergyDataHelper {

    /**
     * Any exception is logged and swallowed; the transaction is ended either way.
     */
    public static void addEnergy(String datetime, String roomId, double energy) {


        ActiveAndroid.beginTransaction();
        try {
            RoomWiseEnergy roomWiseEnergy = new RoomWiseEnergy();
            roomWiseEnergy.datetime = datetime;
            roomWiseEnergy.roomId = roomId;
            roomWiseEnergy.energy = energy;
            roomWiseEnergy.save();
            // Reached only when save() succeeds; without this call endTransaction discards the
            // row.
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("RoomWiseEnergyDataHelper", "" + e.getMessage());
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * Chained where clauses are combined with AND; the range includes both ends.
     */
    public static List<RoomWiseEnergy> getAllRoomData(String roomId, String datetimeStart, String datetimeEnd) {
        return new Select().from(RoomWiseEnergy.class)
                .where("roomId = ?", roomId)
                .where("datetime BETWEEN ? AND ? ", datetimeStart, datetimeEnd)
                .execute();
    }

    /**
     * Same range filter without a room condition, so rows from every room in the period come back
     * together.
     */
    public static List<RoomWiseEnergy> getApartmentData(String datetimeStart, String datetimeEnd) {
        return new Select().from(RoomWiseEnergy.class)
                .where("datetime BETWEEN ? AND ? ",datetimeStart, datetimeEnd)
                .execute();
    }
    /**
     * Lower bound only: rows for the room from the given datetime onward.
     */
    public static List<RoomWiseEnergy> getAllDates(String roomId, String datetime) {
        return new Select().from(RoomWiseEnergy.class)
                .where("roomId=?", roomId)
                .where("datetime >=?", datetime)
                .execute();
    }


}
