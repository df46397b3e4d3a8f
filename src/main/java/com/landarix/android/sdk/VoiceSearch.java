package com.landarix.android.sdk;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.landarix.android.sdk.impl.VoiceSearchImpl;
import com.landarix.android.sdk.util.Beta;
import com.landarix.android.sdk.util.Exposed;
import com.landarix.core.model.sdk.HoundRequestInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/**
 * Builds and conducts a structured query with Hound.
 * The lifecycle of this class is intended to be as follow:
 * <pre>
 *     {@code
 *          VoiceSearch houndSearch = builder.build();
 *          houndSearch.start();
 *     }
 * </pre>
 *
 */
@Exposed
public abstract class VoiceSearch {

    /**
     * Used by every new Builder until setEndpoint is called.
     */
    private static final URI DEFAULT_ENDPOINT = URI.create("https://api.houndify.com/v1/audio");
    /**
     * Static, so one conversation state is shared by every search in the process until it is
     * replaced or set to null.
     */
    private static JsonNode savedConversationState;

    /**
     * Audio sample rate in Hz.
     */
    @Exposed
    public static final int SAMPLE_RATE = 16000; // Hz

    @Exposed
    public static boolean isDebug() {
        return debug;
    }
    @Exposed
    public static void setDebug(boolean debug) {
        VoiceSearch.debug = debug;
    }

    /**
     * Process-wide flag that isDebug and setDebug read and write. It is separate from the debug
     * field on Builder.
     */
    protected static boolean debug;

    @Exposed
    public static JsonNode getSavedConversationState() {
        return savedConversationState;
    }

    @Exposed
    public static void setSavedConversationState(JsonNode savedConversationState) {
        VoiceSearch.savedConversationState = savedConversationState;
    }

    private boolean sendRequestInfoInHttpHeader = false;

    /**
     * Retrieve the current state.
     */
    @Exposed
    public abstract VoiceSearchState getState();
    /**
     * Returns the current volume.
     */
    @Exposed
    public abstract int getCurrentVolume();

    /**
     * Kick start the search.
     */
    @Exposed
    public abstract void start();

    /**
     * Cancels the search.
     */
    @Exposed
    public abstract void abort();

    /**
     * Stops the audio recording.
     */
    @Exposed
    public abstract void stopRecording();

    /**
     *  Builds the {@link VoiceSearch}.
     */
    @Exposed
    public static class Builder {
        /**
         * Matching uses String.equals on getScheme(), so it is case-sensitive: "HTTPS" is
         * rejected. A URI without a scheme has a null scheme and is rejected too.
         */
        private static final List<String> SUPPORTED_SCHEMES = Arrays.asList("http", "https", "ws", "wss");

        public URI endpoint;
        public InputStream audioInputStream;
        public int endFrameDelay;
        public long serverVadWindow;
        public File outputFile;
        public int searchingMaxDuration;
        public String clientId;
        public String clientKey;
        public VoiceSearchListener listener;
        public boolean compressAudio;
        public String inputLanguageIetfTag;
        public String inputLanguageEnglishName;
        public HoundRequestInfo requestInfo;
        public boolean debug;
        public boolean waitForExtraData;
        public String versionExtension;
        public boolean sendRequestInfoInHttpHeader;
        /**
         *  Creates a sane configuration for Houndify.
         */
        public Builder(){
            endpoint = DEFAULT_ENDPOINT;
            endFrameDelay = 50;
            serverVadWindow = 1000;
            searchingMaxDuration = 10000;
            compressAudio = true;
            debug = false;
            waitForExtraData = false;

            // Empty rather than null, so an unset extension is still a non-null string.
            versionExtension = "";

            sendRequestInfoInHttpHeader = false;
        }

        /**
         * The Houndify REST API Voice Endpoint.
         * Only http, https, ws and wss URLs are allowed.
         * @param endpoint The full URI to the endpoint.
         * @return This builder instance.
         */
        @Beta
        public Builder setEndpoint(URI endpoint){
            // A null URI fails here with NullPointerException, not IllegalArgumentException.
            if(!SUPPORTED_SCHEMES.contains(endpoint.getScheme())){
                throw new IllegalArgumentException("Hound only supports the following schemes: " +
                        TextUtils.join(",", SUPPORTED_SCHEMES));
            }
            this.endpoint = endpoint;
            return this;
        }

