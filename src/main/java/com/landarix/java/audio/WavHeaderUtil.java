/*
 * Reads and writes the fixed 44-byte WAV header: four ASCII tags (RIFF, WAVE, fmt , data) sit at
 * fixed offsets, and the numeric fields between them are stored little-endian. read validates each
 * tag and fills a WavHeader field by field, and write emits the same fields in the same order, so
 * the two mirror each other. read expects the data tag right after a 16-byte fmt body at offset
 * 36, so a header with extra chunks there is rejected.
 */
package com.landarix.java.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The beginning of a WAV audio stream is composed of the header.
 *
 * This class enables reading and writing of the WAV formatted stream header.
 */
public class WavHeaderUtil {
    /**
     * Only static methods; no instances.
     */
    private WavHeaderUtil() {
    }

    /**
     * Reads the 44 byte WAV header from the stream.
     *
     * @param in the stream positioned at the start of the header
     * @throws WavHeaderFactoryException
     */
    public static WavHeader read(InputStream in) throws WavHeaderFactoryException {
        try {
            WavHeader header = new WavHeader();

            byte[] headerFrame = new byte[44];
            // Reads until all 44 bytes are in; a stream that ends sooner is rejected.
            int headerRead = 0;
            int n;
            // Loops because a single read may return fewer bytes than asked for; it stops at end
            // of stream (-1) or on a zero-byte read. Example: chunks of 20 and 24 bytes fill the
            // frame in two passes.
            while (headerRead < 44 && (n = in.read(headerFrame, headerRead, 44 - headerRead)) > 0) {
                headerRead += n;
            }
            if (headerRead != 44) {
                throw new WavHeaderFactoryException("The InputStream does not have the necessary 44 bytes to be a valid header");
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(headerFrame);

            // Byte order does not affect bulk byte-array get or put, so these order calls leave
            // the bytes as they are; little-endian decoding is done by convertToInt.
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byte[] wavClass = new byte[4];
            byteBuffer.get(wavClass);
            if (!"RIFF".equals(new String(wavClass, "US-ASCII"))) {
                throw new WavHeaderFactoryException("The InputStream does not contain the necessary 'RIFF' header");
            }

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.get(wavClass);
            // Offset 4: RIFF chunk size.
            header.setChunkSize(convertToInt(wavClass));

            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.get(wavClass);
            if (!"WAVE".equals(new String(wavClass, "US-ASCII"))) {
                throw new WavHeaderFactoryException("The InputStream does not contain the necessary 'WAVE' header");
            }

            byteBuffer.get(wavClass);
            if (!"fmt ".equals(new String(wavClass, "US-ASCII"))) {
                throw new WavHeaderFactoryException("The InputStream does not contain the necessary 'fmt ' header");
            }

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.get(wavClass);
            header.setSubchunk1Size(convertToInt(wavClass));

            // Two-byte fields reuse the 4-byte array; passing length 2 to convertToInt ignores the
            // stale upper two bytes.
            byteBuffer.get(wavClass, 0, 2);
            header.setAudioFormat(convertToInt(wavClass, 2));

            byteBuffer.get(wavClass, 0, 2);
            header.setNumChannels(convertToInt(wavClass, 2));

            byteBuffer.get(wavClass);
            header.setSampleRate(convertToInt(wavClass));

            byteBuffer.get(wavClass);
            // WavAudioInputStream divides byte counts by this value to pace real-time reads.
            header.setByteRate(convertToInt(wavClass));

            byteBuffer.get(wavClass, 0, 2);
            header.setBlockAlign(convertToInt(wavClass, 2));

            byteBuffer.get(wavClass, 0, 2);
            header.setBitsPerSample(convertToInt(wavClass, 2));

            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.get(wavClass);
            if (!"data".equals(new String(wavClass, "US-ASCII"))) {
                throw new WavHeaderFactoryException("The InputStream does not contain the necessary 'data ' header");
            }

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.get(wavClass);
            // Offset 40: size of the audio data that follows the header.
            header.setSubchunk2Size(convertToInt(wavClass));

            return header;
        } catch (IOException e) {
            throw new WavHeaderFactoryException(e);
        }
    }


    /**
     * Accumulate the specified WavHeader information into a 44 byte header frame.
     *
     * @param header the header to serialize
     * @throws WavHeaderFactoryException
     */
    public static byte[] write(WavHeader header) throws WavHeaderFactoryException {
        try {
            byte[] headerFrame = new byte[44];
            ByteBuffer byteBuffer = ByteBuffer.wrap(headerFrame);

            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.put("RIFF".getBytes("US-ASCII"));

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(convertToUnsignedInt(header.getChunkSize()));

            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.put("WAVE".getBytes("US-ASCII"));

            byteBuffer.put("fmt ".getBytes("US-ASCII"));

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(convertToUnsignedInt(header.getSubchunk1Size()));

            byteBuffer.put(convertToUnsignedShort(header.getAudioFormat()));

            byteBuffer.put(convertToUnsignedShort(header.getNumChannels()));

            byteBuffer.put(convertToUnsignedInt(header.getSampleRate()));

            byteBuffer.put(convertToUnsignedInt(header.getByteRate()));

            byteBuffer.put(convertToUnsignedShort(header.getBlockAlign()));

            byteBuffer.put(convertToUnsignedShort(header.getBitsPerSample()));

            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.put("data".getBytes("US-ASCII"));

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(convertToUnsignedInt(header.getSubchunk2Size()));

            // The buffer wraps headerFrame, so this returns that same 44-byte array, fully
            // written.
            return byteBuffer.array();
        } catch (IOException e) {
            throw new WavHeaderFactoryException(e);
        }
    }

    /**
     * Keeps only the low 16 bits, least significant byte first; 0x1234 becomes {0x34, 0x12}.
     */
    private static byte[] convertToUnsignedShort(int value) {
        byte[] low_high = new byte[2];
        low_high[0] = (byte) (value & 0xFF); // Least significant
        low_high[1] = (byte) ((value & 0xFF00) >> 8); // Most significant
        return low_high;
    }

    /**
     * Little-endian 4-byte encoding; 44100 (0x0000AC44) becomes {0x44, 0xAC, 0x00, 0x00}.
     */
    private static byte[] convertToUnsignedInt(int value) {
        byte[] low_high = new byte[4];
        low_high[0] = (byte) (value & 0x000000FF); // Least significant
        low_high[1] = (byte) ((value & 0x0000FF00) >> 8);
        low_high[2] = (byte) ((value & 0x00FF0000) >> 16);
        // 0xFF000000 is a negative int, so the shift sign-extends, but the byte cast keeps only
        // the low 8 bits, which hold the top byte.
        low_high[3] = (byte) ((value & 0xFF000000) >> 24); // Most significant
        return low_high;
    }

    private static int convertToInt(byte[] bytes) {
        return convertToInt(bytes, bytes.length);
    }

    /**
     * Adds each byte, masked to 0..255 and shifted by 8 bits per position, so bytes[0] is least
     * significant; {0x44, 0xAC} gives 68 + 172*256 = 44100. A 4-byte value whose top byte is 0x80
     * or more comes out negative.
     */
    private static int convertToInt(byte[] bytes, int length) {
        int rtn = 0;
        for (int i = 0; i < length; ++i) {
            rtn = rtn + ((bytes[i] & 0x000000FF) << (8 * i));
        }
        return rtn;
    }

    /**
     * Raised for a short stream, a wrong tag, or a wrapped IOException.
     */
    public static class WavHeaderFactoryException extends Exception{
        private static final long serialVersionUID = 1L;
        public WavHeaderFactoryException() {
            super();
        }

        public WavHeaderFactoryException(String message, Throwable cause) {
            super(message, cause);
        }

        public WavHeaderFactoryException(String message) {
            super(message);
        }

        public WavHeaderFactoryException(Throwable cause) {
            super(cause);
        }
    }
}
