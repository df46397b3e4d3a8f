/*
 * Collects what a text or voice connection needs from the matching search builder into one object;
 * the two factory methods copy the same fields, except that only the text path sets the query. The
 * endpoint is turned into an Android Uri, and the request info is kept by reference, so the
 * getters and the request and user ids reflect that object as it is when the connection reads
 * them.
 */
package com.landarix.android.sdk.impl.connection;

import android.net.Uri;

import com.landarix.android.sdk.AsyncTextSearch;
import com.landarix.android.sdk.VoiceSearch;
import com.landarix.core.model.sdk.HoundRequestInfo;

/**
 * The settings a connection needs, taken from a search builder. The request info is the
 * builder's own object, so changes made to it before the connection starts are sent.
 */
public class VoiceConnectionConfig {

    /**
     * The last request info sent, as JSON.
     */
    private static volatile String requestInfoString;

    /**
     * Parsed from the builder endpoint's string form; TextConnectionFactory picks the connection
     * type by its scheme.
     */
    private Uri endpoint;
    /**
     * The text query; null for voice searches.
     */
    String query;
    private HoundRequestInfo requestInfo;
    private String clientId;
    private String clientKey;
    private String inputLanguageIetfTag;
    private String inputLanguageEnglishName;
    private String versionExtension;
    private boolean sendRequestInfoInHttpHeader;
    private boolean waitForExtraData;
    /**
     * In milliseconds, the builder's searchingMaxDuration.
     */
    private int receivingTimeout;

    /**
     * Private, so instances come only from the two factory methods.
     */
    private VoiceConnectionConfig() {
    }

    public static VoiceConnectionConfig fromTextSearchBuilder(AsyncTextSearch.Builder builder) {
        VoiceConnectionConfig config = new VoiceConnectionConfig();
        config.endpoint = Uri.parse(builder.endpoint.toString());
        config.query = builder.query;
        config.requestInfo = builder.requestInfo;
        config.clientId = builder.clientId;
        config.clientKey = builder.clientKey;
        config.inputLanguageIetfTag = builder.inputLanguageIetfTag;
        config.inputLanguageEnglishName = builder.inputLanguageEnglishName;
        config.versionExtension = builder.versionExtension;
        config.sendRequestInfoInHttpHeader = builder.sendRequestInfoInHttpHeader;
        config.waitForExtraData = builder.waitForExtraData;
        config.receivingTimeout = builder.searchingMaxDuration;
        return config;
    }

    /**
     * Copies every field fromTextSearchBuilder copies except the query, which stays null.
     */
    public static VoiceConnectionConfig fromVoiceSearchBuilder(VoiceSearch.Builder builder) {
        VoiceConnectionConfig config = new VoiceConnectionConfig();
        config.endpoint = Uri.parse(builder.endpoint.toString());
        // The same object VoiceSearchImpl fills with the saved conversation state just before
        // calling here.
        config.requestInfo = builder.requestInfo;
        config.clientId = builder.clientId;
        config.clientKey = builder.clientKey;
        config.inputLanguageIetfTag = builder.inputLanguageIetfTag;
        config.inputLanguageEnglishName = builder.inputLanguageEnglishName;
        config.versionExtension = builder.versionExtension;
        config.sendRequestInfoInHttpHeader = builder.sendRequestInfoInHttpHeader;
        config.waitForExtraData = builder.waitForExtraData;
        // searchingMaxDuration serves here as the receiving timeout and in VoiceSearchImpl as the
        // timeout of the whole search.
        config.receivingTimeout = builder.searchingMaxDuration;
        return config;
    }

    /**
     * Static, so a single value is shared by all configs; volatile makes a write from one thread
     * visible to the others.
     */
    public static void setRequestInfoString(String requestInfoString) {
        VoiceConnectionConfig.requestInfoString = requestInfoString;
    }

    public Uri getEndpoint() {
        return endpoint;
    }

    public String getQuery() {
        return query;
    }

    public HoundRequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * Read from the request info on each call, so it follows any change made to that object after
     * the config was built.
     */
    public String getRequestId() {
        return requestInfo.getRequestId();
    }

    public String getUserId() {
        return requestInfo.getUserId();
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getInputLanguageIetfTag() {
        return inputLanguageIetfTag;
    }

    public String getInputLanguageEnglishName() {
        return inputLanguageEnglishName;
    }

    public String getVersionExtension() {
        return versionExtension;
    }

    public boolean isSendRequestInfoInHttpHeader() {
        return sendRequestInfoInHttpHeader;
    }

    public boolean isWaitForExtraData() {
        return waitForExtraData;
    }

    public int getReceivingTimeout() {
        return receivingTimeout;
    }
}