        /**
         * Gets the Houndify REST API Voice Endpoint.
         */
        @Beta
        public String getEndpoint() {
            // Null is possible only when the public field is assigned directly; an unset endpoint
            // reads as an empty string.
            if (endpoint != null) {
                return endpoint.toString();
            }
            return "";
        }

        /**
         * String version of {@link #setEndpoint(URI)}
         */
        @Beta
        public Builder setEndpoint(String endpoint){
            // Parse errors are rewrapped so both overloads report bad input as
            // IllegalArgumentException. A null string throws NullPointerException from the URI
            // constructor.
            try {
                return setEndpoint(new URI(endpoint));
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /**
         *  The audio stream to encode and send to Hound.
         */
        @Exposed
        public Builder setAudioSource(InputStream inputStream){
            this.audioInputStream = inputStream;
            return this;
        }

        /**
         *  The metadata, session data and other values to send to Hound.
         *  See {@link HoundRequestInfo} for all options.
         */
        @Exposed
        public Builder setRequestInfo(HoundRequestInfo houndRequestInfo){
            this.requestInfo = houndRequestInfo;
            return this;
        }

        /**
         * The number of milliseconds to send to continue sending audio following the first
         * endOfSpeech event.  This can be helpful to improve the quality of transcriptions.
         * Default: 50
         */
        @Beta
        public Builder setEndFrameDelay(int endFrameDelay){
            // In milliseconds, counted from the first endOfSpeech event.
            this.endFrameDelay = endFrameDelay;
            return this;
        }

        /**
         * The number of milliseconds to send non-voice audio before allowing Hound to
         * detect the end of speech.  Can help prevent the end of speech event from occurring too
         * soon or with too little audio sent.
         * Default: 1000
         */
        @Beta
        public Builder setServerVadWindow(long serverVadWindow) {
            // In milliseconds.
            this.serverVadWindow = serverVadWindow;
            return this;
        }

        /**
         * Optional support for saving the audio sent to the server in a file.
         */
        @Beta
        public Builder setSaveAudio(File outputFile) {
            this.outputFile = outputFile;
            return this;
        }

        /**
         * The total allowed duration of the search. Default: 10000
         *
         * @param searchingMaxDuration The max duration in ms
         */
        @Exposed
        public Builder setSearchMaxDuration(int searchingMaxDuration){
            // In milliseconds.
            this.searchingMaxDuration = searchingMaxDuration;
            return this;
        }

        @Exposed
        public Builder setClientId(String clientId){
            this.clientId = clientId;
            return this;
        }

        @Exposed
        public Builder setClientKey(String clientKey){
            this.clientKey = clientKey;
            return this;
        }

        @Exposed
        public Builder setListener(VoiceSearchListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         *  Default {@code true}.
         *  Whether to compress the query audio data.
         */
        @Exposed
        public Builder setCompressAudio(boolean compressAudio){
            this.compressAudio = compressAudio;
            return this;
        }

        /**
         * Default {@code false}.
         * Have the server wait for extra data.
         */
        @Exposed
        public Builder setWaitForExtraData(boolean waitForExtraData) {
            this.waitForExtraData = waitForExtraData;
            return this;
        }

        /**
         * Add a version extension to help differentiate between different version of your app.
         */
        @Exposed
        public Builder setVersionExtension(String versionExtension) {
            this.versionExtension = versionExtension;
            return this;
        }

        /**
         * The ietf tag of the language you wish to get transcribed, e.g. "en" or "fr"
         */
        @Exposed
        public Builder setInputLanguageIetfTag(String inputLanguageIetfTag){
            this.inputLanguageIetfTag = inputLanguageIetfTag;
            return this;
        }

        /**
         * The language you wish to get transcribed in English, e.g. "English", "French"
         */
        @Exposed
        public Builder setInputLanguageEnglishName(String inputLanguageEnglishName){
            this.inputLanguageEnglishName = inputLanguageEnglishName;
            return this;
        }

        /**
         *  Default {@code false}.
         *  Send the RequestInfo in the HTTP header.
         */
        @Exposed
        public Builder setSendRequestInfoInHttpHeader(boolean sendRequestInfoInHttpHeader){
            this.sendRequestInfoInHttpHeader = sendRequestInfoInHttpHeader;
            return this;
        }

        /**
         * Returns an instance of {@link VoiceSearch}
         */
        @Exposed
        public VoiceSearch build(){
            // Checks run in this order and stop at the first missing value, so only one problem is
            // reported per call. Only null is tested, so empty strings for clientId or clientKey
            // pass.
            if(endpoint == null){
                throw new IllegalArgumentException("Endpoint must not be null");
            }
            if(audioInputStream == null){
                throw new IllegalArgumentException("You must set a audio source");
            }
            if(requestInfo == null){
                throw new IllegalArgumentException("You must set a request info");
            }

            // The request info must carry both ids; a request info object without them fails here.
            if(requestInfo.getUserId() == null){
                throw new IllegalArgumentException("You must set a 'UserId in the request info");
            }
            if(requestInfo.getRequestId() == null){
                throw new IllegalArgumentException("You must set a 'RequestId' in the request info");
            }

            if(clientId == null){
                throw new IllegalArgumentException("You must set a clientId");
            }
            if(clientKey == null){
                throw new IllegalArgumentException("You must set a clientKey");
            }
            if(listener == null){
                throw new IllegalArgumentException("You must set a listener");
            }

            return new VoiceSearchImpl(this);
        }

        @Exposed
        @Override
        public String toString() {
            // One "name = value" line per setting. Required fields that are missing are marked "
            // error - not set".
            StringBuilder sb = new StringBuilder();
            sb.append("endPoint = ");
            if(endpoint != null){
                sb.append(endpoint.toString());
            }else{
                sb.append("not set");
            }
            sb.append("\n");
            sb.append("searchingMaxDuration = ");
            sb.append(searchingMaxDuration).append(" ms");
            sb.append("\n");
            sb.append("audioInputStream = ");
            if(audioInputStream != null){
                // Only the stream's class name is shown, never its contents.
                sb.append(audioInputStream.getClass().getName());
            }else{
                sb.append("not set");
            }
            sb.append("\n");
            sb.append("endFrameDelay = ");
            sb.append(endFrameDelay).append(" ms");
            sb.append("\n");
            sb.append("serverVadWindow = ");
            sb.append(serverVadWindow).append(" ms");
            sb.append("\n");
            sb.append("outputFile = ");
            if(outputFile != null){
                sb.append(outputFile);
            }else{
                sb.append("not set");
            }
            sb.append("\n");
            // The client id is printed in full. The key below is printed only as "set", so its
            // value stays out of logs.
            sb.append("clientId = ");
            if(clientId != null){
                sb.append(clientId);
            }else{
                sb.append(" error - not set");
            }
            sb.append("\n");
            sb.append("clientKey = ");
            if(clientKey != null){
                sb.append("set");
            }else{
                sb.append(" error - not set");
            }
            sb.append("\n");
            sb.append("listener = ");
            if(listener != null){
                sb.append(listener.getClass().getName());
            }else{
                sb.append(" error - not set");
            }
            sb.append("\n");
            sb.append("compressAudio = ").append(compressAudio).append(" \n");
            // Appended directly, so unset language fields print as "null". Request info,
            // waitForExtraData, versionExtension and sendRequestInfoInHttpHeader are not listed.
            sb.append("inputLanguageEnglishName = ").append(inputLanguageEnglishName).append(" \n");
            sb.append("inputLanguageIetfTag = ").append(inputLanguageIetfTag).append(" \n");
            sb.append("debug = ").append(debug).append(" \n");
            return sb.toString();
        }
    }

}
