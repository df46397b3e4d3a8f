/*
 * Carries one curtain to and from Firebase as a plain bean.
 */
package com.elrilia.deft.android.tab.model;

/**
 * A curtain as stored in Firebase under curtain/<customerId>/roomdetails/<roomId>/curtainDetails/<curtainId>.
 */
public class CurtainDetails {

    private String curtainId;
    private String curtainName;
    private String roomId;

    /**
     * Firebase's object mapping needs this public no-argument constructor; it then fills the
     * fields through the setters.
     */
    public CurtainDetails() {
    }

    public String getCurtainId() {
        return curtainId;
    }

    public void setCurtainId(String curtainId) {
        this.curtainId = curtainId;
    }

    public String getCurtainName() {
        return curtainName;
    }

    public void setCurtainName(String curtainName) {
        this.curtainName = curtainName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
