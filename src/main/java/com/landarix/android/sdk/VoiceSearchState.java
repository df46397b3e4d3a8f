package com.landarix.android.sdk;

import com.landarix.android.sdk.util.Exposed;

/**
 * The life of a search: INIT until started, STARTED while audio or the query is sent, SEARCHING
 * once the recording has stopped, then one of FINISHED, ABORTED or ERROR.
 */
@Exposed
public enum VoiceSearchState {
    STATE_INIT,
    STATE_STARTED,
    STATE_SEARCHING,
    STATE_FINISHED,
    STATE_ABORTED,
    STATE_ERROR
}
