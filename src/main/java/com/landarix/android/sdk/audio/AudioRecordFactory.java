package com.landarix.android.sdk.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.landarix.android.sdk.VoiceSearch;

/**
 * Holds the one AudioRecord of the process (the microphone opens once), recording 16-bit mono PCM
 * at the best sample rate the device takes. release() frees it for the next getInstance().
 */
public class AudioRecordFactory {

    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Best first: the rate the search service takes, then the others devices commonly offer.
     */
    private static final int[] SAMPLE_RATES = {VoiceSearch.SAMPLE_RATE, 44100, 22050, 11025, 8000};

    private static AudioRecord audioRecord;

    private AudioRecordFactory() {
    }

    public static synchronized AudioRecord getInstance() throws AudioRecordException {
        if (audioRecord == null) {
            int sampleRate = getBestAvailableSampleRate();
            if (sampleRate < 0) {
                throw new AudioRecordException("No sample rate is available for recording");
            }
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL,
                    ENCODING, AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new AudioRecordException("AudioRecord could not be initialized");
            }
            audioRecord = record;
        }
        return audioRecord;
    }

    /**
     * @return the first rate of SAMPLE_RATES that the device records at, or -1 when none
     */
    public static int getBestAvailableSampleRate() {
        for (int sampleRate : SAMPLE_RATES) {
            if (AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING) > 0) {
                return sampleRate;
            }
        }
        return -1;
    }

    public static synchronized void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    public static class AudioRecordException extends Exception {
        private static final long serialVersionUID = 1L;

        public AudioRecordException(String message) {
            super(message);
        }
    }
}
