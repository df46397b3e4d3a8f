package com.landarix.java.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class WavTest {

    private static byte[] wav(int sampleRate, byte[] audio) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(WavHeaderUtil.write(WavHeaderFactory.createPCM16MonoHeader(sampleRate)));
        out.write(audio);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[700];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void headerIsWrittenAndReadBack() throws Exception {
        byte[] bytes = WavHeaderUtil.write(WavHeaderFactory.createPCM16MonoHeader(44100));
        assertEquals(44, bytes.length);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals(0x44, bytes[24] & 0xFF); // 44100 = 0xAC44, low byte first
        assertEquals(0xAC, bytes[25] & 0xFF);

        WavHeader header = WavHeaderUtil.read(new ByteArrayInputStream(bytes));
        assertEquals(1, header.getAudioFormat());
        assertEquals(1, header.getNumChannels());
        assertEquals(44100, header.getSampleRate());
        assertEquals(88200, header.getByteRate());
        assertEquals(2, header.getBlockAlign());
        assertEquals(16, header.getBitsPerSample());
        assertEquals(16, header.getSubchunk1Size());
        assertEquals(header.getChunkSize() - 36, header.getSubchunk2Size());
    }

    @Test(expected = WavHeaderUtil.WavHeaderFactoryException.class)
    public void streamWithoutRiffIsRejected() throws Exception {
        byte[] bytes = wav(16000, new byte[0]);
        bytes[0] = 'X';
        WavHeaderUtil.read(new ByteArrayInputStream(bytes));
    }

    @Test(expected = WavHeaderUtil.WavHeaderFactoryException.class)
    public void shortStreamIsRejected() throws Exception {
        WavHeaderUtil.read(new ByteArrayInputStream(new byte[20]));
    }

    @Test
    public void audioStreamGivesTheAudioAfterTheHeader() throws Exception {
        byte[] audio = new byte[3000];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        WavAudioInputStream in = new WavAudioInputStream(new ByteArrayInputStream(wav(16000, audio)), false);
        assertEquals(16000, in.getWavHeader().getSampleRate());
        assertArrayEquals(audio, readAll(in));
    }

    @Test
    public void realTimeStreamIsPacedAtTheByteRate() throws Exception {
        // 3200 bytes at 32000 bytes a second is 100 ms of audio
        WavAudioInputStream in = new WavAudioInputStream(new ByteArrayInputStream(wav(16000, new byte[3200])));
        long start = System.currentTimeMillis();
        assertEquals(3200, readAll(in).length);
        assertTrue(System.currentTimeMillis() - start >= 90);
    }

    @Test
    public void headerArrivingInPiecesIsRead() throws Exception {
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(wav(16000, new byte[] {5}))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 10));
            }
        };
        assertEquals(16000, WavHeaderUtil.read(trickle).getSampleRate());
        assertEquals(5, trickle.read());
    }

    @Test
    public void closingTheAudioStreamClosesTheSource() throws Exception {
        final boolean[] closed = {false};
        InputStream source = new ByteArrayInputStream(wav(16000, new byte[0])) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        new WavAudioInputStream(source, false).close();
        assertTrue(closed[0]);
    }
}
