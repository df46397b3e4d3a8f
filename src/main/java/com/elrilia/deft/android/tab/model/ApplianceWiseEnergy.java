/*
 * Defines the local table of per-appliance daily energy figures, one row per appliance and day.
 */
package com.elrilia.deft.android.tab.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The energy units and hours on of one appliance for one day.
 */
@Table(name = "ApplianceWiseEnergy")
public class ApplianceWiseEnergy extends Model {

    @Column(name = "datetime")
    public String datetime;

    @Column(name = "roomId")
    public String roomId;

    /**
     * Stored as a double so fractional units survive, unlike the whole-number energy of each
     * EnergyData record.
     */
    @Column(name = "energy")
    public double energy;

    @Column(name = "applianceId")
    public String applianceId;

    @Column(name = "slaveId")
    public String slaveId;

    @Column(name = "applianceName")
    public String applianceName;

    /**
     * Kept as text rather than a number.
     */
    @Column(name = "duration")
    public String duration;
}
