package com.landarix.android.sdk.impl.connection;

/**
 * Chooses the text connection by the endpoint's scheme: ws and wss go over a websocket, http and
 * https are one HTTP request.
 */
public class TextConnectionFactory {

    private TextConnectionFactory() {
    }

    public static TextConnection createConnectionForConfig(VoiceConnectionConfig config) {
        String scheme = config.getEndpoint().getScheme();
        if ("ws".equals(scheme) || "wss".equals(scheme)) {
            return new WebsocketTextConnection2(config);
        }
        return new HttpTextConnection(config);
    }
}
