/*
 * Streams recorded audio to a voice-search server over a WebSocket and reports partial
 * transcripts, the final response, timeouts and errors to a listener, which must be set before
 * start. The constructor builds the request-info JSON and starts a timer thread. start() launches
 * a ConnectThread that arms an absolute timeout and enqueues an OkHttp WebSocket call. On open,
 * one write task runs a nonce handshake, sends gzipped request info, then drains the shared audio
 * queue until the STOP sentinel and sends an end-of-audio message. Incoming text frames feed the
 * handshake through a queue, and binary frames are gunzipped and parsed as transcripts and then
 * the response; every thread stops acting once the volatile running flag is cleared.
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
import com.landarix.android.sdk.bytesplitter.ByteOutput;
import com.landarix.android.sdk.impl.RequestInfoExtras;
import com.landarix.android.sdk.util.ByteBufferPool;
import com.landarix.android.sdk.util.MonitoredPartialTranscript;
import com.landarix.android.sdk.util.PartialTranscriptionLatencyMonitor;
import com.landarix.core.HoundMapper;
import com.landarix.core.ParseException;
import com.landarix.core.model.sdk.CommandResult;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.PartialTranscript;
import com.landarix.java.utils.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebsocketVoiceConnection2 opens and manages a WebSocket connection to the
 * Houndify backend.
 */
public class WebsocketVoiceConnection2 implements VoiceConnection {

    private static final boolean DEBUG = false;

    /**
     * Maps ws to http and wss to https; fixUriScheme uses it to rewrite the endpoint before it is
     * passed to the HTTP request builder.
     */
    private static final Map<String, String> fixedUriSchemeMap = new HashMap<String, String>();

    static {
        fixedUriSchemeMap.put("ws", "http");
        fixedUriSchemeMap.put("wss", "https");
    }

    /**
     * Read once when the class loads; when true the constructor hands the finished request-info
     * JSON to VoiceConnectionConfig.
     */
    private static boolean showDebugLogs = VoiceSearch.isDebug();

    private final String LOG_TAG = "websocket";

    /**
     * Used both as the HTTP connect timeout and, multiplied by 1000, as the 30000 ms delay of the
     * absolute timeout posted in ConnectThread.run.
     */
    private static final long ABSOLUTE_TIMEOUT = 30; // In seconds

    /**
     * The handshake start message sends this with versionExtension appended.
     */
    private static final String VERSION = "1.0";

    /**
     * When true, the binary frame after the final response is taken as extra data and attached to
     * the response before the listener is called.
     */
    private boolean waitForExtraData = false;
    private String versionExtension = "";

    private final int timeout;

    private final Uri uri;

    private final String requestInfo;
    private final String accessId;
    private final String accessKey;
    private final String inputLanguageIetfTag;
    private final String inputLanguageEnglishName;

    /**
     * Shared between the audio producer and the write task; sendAudioData takes buffers from it
     * until ByteOutput.STOP and returns each sent buffer to ByteBufferPool.
     */
    private BlockingQueue<ByteBuffer> inputQueue = new LinkedBlockingQueue<ByteBuffer>();

    private VoiceConnection.Listener listener;

    /**
     * Volatile because it is written by start and stop but read on the write executor, OkHttp
     * callback threads and the timer thread.
     */
    private volatile boolean running = false;
    private ConnectThread connectThread;

    /**
     * Guards connectThread so start and stop do not interleave creating, interrupting and clearing
     * it.
     */
    private final Object threadLock = new Object();

