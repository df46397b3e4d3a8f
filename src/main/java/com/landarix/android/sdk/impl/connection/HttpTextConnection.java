/*
 * Sends one text query as an HTTP POST on a background thread and reports either the parsed result
 * or an error to a listener. start() clears the abort flag and launches a SendRequestThread under
 * threadLock, while stop() sets the flag, cancels calls tagged with the query and interrupts the
 * thread. The worker builds the URL and request-info JSON, adds language, authentication and
 * request-info headers, and checks the abort flag both before and after the blocking call. A 2xx
 * status leads to onResponse, and a 403, any other status, or a parse or I/O failure leads to
 * onConnectionError.
 */
package com.landarix.android.sdk.impl.connection;

import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landarix.android.sdk.TextSearch;
import com.landarix.android.sdk.VoiceSearch;
import com.landarix.android.sdk.VoiceSearchInfo;
import com.landarix.android.sdk.impl.RequestInfoExtras;
import com.landarix.android.sdk.util.HoundAuthHelper;
import com.landarix.core.HoundMapper;
import com.landarix.core.ParseException;
import com.landarix.core.model.sdk.HoundResponse;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Uses an {@link OkHttpClient} to send a TEXT request to the specified server.
 * 
 */
public class HttpTextConnection implements TextConnection {

  private static final String LOG_TAG = "HOUNDIFY_DEBUG";

  /**
   * Static, so every constructor call overwrites it and the most recently constructed instance
   * decides logging for all instances.
   */
  private static boolean showDebugLogs = VoiceSearch.isDebug();

  private static final boolean LOG_DEBUG = false;

  private static final String HEADER_NAME_LENGTH = "Hound-Request-Info-Length";

  /**
   * Carries the full request-info JSON, either as its only transport in header mode or as a debug
   * copy when the JSON is sent in the body.
   */
  private static final String HEADER_NAME_DEBUG = "Hound-Request-Info";
    
  private final OkHttpClient okHttpClient = new OkHttpClient();

  private Listener listener;
  /**
   * Volatile so that the worker thread sees a stop() write without taking threadLock.
   */
  private volatile boolean aborted;
  final VoiceConnectionConfig config;
  private SendRequestThread sendRequestThread;
  private final Object threadLock = new Object();

  private int responseTimeout;

  public HttpTextConnection(final VoiceConnectionConfig config) {
    showDebugLogs = VoiceSearch.isDebug();
    this.config = config;
  }

  @Override
  public void setListener(final Listener listener) {
    this.listener = listener;
  }

  @Override
  public void start() {
    // The message says voice connection although this class sends text requests.
    if (showDebugLogs) d("HttpVoiceConnection: Start");
    synchronized (threadLock) {
      // Make sure this is no longer aborted since we're about to send the
      // text request
      aborted = false;
      sendRequestThread = new SendRequestThread();
      sendRequestThread.start();
    }
  }

  @Override
  public boolean isRunning() {
    // Reports true until stop() is called, since the flag is false both by default and after
    // start().
    return !aborted;
  }

    @Override
  public void stop() {
    if (showDebugLogs) d("HttpVoiceConnection: Stop");
    aborted = true;

    try {
      // Cancels calls whose tag equals the query object, matching the tag set on the request
      // before execute.
      okHttpClient.cancel(this.config.getQuery());
    } catch (NetworkOnMainThreadException nmtE) {
      // Ignored when called on the main thread.
    }

    synchronized (threadLock) {
      if (sendRequestThread != null) {
        // Interrupting and clearing the reference under the lock keeps start() and stop() from
        // racing on the same thread field.
        sendRequestThread.interrupt();
        sendRequestThread = null;
      }
    }
  }

  /** Once started, this thread will call the listener. */
  private class SendRequestThread extends Thread {

    public SendRequestThread() {
      super("SendRequestThread");
    }

