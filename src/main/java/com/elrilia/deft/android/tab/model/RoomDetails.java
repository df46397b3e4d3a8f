/*
 * Carries one room under a customer's roomdetails node as a plain bean.
 */
package com.elrilia.deft.android.tab.model;

/**
 * A room as stored in Firebase under rooms/<customerId>/roomdetails/<roomId>.
 */
public class RoomDetails {

    private String roomName;
    /**
     * roomType has no getter or setter, so it is set only through the three-argument constructor.
     */
    private String roomType;
    private String roomId;

    /**
     * The no-argument form serves Firebase's object mapping; the other constructor sets all three
     * fields at once.
     */
    public RoomDetails() {
    }

    public RoomDetails(String roomName, String roomType, String roomId) {
        this.roomName = roomName;
        this.roomType = roomType;
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
