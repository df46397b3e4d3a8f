package com.landarix.android.sdk;

import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landarix.android.sdk.impl.RequestInfoExtras;
import com.landarix.android.sdk.impl.connection.AuthenticationException;
import com.landarix.android.sdk.impl.connection.VoiceConnectionConfig;
import com.landarix.android.sdk.util.Beta;
import com.landarix.android.sdk.util.Exposed;
import com.landarix.android.sdk.util.HoundAuthHelper;
import com.landarix.core.HoundMapper;
import com.landarix.core.ParseException;
import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.core.model.sdk.HoundResponse;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

//@formatter:off
@Exposed
@SuppressWarnings("unused")
public class TextSearch {

    private static final boolean LOG_DEBUG = false;
    private static final String LOG_TAG = "TextSearch";

    private static final URI DEFAULT_ENDPOINT = URI.create("https://api.houndify.com/v1/text");

    /**
     * Connect timeout in milliseconds: 3000 ms is 3 seconds.
     */
    private static final int SOCKET_TIMEOUT = 3000;  //socket timeout at 3 sec
    //We expect a JSON string of RequestInfo
    private static final String HEADER_NAME_LENGTH = "Hound-Request-Info-Length";
    private static final String HEADER_NAME_DEBUG = "Hound-Request-Info";

    private final String clientId;
    private final String clientKey;
    private final String requestId;
    private final String query;
    private final String userId;
    private final String inputLanguageEnglishName;
    private final String inputLanguageIetfTag;
    private final boolean sendRequestInfoInHttpHeader;
    private final boolean includeDebugHeader;
    private final URI endpoint;
    private final String requestInfo;
    private final OkHttpClient okHttpClient;
    /**
     * The clock time in whole seconds, e.g. 12,345,678 ms / 1000 = 12,345 s. The same value goes
     * into the request info and into the auth headers, so both carry one timestamp.
     */
    private final long searchTimestampSeconds;
    private volatile boolean aborted;

    private TextSearch(Builder builder) {
        okHttpClient = new OkHttpClient();
        searchTimestampSeconds = System.currentTimeMillis()/1000;
        // This changes the caller's HoundRequestInfo, which is the object held by the builder, not
        // a copy.
        builder.requestInfo.setTimeStamp(searchTimestampSeconds);
        this.endpoint = builder.endpoint;
        this.query = builder.query;
        this.clientId = builder.clientId;
        this.clientKey = builder.clientKey;
        this.userId = builder.requestInfo.getUserId();
        this.requestId = builder.requestInfo.getRequestId();
        this.inputLanguageEnglishName = builder.inputLanguageEnglishName;
        this.inputLanguageIetfTag = builder.inputLanguageIetfTag;
        this.sendRequestInfoInHttpHeader = builder.sendRequestInfoInHttpHeader;
        this.includeDebugHeader = builder.debug;
        //serialize it to string. We will need it in different places
        ObjectNode objectNode = HoundMapper.get().writeValueAsNode(builder.requestInfo);
        // ClientID and the language fields are added to the JSON only, and the caller's
        // requestInfo does not get them.
        objectNode.put("ClientID", clientId);
        if(inputLanguageIetfTag != null) {
            objectNode.put("InputLanguageIETFTag", inputLanguageIetfTag);
        }
        if(inputLanguageEnglishName != null) {
            objectNode.put("InputLanguageEnglishName", inputLanguageEnglishName);
        }
        RequestInfoExtras.append(objectNode);
        // The request info is serialized once here, then reused as the POST body, the length
        // header and the debug header.
        this.requestInfo = objectNode.toString();
        // VoiceConnectionConfig gets the finished string, including the extras appended just
        // above.
        VoiceConnectionConfig.setRequestInfoString(requestInfo);
    }

