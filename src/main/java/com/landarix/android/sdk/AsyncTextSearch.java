/*
 * Defines the public contract for an asynchronous text query: a static debug switch, a
 * conversation state that is read and written through VoiceSearch, and abstract start, abort and
 * state methods. Callers fill the nested Builder through chained setters or its public fields.
 * They then call build(), which checks the required settings in a fixed order and passes the
 * builder itself to AsyncTextSearchImpl. Because both state accessors delegate to VoiceSearch,
 * text and voice searches share one saved conversation state.
 */
package com.landarix.android.sdk;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.landarix.android.sdk.impl.AsyncTextSearchImpl;
import com.landarix.android.sdk.util.Beta;
import com.landarix.android.sdk.util.Exposed;
import com.landarix.core.model.sdk.HoundRequestInfo;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

//@formatter:off
@Exposed
public abstract class AsyncTextSearch {

    /**
     * Static, so one value applies to every instance and is changed only through setDebug; it is a
     * separate field from the per-builder Builder.debug.
     */
    protected static boolean debug; // = false from java semantics

    /**
     * Used as the builder's starting endpoint, so build() passes the endpoint check unless the
     * field is set to null.
     */
    private static final URI DEFAULT_ENDPOINT = URI.create("https://api.houndify.com/v1/text");

    @Exposed
    public static boolean isDebug() {
        return debug;
    }

    @Exposed
    public static void setDebug(boolean debug) {
        AsyncTextSearch.debug = debug;
    }


    /**
     * The JSON conversationState shared with {@linkplain VoiceSearch}, used in multi-turn
     * text conversations.
     */
    @Exposed
    public static JsonNode getSavedConversationState() {
        // Delegating here means a text turn reads the same state a previous voice turn saved, so a
        // conversation can continue across both kinds of search.
        return VoiceSearch.getSavedConversationState();
    }


    @Exposed
    public static void setSavedConversationState(JsonNode conversationState) {
        VoiceSearch.setSavedConversationState(conversationState);
    }


    @Exposed
    public abstract VoiceSearchState getState();

    @Exposed
    public abstract void start();

    @Exposed
    public abstract void abort();

    @Exposed
    public static class Builder {

        /**
         * Matched against URI.getScheme() with List.contains, which is case-sensitive. "HTTPS" is
         * rejected, and a URI with no scheme gives null, which is also rejected.
         */
        private static final List<String> SUPPORTED_SCHEMES = Arrays.asList(new String[]{"http", "https", "ws", "wss"});

        /**
         * Public field, so assigning it directly skips the scheme check in setEndpoint; build()
         * only rejects null.
         */
        public URI endpoint = DEFAULT_ENDPOINT;

        public HoundRequestInfo requestInfo;

        public TextSearchListener listener;

        public String query;

        /**
         * In milliseconds; 10 * 1000 gives a ten second default.
         */
        public int searchingMaxDuration = 10 * 1000;

        /**
         * Has no setter here and is only assigned directly; toString reports it as "not set" when
         * null.
         */
        public File outputFile;

        public String clientId;

        public String clientKey;

        public boolean debug = false;

        public boolean waitForExtraData = false;

        /**
         * @see com.landarix.android.sdk.VoiceSearch.Builder#setVersionExtension(String)
         */
        public String versionExtension = "";

        /**
         * @see AsyncTextSearch.Builder#setInputLanguageIetfTag(String)
         **/
        public String inputLanguageIetfTag;

        /**
         * @see AsyncTextSearch.Builder#setInputLanguageEnglishName(String)
         */
        public String inputLanguageEnglishName;

        /**
         * Left at Java's default of false until setSendRequestInfoInHttpHeader is called.
         */
        public boolean sendRequestInfoInHttpHeader;

        @Beta
        public Builder setEndpoint(URI endpoint) {
            // A null endpoint throws NullPointerException on getScheme() before this check can
            // raise IllegalArgumentException.
            if (!SUPPORTED_SCHEMES.contains(endpoint.getScheme())) {
                throw new IllegalArgumentException("Hound only supports the following schemes: " + TextUtils.join(",", SUPPORTED_SCHEMES));
            }
            this.endpoint = endpoint;
            return this;
        }

        @Beta
        public String getEndpoint() {
            // Returns an empty string rather than null when the public endpoint field has been
            // cleared.
            String retval = "";
            if (endpoint != null) {
                retval = endpoint.toString();
            }
            return retval;
        }