    /**
     * Runs only the absolute-timeout callback; started in the constructor and quit in stop, which
     * drops a timeout that has not fired yet.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;

    @Override
    public BlockingQueue<ByteBuffer> getAudioDataInputQueue() {
        return inputQueue;
    }

    public WebsocketVoiceConnection2(VoiceConnectionConfig connectionConfig) {
        ObjectNode requestInfoNode = HoundMapper.get().writeValueAsNode(
                connectionConfig.getRequestInfo());

        // Partial transcripts are required by onDataAvailable, which treats frames as transcripts
        // until one reports done.
        requestInfoNode.put("PartialTranscriptsDesired", true);
        requestInfoNode.put("ObjectByteCountPrefix", true);
        requestInfoNode.put("ClientID", connectionConfig.getClientId());
        // The language fields are added only when configured, so null values are left out of the
        // request info.
        if (connectionConfig.getInputLanguageIetfTag() != null) {
            requestInfoNode.put("InputLanguageIETFTag",
                    connectionConfig.getInputLanguageIetfTag());
        }
        if (connectionConfig.getInputLanguageEnglishName() != null) {
            requestInfoNode.put("InputLanguageEnglishName",
                    connectionConfig.getInputLanguageEnglishName());
        }

        // Called before the node is serialised below, so whatever it adds is part of the request
        // info sent.
        RequestInfoExtras.append(requestInfoNode);

        if (showDebugLogs) {
            VoiceConnectionConfig.setRequestInfoString(requestInfoNode.toString());
        }

        this.uri = fixUriScheme(connectionConfig.getEndpoint());

        // Serialised once here; sendRequestInfo gzips this string when the socket opens.
        this.requestInfo = requestInfoNode.toString();

        this.accessId = connectionConfig.getClientId();
        this.accessKey = connectionConfig.getClientKey();
        this.inputLanguageIetfTag = connectionConfig.getInputLanguageIetfTag();
        this.inputLanguageEnglishName = connectionConfig.getInputLanguageEnglishName();
        this.timeout = connectionConfig.getReceivingTimeout();

        waitForExtraData = connectionConfig.isWaitForExtraData();

        versionExtension = connectionConfig.getVersionExtension();

        handlerThread = new HandlerThread("Websocket Timeout");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());

    }

    /**
     * buildUpon keeps host, path and query and replaces only the scheme; a null scheme is not in
     * the map, so the Uri comes back unchanged.
     */
    private static Uri fixUriScheme(Uri uri) {
        if (fixedUriSchemeMap.containsKey(uri.getScheme())) {
            return uri.buildUpon()
                    .scheme(fixedUriSchemeMap.get(uri.getScheme()))
                    .build();
        } else {
            return uri;
        }
    }