    /**
     * This is a blocking call. Callers must take care that this is not called on the UI thread.
     *
     * @return a Result which encapsulates the corresponding houndify server response, or null if
     *         the search was aborted.
     * @throws TextSearchException on network errors, unexpected status codes, authentication
     *                             errors or if the server response cannot be parsed
     */
    @Exposed
    public Result search() throws TextSearchException {
        VoiceSearchInfo.Builder infoBuilder = new VoiceSearchInfo.Builder();
        infoBuilder.withStartTime(SystemClock.elapsedRealtime());
        infoBuilder.withRequestInfo(requestInfo);
        try {
            // Each call begins not aborted, and abort() sets the flag again while the search runs.
            aborted = false;
            okHttpClient.setConnectTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
            //build URI with query
            Uri.Builder uriBuilder = Uri.parse(endpoint.toASCIIString()).buildUpon();
            Uri uri = uriBuilder
                    .appendQueryParameter("query", query)
                    .build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestInfo);
            //open connection
            Request.Builder requestBuilder = new Request.Builder()
                    .url(uri.toString())
                    .post(body)
                    .addHeader("User-Agent", System.getProperty("http.agent"))
                    .addHeader(HEADER_NAME_LENGTH, Integer.toString(requestInfo.getBytes("UTF-8").length));
            if(inputLanguageIetfTag != null) {
                requestBuilder.addHeader("Hound-Input-Language-IETF-Tag", inputLanguageIetfTag);
            }
            if(inputLanguageEnglishName != null) {
                requestBuilder.addHeader("Hound-Input-Language-English-Name", inputLanguageEnglishName);
            }
            // The auth helper gets the same requestId, userId and timestamp that are in the
            // serialized request info.
            if (clientId != null && clientKey != null) {
                Map<String, String> authHeaders = new HoundAuthHelper()
                        .setClientId(clientId)
                        .setClientKey(clientKey)
                        .setRequestId(requestId)
                        .setUserId(userId)
                        .setSearchTimestamp(searchTimestampSeconds)
                        .generateHeaders();
                for (String key : authHeaders.keySet()) {
                    requestBuilder.addHeader(key, authHeaders.get(key));
                }
            }
            if (includeDebugHeader || sendRequestInfoInHttpHeader) {
                requestBuilder.addHeader(HEADER_NAME_DEBUG, requestInfo);
            }
            // Before sending, an abort means no request is made and null is returned.
            if (aborted) {
                return null;
            }
            //tag the request with the query so abort() can cancel it
            requestBuilder.tag(query);
            Call houndifyConn = okHttpClient.newCall(requestBuilder.build());
            // send request and get response
            Response response = houndifyConn.execute();
            int statusCode = response.code();
            if (statusCode >= 200 && statusCode < 300) {
                // Jackson's parse errors are IOExceptions, so a body that is not JSON at all is
                // reported below as a network error.
                JsonNode jsonNode = HoundMapper.get().getObjectMapper().readTree(response.body().charStream());
                infoBuilder.withContentBody(jsonNode.toString());
                // Failures here, when the JSON cannot map to HoundResponse, surface as
                // ParseException and are reported as a protocol error.
                HoundResponse houndResponse = HoundMapper.get().read(jsonNode, HoundResponse.class);
                infoBuilder.withEndTime(SystemClock.elapsedRealtime());
                // A response that arrives after abort() is dropped, and the caller gets null
                // instead of a Result.
                if (aborted) {
                    return null;
                }
                return new Result(houndResponse, infoBuilder.build());
            } else if (statusCode == 403) {
                response.body().close();
                infoBuilder.withEndTime(SystemClock.elapsedRealtime());
                infoBuilder.withError(VoiceSearchInfo.ErrorType.AUTHENTICATION, new AuthenticationException());
                // TextSearchException is not an IOException, so it passes the catch blocks below
                // unchanged.
                throw new TextSearchException(infoBuilder.build(), "Authentication error");
            } else {
                // There was some other kind of error; simply bring it up as an exception.
                response.body().close();
                throw new IOException("Unknown status code: " + statusCode);
            }
        } catch (ParseException ex) {
            // Every failure path records an end time before the exception is built, so the timing
            // in searchInfo is complete.
            infoBuilder.withEndTime(SystemClock.elapsedRealtime());
            infoBuilder.withError(VoiceSearchInfo.ErrorType.PROTOCOL, ex);
            throw new TextSearchException(infoBuilder.build(), "Error parsing text search JSON", ex);
        } catch (IOException ex) {
            infoBuilder.withEndTime(SystemClock.elapsedRealtime());
            infoBuilder.withError(VoiceSearchInfo.ErrorType.NETWORK, ex);
            throw new TextSearchException(infoBuilder.build(), "Network error with text search", ex);
        }
    }

    /**
     * Aborts this TextSearch. The underlying http request is noted as aborted and requests
     * tagged with this search's query are cancelled.
     */
    @Exposed
    public void abort() {
        // The flag is set first, so search() returns null at its next check even if the cancel
        // below fails.
        aborted = true;
        try {
            okHttpClient.cancel(query);
        }
        catch (NetworkOnMainThreadException nomt) {
            // cancelling from the main thread is ignored
        }
    }

    @Exposed
    public static class TextSearchException extends Exception {

        /**
         * The searchInfo records timing and the error type, so callers can inspect a failure
         * beyond its message.
         */
        private VoiceSearchInfo searchInfo;

        public TextSearchException(VoiceSearchInfo searchInfo, String message, Exception inner) {
            super(message, inner);
            this.searchInfo = searchInfo;
        }

        public TextSearchException(VoiceSearchInfo searchInfo, String message) {
            super(message);
            this.searchInfo = searchInfo;
        }

        public VoiceSearchInfo getSearchInfo() {
            return searchInfo;
        }
    }

    @Exposed
    public static class Result {

        private final VoiceSearchInfo searchInfo;
        private final HoundResponse response;

        /**
         * Private, so a Result only comes from a search that finished successfully.
         */
        private Result(HoundResponse response, VoiceSearchInfo searchInfo) {
            this.searchInfo = searchInfo;
            this.response = response;
        }

        @Beta
        public VoiceSearchInfo getSearchInfo() {
            return searchInfo;
        }

        public HoundResponse getResponse() {
            return response;
        }
    }

    @Exposed
    public static class Builder {

        private URI endpoint;
        public String query;
        public String clientId;
        public String clientKey;
        public boolean sendRequestInfoInHttpHeader;
        public HoundRequestInfo requestInfo;

        /**
         * @see AsyncTextSearch.Builder#setInputLanguageIetfTag(String)
         **/
        public String inputLanguageIetfTag;

        /**
         * @see AsyncTextSearch.Builder#setInputLanguageEnglishName(String)
         */
        public String inputLanguageEnglishName;

        /**
         * Used to toggle sending the request info in a debug header.
         */
        private boolean debug;

        /**
         * The default text endpoint is used, and both flags start off false.
         */
        public Builder() {
            endpoint = DEFAULT_ENDPOINT;
            sendRequestInfoInHttpHeader = false;
            debug = false;
        }

        /**
         * Sets the endpoint as given; the flag does not change it.
         */
        @Beta
        public Builder setEndpoint(URI endpoint, boolean allowNonSecureEndpoing) {
            // A null endpoint throws NullPointerException here.
            String endpointString = endpoint.toString();
            try {
                // Reparsing the string makes a new URI equal to the input. When that parse fails,
                // the given instance is kept.
                this.endpoint = new URI(endpointString);
            } catch (Exception ex) {
                this.endpoint = endpoint;
            }
            return this;
        }

        /**Gets the set value for the language English name to be sent in the request via HTTP headers
         *
         * @return setter by {@link #setInputLanguageEnglishName(String inputLanguageEnglishName)} method
         * by default it returns null.
         */
        @Exposed
        public String getInputLanguageEnglishName() {
            return inputLanguageEnglishName;
        }

        /**
         * If you are sending a query in non-english language, this parameter defines the english name of the input language
         *
         * For example "Hindi"
         *
         */
        @Exposed
        public Builder setInputLanguageEnglishName(String inputLanguageEnglishName) {
            this.inputLanguageEnglishName = inputLanguageEnglishName;
            return this;
        }

        /**Gets the set value for the language IETF tag to be sent in the request via HTTP headers
         *
         * @return setter by {@link #setInputLanguageIetfTag(String inputLanguageIetfTag)} method
         * by default it returns null.
         */
        @Exposed
        public String getInputLanguageIetfTag() {
            return inputLanguageIetfTag;
        }

        /**
         * If you are sending a query in non-english language, this parameter defines the language in IETF tag
         * For example, if you are trying to send a query "what's the weather" in french,
         * then the value passed here could be fr-FR
         */
        @Exposed
        public Builder setInputLanguageIetfTag(String inputLanguageIetfTag) {
            this.inputLanguageIetfTag = inputLanguageIetfTag;
            return this;
        }

        /**
         * @param sendRequestInfoInHttpHeader - boolean set as false by default.
         */
        @Exposed
        public Builder setSendRequestInfoInHttpHeader(boolean sendRequestInfoInHttpHeader) {
            this.sendRequestInfoInHttpHeader = sendRequestInfoInHttpHeader;
            return this;
        }

        /**
         * Sets the {@linkplain HoundRequestInfo} sent along with the query.
         * @param requestInfo an instance of {@linkplain HoundRequestInfo}
         * @return this builder
         */
        @Exposed
        public Builder setRequestInfo(HoundRequestInfo requestInfo) {
            this.requestInfo = requestInfo;
            return this;
        }

        /**
         * The query that you wish to send to Houndify to process.
         * @param query a String query
         * @return this builder
         */
        @Exposed
        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        @Exposed
        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        @Exposed
        public Builder setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        /**
         * Toggle sending the request info in a debug header.
         */
        @Beta
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public HoundRequestInfo getRequestInfo() {
            return requestInfo;
        }

        public URI getEndpoint() {
            return endpoint;
        }

        public String getQuery() {
            return query;
        }

        public String getClientId() {
            return clientId;
        }

        /**
         * Create an {@linkplain com.landarix.android.sdk.TextSearch} object.
         * @throws java.lang.IllegalArgumentException if certain required fields aren't set.
         * @return {@linkplain com.landarix.android.sdk.TextSearch}
         */
        @Exposed
        public TextSearch build() {
            if (endpoint == null) {
                throw new IllegalArgumentException("endpoint must not be null");
            }
            if (requestInfo == null) {
                throw new IllegalArgumentException("requestInfo must not be null");
            }
            // The query is required because it is sent as the query parameter and used as the
            // cancellation tag.
            if (query == null) {
                throw new IllegalArgumentException("query must not be null");
            }
            // requestInfo is already known to be non-null here, so its ids can be read safely.
            if (requestInfo.getUserId() == null) {
                throw new IllegalArgumentException("You must set a 'UserId in the request info");
            }
            if (requestInfo.getRequestId() == null) {
                throw new IllegalArgumentException("You must set a 'RequestId' in the request info");
            }
            if (clientId == null) {
                throw new IllegalArgumentException("You must set a clientId");
            }
            if (clientKey == null) {
                throw new IllegalArgumentException("You must set a clientKey");
            }
            // The constructor stamps a timestamp onto this builder's requestInfo, so building
            // twice stamps it again.
            return new TextSearch(this);
        }
    }
}
