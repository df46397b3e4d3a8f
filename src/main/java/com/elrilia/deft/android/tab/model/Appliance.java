/*
 * Defines the local Appliance table that GlobalApplication fills from Firebase.
 */
package com.elrilia.deft.android.tab.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An appliance of a room, mirrored from Firebase by GlobalApplication.
 */
@Table(name = "Appliance")
public class Appliance extends Model {

    /**
     * GlobalApplication identifies a row by applianceId, slaveId and roomId together, not by
     * applianceId alone.
     */
    @Column(name = "applianceId")
    public String applianceId;

    @Column(name = "applianceName")
    public String applianceName;

    @Column(name = "roomId")
    public String roomId;

    @Column(name = "slaveId")
    public String slaveId;
}
