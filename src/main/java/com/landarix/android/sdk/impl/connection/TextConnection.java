package com.landarix.android.sdk.impl.connection;

import com.landarix.core.model.sdk.HoundResponse;

/**
 * One text query sent to the server. {@link TextConnectionFactory} picks the implementation from
 * the endpoint's scheme; the result comes back through the {@link Listener}.
 */
public interface TextConnection {

    void setListener(Listener listener);

    void start();

    boolean isRunning();

    void stop();

    /**
     * Called on the connection's own threads, not on the main thread.
     */
    interface Listener {

        void onResponse(HoundResponse houndResponse, String rawJson);

        void onConnectionError(String message, Exception e);

        void onConnectionTimeout();
    }
}
