/*
 * Holds the nine numeric fields of a PCM WAV header as plain values with getters and setters.
 * Nothing here checks that they agree with each other, so whoever fills it, such as
 * WavHeaderFactory, must keep them consistent.
 */
package com.landarix.java.audio;

/**
 * The fields of the 44-byte header of a PCM WAV stream, in the order {@link WavHeaderUtil} reads
 * and writes them.
 */
public class WavHeader {

    /**
     * Bytes in the stream after its first 8, so 36 plus subchunk2Size for a 44-byte header.
     */
    private int chunkSize;
    private int subchunk1Size;
    private int audioFormat;
    private int numChannels;
    private int sampleRate;
    /**
     * sampleRate times numChannels times bitsPerSample / 8; for 16000 Hz 16-bit mono that is 16000
     * × 1 × 16 / 8 = 32000.
     */
    private int byteRate;
    /**
     * numChannels times bitsPerSample / 8, the bytes of one frame: 2 for 16-bit mono.
     */
    private int blockAlign;
    private int bitsPerSample;
    /**
     * Bytes of audio data that follow the header.
     */
    private int subchunk2Size;

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getSubchunk1Size() {
        return subchunk1Size;
    }

    public void setSubchunk1Size(int subchunk1Size) {
        this.subchunk1Size = subchunk1Size;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public void setNumChannels(int numChannels) {
        this.numChannels = numChannels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getByteRate() {
        return byteRate;
    }

    public void setByteRate(int byteRate) {
        this.byteRate = byteRate;
    }

    public int getBlockAlign() {
        return blockAlign;
    }

    public void setBlockAlign(int blockAlign) {
        this.blockAlign = blockAlign;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public int getSubchunk2Size() {
        return subchunk2Size;
    }

    public void setSubchunk2Size(int subchunk2Size) {
        this.subchunk2Size = subchunk2Size;
    }
}
