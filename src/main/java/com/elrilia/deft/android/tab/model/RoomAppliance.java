/*
 * Carries one appliance as read from Firebase. GlobalApplication turns each appliance node into
 * this bean and copies its id and name into the local Appliance table. ExpandableListAdapter shows
 * its name as a list child.
 */
package com.elrilia.deft.android.tab.model;

/**
 * An appliance as stored in Firebase under rooms/<customerId>/roomdetails/<roomId>/<slaveId>/appliance/<id>.
 */
public class RoomAppliance {

    private String id;
    private String roomId;
    private String slaveId;
    private String applianceName;
    private String applianceType;
    private String energy;
    private boolean state;
    private boolean dimmable;
    private int dimableValue;

    /**
     * Required for appliance.getValue(RoomAppliance.class), which creates an empty instance and
     * fills it through the setters.
     */
    public RoomAppliance() {
    }

    /**
     * GlobalApplication stores this as the local Appliance row's applianceId.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(String slaveId) {
        this.slaveId = slaveId;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public void setApplianceName(String applianceName) {
        this.applianceName = applianceName;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public void setApplianceType(String applianceType) {
        this.applianceType = applianceType;
    }

    /**
     * Held as text here, while each EnergyData record stores energy as an int.
     */
    public String getEnergy() {
        return energy;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    /**
     * The boolean getter named isState maps to the state property.
     */
    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isDimmable() {
        return dimmable;
    }

    public void setDimmable(boolean dimmable) {
        this.dimmable = dimmable;
    }

    public int getDimableValue() {
        return dimableValue;
    }

    public void setDimableValue(int dimableValue) {
        this.dimableValue = dimableValue;
    }
}
