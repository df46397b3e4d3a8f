package com.elrilia.deft.android.tab.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The energy units of one room for one day.
 */
@Table(name = "RoomWiseEnergy")
public class RoomWiseEnergy extends Model {

    @Column(name = "datetime")
    public String datetime;

    @Column(name = "roomId")
    public String roomId;

    @Column(name = "energy")
    public double energy;
}
