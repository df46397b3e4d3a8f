package com.elrilia.deft.android.tab.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A renamed key of a remote: the key at index oldTag is shown as newKey.
 */
@Table(name = "RemoteKeyDetails")
public class RemoteKeyDetails extends Model {

    @Column(name = "irId")
    public String irId;

    @Column(name = "remoteId")
    public String remoteId;

    @Column(name = "oldTag")
    public String oldTag;

    @Column(name = "newKey")
    public String newKey;

    public String getOldTag() {
        return oldTag;
    }

    public String getNewKey() {
        return newKey;
    }
}