    @Override
    public void setListener(VoiceConnection.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // running is set before the thread starts so the thread and its callbacks see it as true.
        synchronized (threadLock) {
            Log.d(LOG_TAG, "start()");
            running = true;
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


        // Cleared first so the audio loop, frame handling and the timeout and error callbacks stop
        // acting before the thread is torn down.
        running = false;

        // getLooper returns null once the handler thread is no longer alive, and the quit is then
        // skipped.
        if (handlerThread.getLooper() != null)
            handlerThread.getLooper().quit();

        synchronized (threadLock) {
            if (connectThread != null) {
                // The audio loop in sendAudioData tests isInterrupted() of this ConnectThread
                // object along with running.
                connectThread.interrupt();
                // Ends a write task still waiting on the handshake or the audio queue.
                connectThread.writeExecutor.shutdownNow();
                // Cleared so a later stop skips this block.
                connectThread = null;
            }
        }
    }

    /**
     * Holds the state of one connection attempt: a queue of text frames, the socket listener, a
     * latency monitor and one write executor. run only sets up the call; socket traffic happens on
     * OkHttp and executor threads.
     */
    private class ConnectThread extends Thread {

        /**
         * Set once the final response has been delivered, so a failure reported after the socket
         * is closed does not reach the listener as an error.
         */
        private boolean ignoreSocketError = false;
        /**
         * Text frames are queued here by onMessage; authenticate blocks on it for each handshake
         * reply, taking replies in arrival order.
         */
        private final LinkedBlockingDeque<String> stringMessageQueue
                = new LinkedBlockingDeque<String>();

        private final WebsocketCallbackListener websocketListener
                = new WebsocketCallbackListener();

        /**
         * Matches transcripts against the audio byte count that sendAudioData reports to produce a
         * latency per partial transcript.
         */
        private final PartialTranscriptionLatencyMonitor latencyMonitor =
                PartialTranscriptionLatencyMonitor.getForSpeexAudio();

        /**
         * One thread keeps handshake, request info and audio writes in order. onOpen submits a
         * single task and then shuts the executor down; stop uses shutdownNow to interrupt that
         * task.
         */
        private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

        private class WebsocketCallbackListener implements WebSocketListener {
            /**
             * Becomes true when a partial transcript reports done; the next binary frame is then
             * parsed as the HoundResponse.
             */
            private boolean partialTranscriptionsDone = false;
            private boolean recievedPrimaryResponse = false;

            // Kept to be able to close the connection on error, since
            // we don't get it in onFailure, and the other callbacks all give us a handle on it
            private WebSocket webSocket = null;

            // If the server requires the return of extra data via waitForExtraData, then
            // we need to store the original response, then tack on the extra data to the
            // CommandResult before we call the listener object onResponse method.
            private HoundResponse houndResponse = null;
            private String houndResponseString = null;

            public void setWebSocket(WebSocket value) {
                webSocket = value;
            }

            /**
             * Closes with code 0 and an empty reason; the field is cleared in finally so repeated
             * calls do nothing, and a close failure is only logged.
             */
            private void closeConnection() {
                if (webSocket != null) {
                    try {
                        webSocket.close(0, "");
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "webSock.close() failed with exception: " + e.toString());
                    } finally {
                        webSocket = null;
                    }
                }
            }

            /**
             * Returns true only once the final response, or with waitForExtraData the extra data,
             * has been delivered, telling onMessage to close the socket. Frames arriving while not
             * running are dropped and return false. Decompression or parse failures close the
             * socket and report an error.
             */
            public boolean onDataAvailable(byte[] b) {
                try {
                    String json = unzipBytesToString(b);

                    if (running) {
                        // For frames T1 (not done), T2 (done) and R: T1 and T2 go to
                        // onPartialTranscript, T2 sets the flag, and R is parsed as the
                        // HoundResponse.
                        if (partialTranscriptionsDone && !recievedPrimaryResponse) {
                            recievedPrimaryResponse = true;
                            houndResponse = parseHoundResponse(json);
                            houndResponseString = json;

                            // With waitForExtraData true, nothing is reported yet and false is
                            // returned, keeping the socket open for the extra-data frame.
                            if (!waitForExtraData) {
                                listener.onResponse(houndResponse, json);
                                // Prevent throwing an error event if we throw the close frame first
                                ignoreSocketError = true;

                                return true;
                            }
                        } else {
                            if (waitForExtraData && recievedPrimaryResponse) {
                                // Attach the extra data sent after the final response to the
                                // stored CommandResult; if there is no result, the extra data
                                // is simply dropped
                                if (houndResponse != null) {
                                    CommandResult commandResult = houndResponse.getResults().isEmpty() ? null : houndResponse.getResults().get(0);
                                    if (commandResult != null) {
                                        commandResult.setExtraData(json);
                                    }
                                    // Call out with the response object holding the extra data
                                    listener.onResponse(houndResponse, houndResponseString);
                                }
                                ignoreSocketError = true;
                                return true;
                            }

                            // Any other frame is a partial transcript.
                            PartialTranscript partialTranscript = HoundMapper.get().read(json,
                                    PartialTranscript.class);
                            long latency = latencyMonitor.getLatency(partialTranscript);

                            listener.onPartialTranscript(
                                    new MonitoredPartialTranscript(partialTranscript, latency));

                            // The last transcript's done flag decides how the next frame is read.
                            partialTranscriptionsDone = partialTranscript.isDone();
                        }
                    }
                } catch (IOException ex) {
                    Log.d(LOG_TAG, "onDataAvailable() ioexception: " + ex);
                    closeConnection();
                    callErrorListener("Bad compressed data", ex);
                } catch (ParseException ex) {
                    Log.d(LOG_TAG, "onDataAvailable() ParseException: " + ex);
                    closeConnection();
                    callErrorListener("Error parsing JSON", ex);
                }

                return false;
            }

            public void onStringAvailable(String string) {
                // offer on an unbounded deque does not block the socket reader thread.
                stringMessageQueue.offer(string);
            }

            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                setWebSocket(webSocket);
                try {
                    // The writes run on writeExecutor because authenticate blocks on handshake
                    // replies that arrive through onMessage, which must keep running meanwhile.
                    writeExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                authenticate(webSocket);
                                sendRequestInfo(webSocket);
                                sendAudioData(webSocket);
                            } catch (InterruptedException ex) {
                                if (webSocket != null) {
                                    WebsocketCallbackListener.this.closeConnection();
                                }
                            } catch (Exception ex) {
                                // Handshake rejection from confirmStatusOk or a send failure ends
                                // here; callErrorListener reports only while running.
                                callErrorListener("Unable to send messages", ex);
                            }
                        }
                    });
                } catch (RejectedExecutionException ex) {
                    // stop() ran before the socket opened, so nothing is sent on it.
                    closeConnection();
                }
                // Lets the submitted task finish but accepts no more, so the executor thread ends
                // after the task.
                writeExecutor.shutdown();
            }

            @Override
            public void onFailure(IOException ex, Response response) {
                // Suppressed after the final response; otherwise callErrorListener stops the
                // connection and reports once.
                if (!ignoreSocketError) {
                    Log.e(LOG_TAG, "onFailure", ex);
                    callErrorListener("WebSocket Error", ex);
                }
            }

            @Override
            public void onMessage(ResponseBody body) throws IOException {
                // Text frames carry handshake replies; every other frame is treated as gzipped
                // JSON.
                if(body.contentType() == WebSocket.TEXT)
                {
                    onStringAvailable(body.string());
                    body.close();
                } else {
                    // The body is closed in both branches; only a final frame also closes the
                    // socket.
                    boolean isFinal = onDataAvailable(body.source().readByteArray());
                    if(isFinal)
                    {
                        body.close();
                        closeConnection();
                    } else {
                        body.close();
                    }
                }
            }

            @Override
            public void onPong(okio.Buffer payload) {
            }

            @Override
            public void onClose(int code, String reason) {
                Log.e(LOG_TAG, "onClose() received");
                // Also clears the stored socket so later error handling does not close it again.
                closeConnection();
            }
        } // end private class WebsocketCallbackListener implements WebSocketListener

        @Override
        public void run() {

            // Counted from thread start, so it covers connect, handshake and the whole exchange.
            // stop quits its looper, and callTimeoutListener checks running, so it reports only
            // for a connection still running.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callTimeoutListener();
                }
            }, ABSOLUTE_TIMEOUT * 1_000);

            // Configure standard http client that will be used to make socket connection
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(ABSOLUTE_TIMEOUT, TimeUnit.SECONDS)
                    .build();

            // Configure client connection to websocket server
            Request webSocketRequest = new Request.Builder().url(uri.toString()).build();
            // enqueue below returns at once; the listener's callbacks arrive on OkHttp threads.
            WebSocketCall webSocketCall = WebSocketCall.create(httpClient, webSocketRequest);

            // Bind callbacks and open the connection
            webSocketCall.enqueue(websocketListener);

            // We have to clean up connection manually since we never call WebSocketCall.execute
            httpClient.dispatcher().executorService().shutdown();
        }

        /**
         * authenticates with the server using a nonce-based handshake
         * @param webSock is an object that represents a specific websocket connection
         * @throws IOException
         * @throws InterruptedException
         */
        private void authenticate(WebSocket webSock) throws IOException, InterruptedException {

            Log.d(LOG_TAG, "authenticate generateHandshakeStartMessage()");
            webSock.sendMessage(RequestBody.create(WebSocket.TEXT, generateHandshakeStartMessage()));

            // The first reply carries the nonce that generateClientResponse signs.
            ServerHandshakeMessage serverHandshake = parseServerMessage(awaitStringMessage());

            confirmStatusOk(serverHandshake);

            Log.d(LOG_TAG, "authenticate generateClientResponse()");

            webSock.sendMessage(RequestBody.create(WebSocket.TEXT,generateClientResponse(serverHandshake.getNonce())));

            // The second reply confirms the signature; a non-ok status throws and ends the write
            // task before any request info is sent.
            serverHandshake = parseServerMessage(awaitStringMessage());

            confirmStatusOk(serverHandshake);
        }

        /**
         * throws an exception if the status of the ServerHandshakeMessage is not OK.
         */
        private void confirmStatusOk(ServerHandshakeMessage serverHandshakeMessage) throws IOException {
            // A missing status is null and fails this check too.
            if (!SERVER_OK.equals(serverHandshakeMessage.getStatus()))
            {
                Log.d(LOG_TAG, "confirmStatusOK failed " + serverHandshakeMessage.getMessage());
                throw new IOException("Server returned error ::: " + serverHandshakeMessage.getMessage());
            }
        }

        /**
         *  Sends request info to server
         */
        private void sendRequestInfo(WebSocket webSock) throws IOException {
            // getBytes in compressString uses the platform default charset.
            webSock.sendMessage(RequestBody.create(WebSocket.BINARY,compressString(requestInfo)));
        }

        /**
         *  Writes binary data to the websocket, blocking while waiting for data from the inputQueue.
         *  Automatically releases a gathered buffer back to the pool as it's sent.
         */
        private void sendAudioData(WebSocket webSock) throws InterruptedException, IOException {

            Log.d(LOG_TAG, "Entering sendAudioData()");
            // An audio loop ends by STOP, by running turning false, or by interruption; an
            // interrupted take throws instead of reaching the end message.
            while (!isInterrupted() && running) {
                ByteBuffer buffer = inputQueue.take();
                // Identity comparison: only the shared STOP instance ends the stream.
                if (buffer == ByteOutput.STOP) {
                    Log.d(LOG_TAG, "sendAudioData() got ByteOutput.STOP");
                    break;
                } else {
                    // Sends bytes 0 to limit of the backing array regardless of position, so a
                    // buffer with limit 640 sends 640 bytes.
                    buffer.rewind();

                    webSock.sendMessage(RequestBody.create(WebSocket.BINARY,buffer.array(), 0, buffer.limit()));

                    latencyMonitor.audioDataSent(buffer.limit());
                    // From here the buffer belongs to the pool and is not touched again by this
                    // loop.
                    ByteBufferPool.getInstance().releaseBuffer(buffer);
                }
            }

            Log.d(LOG_TAG, "Sending end of data");

            // Sent when the loop ends without an exception, telling the server no more audio
            // follows.
            webSock.sendMessage(RequestBody.create(WebSocket.TEXT, generateEndOfAudioMessage()));
        }

        // Blocks the calling thread until a text message arrives
        private String awaitStringMessage() throws InterruptedException {
            // Blocks until a reply arrives; if none comes, only stop's interrupt or the absolute
            // timeout ends the wait.
            return stringMessageQueue.take();
        }

        private HoundResponse parseHoundResponse(String str) throws ParseException {
            return HoundMapper.get().read(str, HoundResponse.class);
        }
    } // end private class ConnectThread extends Thread


    private static final String SERVER_OK = "ok";

    /**
     * With an empty versionExtension this yields {"version":"1.0"}.
     */
    private String generateHandshakeStartMessage() {
        try {
            JSONObject root = new JSONObject();
            root.put("version", VERSION + versionExtension);
            return root.toString();
        } catch (JSONException e) {
            // the API doesn't throw JSONExceptions for put (without keys that are null)
            throw new RuntimeException("This should never happen", e);
        }
    }

    /**
     * Jackson target for both handshake replies: status is compared to SERVER_OK, message goes
     * into the error text, and nonce is signed in the second step.
     */
    public static class ServerHandshakeMessage {
        @JsonProperty("status") private String status;
        @JsonProperty("message") private String message;
        @JsonProperty("nonce") private String nonce;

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
     * The signature is HMAC-SHA256 of the server nonce keyed with the decoded client key; the
     * access id and language tag travel beside it.
     */
    private String generateClientResponse(String nonce) throws IOException {
        ClientHandshakeResponse clientHandshakeResponse = new ClientHandshakeResponse();

        clientHandshakeResponse.setAccessId(accessId);
        clientHandshakeResponse.setLanguageIETFTag(inputLanguageIetfTag);
        clientHandshakeResponse.setSignature(signMessage(accessKey, nonce));

        return HoundMapper.get().getObjectMapper()
                .writeValueAsString(clientHandshakeResponse);
    }

    /**
     * Serialised by Jackson with the snake_case names in its annotations as the client's second
     * handshake message.
     */
    public static class ClientHandshakeResponse {
        @JsonProperty("access_id") private String accessId;
        @JsonProperty("signature") private String signature;
        @JsonProperty("language_ietf_tag") private String languageIETFTag;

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

        public String getLanguageIETFTag() {
            return languageIETFTag;
        }

        public void setLanguageIETFTag(String languageIETFTag) {
            this.languageIETFTag = languageIETFTag;
        }
    }

    /**
     * Produces {"endOfAudio":true}.
     */
    private String generateEndOfAudioMessage() {
        try {
            JSONObject root = new JSONObject();
            root.put("endOfAudio", true);
            return root.toString();
        } catch (JSONException e) {
            // the API doesn't throw JSONExceptions for put (without keys that are null)
            throw new RuntimeException("This should never happen", e);
        }
    }

    private ServerHandshakeMessage parseServerMessage(String message) throws IOException {
        // Malformed JSON raises an IOException here, which ends the write task through
        // callErrorListener.
        return  HoundMapper.get().getObjectMapper().readValue(message, ServerHandshakeMessage.class);
    }

    private void callTimeoutListener() {
        // stop runs before the listener call, so running is false afterwards and a later timeout
        // or error from this start is silent; at most one of the two is reported.
        if (listener != null && running) {
            stop();
            listener.onConnectionTimeout();
        }
    }

    private void callErrorListener(String message, Exception ex) {
        // Same order as callTimeoutListener: stop first, so any later error or timeout from this
        // connection is ignored.
        if (listener != null && running) {
            stop();
            listener.onConnectionError(message, ex);
        }
    }

    /**
     * Decompresses the passed bytes into a string
     */
    private static String unzipBytesToString(byte[] bytes) throws IOException {
        // Inflates the whole frame; data that is not gzip throws IOException, reported as "Bad
        // compressed data".
        return Strings.convertStreamToString(new GZIPInputStream(new ByteArrayInputStream(bytes)));
    }

    private static byte[] compressString(String str) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            GZIPOutputStream gzipOS = new GZIPOutputStream(baos);
            gzipOS.write(str.getBytes());
            // close writes the gzip trailer into baos; reading the array before it would give
            // incomplete data.
            gzipOS.close();

            return baos.toByteArray();
        } catch (IOException ex) {
            throw new RuntimeException("There was an error while gzipping", ex);
        }
    }

    /**
     * The key is URL-safe Base64-decoded and used for HMAC-SHA256 over the message bytes; the
     * 32-byte MAC is encoded URL-safe without line breaks, giving 44 characters including one
     * padding sign.
     */
    private static String signMessage(String base64Key, String message) {
        try {
            byte[] key = Base64.decode(base64Key, Base64.URL_SAFE);

            Mac sha256 = Mac.getInstance("HmacSHA256");
            SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA256");
            sha256.init(keySpec);
            byte[] macData = sha256.doFinal(message.getBytes());
            return Base64.encodeToString(macData, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException ex) {
            // The checked crypto exceptions are rethrown unchecked, so the write task reports them
            // through its catch-all handler.
            throw new RuntimeException(ex);
        }
    }

}
