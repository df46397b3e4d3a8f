package com.landarix.android.sdk.bytesplitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landarix.android.sdk.impl.CalculateVolumeByteOutput;
import com.landarix.android.sdk.impl.FileByteOutput;
import com.landarix.java.audio.WavAudioInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteSplitterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Passes everything on to a real output and tells when it has stopped. */
    private static class Watched implements ByteOutput {
        final ByteOutput output;
        final CountDownLatch stopped;

        Watched(ByteOutput output, CountDownLatch stopped) {
            this.output = output;
            this.stopped = stopped;
        }

        @Override
        public void onStart() {
            output.onStart();
        }

        @Override
        public void onBytes(ByteBuffer buffer) {
            output.onBytes(buffer);
        }

        @Override
        public void onStop() {
            output.onStop();
            stopped.countDown();
        }
    }

    @Test
    public void splitsAudioToTheFileAndTheVolumeMeter() throws Exception {
        // 2500 bytes of a square wave of amplitude 1000: three reads of 1024, 1024 and 452
        byte[] audio = new byte[2500];
        for (int i = 0; i < audio.length; i += 2) {
            short sample = (short) ((i / 20) % 2 == 0 ? 1000 : -1000);
            audio[i] = (byte) sample;
            audio[i + 1] = (byte) (sample >> 8);
        }
        File file = folder.newFile("audio.wav");
        CountDownLatch stopped = new CountDownLatch(2);
        CalculateVolumeByteOutput volume = new CalculateVolumeByteOutput();
        FileByteOutput fileOutput = new FileByteOutput(file, 16000, e -> { throw new AssertionError(e); });

        ByteSplitter splitter = new ByteSplitter.Builder(new ByteArrayInputStream(audio))
                .output(new Watched(fileOutput, stopped))
                .output(new Watched(volume, stopped))
                .build();
        splitter.start();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));

        assertEquals(1000, volume.getVolume());
        try (InputStream in = new WavAudioInputStream(new FileInputStream(file), false)) {
            assertArrayEquals(audio, in.readAllBytes());
        }
    }

    @Test
    public void aFileThatCannotBeOpenedIsReportedAndTheOutputStillStops() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        List<Exception> errors = Collections.synchronizedList(new ArrayList<>());
        FileByteOutput fileOutput = new FileByteOutput(new File(folder.getRoot(), "missing/audio.wav"), 16000, errors::add);
        new ByteSplitter.Builder(new ByteArrayInputStream(new byte[100]))
                .output(new Watched(fileOutput, stopped))
                .build().start();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertEquals(1, errors.size());
    }
}
