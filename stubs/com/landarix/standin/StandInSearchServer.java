/*
 * STAND-IN for the remote voice/text search service that the SDK (com.landarix.android.sdk:
 * TextSearch, AsyncTextSearch, VoiceSearch) talks to, which cannot be had here. It speaks the
 * protocol of the SDK's own connection classes on loopback and answers from what it receives:
 * it recognises no speech and knows no domains.
 *
 * - HTTP (JDK com.sun.net.httpserver): POST with the "query" parameter, the request info in the
 *   body or the Hound-Request-Info header, the auth headers of HoundAuthHelper; 403 when the
 *   signature does not match the client key the server was started with.
 * - WebSocket (org.java-websocket): version message, nonce, HMAC-SHA256 signature of the nonce,
 *   "ok"; then the gzipped request info. A text search (the URL has "query") gets the response;
 *   a voice search sends audio frames until {"endOfAudio":true} and gets a partial transcript per
 *   frame saying how much audio arrived, a Done one, then the response. An extra-data frame
 *   follows every websocket response, for clients that wait for extra data.
 *
 * The response has one result carrying the query (or the audio heard) as its transcription and
 * spoken response, and a ConversationState that counts the requests of its conversation.
 */
package com.landarix.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInSearchServer {

    /**
     * The audio the SDK sends: 16 kHz, 16-bit mono PCM.
     */
    private static final int AUDIO_BYTES_PER_SECOND = 16000 * 2;

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final String clientId;
    private final String clientKey;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private HttpServer httpServer;
    private SocketServer socketServer;

    public StandInSearchServer(String clientId, String clientKey) {
        this.clientId = clientId;
        this.clientKey = clientKey;
    }

    /**
     * @param httpPort      port of the HTTP text endpoint, 0 for any free port
     * @param websocketPort port of the websocket endpoints, 0 for any free port
     */
    public void start(int httpPort, int websocketPort) throws IOException, InterruptedException {
        httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        httpServer.createContext("/", this::handleHttpText);
        httpServer.start();
        socketServer = new SocketServer(new InetSocketAddress(loopback, websocketPort));
        socketServer.setReuseAddr(true);
        socketServer.start();
        if (!socketServer.started.await(10, TimeUnit.SECONDS) || socketServer.startError != null) {
            stop();
            throw new IOException("websocket server did not start", socketServer.startError);
        }
    }

    public void stop() throws InterruptedException {
        if (httpServer != null) {
            httpServer.stop(0);
        }
        if (socketServer != null) {
            socketServer.stop(1000);
        }
    }

    public URI getTextEndpoint() {
        return URI.create("http://" + loopback.getHostAddress() + ":" + httpServer.getAddress().getPort() + "/v1/text");
    }

    public URI getWebsocketTextEndpoint() {
        return URI.create("ws://" + loopback.getHostAddress() + ":" + socketServer.getPort() + "/v1/text");
    }

    public URI getVoiceEndpoint() {
        return URI.create("ws://" + loopback.getHostAddress() + ":" + socketServer.getPort() + "/v1/audio");
    }

    private void handleHttpText(HttpExchange exchange) throws IOException {
        try {
            String query = queryParameter(exchange.getRequestURI().getRawQuery());
            String requestAuth = exchange.getRequestHeaders().getFirst("Hound-Request-Authentication");
            String clientAuth = exchange.getRequestHeaders().getFirst("Hound-Client-Authentication");
            String[] client = clientAuth == null ? new String[0] : clientAuth.split(";", 3);
            if (requestAuth == null || client.length != 3 || !clientId.equals(client[0])
                    || !signatureMatches(requestAuth + client[1], client[2])) {
                send(exchange, 403, "{\"Status\":\"Error\",\"ErrorMessage\":\"Authentication failed\"}");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String headerInfo = exchange.getRequestHeaders().getFirst("Hound-Request-Info");
            JsonNode requestInfo = mapper.readTree(body.trim().equals("{}") && headerInfo != null ? headerInfo : body);
            if (query == null || requestInfo == null || !requestInfo.isObject()) {
                send(exchange, 400, "{\"Status\":\"Error\",\"ErrorMessage\":\"query and request info are required\"}");
                return;
            }
            send(exchange, 200, mapper.writeValueAsString(buildResponse(requestInfo, query)));
        } catch (IOException e) {
            send(exchange, 400, "{\"Status\":\"Error\",\"ErrorMessage\":\"unreadable request\"}");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryParameter(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("query=")) {
                return URLDecoder.decode(pair.substring("query=".length()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private boolean signatureMatches(String message, String signature) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(clientKey), "HmacSHA256"));
            String expected = Base64.getUrlEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * One result that answers with what was heard, and the conversation state counting this
     * request: a new conversation when the request info brings none.
     */
    private ObjectNode buildResponse(JsonNode requestInfo, String transcription) {
        JsonNode previous = requestInfo.path("ConversationState");
        ObjectNode conversationState = mapper.createObjectNode();
        conversationState.put("ConversationId", previous.has("ConversationId")
                ? previous.get("ConversationId").asText() : UUID.randomUUID().toString());
        conversationState.put("RequestCount", previous.path("RequestCount").asInt(0) + 1);

        ObjectNode response = mapper.createObjectNode();
        response.put("Status", "OK");
        ObjectNode result = response.putArray("Results").addObject();
        result.put("Transcription", transcription);
        result.put("SpokenResponse", "You said: " + transcription);
        result.put("WrittenResponse", "You said: " + transcription);
        result.put("RequestId", requestInfo.path("RequestId").asText());
        result.set("ConversationState", conversationState);
        return response;
    }

    private static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String gunzip(ByteBuffer bytes) throws IOException {
        byte[] array = new byte[bytes.remaining()];
        bytes.get(array);
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(array))) {
            return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String describeAudio(long bytes) {
        return String.format(Locale.US, "%d bytes of audio (%.2f seconds)", bytes, (double) bytes / AUDIO_BYTES_PER_SECOND);
    }

    private enum Stage { VERSION, SIGNATURE, REQUEST_INFO, AUDIO, DONE }

    /**
     * The state of one websocket search.
     */
    private static class Session {
        Stage stage = Stage.VERSION;
        String query;
        String nonce;
        JsonNode requestInfo;
        long audioBytes;
    }

    private class SocketServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;

        SocketServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Session session = new Session();
            session.query = queryParameter(URI.create(handshake.getResourceDescriptor()).getRawQuery());
            conn.setAttachment(session);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Session session = conn.getAttachment();
            try {
                JsonNode json = mapper.readTree(message);
                if (session.stage == Stage.VERSION && json.hasNonNull("version")) {
                    byte[] nonce = new byte[24];
                    random.nextBytes(nonce);
                    session.nonce = Base64.getUrlEncoder().encodeToString(nonce);
                    session.stage = Stage.SIGNATURE;
                    conn.send("{\"status\":\"ok\",\"nonce\":\"" + session.nonce + "\"}");
                } else if (session.stage == Stage.SIGNATURE) {
                    if (clientId.equals(json.path("access_id").asText())
                            && signatureMatches(session.nonce, json.path("signature").asText())) {
                        session.stage = Stage.REQUEST_INFO;
                        conn.send("{\"status\":\"ok\"}");
                    } else {
                        refuse(conn, "Authentication failed");
                    }
                } else if (session.stage == Stage.AUDIO && json.path("endOfAudio").asBoolean()) {
                    session.stage = Stage.DONE;
                    ObjectNode done = mapper.createObjectNode();
                    done.put("PartialTranscript", describeAudio(session.audioBytes));
                    done.put("DurationMS", session.audioBytes * 1000 / AUDIO_BYTES_PER_SECOND);
                    done.put("Done", true);
                    conn.send(gzip(done.toString()));
                    sendResponse(conn, session, describeAudio(session.audioBytes));
                } else {
                    refuse(conn, "Unexpected message");
                }
            } catch (IOException e) {
                refuse(conn, "Unreadable message");
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            Session session = conn.getAttachment();
            if (session.stage == Stage.REQUEST_INFO) {
                try {
                    session.requestInfo = mapper.readTree(gunzip(message));
                } catch (IOException e) {
                    refuse(conn, "Unreadable request info");
                    return;
                }
                if (session.query != null) {
                    session.stage = Stage.DONE;
                    sendResponse(conn, session, session.query);
                } else {
                    session.stage = Stage.AUDIO;
                }
            } else if (session.stage == Stage.AUDIO) {
                session.audioBytes += message.remaining();
                ObjectNode partial = mapper.createObjectNode();
                partial.put("PartialTranscript", describeAudio(session.audioBytes));
                partial.put("DurationMS", session.audioBytes * 1000 / AUDIO_BYTES_PER_SECOND);
                partial.put("Done", false);
                conn.send(gzip(partial.toString()));
            } else {
                refuse(conn, "Unexpected binary frame");
            }
        }

        private void sendResponse(WebSocket conn, Session session, String transcription) {
            conn.send(gzip(buildResponse(session.requestInfo, transcription).toString()));
            ObjectNode extraData = mapper.createObjectNode();
            extraData.put("RequestId", session.requestInfo.path("RequestId").asText());
            extraData.put("ExtraData", "Extra data for " + transcription);
            conn.send(gzip(extraData.toString()));
        }

        private void refuse(WebSocket conn, String message) {
            ObjectNode error = mapper.createObjectNode();
            error.put("status", "error");
            error.put("message", message);
            conn.send(error.toString());
            conn.close(CloseFrame.POLICY_VALIDATION, message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                // the server itself failed, e.g. the port is taken
                startError = ex;
                started.countDown();
            }
        }
    }
}
