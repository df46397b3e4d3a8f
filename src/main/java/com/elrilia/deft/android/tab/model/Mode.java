/*
 * Defines the local Mode table, one row per appliance setting of a mood, written by
 * ModeDataHelper.addMode.
 */
package com.elrilia.deft.android.tab.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A mood (mode) stored on this tablet, with the same values that go to Firebase.
 */
@Table(name = "Mode")
public class Mode extends Model {

    /**
     * Rows of one mood share this id, each row holding one appliance's setting.
     */
    @Column(name = "modeId")
    public String modeId;

    @Column(name = "moodName")
    public String moodName;

    @Column(name = "applianceId")
    public String applianceId;

    @Column(name = "applianceName")
    public String applianceName;

    /**
     * Kept as text, whereas the dimmable and counter fields are boolean and int.
     */
    @Column(name = "state")
    public String state;

    @Column(name = "dimmable")
    public boolean dimmable;

    @Column(name = "toggle")
    public int toggle;

    @Column(name = "dimableToggle")
    public int dimableToggle;

    @Column(name = "dimableValue")
    public int dimableValue;

    @Column(name = "roomName")
    public String roomName;

    /**
     * Both roomId and roomName are stored, so the room can be shown without looking up the Room
     * table.
     */
    @Column(name = "roomId")
    public String roomId;

    @Column(name = "slaveId")
    public String slaveId;
}
