package com.landarix.android.sdk.impl.connection;

import com.landarix.android.sdk.util.MonitoredPartialTranscript;
import com.landarix.core.model.sdk.HoundResponse;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

/**
 * One voice query sent to the server. Audio is offered to the queue from
 * {@link #getAudioDataInputQueue()} and ends with {@link com.landarix.android.sdk.bytesplitter.ByteOutput#STOP};
 * transcripts and the result come back through the {@link Listener}.
 */
public interface VoiceConnection {

    BlockingQueue<ByteBuffer> getAudioDataInputQueue();

    void setListener(Listener listener);

    void start();

    boolean isRunning();

    void stop();

    /**
     * Called on the connection's own threads, not on the main thread.
     */
    interface Listener {

        void onPartialTranscript(MonitoredPartialTranscript partialTranscript);

        void onResponse(HoundResponse houndResponse, String rawJson);

        void onConnectionError(String message, Exception e);

        void onConnectionTimeout();
    }
}
