package com.elrilia.deft.android.tab.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A room of the customer, mirrored from Firebase by GlobalApplication.
 */
@Table(name = "Room")
public class Room extends Model {

    @Column(name = "roomId")
    public String roomId;

    @Column(name = "roomName")
    public String roomName;
}
