/*
 * Runs one text query over a websocket. start() spawns a ConnectThread that arms a 30-second
 * whole-request timeout on a private handler thread and enqueues an OkHttp websocket call. When
 * the socket opens, a single-thread executor does the handshake: it sends the version message,
 * sends a signed reply to the server's nonce, and then sends the gzipped RequestInfo JSON. It
 * reads the server's text replies from a queue that the socket callbacks fill. Binary replies are
 * gunzipped, parsed as a HoundResponse and passed to the listener, in some cases after one more
 * binary message that carries extra data; stop(), the timeout and reported errors all clear the
 * shared running flag that gates listener callbacks.
 */
package com.landarix.android.sdk.impl.connection;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landarix.android.sdk.VoiceSearch;
import com.landarix.android.sdk.impl.RequestInfoExtras;
import com.landarix.android.sdk.util.PartialTranscriptionLatencyMonitor;
import com.landarix.core.HoundMapper;
import com.landarix.core.ParseException;
import com.landarix.core.model.sdk.CommandResult;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.java.utils.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketTextConnection2 implements TextConnection {
    private final String LOG_TAG = "websocket";
    /**
     * Read once when the class loads. When set, the constructor also hands the final RequestInfo
     * JSON string to VoiceConnectionConfig.
     */
    private static boolean showDebugLogs = VoiceSearch.isDebug();

    // Appended to the version sent in the handshake start message.
    private String versionExtension = "";
    private static final String VERSION = "1.0";

    private static final boolean DEBUG = false;
    /**
     * In seconds. It is used as the OkHttp connect timeout and, multiplied by 1000, as the 30000
     * ms delay of the whole-request timeout posted in ConnectThread.run().
     */
    private static final long ABSOLUTE_TIMEOUT = 30;

    /**
     * Maps websocket schemes to HTTP ones, because the endpoint is given to an OkHttp Request
     * builder. The static block below fills it once.
     */
    private static final Map<String, String> fixedUriSchemeMap = new HashMap<String, String>();

    static {
        fixedUriSchemeMap.put("ws", "http");
        fixedUriSchemeMap.put("wss", "https");
    }

    // The query is passed as the "query" parameter of the URI.
    private final String query;

    /**
     * RequestInfo JSON built in the constructor. It is sent gzipped as a binary frame only after
     * both handshake replies report ok.
     */
    private final String requestInfo;
    private final Uri uri;
    private final String accessId;
    /**
     * URL-safe Base64 key that signMessage uses to sign the server nonce. The key itself is never
     * sent.
     */
    private final String accessKey;
    private final String inputLanguageIetfTag;
    private final String inputLanguageEnglishName;
    private final int timeout;

    /**
     * Runs only the whole-request timeout callback. stop() quits its looper, and quitting a looper
     * drops messages still pending on it.
     */
    private final Handler handler;
    private final HandlerThread handlerThread;

    /**
     * Guarded by threadLock. start() sets it and stop() clears it.
     */
    private ConnectThread connectThread;

    private TextConnection.Listener listener;
    /**
     * When true, the first binary result is held back until a second binary message arrives and is
     * attached to it as extra data.
     */
    private boolean waitForExtraData = false;

    /**
     * Volatile because start(), stop() and the timeout thread write it, while OkHttp and executor
     * threads read it. Once it is false, onDataAvailable, callErrorListener and
     * callTimeoutListener deliver nothing.
     */
    private volatile boolean running = false;
    private final Object threadLock = new Object();

    /**
     * Builds the RequestInfo JSON from the config. It forces partial transcripts, byte-count
     * prefixes and the client id, adds the language fields only when they are non-null, then
     * copies the credentials and starts the timeout handler thread.
     */
    public WebsocketTextConnection2(final VoiceConnectionConfig vsConfig) {
        // Attach the RequestInfo fields
        final ObjectNode requestInfoObjectNode = HoundMapper.get().writeValueAsNode(vsConfig.getRequestInfo());
        requestInfoObjectNode.put("PartialTranscriptsDesired", true);
        requestInfoObjectNode.put("ObjectByteCountPrefix", true);
        requestInfoObjectNode.put("ClientID", vsConfig.getClientId());
        if (vsConfig.getInputLanguageIetfTag() != null) {
            requestInfoObjectNode.put("InputLanguageIETFTag", vsConfig.getInputLanguageIetfTag());
        }
        if (vsConfig.getInputLanguageEnglishName() != null) {
            requestInfoObjectNode.put("InputLanguageEnglishName", vsConfig.getInputLanguageEnglishName());
        }

        RequestInfoExtras.append(requestInfoObjectNode);
        if (showDebugLogs) {
            VoiceConnectionConfig.setRequestInfoString(requestInfoObjectNode.toString());
        }

        // Must be assigned before fixUriScheme runs two lines below, because that method appends
        // it to the URI.
        this.query = vsConfig.query;

        this.uri = fixUriScheme(vsConfig.getEndpoint());

        this.requestInfo = requestInfoObjectNode.toString();
        this.accessId = vsConfig.getClientId();
        this.accessKey = vsConfig.getClientKey();
        this.inputLanguageIetfTag = vsConfig.getInputLanguageIetfTag();
        this.inputLanguageEnglishName = vsConfig.getInputLanguageEnglishName();
        this.timeout = vsConfig.getReceivingTimeout();
        this.waitForExtraData = vsConfig.isWaitForExtraData();
        this.versionExtension = vsConfig.getVersionExtension();

        handlerThread = new HandlerThread("Websocket Timeout");
        handlerThread.start();
        // The handler thread is already running here, so the timeout can be posted as soon as a
        // ConnectThread starts.
        handler = new Handler(handlerThread.getLooper());

    }

    private Uri fixUriScheme(Uri uri) {
        return fixedUriSchemeMap.containsKey(uri.getScheme())
               ? uri.buildUpon().scheme(fixedUriSchemeMap.get(uri.getScheme()))
                    .appendQueryParameter("query", query)
                    .build()
               : uri;
    }

    @Override
    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // Holding threadLock keeps a concurrent stop() from seeing running and connectThread out
        // of step.
        synchronized (threadLock) {
            Log.d(LOG_TAG, "start()");
            this.running = true;
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {
        Log.d(LOG_TAG, "stop()");
        // Cleared first so that callbacks already in flight stop reporting to the listener.
        this.running = false;
        // stopping looper thread
        if (handlerThread.getLooper() != null)
            handlerThread.getLooper().quit();

        synchronized (threadLock) {
            if (connectThread != null) {
                connectThread.interrupt();
                // Ends a write task still waiting on the handshake.
                connectThread.writeExecutor.shutdownNow();
                connectThread = null;
            }
        }
    }

    /**
     * Holds the state of one connection: the queue of server text messages, the socket callback
     * listener, and the executor that runs the handshake off the OkHttp callback thread.
     */
    private class ConnectThread extends Thread {
        private static final String SERVER_OK = "ok";
        // Flag indicates that we won't report errors anymore because we already returned the
        // result to client.
        private boolean ignoreSocketError = false;

        /**
         * onStringAvailable fills it on the socket reader thread, and awaitStringMessage drains it
         * on the write executor. Handshake replies are handed over in arrival order.
         */
        private final LinkedBlockingDeque<String> stringMessageQueue = new LinkedBlockingDeque<String>();

        private final WebsocketCallbackListener websocketListener = new WebsocketCallbackListener();

        private final PartialTranscriptionLatencyMonitor latencyMonitor = PartialTranscriptionLatencyMonitor.getForSpeexAudio();
        /**
         * Runs exactly one task, the handshake followed by the RequestInfo send. onOpen shuts it
         * down after submitting that task, and stop() shuts it down forcibly.
         */
        private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

        /**
         * Schedules the absolute timeout and opens the websocket connection.
         */
        public void run() {
            // absolute timeout for the whole request
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callTimeoutListener();
                }
            }, ABSOLUTE_TIMEOUT * 1000);

            // The connect timeout equals ABSOLUTE_TIMEOUT, so a socket that never opens is ended
            // by whichever 30-second limit trips first.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(ABSOLUTE_TIMEOUT, TimeUnit.SECONDS).build();

            // The API expects http/https from client.
            String endpoint = uri.toString();

            WebSocketCall call = WebSocketCall.create(client, new Request.Builder().url(endpoint).build());
            // enqueue returns at once. The listener callbacks run on OkHttp threads, so run() ends
            // soon after this.
            call.enqueue(websocketListener);

            // Shutting down the dispatcher executor lets the enqueued call keep running but
            // accepts no new work, so its threads can end once the socket does.
            client.dispatcher().executorService().shutdown();
        }

        /**
         * Order matters here. Each send is followed by a blocking wait for the server's text
         * reply. A reply whose status is not ok raises an IOException, which aborts the request
         * before RequestInfo is sent.
         */
        private void authenticate(final WebSocket webSocket) throws IOException, InterruptedException {
            Log.d(LOG_TAG, "authenticate generateHandshakeStartMessage()");
            webSocket.sendMessage(RequestBody.create(WebSocket.TEXT, generateHandshakeStartMessage()));

            // Read server auth handshake
            final ServerHandshakeMessage serverHandshakeMessage1 = parseServerMessage(awaitStringMessage());
            confirmStatusOk(serverHandshakeMessage1);

            // Send client auth json response
            Log.d(LOG_TAG, "authenticate generateClientResponse()");
            // The signature is an HMAC of the nonce from the first reply, so this message cannot
            // be built until that reply has been read.
            webSocket.sendMessage(RequestBody.create(WebSocket.TEXT, generateClientResponse(serverHandshakeMessage1.getNonce())));

            // Read server auth response
            final ServerHandshakeMessage serverHandshakeMessage2 = parseServerMessage(awaitStringMessage());
            confirmStatusOk(serverHandshakeMessage2);
        }

        private void confirmStatusOk(final ServerHandshakeMessage serverHandshakeMessage) throws IOException {
            // A null status also fails, because equals is called on the constant.
            if (!SERVER_OK.equals(serverHandshakeMessage.getStatus())) {
                Log.d(LOG_TAG, "confirmStatusOK failed " + serverHandshakeMessage.getMessage());
                throw new IOException("Server returned error ::: " + serverHandshakeMessage.getMessage());
            }
        }


        private void sendRequestInfo(final WebSocket webSocket) throws IOException {
            // Gzipped JSON goes in a binary frame. Text frames are used only for the handshake.
            webSocket.sendMessage(RequestBody.create(WebSocket.BINARY, compressString(requestInfo)));
        }


        private String awaitStringMessage() throws InterruptedException {
            // There is no per-message timeout here; a silent server leaves this waiting until
            // stop(), which the absolute timeout also calls.
            return stringMessageQueue.take();
        }

        private HoundResponse parseHoundResponse(final String message) throws ParseException {
            return HoundMapper.get().read(message, HoundResponse.class);
        }


        /**
         * Connects OkHttp socket events to this connection. Text frames feed the handshake queue,
         * binary frames carry results, and failures go to the error listener unless a result was
         * already delivered.
         */
        private class WebsocketCallbackListener implements WebSocketListener {
            /**
             * Set by the first binary message. Every later binary message is treated as extra
             * data.
             */
            private boolean recievedPrimaryResponse = false;
            private WebSocket webSocket = null;
            private HoundResponse houndResponse = null;
            private String houndResponseString = null;

            public void setWebSocket(WebSocket webSocket) {
                this.webSocket = webSocket;
            }

            private void closeConnection() {
                if (webSocket != null) {
                    try {
                        webSocket.close(0, "");
                        // the only thing null-ing the ref does is to
                        //  prevent close( ) from throwing an exception
                        //  if closeConnection() is being called more
                        //  than once
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "webSock.close() failed with exception: " + e.toString());
                    } finally {
                        webSocket = null;
                    }
                }

            }

            /**
             * Returns true only when the listener has been given a response, which tells onMessage
             * to close the socket. With waitForExtraData true, message one is parsed and stored
             * and false is returned; message two becomes extra data on the first CommandResult and
             * the stored original string is delivered, returning true. With it false, message one
             * is delivered at once. While running is false, messages are ignored and false is
             * returned.
             */
            public boolean onDataAvailable(byte[] bytes) {
                try {
                    String jResponse = unzipBytesToString(bytes);
                    if (running) {
                        // if either conditions are not met, we just skip the response
                        if (!recievedPrimaryResponse) {
                            recievedPrimaryResponse = true;
                            houndResponse = parseHoundResponse(jResponse);
                            houndResponseString = jResponse;
                            if (waitForExtraData) {
                                // keep the connection open for the extra data message
                            }
                            else {
                                listener.onResponse(houndResponse, jResponse);
                                // From here on, socket failures are no longer reported, because
                                // the client already has its answer.
                                ignoreSocketError = true;

                                return true;
                            }
                        }
                        else if (waitForExtraData && recievedPrimaryResponse) {
                            if (houndResponse != null) {
                                // An empty result list leaves no CommandResult to carry the extra
                                // data, but the response is still delivered.
                                CommandResult cr = houndResponse.getResults().isEmpty() ? null : houndResponse.getResults().get(0);
                                if (cr != null) {
                                    cr.setExtraData(jResponse);
                                }
                                listener.onResponse(houndResponse, this.houndResponseString);
                            }
                            ignoreSocketError = true;
                            return true;

                        }
                    }
                } catch (final IOException le) {
                    Log.d(LOG_TAG, "onDataAvailable() ioexception: " + le);
                    // Both bad gzip and bad JSON close the socket first. The error reaches the
                    // listener only if the request is still running.
                    this.closeConnection();
                    callErrorListener("Bad compressed data", le);
                } catch (final ParseException e) {
                    Log.d(LOG_TAG, "onDataAvailable() ParseException: " + e);
                    this.closeConnection();
                    callErrorListener("Error parsing JSON", e);
                }
                return false;
            }

            public void onStringAvailable(String s) {
                // This deque is unbounded, so offer never blocks the socket reader thread.
                stringMessageQueue.offer(s);
            }

            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                // Stored so that closeConnection can close the socket from any later callback.
                this.webSocket = webSocket;

                // Do long polling async stuff in a separate Executor
                // This makes the call to onOpen() non-blocking
                try {
                    writeExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                authenticate(webSocket);

                                sendRequestInfo(webSocket);


                            } catch (InterruptedException le) {
                                // interrupted while waiting for the handshake
                                if (webSocket != null)
                                    closeConnection();
                            } catch (Exception e) {
                                // Covers a rejected handshake, unreadable replies and failed
                                // sends. callErrorListener reports it only while running.
                                callErrorListener("Unable to send messages", e);
                            }
                        }
                    });
                } catch (RejectedExecutionException ex) {
                    // stop() ran before the socket opened, so nothing is sent on it.
                    closeConnection();
                }
                // After this no further tasks are accepted, but the task just submitted still
                // runs.
                writeExecutor.shutdown();
            }

            @Override
            public void onFailure(final IOException e, final Response response) {
                // Suppressed once a result has been delivered, so the teardown after a response is
                // not reported as an error.
                if (!ignoreSocketError) {
                    Log.e(LOG_TAG, "onFailure", e);
                    callErrorListener("WebSocket Error", e);
                }
            }

            @Override
            public void onMessage(ResponseBody payload) throws IOException {
                boolean responseFullyReceived = false;
                // Text frames are handshake replies. Every other frame is treated as a gzipped
                // result.
                if (payload.contentType() == WebSocket.TEXT) {
                    // then is a control message in json format

                    onStringAvailable(payload.string());
                    payload.close();
                }
                else {
                    // Then is the result
                    responseFullyReceived = onDataAvailable(payload.source().readByteArray());
                    if (responseFullyReceived) {
                        payload.close();
                        // Since we're here, we've received the Result - so close
                        // the connection immediately.
                        closeConnection();
                    }
                    else {
                        // clean up payload buffers
                        payload.close();
                    }
                }
            }

            @Override
            public void onPong(final Buffer payload) {
            }

            @Override
            public void onClose(final int code, final String reason) {
                Log.e(LOG_TAG, "onClose() received");
                // A close from the server only releases the socket here; nothing is reported to
                // the listener.
                this.closeConnection();
            }
        }
    }


    /**
     * Produces the first handshake message, the JSON version field set to VERSION with
     * versionExtension appended.
     */
    private String generateHandshakeStartMessage() {
        final JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("version", VERSION + versionExtension);
        } catch (final JSONException e) {
            throw new RuntimeException("This should never happen", e);
        }
        return obj.toString();
    }

    /**
     * Builds the second handshake message: the access id, the language fields when set, and the
     * nonce signature. Jackson serializes it with the JSON names declared on
     * ClientHandshakeResponse.
     */
    private String generateClientResponse(final String nonce) throws IOException {
        final ClientHandshakeResponse response;
        response = new ClientHandshakeResponse();
        response.setAccessId(accessId);
        if (inputLanguageIetfTag != null) {
            response.setInputLanguageIetfTag(inputLanguageIetfTag);
        }
        if (inputLanguageEnglishName != null) {
            response.setInputLanguageEnglishName(inputLanguageEnglishName);
        }
        response.setSignature(signMessage(accessKey, nonce));

        return HoundMapper.get()
                .getObjectMapper()
                .writeValueAsString(response);
    }

    private String generateEndOfAudioMessage() {
        final JSONObject endOfAudioJsonObject;
        try {
            endOfAudioJsonObject = new JSONObject();
            endOfAudioJsonObject.put("endOfAudio", true);
        } catch (final JSONException e) {
            throw new RuntimeException("This should never happen", e);
        }
        return endOfAudioJsonObject.toString();
    }

    /**
     * Jackson fills status, message and nonce. Malformed JSON throws an IOException, which aborts
     * the handshake through the error listener.
     */
    private ServerHandshakeMessage parseServerMessage(final String jsonItem) throws IOException {
        return HoundMapper.get()
                .getObjectMapper()
                .readValue(jsonItem, ServerHandshakeMessage.class);
    }

    private void callTimeoutListener() {
        // The running check lets only the first of timeout and error reach the listener. Whichever
        // fires first calls stop(), and the other then finds running false.
        if (listener != null && running) {
            // stop() runs before the listener is notified, so the listener sees a connection that
            // is already torn down.
            this.stop();
            listener.onConnectionTimeout();
        }
    }

    private void callErrorListener(final String specificError, final Exception exception) {
        // Errors after stop(), or after a timeout has fired, are dropped here.
        if (listener != null && running) {
            this.stop();
            listener.onConnectionError(specificError, exception);
        }
    }

    private static String unzipBytesToString(final byte[] bytes) throws IOException {
        // Throws IOException when the bytes are not valid gzip, which onDataAvailable reports as
        // bad compressed data.
        return Strings.convertStreamToString(new GZIPInputStream(new ByteArrayInputStream(bytes)));
    }

    /**
     * getBytes uses the default charset, which is UTF-8 on Android. Any IOException is rethrown
     * unchecked.
     */
    private static byte[] compressString(final String content) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final GZIPOutputStream gzipOut = new GZIPOutputStream(out);
            gzipOut.write(content.getBytes());
            // close() writes the gzip trailer, so the bytes must be read after it or the stream
            // would be incomplete.
            gzipOut.close();
            return out.toByteArray();
        } catch (final IOException e) {
            throw new RuntimeException("There was an error while gzipping", e);
        }
    }

    /**
     * Decodes the key as URL-safe Base64, computes HMAC-SHA256 over the message bytes, and returns
     * the 32-byte MAC as single-line URL-safe Base64: 44 characters including one padding '='.
     */
    private static String signMessage(final String base64Key, final String message) {
        try {
            final byte[] bytes = Base64.decode(base64Key, Base64.URL_SAFE);
            final String algorithm = "HmacSHA256";

            final Mac mac;
            mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(bytes, algorithm));
            final byte[] macData = mac.doFinal(message.getBytes());
            return Base64.encodeToString(macData, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (final NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Jackson representation of the handshake messages from the server
     */
    public static class ServerHandshakeMessage {
        /**
         * confirmStatusOk compares status with ok. message supplies the server's reason for the
         * exception text, and nonce is what the client reply signs.
         */
        @JsonProperty("status")
        private String status;

        @JsonProperty("message")
        private String message;

        @JsonProperty("nonce")
        private String nonce;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getNonce() {
            return nonce;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }
    }

    /**
     * Jackson representation of the client handshake message
     */
    public static class ClientHandshakeResponse {
        /**
         * These annotations set the JSON keys the server receives in the second handshake message.
         */
        @JsonProperty("access_id")
        private String accessId;

        @JsonProperty("signature")
        private String signature;

        @JsonProperty("language_ietf_tag")
        private String inputLanguageIetfTag;

        @JsonProperty("language_english_name")
        private String inputLanguageEnglishName;

        public String getAccessId() {
            return accessId;
        }

        public void setAccessId(String accessId) {
            this.accessId = accessId;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getInputLanguageIetfTag() {
            return inputLanguageIetfTag;
        }

        public void setInputLanguageIetfTag(String inputLanguageIetfTag) {
            this.inputLanguageIetfTag = inputLanguageIetfTag;
        }

        public String getInputLanguageEnglishName() {
            return inputLanguageEnglishName;
        }

        public void setInputLanguageEnglishName(String inputLanguageEnglishName) {
            this.inputLanguageEnglishName = inputLanguageEnglishName;
        }
    }
}
