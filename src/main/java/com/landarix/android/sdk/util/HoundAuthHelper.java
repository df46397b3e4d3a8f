package com.landarix.android.sdk.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the two auth headers of an HTTP request. The request header names the user and the
 * request ("userId;requestId"); the client header carries "clientId;timestamp;signature", where
 * the signature is the HMAC-SHA256, keyed with the URL-safe Base64 client key, of the request
 * header's value followed by the timestamp in seconds.
 */
public class HoundAuthHelper {

    public static final String HEADER_REQUEST_AUTHENTICATION = "Hound-Request-Authentication";
    public static final String HEADER_CLIENT_AUTHENTICATION = "Hound-Client-Authentication";

    private String clientId;
    private String clientKey;
    private String userId;
    private String requestId;
    private long searchTimestamp;

    public HoundAuthHelper setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public HoundAuthHelper setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public HoundAuthHelper setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public HoundAuthHelper setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    /**
     * @param searchTimestamp seconds since the epoch, the same value as the request info's
     *                        TimeStamp
     */
    public HoundAuthHelper setSearchTimestamp(long searchTimestamp) {
        this.searchTimestamp = searchTimestamp;
        return this;
    }

    public Map<String, String> generateHeaders() {
        String requestAuthentication = userId + ";" + requestId;
        String signature = signMessage(clientKey, requestAuthentication + searchTimestamp);
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_REQUEST_AUTHENTICATION, requestAuthentication);
        headers.put(HEADER_CLIENT_AUTHENTICATION, clientId + ";" + searchTimestamp + ";" + signature);
        return headers;
    }

    /**
     * Signs as the websocket handshake does: the key is decoded as URL-safe Base64 and the
     * 32-byte MAC is encoded URL-safe with padding and no line breaks.
     */
    private static String signMessage(String base64Key, String message) {
        try {
            byte[] key = Base64.decode(base64Key, Base64.URL_SAFE);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] macData = mac.doFinal(message.getBytes());
            return Base64.encodeToString(macData, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }
}
