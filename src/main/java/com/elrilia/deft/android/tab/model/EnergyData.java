package com.elrilia.deft.android.tab.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One ON (state true) or OFF record of an appliance, with its energy in watts and its datetime as
 * yyyy-MM-dd-HH:mm:ss.
 */
@Table(name = "EnergyData")
public class EnergyData extends Model {

    @Column(name = "datetime")
    public String datetime;

    @Column(name = "roomId")
    public String roomId;

    @Column(name = "applianceId")
    public String applianceId;

    @Column(name = "slaveId")
    public String slaveId;

    @Column(name = "applianceName")
    public String applianceName;

    @Column(name = "energy")
    public int energy;

    @Column(name = "state")
    public boolean state;
}
