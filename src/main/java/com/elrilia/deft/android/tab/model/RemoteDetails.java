/*
 * Carries one IR remote to and from Firebase as a plain bean.
 */
package com.elrilia.deft.android.tab.model;

/**
 * An IR remote as stored in Firebase under remote/<customerId>/<key>; id is that key.
 */
public class RemoteDetails {

    private String id;
    private String IRId;
    private String remoteId;
    private String remoteType;
    private String roomId;

    /**
     * Needed by Firebase's object mapping, which creates the object empty and then fills it
     * through the setters.
     */
    public RemoteDetails() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIRId() {
        return IRId;
    }

    public void setIRId(String IRId) {
        this.IRId = IRId;
    }

    /**
     * Together with IRId this matches the irId and remoteId that
     * RemoteKeysDataHelper.getRemoteKeys uses to find renamed keys.
     */
    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(String remoteType) {
        this.remoteType = remoteType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
