package com.landarix.java.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class HashTest {
    @Test
    public void md5IsLowercaseZeroPaddedHex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Hash.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hash.md5("abc"));
    }

    @Test
    public void md5TellsApartTextOutsideLatin1() {
        assertNotEquals(Hash.md5("\u0434\u0430"), Hash.md5("\u043d\u0435"));
    }
}
