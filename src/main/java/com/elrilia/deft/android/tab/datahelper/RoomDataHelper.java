/*
 * Reads every mirrored Room row, in no set order.
 */
package com.elrilia.deft.android.tab.datahelper;

import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.Room;

import java.util.List;

public class RoomDataHelper {

    public static List<Room> getAllRooms() {
        return new Select().from(Room.class).execute();
    }
}
