/*
 * Carries one mood's summary to and from Firebase as a plain bean. Its name is kept lowercase as
 * declared.
 */
package com.elrilia.deft.android.tab.model;

/**
 * A mood as stored in Firebase under mode/<customerId>/modeDetails/<modeId>.
 */
public class modeDetails {

    private String modeId;
    private String moodName;
    private String roomId;
    private boolean state;

    /**
     * Firebase's object mapping needs this empty public constructor and then fills the fields
     * through the setters.
     */
    public modeDetails() {
    }

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public String getMoodName() {
        return moodName;
    }

    public void setMoodName(String moodName) {
        this.moodName = moodName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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
}
