package com.landarix.java.audio;

/**
 * Makes the headers of the WAV streams the SDK writes.
 */
public class WavHeaderFactory {
    private WavHeaderFactory() {
    }

    /**
     * A header for 16-bit mono PCM. The header is written before the audio and the length is not
     * known then, so the sizes are the largest a header holds: the audio runs to the end of the
     * stream.
     */
    public static WavHeader createPCM16MonoHeader(int sampleRate) {
        WavHeader header = new WavHeader();
        header.setAudioFormat(1); // PCM
        header.setNumChannels(1);
        header.setSampleRate(sampleRate);
        header.setBitsPerSample(16);
        header.setBlockAlign(2);
        header.setByteRate(sampleRate * 2);
        header.setSubchunk1Size(16);
        header.setChunkSize(Integer.MAX_VALUE);
        header.setSubchunk2Size(Integer.MAX_VALUE - 36);
        return header;
    }
}
