package com.landarix.java.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.StringReader;
import java.nio.CharBuffer;

public class StringCachingBufferedReaderTest {
    @Test
    public void cachesExactlyTheTextReadWhileCaching() throws Exception {
        StringCachingBufferedReader reader = new StringCachingBufferedReader(new StringReader("skip\nab\ncdefgh"));
        reader.readLine();
        reader.startCaching();
        reader.readLine();
        reader.read();
        reader.read(new char[2]);
        reader.read(CharBuffer.allocate(8));
        assertEquals("abcdefgh", reader.stopCaching());
        assertNull(reader.stopCaching());
    }
}