    @Override
    public void run() {
      VoiceSearchInfo.Builder builder = new VoiceSearchInfo.Builder();
      builder.withStartTime(SystemClock.elapsedRealtime());
      builder.withRequestInfo(config.getRequestInfo());
        
      // One seconds-since-epoch value is shared by the request-info timestamp and the auth headers
      // so both carry the same time.
      long authTimeInSeconds = System.currentTimeMillis() / 1000;

      try {
          // Sets the connect timeout on the shared client, in milliseconds, using the receiving
          // timeout value; it stays in effect for later calls on this client.
          okHttpClient.setConnectTimeout(config.getReceivingTimeout(), TimeUnit.MILLISECONDS);
          
          Uri uriToHound = Uri.parse(config.getEndpoint().toString());
          Uri.Builder uriBuilder = uriToHound.buildUpon();

          // appendQueryParameter percent-encodes the query, so spaces and symbols in user text are
          // safe in the URL.
          uriBuilder.appendQueryParameter("query", config.query);
          Uri uri = uriBuilder.build();
          
          // Set before serialization so the timestamp appears in the JSON built next.
          config.getRequestInfo().setTimeStamp(authTimeInSeconds);
          
        // Serialize RequestInfo
        ObjectNode jsonRequestInfo = HoundMapper.get().writeValueAsNode(config.getRequestInfo());

        // The RequestInfo needs to have the clientId inserted into it
        jsonRequestInfo.put("ClientID", config.getClientId());
        if (config.getInputLanguageIetfTag() != null) {
          jsonRequestInfo.put("InputLanguageIETFTag", config.getInputLanguageIetfTag());
        }

        if (config.getInputLanguageEnglishName() != null) {
          jsonRequestInfo.put("InputLanguageEnglishName", config.getInputLanguageEnglishName());
        }

        // Extras are added after ClientID and the language fields, so the header length computed
        // below includes them.
        RequestInfoExtras.append(jsonRequestInfo);

        // RequestInfo goes either inside the POST body as JSON or as a
        // separate HTTP header
          String data = config.isSendRequestInfoInHttpHeader() ? "{}" : jsonRequestInfo.toString();
          // In header mode the body is just "{}" and the real JSON travels in the request-info
          // header.
          RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

          Request.Builder requestBuilder = new Request.Builder()
                  .url(uri.toString())
                  .post(body)
                  .addHeader("User-Agent", System.getProperty("http.agent"));
          if (config.getInputLanguageIetfTag() != null) {
              requestBuilder.addHeader("Hound-Input-Language-IETF-Tag", config.getInputLanguageIetfTag());
          }

          if (config.getInputLanguageEnglishName() != null) {
              requestBuilder.addHeader("Hound-Input-Language-English-Name", config.getInputLanguageEnglishName());
          }

        if (config.isSendRequestInfoInHttpHeader()) {
            requestBuilder.addHeader(HEADER_NAME_DEBUG, jsonRequestInfo.toString());
        } else {
            // The length counts UTF-8 bytes, not characters; for example, the text "é" counts as
            // 2.
            requestBuilder.addHeader(HEADER_NAME_LENGTH, Integer.toString(jsonRequestInfo.toString()
                              .getBytes("UTF-8").length));
        }

        // Auth headers are added only when both the id and the key are set; otherwise the request
        // goes out without them.
        if (config.getClientId() != null && config.getClientKey() != null) {
          Map<String, String> headers = new HoundAuthHelper()
                  .setClientId(config.getClientId())
                  .setClientKey(config.getClientKey())
                  .setRequestId(config.getRequestId())
                  .setUserId(config.getUserId())
                  .setSearchTimestamp(authTimeInSeconds)
                  .generateHeaders();

            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }

        // Only in body mode, because header mode already added this header above and would
        // otherwise send it twice.
        if (VoiceSearch.isDebug() && !config.isSendRequestInfoInHttpHeader()) {
            requestBuilder.addHeader(HEADER_NAME_DEBUG, jsonRequestInfo.toString());
        }

        // Report an abort that happened before the request is sent.
        if (aborted) {
          if (listener != null) {
            listener
                .onConnectionError("Text search aborted", new Exception("Text search aborted"));
          }
          return;
        }

          // The tag is what lets stop() find and cancel this call.
          requestBuilder.tag(config.getQuery());

          // execute() blocks this worker thread until the response headers arrive or the call
          // fails.
          com.squareup.okhttp.Response httpResponse
                  = okHttpClient.
                  newCall(requestBuilder.build()).
                  execute();

          int serverResponseCode = httpResponse.code();
          // Any 2xx code, for example 204, takes the parsing path.
          if (serverResponseCode >= 200 && serverResponseCode < 300) {
          // The body is read once into a tree that serves both the raw content string and the
          // typed response.
          JsonNode tree = HoundMapper.get().getObjectMapper().readTree(httpResponse.body().charStream());
          builder.withContentBody(tree.toString());

          HoundResponse houndResponse = HoundMapper.get().read(tree, HoundResponse.class);

          builder.withEndTime(SystemClock.elapsedRealtime());

          // A stop() that lands while the call or parsing is running turns a successful reply into
          // an abort error.
          if (aborted) {
            if (listener != null) {
              listener
                  .onConnectionError("Text search aborted", new Exception("Text search aborted"));
            }
          } else {
            if (listener != null) {
              listener.onResponse(houndResponse, tree.toString());
            }
          }

        } else if (serverResponseCode == 403) {
            // Closing the unread body releases the underlying connection.
            httpResponse.body().close();
            builder.withEndTime(SystemClock.elapsedRealtime());
            builder.withError(VoiceSearchInfo.ErrorType.AUTHENTICATION, new AuthenticationException());
          if (listener != null) {
            listener.onConnectionError("Authentication error", new TextSearch.TextSearchException(builder.build(), "Authentication error"));
          }
        } else {
          // We have an unknown HTTP status code back from the server
          httpResponse.body().close();
          // Unlike the other failures, this error is a plain IOException with no search info
          // attached.
          if (listener != null) {
            listener.onConnectionError("Unknown status code: " + serverResponseCode,
                new IOException("Unknown status code:" + serverResponseCode));
          }
        }

      } catch (ParseException e) {
        // Raised when the JSON tree cannot be mapped into a response; it is reported as a protocol
        // error.
        builder.withEndTime(SystemClock.elapsedRealtime());
        builder.withError(VoiceSearchInfo.ErrorType.PROTOCOL, e);
        if (listener != null) {
          listener.onConnectionError("Error parsing text search JSON", new TextSearch.TextSearchException(
              builder.build(), "Error parsing text search JSON", e));
        }
      } catch (IOException e) {
        // Covers connection failures, timeouts and UTF-8 encoding errors; a call cancelled by
        // stop() also usually ends up here.
        builder.withEndTime(SystemClock.elapsedRealtime());
        builder.withError(VoiceSearchInfo.ErrorType.NETWORK, e);
        if (listener != null) {
          listener.onConnectionError("Network error with text search", new TextSearch.TextSearchException(
              builder.build(), "Network error with text search", e));
        }
      }
    }
  }


    /**
     * Checks the flag again, so a caller may skip its own check.
     */
    private static void d(String message) {
        if (showDebugLogs) {
            Log.d(LOG_TAG, message);
        }
    }

}
