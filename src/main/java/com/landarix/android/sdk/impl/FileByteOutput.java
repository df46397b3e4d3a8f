/*
 * Writes incoming audio chunks to a file as WAV. onStart opens the file and writes a 16-bit mono
 * PCM header for the given sample rate, onBytes appends each chunk and returns its buffer to the
 * pool, and onStop flushes and closes the file. I/O failures go to the error listener instead of
 * being thrown.
 */
package com.landarix.android.sdk.impl;

import com.landarix.android.sdk.bytesplitter.ByteOutput;
import com.landarix.android.sdk.util.ByteBufferPool;
import com.landarix.java.audio.WavHeaderFactory;
import com.landarix.java.audio.WavHeaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileByteOutput implements ByteOutput {

    private final File outputFile;
    private final int sampleRate;
    private FileOutputStream fos;
    private final ErrorListener errorListener;

    public FileByteOutput(File outputFile, int sampleRate, ErrorListener errorListener) {
        this.outputFile = outputFile;
        this.sampleRate = sampleRate;
        this.errorListener = errorListener;
    }

    @Override
    public void onStart() {
        try {
            fos = new FileOutputStream(outputFile);
            fos.write(WavHeaderUtil.write(WavHeaderFactory.createPCM16MonoHeader(sampleRate)));
        } catch (WavHeaderUtil.WavHeaderFactoryException | IOException e) {
            errorListener.onException(e);
        }
    }

    @Override
    public void onBytes(ByteBuffer buffer) {
        try {
            // If opening failed in onStart, the stream stays null and chunks are dropped, but
            // their buffers are still released.
            if (fos != null) {
                // Writes from array index 0 up to the limit, which matches buffers whose data
                // starts at the beginning of the array, as ByteSplitter prepares them.
                fos.write(buffer.array(), 0, buffer.limit());
            }
        } catch (IOException e) {
            errorListener.onException(e);
        } finally {
            // Released in finally so the buffer goes back to the pool even when the write fails.
            ByteBufferPool.getInstance().releaseBuffer(buffer);
        }
    }

    @Override
    public void onStop() {
        if (fos == null) {
            return;
        }
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            errorListener.onException(e);
        }
    }

    public interface ErrorListener {
        void onException(Exception e);
    }
}
