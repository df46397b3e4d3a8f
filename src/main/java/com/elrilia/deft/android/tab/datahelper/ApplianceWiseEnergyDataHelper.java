/*
 * Stores and reads per-appliance energy rows through ActiveAndroid. addEnergy writes one row
 * inside its own transaction. The two queries read the same table: one filters by room, appliance,
 * slave and an inclusive datetime range, the other by room and a lower datetime bound. Datetimes
 * are compared as the stored strings, so ranges follow the text order of the format used when
 * saving.
 */
package com.elrilia.deft.android.tab.datahelper;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.ApplianceWiseEnergy;

import java.util.List;

public class ApplianceWiseEnergyDataHelper {

    /**
     * Any exception is logged and swallowed, so callers cannot tell whether the row was stored;
     * the transaction is ended either way.
     */
    public static void addEnergy(
            String datetime,
            String roomId,
            double energy,
            String applianceId,
            String slaveId,
            String applianceName,String duration) {

        ActiveAndroid.beginTransaction();
        try {
            ApplianceWiseEnergy applianceWiseEnergy = new ApplianceWiseEnergy();
            applianceWiseEnergy.datetime = datetime;
            applianceWiseEnergy.roomId = roomId;
            applianceWiseEnergy.energy = energy;
            applianceWiseEnergy.applianceId = applianceId;
            applianceWiseEnergy.slaveId = slaveId;
            applianceWiseEnergy.applianceName = applianceName;
            applianceWiseEnergy.duration = duration;
            applianceWiseEnergy.save();
            // Marks the transaction for commit; this is reached only when save() returns normally,
            // otherwise endTransaction rolls the insert back.
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("ff", "" + e.getMessage());
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * Each where call is joined with AND, so a row must match room, appliance and slave and also
     * fall within the range; BETWEEN includes both end points.
     */
    public static List<ApplianceWiseEnergy> getAllRoomData(String roomId, String datetimeStart, String datetimeEnd, String applianceId, String slaveId) {
        return new Select().from(ApplianceWiseEnergy.class)
                .where("roomId = ?", roomId)
                .where("applianceId = ?", applianceId)
                .where("slaveId = ?", slaveId)
                .where("datetime BETWEEN ? AND ? ", datetimeStart, datetimeEnd)
                .execute();
    }


    /**
     * Returns every appliance's rows for the room at or after the given datetime, with no upper
     * bound.
     */
    public static List<ApplianceWiseEnergy> getAllDates(String roomId, String datetime) {
        return new Select().from(ApplianceWiseEnergy.class)
                .where("roomId=? AND datetime >=?", roomId, datetime)
                .execute();
    }
}
