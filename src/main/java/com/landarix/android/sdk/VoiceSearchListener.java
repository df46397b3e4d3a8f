package com.landarix.android.sdk;

import com.landarix.android.sdk.util.Exposed;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.PartialTranscript;

/**
 * Receives the events of a {@link VoiceSearch}, on the main thread: transcript updates while the
 * audio is sent, the end of the recording, then one of response, error or abort.
 */
@Exposed
public interface VoiceSearchListener {

    void onTranscriptionUpdate(PartialTranscript transcript);

    void onRecordingStopped();

    void onResponse(HoundResponse response, VoiceSearchInfo info);

    void onError(Exception ex, VoiceSearchInfo info);

    void onAbort(VoiceSearchInfo info);
}
