/*
 * Runs a text search and then a voice search through the SDK against a StandInSearchServer started
 * in the same JVM, and prints what comes back. The text search blocks in search() and hands back
 * its result directly. The voice search is started with a listener that reports partial
 * transcripts, the end of recording and the final response or error. Its callbacks only run when
 * the test thread idles the main looper, so a polling loop does that until a callback marks the
 * search finished or 20 seconds pass. The server is stopped in a finally block whether or not the
 * searches succeed.
 */
package com.landarix.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.PartialTranscript;
import com.landarix.java.audio.WavAudioInputStream;
import com.landarix.java.audio.WavHeaderFactory;
import com.landarix.java.audio.WavHeaderUtil;
import com.landarix.standin.StandInSearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * The SDK example: a text search and a voice search against the stand-in search server on
 * loopback, printing the transcripts and the responses. Run it with
 * mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Given both to the server and to every search builder, so the server accepts the searches;
     * the key string is passed through as is.
     */
    private static final String CLIENT_ID = "example-client";
    private static final String CLIENT_KEY = "ZXhhbXBsZSBjbGllbnQga2V5";

    /**
     * Builds fresh request info for each search: the user id is fixed, and a random UUID gives
     * each search its own request id.
     */
    private static HoundRequestInfo requestInfo() {
        HoundRequestInfo requestInfo = new HoundRequestInfo();
        requestInfo.setUserId("example-user");
        requestInfo.setRequestId(UUID.randomUUID().toString());
        return requestInfo;
    }

    /**
     * Prints only the JSON of the first result; get(0) throws IndexOutOfBoundsException if the
     * response carries no results.
     */
    private static void print(String search, HoundResponse response) {
        System.out.println(search + " response: " + response.getResults().get(0).getJsonNode());
    }

    @Test
    public void run() throws Exception {
        System.setProperty("http.agent", "SdkExample"); // set by Android's runtime on a device
        StandInSearchServer server = new StandInSearchServer(CLIENT_ID, CLIENT_KEY);
        server.start(0, 0);
        try {
            // search() returns the result on the test thread itself, so unlike the voice search
            // below no looper idling is needed here.
            TextSearch.Result result = new TextSearch.Builder().setEndpoint(server.getTextEndpoint(), true)
                    .setClientId(CLIENT_ID).setClientKey(CLIENT_KEY).setRequestInfo(requestInfo())
                    .setQuery("what is the weather").build().search();
            print("Text", result.getResponse());

            // Half a second of a 440 Hz tone, made as a WAV stream and read back at real-time pace.
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            // The header comes first so WavAudioInputStream can read the format; SAMPLE_RATE / 2
            // samples then follow, which is half a second of audio.
            wav.write(WavHeaderUtil.write(WavHeaderFactory.createPCM16MonoHeader(VoiceSearch.SAMPLE_RATE)));
            for (int i = 0; i < VoiceSearch.SAMPLE_RATE / 2; i++) {
                // An amplitude of 8000 stays well inside the short range of ±32767; the phase
                // advances by 440 full cycles every SAMPLE_RATE samples.
                short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / VoiceSearch.SAMPLE_RATE));
                // Each 16-bit sample is written little-endian, low byte first, as PCM WAV expects;
                // a sample of -8000 (0xE0C0) becomes the bytes 0xC0 then 0xE0.
                wav.write(sample & 0xFF);
                wav.write((sample >> 8) & 0xFF);
            }
            // A one-element array lets the anonymous listener change the flag while the local
            // reference stays final; onResponse, onError and onAbort each set it to end the wait
            // loop.
            final boolean[] done = {false};
            new VoiceSearch.Builder().setEndpoint(server.getVoiceEndpoint()).setClientId(CLIENT_ID)
                    .setClientKey(CLIENT_KEY).setRequestInfo(requestInfo())
                    .setAudioSource(new WavAudioInputStream(new ByteArrayInputStream(wav.toByteArray())))
                    .setListener(new VoiceSearchListener() {
                        @Override
                        public void onTranscriptionUpdate(PartialTranscript transcript) {
                            System.out.println("Partial transcript: " + transcript.getPartialTranscript()
                                    + (transcript.isDone() ? " (done)" : ""));
                        }

                        @Override
                        public void onRecordingStopped() {
                            System.out.println("Recording stopped");
                        }

                        @Override
                        public void onResponse(HoundResponse response, VoiceSearchInfo info) {
                            print("Voice", response);
                            done[0] = true;
                        }

                        @Override
                        public void onError(Exception ex, VoiceSearchInfo info) {
                            System.out.println("Voice search failed: " + ex);
                            done[0] = true;
                        }

                        @Override
                        public void onAbort(VoiceSearchInfo info) {
                            done[0] = true;
                        }
                    }).build().start();
            // The listener is called on the main looper, which a test runs by hand.
            long deadline = System.currentTimeMillis() + 20000;
            // Ends when a final callback fires or 20 seconds pass; a timeout fails nothing and
            // simply falls through to stopping the server.
            while (!done[0] && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                // The pause between idles gives the search's background work time to post its next
                // callback.
                Thread.sleep(10);
            }
        } finally {
            server.stop();
        }
    }
}
