package com.landarix.android.sdk;

import com.landarix.android.sdk.util.Exposed;
import com.landarix.core.model.sdk.HoundResponse;

/**
 * Receives the outcome of an {@link AsyncTextSearch}, on the main thread. Exactly one of the
 * methods is called per search.
 */
@Exposed
public interface TextSearchListener {

    void onResponse(HoundResponse response, VoiceSearchInfo info);

    void onError(Exception ex, VoiceSearchInfo info);

    void onAbort(VoiceSearchInfo info);
}
