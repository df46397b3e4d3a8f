package com.landarix.android.sdk.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class ManagedAudioProviderTest {

    /** A microphone that gives the bytes 0, 1, 2, ... (mod 256), a chunk every 2 ms. */
    private static class CountingMicrophone implements ShadowAudioRecord.AudioRecordSource {
        private int next;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
            for (int i = 0; i < length; i++) {
                buffer[offset + i] = (byte) next++;
            }
            return length;
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        for (int n = 0, read; n < buffer.length; n += read) {
            read = in.read(buffer, n, buffer.length - n);
            if (read < 0) {
                throw new IOException("ended after " + n);
            }
        }
    }

    @Test
    public void streamGivesRecordedBytesAfterTheSkipped() throws Exception {
        ShadowAudioRecord.setSource(new CountingMicrophone());
        ManagedAudioProvider provider = new ManagedAudioProvider();
        assertEquals(16000, provider.getSampleRate());

        InputStream in = provider.getAudioByteStreamSource(2500);
        byte[] audio = new byte[3000];
        readFully(in, audio);
        in.close();
        for (int i = 0; i < audio.length; i++) {
            assertEquals((byte) (2500 + i), audio[i]);
        }
    }

    @Test
    public void failedRecordingFailsTheStream() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        InputStream in = new ManagedAudioProvider().getAudioByteStreamSource(0);
        try {
            readFully(in, new byte[10]);
            fail();
        } catch (IOException e) {
            assertEquals("Bad AudioRecord read!  Code -3", e.getMessage());
        }
    }
}
