package com.landarix.core.util;

import static org.junit.Assert.assertEquals;

import com.landarix.java.utils.Strings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void interceptsStreamAndWritesFile() throws Exception {
        StringBuilder copy = new StringBuilder();
        String text = "h\u00e9llo";
        String read = Strings.convertStreamToString(Utils.interceptInputStream(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), copy));
        assertEquals(text, read);
        assertEquals(text, copy.toString());

        File file = new File(folder.getRoot(), "a/b/out.txt");
        Utils.writeFileContents(file.getPath(), "first");
        Utils.writeFileContents(file.getPath(), "second");
        assertEquals("second", Strings.convertStreamToString(new FileInputStream(file)));
    }
}
