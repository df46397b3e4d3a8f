package com.elrilia.deft.android.tab.datahelper;

import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.EnergyData;

import java.util.List;

public class EnergyDataHelper {

    /**
     * The ON/OFF records of one appliance between the two datetimes (inclusive, compared as
     * text), oldest first.
     */
    public static List<EnergyData> getAllApplinaceWiseDataweekly(String applianceId, String slaveId, String roomId, String datetimeStart, String datetimeEnd) {
        return new Select().from(EnergyData.class)
                .where("applianceId = ?", applianceId)
                .where("slaveId = ?", slaveId)
                .where("roomId = ?", roomId)
                .where("datetime BETWEEN ? AND ? ", datetimeStart, datetimeEnd)
                .orderBy("datetime ASC")
                .execute();
    }
}
