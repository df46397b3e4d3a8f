package com.landarix.java.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

/**
 * A BufferedReader that continues to buffer all read data in a StringBuilder
 * with the same text. This is achieved by overriding all the read methods.
 * <p>
 * You can enable the caching with the {@link #startCaching()}  method and clear
 * the cached string (using {@link #stopCaching()}) once the data you're interested
 * in has been cached.
 * 
 */
public class StringCachingBufferedReader extends BufferedReader {

    public StringCachingBufferedReader(Reader in, int sz) {
        super(in, sz);
    }

    public StringCachingBufferedReader(Reader in) {
        super(in);
    }

    @Override
    public int read(CharBuffer target) throws IOException {
        // Reader fills the buffer through the read(char[]) methods below, which cache the text.
        return super.read(target);
    }

    @Override
    public int read() throws IOException {
        int read = super.read();
        if (read != -1 && stringCacheBuilder != null) {
            // Guarded on -1 so that end of stream never turns into a stray char.
            stringCacheBuilder.append((char) read);
        }
        return read;
    }

    @Override
    public int read(char[] cbuf) throws IOException {
        // Not super.read(cbuf): that calls read(cbuf, off, len) below, which would cache it twice.
        int read = super.read(cbuf, 0, cbuf.length);
        if (read > 0 && stringCacheBuilder != null) {
            stringCacheBuilder.append(cbuf, 0, read);
        }
        return read;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int read = super.read(cbuf, off, len);
        if (read > 0 && stringCacheBuilder != null) {
            stringCacheBuilder.append(cbuf, off, read);
        }
        return read;
    }

    @Override
    public String readLine() throws IOException {
        String readLine = super.readLine();
        if (readLine != null && stringCacheBuilder != null) {
            // readLine strips the line terminator, so the cached text holds lines joined without
            // one.
            stringCacheBuilder.append(readLine);
        }
        return readLine;
    }
    /**
     * Null while not caching. Every read override appends only when this is non-null, so text read
     * before startCaching or after stopCaching is not kept.
     */
    private StringBuilder stringCacheBuilder;

    public void startCaching() {
        // Calling this again discards anything cached so far.
        stringCacheBuilder = new StringBuilder();
    }

    public String stopCaching() {
        // Returns null if caching was never started or was already stopped.
        String cachedString = null;
        if (stringCacheBuilder != null) {
            cachedString = stringCacheBuilder.toString();
            stringCacheBuilder = null;
        }
        return cachedString;
    }
}
