/*
 * End-to-end tests of the SDK's blocking text search, asynchronous text search and voice search,
 * run against a StandInSearchServer and against small hand-built HTTP and websocket servers on
 * loopback. Each test gets its own server, started in setUp and stopped in tearDown, and the
 * static saved conversation state is cleared so conversation counters start over. Asynchronous
 * outcomes land in listener objects that record responses, errors and whether callbacks ran on the
 * main thread. waitFor drives the main looper until a condition on those fields holds, or fails
 * the test at a deadline. The custom websocket servers script edge cases such as silent handshakes
 * and responses without results.
 */
package com.landarix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.PartialTranscript;
import com.landarix.java.audio.WavAudioInputStream;
import com.landarix.java.audio.WavHeader;
import com.landarix.java.audio.WavHeaderFactory;
import com.landarix.java.audio.WavHeaderUtil;
import com.landarix.standin.StandInSearchServer;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/** The SDK's searches against the stand-in search server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SearchEndToEndTest {

    private static final String CLIENT_ID = "stand-in-client";
    /**
     * The key the server is built with; searches that send it are accepted.
     */
    private static final String CLIENT_KEY = "c3RhbmQtaW4gY2xpZW50IGtleSBmb3IgdGhlIHRlc3Rz";
    /**
     * Differs from CLIENT_KEY, so the server refuses any search that sends it.
     */
    private static final String WRONG_KEY = "d3Jvbmcga2V5";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per test method, so each test gets its own server.
     */
    private final StandInSearchServer server = new StandInSearchServer(CLIENT_ID, CLIENT_KEY);

    @Before
    public void setUp() throws Exception {
        // Android's runtime sets the user agent that the HTTP searches send; the JVM does not.
        System.setProperty("http.agent", "Robolectric");
        server.start(0, 0);
        // The saved conversation state is static and would otherwise carry over between tests,
        // breaking the RequestCount of 1 that the first asynchronous search expects.
        VoiceSearch.setSavedConversationState(null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static HoundRequestInfo requestInfo() {
        HoundRequestInfo requestInfo = new HoundRequestInfo();
        requestInfo.setUserId("user-1");
        requestInfo.setRequestId(UUID.randomUUID().toString());
        return requestInfo;
    }

    private static JsonNode firstResult(HoundResponse response) {
        return response.getResults().get(0).getJsonNode();
    }

    /** Runs the main looper until done, as the app's main thread would. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 20000);
    }

    /**
     * Checks the condition before each idle, so a condition that already holds returns at once;
     * otherwise it fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Listener callbacks are posted to the main looper, and under Robolectric they run
            // only when the test idles it here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private TextSearch textSearch(URI endpoint, String clientKey, String query) {
        return new TextSearch.Builder().setEndpoint(endpoint, true).setClientId(CLIENT_ID).setClientKey(clientKey)
                .setRequestInfo(requestInfo()).setQuery(query).build();
    }

    @Test
    public void textSearchReturnsTheResponseAndReportsAuthenticationAndProtocolErrors() throws Exception {
        TextSearch.Result result = textSearch(server.getTextEndpoint(), CLIENT_KEY, "lights on").search();
        assertEquals("lights on", firstResult(result.getResponse()).get("Transcription").asText());
        assertNotNull(result.getSearchInfo().getContentBody());

        try {
            textSearch(server.getTextEndpoint(), WRONG_KEY, "lights on").search();
            fail("a wrong key must be refused");
        } catch (TextSearch.TextSearchException e) {
            // A refused key surfaces as a TextSearchException whose search info is classed as
            // AUTHENTICATION rather than as a generic failure.
            assertEquals(VoiceSearchInfo.ErrorType.AUTHENTICATION, e.getSearchInfo().getErrorType());
        }

        // A server whose JSON lacks the result list.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every path with HTTP 200 and a JSON body that has no Results field, so any
        // failure must come from parsing, not from the transport.
        broken.createContext("/", exchange -> {
            byte[] body = "{\"Status\":\"OK\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            textSearch(URI.create("http://127.0.0.1:" + broken.getAddress().getPort() + "/v1/text"), CLIENT_KEY, "x").search();
            fail("a response without results must be rejected");
        } catch (TextSearch.TextSearchException e) {
            // A well-formed reply that lacks results is classed as PROTOCOL, unlike the
            // AUTHENTICATION case above.
            assertEquals(VoiceSearchInfo.ErrorType.PROTOCOL, e.getSearchInfo().getErrorType());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void textSearchInfoCarriesItsOwnRequestInfo() throws Exception {
        TextSearch search = textSearch(server.getTextEndpoint(), CLIENT_KEY, "first");
        // A second search is built but never run, to show that building a later search does not
        // replace the request info an earlier one sends and reports.
        textSearch(server.getTextEndpoint(), CLIENT_KEY, "second");
        TextSearch.Result result = search.search();
        String requestId = firstResult(result.getResponse()).get("RequestId").asText();
        // The request id the server echoes must appear in the first search's own search info.
        assertTrue(result.getSearchInfo().getRequestInfo().contains(requestId));
    }

    /**
     * Collects the outcome of one asynchronous text search; fields stay null until the matching
     * callback runs.
     */
    private static class TextResult implements TextSearchListener {
        HoundResponse response;
        Exception error;
        VoiceSearchInfo errorInfo;
        boolean onMainThread;

        @Override
        public void onResponse(HoundResponse response, VoiceSearchInfo info) {
            // Recorded only for responses; asyncTextSearch asserts it, so responses must be
            // delivered on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }

        @Override
        public void onError(Exception ex, VoiceSearchInfo info) {
            error = ex;
            errorInfo = info;
        }

        @Override
        public void onAbort(VoiceSearchInfo info) {
            // An abort is recorded as an error so that waits on error != null also end on abort.
            error = new Exception("aborted");
        }
    }

    private AsyncTextSearch.Builder asyncTextBuilder(URI endpoint, String clientKey, TextResult listener) {
        return new AsyncTextSearch.Builder().setEndpoint(endpoint).setClientId(CLIENT_ID).setClientKey(clientKey)
                .setRequestInfo(requestInfo()).setQuery("x").setListener(listener);
    }

    /**
     * Runs one asynchronous search to completion and fails if it reported an error or answered off
     * the main thread.
     */
    private TextResult asyncTextSearch(URI endpoint, String query) throws InterruptedException {
        TextResult listener = new TextResult();
        new AsyncTextSearch.Builder().setEndpoint(endpoint).setClientId(CLIENT_ID).setClientKey(CLIENT_KEY)
                .setRequestInfo(requestInfo()).setQuery(query).setListener(listener).build().start();
        waitFor(() -> listener.response != null || listener.error != null);
        assertNull(listener.error);
        assertTrue(listener.onMainThread);
        return listener;
    }

    @Test
    public void asyncTextSearchesOverHttpAndWebsocketCarryTheConversationOn() throws Exception {
        JsonNode first = firstResult(asyncTextSearch(server.getTextEndpoint(), "first").response);
        assertEquals("first", first.get("Transcription").asText());
        // The server counts requests in the conversation; 1 here shows the state was reset in
        // setUp.
        assertEquals(1, first.get("ConversationState").get("RequestCount").asInt());
        // The SDK saves the conversation state from the last response, and the next search sends
        // it back.
        assertEquals(first.get("ConversationState"), AsyncTextSearch.getSavedConversationState());

        JsonNode second = firstResult(asyncTextSearch(server.getWebsocketTextEndpoint(), "second").response);
        assertEquals("second", second.get("Transcription").asText());
        // A count of 2 and the same ConversationId show that the state saved over HTTP was carried
        // into the websocket search.
        assertEquals(2, second.get("ConversationState").get("RequestCount").asInt());
        assertEquals(first.get("ConversationState").get("ConversationId"), second.get("ConversationState").get("ConversationId"));
    }

    @Test
    public void asyncTextSearchErrorInfoCarriesTheErrorType() throws Exception {
        int closedPort;
        // Binds an ephemeral loopback port and closes it at once, leaving a port number with
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        TextResult listener = new TextResult();
        new AsyncTextSearch.Builder().setEndpoint("http://127.0.0.1:" + closedPort + "/v1/text").setClientId(CLIENT_ID)
                .setClientKey(CLIENT_KEY).setRequestInfo(requestInfo()).setQuery("x").setListener(listener).build().start();
        waitFor(() -> listener.error != null);
        // A refused connection is classed as a NETWORK error in the search info.
        assertEquals(VoiceSearchInfo.ErrorType.NETWORK, listener.errorInfo.getErrorType());
    }

    @Test
    public void websocketTextSearchWithAWrongKeyReportsTheRefusalAtOnce() throws Exception {
        TextResult listener = new TextResult();
        asyncTextBuilder(server.getWebsocketTextEndpoint(), WRONG_KEY, listener).build().start();
        // A 5-second limit instead of the usual 20 checks that the refusal is reported promptly.
        waitFor(() -> listener.error != null, 5000);
        // Over the websocket a refused key arrives as an IOException.
        assertTrue(listener.error instanceof IOException);
    }

    /** One second of a 440 Hz tone as a WAV stream, header stripped by WavAudioInputStream. */
    private static InputStream tone() throws Exception {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write(WavHeaderUtil.write(WavHeaderFactory.createPCM16MonoHeader(VoiceSearch.SAMPLE_RATE)));
        for (int i = 0; i < VoiceSearch.SAMPLE_RATE; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / VoiceSearch.SAMPLE_RATE));
            wav.write(sample & 0xFF);
            wav.write((sample >> 8) & 0xFF);
        }
        return new WavAudioInputStream(new ByteArrayInputStream(wav.toByteArray()), false);
    }

    /**
     * Collects every callback of one voice search, keeping all partial transcripts in arrival
     * order.
     */
    private static class VoiceResult implements VoiceSearchListener {
        final List<PartialTranscript> transcripts = new ArrayList<>();
        HoundResponse response;
        Exception error;
        boolean recordingStopped;
        boolean aborted;
        /**
         * Starts true and is ANDed on each transcript and response, so a single call off the main
         * thread leaves it false.
         */
        boolean onMainThread = true;

        @Override
        public void onTranscriptionUpdate(PartialTranscript transcript) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            transcripts.add(transcript);
        }

        @Override
        public void onRecordingStopped() {
            recordingStopped = true;
        }

        @Override
        public void onResponse(HoundResponse response, VoiceSearchInfo info) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }

        @Override
        public void onError(Exception ex, VoiceSearchInfo info) {
            error = ex;
        }

        @Override
        public void onAbort(VoiceSearchInfo info) {
            aborted = true;
        }
    }

    private VoiceSearch voiceSearch(VoiceResult listener, File saveAudio) throws Exception {
        return voiceBuilder(server.getVoiceEndpoint(), CLIENT_KEY, listener).setSaveAudio(saveAudio).build();
    }

    /**
     * Each call reads from a fresh tone() stream, since a stream is used up once a search has read
     * it.
     */
    private VoiceSearch.Builder voiceBuilder(URI endpoint, String clientKey, VoiceResult listener) throws Exception {
        return new VoiceSearch.Builder().setEndpoint(endpoint).setClientId(CLIENT_ID).setClientKey(clientKey)
                .setRequestInfo(requestInfo()).setAudioSource(tone()).setListener(listener);
    }

    @Test
    public void voiceSearchStreamsAudioAndReportsTranscriptsVolumeAndResponse() throws Exception {
        VoiceResult listener = new VoiceResult();
        File saved = folder.newFile("search.wav");
        VoiceSearch search = voiceSearch(listener, saved);
        search.start();
        waitFor(() -> listener.response != null || listener.error != null);

        assertNull(listener.error);
        assertTrue(listener.onMainThread);
        assertTrue(listener.recordingStopped);
        assertEquals(VoiceSearchState.STATE_FINISHED, search.getState());
        // A positive volume shows the level was measured from the 8000-amplitude tone rather than
        // left at zero.
        assertTrue(search.getCurrentVolume() > 0);
        PartialTranscript last = listener.transcripts.get(listener.transcripts.size() - 1);
        assertTrue(last.isDone());
        // One second of audio: SAMPLE_RATE samples at 2 bytes each is 32000 bytes, so SAMPLE_RATE
        // is 16000 and the final duration is 1000 ms.
        assertEquals(1000, last.getDurationMs());
        assertFalse(listener.transcripts.get(0).isDone());
        // The server describes what it received, so exactly the 32000 sample bytes were streamed
        // and the WAV header was not.
        assertTrue(firstResult(listener.response).get("Transcription").asText().startsWith("32000 bytes of audio"));

        // The saved file is a standard 44-byte PCM WAV header followed by the same 32000 bytes.
        assertEquals(44 + 32000, saved.length());
        try (InputStream in = new FileInputStream(saved)) {
            WavHeader header = WavHeaderUtil.read(in);
            assertEquals(VoiceSearch.SAMPLE_RATE, header.getSampleRate());
            assertEquals(16, header.getBitsPerSample());
        }
    }

    @Test
    public void abortedVoiceSearchCallsOnAbort() throws Exception {
        VoiceResult listener = new VoiceResult();
        VoiceSearch search = voiceSearch(listener, null);
        search.start();
        // Aborting straight after start must yield onAbort and no response, even though audio and
        // the server are both ready.
        search.abort();
        waitFor(() -> listener.aborted || listener.response != null || listener.error != null);
        assertTrue(listener.aborted);
        assertNull(listener.response);
        assertEquals(VoiceSearchState.STATE_ABORTED, search.getState());
    }

    @Test
    public void voiceSearchWithAWrongKeyReportsTheRefusalAtOnce() throws Exception {
        VoiceResult listener = new VoiceResult();
        voiceBuilder(server.getVoiceEndpoint(), WRONG_KEY, listener).build().start();
        waitFor(() -> listener.error != null, 5000);
        assertTrue(listener.error instanceof IOException);
    }

    private static byte[] gzip(String json) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream never fails in practice, so an IOException is
            // turned into a test failure.
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    /** Accepts any handshake and answers each search with a response without results, then extra data. */
    private static class NoResultsServer extends WebSocketServer {
        /**
         * Counted down in onStart, so tests await it before connecting rather than racing the
         * bind.
         */
        final CountDownLatch started = new CountDownLatch(1);

        NoResultsServer() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        URI endpoint(String path) {
            return URI.create("ws://127.0.0.1:" + getPort() + path);
        }

        /**
         * Sends a response with an empty Results list and then a separate extra-data message as a
         * second frame.
         */
        private void respond(WebSocket conn) {
            conn.send(gzip("{\"Status\":\"OK\",\"Results\":[]}"));
            conn.send(gzip("{\"ExtraData\":\"more\"}"));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // The end-of-audio text message gets a finished empty transcript and then the
            // response; every other text message gets a status reply carrying a nonce.
            if (message.contains("endOfAudio")) {
                conn.send(gzip("{\"PartialTranscript\":\"\",\"DurationMS\":0,\"Done\":true}"));
                respond(conn);
            } else {
                conn.send("{\"status\":\"ok\",\"nonce\":\"n\"}");
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            // A binary message on a connection whose path holds "query=" is treated as a text
            // search and answered directly; voice audio frames get no reply.
            if (conn.getResourceDescriptor().contains("query=")) {
                respond(conn); // the request info of a text search
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** Takes each version message and never answers it. */
    private static class SilentServer extends NoResultsServer {
        /**
         * A count of 2 covers one text search and one voice search, each sending one version
         * message and later closing once.
         */
        final CountDownLatch versions = new CountDownLatch(2);
        final CountDownLatch closed = new CountDownLatch(2);

        @Override
        public void onMessage(WebSocket conn, String message) {
            // Counts the message without calling the parent, so no reply is ever sent and each
            // handshake stays pending.
            versions.countDown();
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            closed.countDown();
        }
    }

    @Test
    public void searchesAbortedDuringASilentHandshakeCloseTheirSockets() throws Exception {
        SilentServer silent = new SilentServer();
        silent.start();
        try {
            assertTrue(silent.started.await(10, TimeUnit.SECONDS));
            AsyncTextSearch text = asyncTextBuilder(silent.endpoint("/v1/text"), CLIENT_KEY, new TextResult()).build();
            text.start();
            VoiceSearch voice = voiceBuilder(silent.endpoint("/v1/audio"), CLIENT_KEY, new VoiceResult()).build();
            voice.start();
            // Waits until both searches have sent their version message, so both aborts hit a
            // pending handshake.
            waitFor(() -> silent.versions.getCount() == 0, 5000);
            text.abort();
            voice.abort();
            // Passes only once the server has seen both sockets close.
            waitFor(() -> silent.closed.getCount() == 0, 5000);
        } finally {
            silent.stop(1000);
        }
    }

    @Test
    public void websocketResponsesWithoutResultsArriveWithTheirExtraData() throws Exception {
        NoResultsServer noResults = new NoResultsServer();
        noResults.start();
        try {
            assertTrue(noResults.started.await(10, TimeUnit.SECONDS));
            TextResult text = new TextResult();
            // setWaitForExtraData(true) makes the search wait for the second frame before
            // delivering, so the response arrives only after the extra data.
            asyncTextBuilder(noResults.endpoint("/v1/text"), CLIENT_KEY, text).setWaitForExtraData(true).build().start();
            VoiceResult voice = new VoiceResult();
            voiceBuilder(noResults.endpoint("/v1/audio"), CLIENT_KEY, voice).setWaitForExtraData(true).build().start();
            waitFor(() -> text.response != null && voice.response != null, 5000);
            // Empty results are delivered as a response here, unlike the PROTOCOL error the HTTP
            // search reports for a body that lacks results.
            assertTrue(text.response.getResults().isEmpty());
            assertTrue(voice.response.getResults().isEmpty());
        } finally {
            noResults.stop(1000);
        }
    }
}
