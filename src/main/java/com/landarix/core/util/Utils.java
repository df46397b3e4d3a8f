package com.landarix.core.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class Utils {
    /**
     * Get a proper stack trace
     */
    public static String getStackTrace() {
        // The output includes frames for Thread.getStackTrace and for this method. Each frame line
        // is indented with four spaces and a tab.
        StringBuffer result = new StringBuffer();
        result.append("\n");
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        if (stacktrace != null) {
            for (int i = 0; i < stacktrace.length; i++) {
                result.append("    ");
                result.append("\tat ");
                result.append(stacktrace[i].toString());
                result.append("\n");
            }
        }
        return result.toString();
    }

    /**
     * Returns the stack trace as a String
     *
     * @param exp the exception whose stack trace is printed
     */
    static public String printStack(Exception exp) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exp.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Used to intercept an InputStream for debugging purposes.  This is useful if the Stream
     * has not yet been consumed by a third party library.  Intercepting the stream will return a
     * new InputStream to be used to propagate to the caller of this method.  The intercepted
     * inputstream will be saved onto the <code>StringBuilder</code> passed in.
     *
     * @param in            the intercept-able InputStream
     * @param interceptCopy buffer to save the contents of the <code>InputStream</code>.
     */
    public static InputStream interceptInputStream(InputStream in, StringBuilder interceptCopy) {
        // Reads the whole stream into memory and closes it, so the returned copy is the only way
        // left to read the data.
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            try {
                int len = 0;
                final char[] buf = new char[8192];
                while ((len = r.read(buf)) > 0) {
                    interceptCopy.append(buf, 0, len);
                }
            } finally {
                r.close();
                in.close();
            }
        } catch (Exception e) {
            Log.e("HOUNDIFY_DEBUG", "interceptInputStream() failed with: " + e.toString());
        }

        // The result is built from the whole builder, so any text already in it is placed in
        // front. Bytes that were not valid UTF-8 were decoded to replacement characters and so
        // differ from the input. If reading failed, whatever was copied before the failure is
        // returned.
        return new ByteArrayInputStream(interceptCopy.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates missing parent folders, then replaces any existing contents using the platform
     * default charset. Failures are printed, not thrown, so callers cannot tell whether the write
     * happened.
     */
    public static void writeFileContents(String fileName, String contents) {
        try {
            File file = new File(fileName);

            // if file does not exists, then create it
            File parentFolder = file.getParentFile();
            if (parentFolder != null && !parentFolder.exists()) {
                parentFolder.mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(contents);
            } finally {
                bw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