        /**
         * Sets the endpoint for the AsyncTextSearch object to connect to.
         * @beta
         * @throws IllegalArgumentException if the parameter is not a valid URI string
         */
        @Beta
        public Builder setEndpoint(String endpoint) {
            try {
                return setEndpoint(new URI(endpoint));
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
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


        /**
         * The timeout value for Houndify to finish processing a query.
         * @param milliseconds maximum time the request can live.
         * @return this builder
         */
        @Exposed
        public Builder setSearchMaxDuration(int milliseconds) {
            // No range check: zero or negative values are stored as given.
            this.searchingMaxDuration = milliseconds;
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

        @Exposed
        public Builder setListener(TextSearchListener textSearchListener) {
            this.listener = textSearchListener;
            return this;
        }

        @Exposed
        public Builder setWaitForExtraData(boolean waitForExtraData) {
            this.waitForExtraData = waitForExtraData;
            return this;
        }

       /**
        * @see com.landarix.android.sdk.VoiceSearch.Builder#setVersionExtension(String)
        * */
        @Exposed
        public Builder setVersionExtension(String versionExtension) {
            this.versionExtension = versionExtension;
            return this;
        }

       /**
        * @see com.landarix.android.sdk.VoiceSearch.Builder#setInputLanguageIetfTag(String)
        * */
        @Exposed
        public Builder setInputLanguageIetfTag(String inputLanguageIetfTag) {
            this.inputLanguageIetfTag = inputLanguageIetfTag;
            return this;
        }

        /**
         *
         * @see com.landarix.android.sdk.VoiceSearch.Builder#setInputLanguageEnglishName(String)
         * */
        @Exposed
        public Builder setInputLanguageEnglishName(String inputLanguageEnglishName) {
            this.inputLanguageEnglishName = inputLanguageEnglishName;
            return this;
        }

        /**
         *
         * @see com.landarix.android.sdk.VoiceSearch.Builder#setSendRequestInfoInHttpHeader(boolean)
         * */
        @Exposed
        public Builder setSendRequestInfoInHttpHeader(boolean sendRequestInfoInHttpHeader) {
            this.sendRequestInfoInHttpHeader = sendRequestInfoInHttpHeader;
            return this;
        }

        /**
         * Toggle debug mode.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Create an {@linkplain com.landarix.android.sdk.AsyncTextSearch} object.
         * @throws java.lang.IllegalArgumentException if certain required fields aren't set.
         * @return {@linkplain com.landarix.android.sdk.AsyncTextSearch}
         */
        @Exposed
        public AsyncTextSearch build() {
            // Checks run in order and only the first missing setting is reported. Query and
            // searchingMaxDuration are not checked.
            if (endpoint == null) {
                throw new IllegalArgumentException("Endpoint must not be null");
            }
            if (requestInfo == null) {
                throw new IllegalArgumentException("You must set a request info");
            }
            // Safe to dereference because the null requestInfo case has already thrown.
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
            if (listener == null) {
                throw new IllegalArgumentException("You must set a listener");
            }
            // The builder object itself is handed over, and the implementation reads its fields.
            return new AsyncTextSearchImpl(this);
        }

        @Exposed
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("endPoint = ");
            if (endpoint != null) {
                sb.append(endpoint.toString());
            } else {
                sb.append("not set");
            }
            sb.append("\n");
            // Appends the unit so the value reads as, for example, "10000 ms".
            sb.append("searchingMaxDuration = ").append(searchingMaxDuration).append(" ms\n");
            sb.append("outputFile = ");
            if (outputFile != null) {
                sb.append(outputFile);
            } else {
                sb.append("not set");
            }
            sb.append("\n");
            sb.append("clientId = ");
            if (clientId != null) {
                sb.append(clientId);
            } else {
                sb.append(" error - not set");
            }
            sb.append("\n");
            sb.append("clientKey = ");
            // Reports only whether a key exists, so the key value never appears in the string.
            if (clientKey != null) {
                sb.append("set");
            } else {
                sb.append(" error - not set");
            }
            sb.append("\n");
            sb.append("listener = ");
            if (listener != null) {
                // Prints the listener's runtime class name rather than calling the listener's own
                // toString.
                sb.append(listener.getClass().getName());
            } else {
                sb.append(" error - not set");
            }
            sb.append("\n");
            // Shows the builder's instance flag, not the static AsyncTextSearch.debug.
            sb.append("debug = ").append(debug).append(" \n");
            return sb.toString();
        }
    }
}
