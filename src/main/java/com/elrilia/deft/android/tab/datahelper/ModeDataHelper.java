/*
 * Writes and reads the Mode rows that hold the moods stored on this tablet.
 */
package com.elrilia.deft.android.tab.datahelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.Mode;

import java.util.List;

public class ModeDataHelper {

    public static void addMode(String modeId, String moodName, String applianceId, String applianceName, String state,
                               boolean dimmable, int toggle, int dimableToggle, int dimableValue,
                               String roomName, String roomId, String slaveId) {
        // The save runs inside a transaction. setTransactionSuccessful is reached only if save
        // does not throw, and endTransaction in finally then commits, or rolls back after a
        // failure.
        ActiveAndroid.beginTransaction();
        try {
            Mode mode = new Mode();
            mode.modeId = modeId;
            mode.moodName = moodName;
            mode.applianceId = applianceId;
            mode.applianceName = applianceName;
            mode.state = state;
            mode.dimmable = dimmable;
            mode.toggle = toggle;
            mode.dimableToggle = dimableToggle;
            mode.dimableValue = dimableValue;
            mode.roomName = roomName;
            mode.roomId = roomId;
            mode.slaveId = slaveId;
            mode.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Every stored Mode row, with no ordering applied; an empty list when none is stored.
     */
    public static List<Mode> getAllModes() {
        return new Select().from(Mode.class).execute();
    }
}
