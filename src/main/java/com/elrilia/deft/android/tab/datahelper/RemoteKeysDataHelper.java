/*
 * Looks up a remote's renamed keys in the local RemoteKeyDetails table.
 */
package com.elrilia.deft.android.tab.datahelper;

import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.RemoteKeyDetails;

import java.util.List;

public class RemoteKeysDataHelper {

    /**
     * The renamed keys of one remote.
     */
    public static List<RemoteKeyDetails> getRemoteKeys(String irId, String remoteId) {
        // The two where calls must both hold, so a row matches only on both irId and remoteId; an
        // empty list when none match.
        return new Select().from(RemoteKeyDetails.class)
                .where("irId = ?", irId)
                .where("remoteId = ?", remoteId)
                .execute();
    }
}
