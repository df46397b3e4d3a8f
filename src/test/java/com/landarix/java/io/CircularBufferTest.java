package com.landarix.java.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

public class CircularBufferTest {

    private static byte[] range(int from, int to) {
        byte[] bytes = new byte[to - from];
        for (int i = from; i < to; i++) {
            bytes[i - from] = (byte) i;
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[3];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes 0..count-1 in chunks of 3 (so writes wrap mid-chunk), then closes the output. */
    private static CircularBuffer filled(CircularBuffer buffer, int count) throws Exception {
        buffer.create();
        OutputStream out = buffer.getOutputStream();
        for (int i = 0; i < count; i += 3) {
            out.write(range(i, Math.min(i + 3, count)));
        }
        out.close();
        return buffer;
    }

    @Test
    public void memoryBackedBufferReadsBackWhatFits() throws Exception {
        CircularBuffer buffer = filled(new MemoryBackedCircularBuffer(10), 7);
        assertArrayEquals(range(0, 7), readAll(buffer.getInputStream()));
    }

    @Test
    public void memoryBackedBufferKeepsTheNewestPastCapacity() throws Exception {
        CircularBuffer buffer = filled(new MemoryBackedCircularBuffer(8), 13);
        assertEquals(8, buffer.getSize());
        assertEquals(13, buffer.getTotal());
        InputStream in = buffer.getInputStream();
        assertEquals(5, in.read());
        assertArrayEquals(range(6, 13), readAll(in));
    }

    @Test(expected = IllegalStateException.class)
    public void memoryBackedBufferIsReadOnlyAfterClose() throws Exception {
        CircularBuffer buffer = new MemoryBackedCircularBuffer(8);
        buffer.create();
        buffer.getInputStream();
    }

    @Test
    public void threadSafeBufferReadsBackWhatFitsAndTheNewestPastCapacity() throws Exception {
        assertArrayEquals(range(0, 7), readAll(filled(new ThreadSafeMemoryBackedCircularBuffer(10), 7).getInputStream()));

        CircularBuffer buffer = filled(new ThreadSafeMemoryBackedCircularBuffer(8), 13);
        InputStream in = buffer.getInputStream();
        assertEquals(5, in.read());
        assertEquals(7, buffer.getSize()); // reading frees the slot
        assertArrayEquals(range(6, 13), readAll(in));
    }

    @Test
    public void threadSafeBufferReadWaitsForTheWriter() throws Exception {
        final CircularBuffer buffer = new ThreadSafeMemoryBackedCircularBuffer(8);
        buffer.create();
        Thread writer = new Thread(() -> {
            try {
                Thread.sleep(50);
                buffer.getOutputStream().write(range(0, 5));
                Thread.sleep(50);
                buffer.getOutputStream().write(range(5, 11));
                buffer.getOutputStream().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        assertArrayEquals(range(0, 11), readAll(buffer.getInputStream()));
        writer.join();
    }

    @Test
    public void chunkLongerThanTheBufferKeepsItsLastBytes() throws Exception {
        CircularBuffer[] buffers = {new MemoryBackedCircularBuffer(8), new ThreadSafeMemoryBackedCircularBuffer(8)};
        for (CircularBuffer buffer : buffers) {
            buffer.create();
            buffer.getOutputStream().write(range(0, 3));
            buffer.getOutputStream().write(range(3, 23));
            buffer.getOutputStream().close();
            assertEquals(23, buffer.getTotal());
            assertArrayEquals(range(15, 23), readAll(buffer.getInputStream()));
        }
    }

    @Test
    public void twoWaitingReadersShareOneWrittenByte() throws Exception {
        final CircularBuffer buffer = new ThreadSafeMemoryBackedCircularBuffer(8);
        buffer.create();
        final int[] got = new int[2];
        Thread[] readers = new Thread[2];
        for (int i = 0; i < 2; i++) {
            final int r = i;
            readers[i] = new Thread(() -> {
                try {
                    got[r] = buffer.getInputStream().read();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            readers[i].start();
        }
        for (Thread reader : readers) {
            while (reader.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
        }
        buffer.getOutputStream().write(7);
        while (readers[0].isAlive() && readers[1].isAlive()) {
            Thread.sleep(5);
        }
        Thread.sleep(50);
        assertEquals(0, buffer.getSize());
        buffer.getOutputStream().close();
        for (Thread reader : readers) {
            reader.join();
        }
        assertEquals(7, Math.max(got[0], got[1]));
        assertEquals(-1, Math.min(got[0], got[1])); // the other waits on until the close
    }
}
