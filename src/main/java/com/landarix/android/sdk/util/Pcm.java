package com.landarix.android.sdk.util;

/**
 * Helpers for 16-bit little-endian PCM audio.
 */
public class Pcm {
    private Pcm() {
    }

    /**
     * @return the root mean square of the samples in pcm[start..end), 0 for silence up to 32768
     */
    public static int computeVolume(byte[] pcm, int start, int end) {
        int samples = (end - start) / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = start; i + 1 < end; i += 2) {
            int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return (int) Math.sqrt(sum / samples);
    }
}
