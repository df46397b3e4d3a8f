/*
 * Keeps a volume level for the most recent chunk of PCM bytes, computed over the buffer's position
 * and limit, and returns each buffer to the shared pool after use.
 */
package com.landarix.android.sdk.impl;

import com.landarix.android.sdk.bytesplitter.ByteOutput;
import com.landarix.android.sdk.util.ByteBufferPool;
import com.landarix.android.sdk.util.Pcm;

import java.nio.ByteBuffer;

public class CalculateVolumeByteOutput implements ByteOutput {

    /**
     * Volatile so getVolume on another thread sees the latest chunk's value.
     */
    private volatile int volume;

    @Override
    public void onStart() {

    }

    @Override
    public void onBytes(ByteBuffer buffer) {
        volume = Pcm.computeVolume(buffer.array(), buffer.position(), buffer.limit());
        ByteBufferPool.getInstance().releaseBuffer(buffer);
    }

    @Override
    public void onStop() {

    }

    public int getVolume() {
        return volume;
    }
}
