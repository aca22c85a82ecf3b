/*
 * Holds small helpers: one reads a stream fully into a string in a named charset, and one tests
 * for blank strings, which PrefsStore uses to reject keys.
 */
package com.tools.frp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static String readToString(InputStream inputStream, String charsetName) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int length;
        try {
            // Reads in 1024-byte chunks until read returns -1. The stream is not closed here.
            while ((length = inputStream.read(bytes)) != -1) {
                buffer.write(bytes, 0, length);
            }
            return buffer.toString(charsetName);
        } catch (IOException e) {
            // An I/O error and an unknown charset name, which throws UnsupportedEncodingException,
            // both return null.
            return null;
        }
    }

    public static boolean isBlank(String value) {
        // A whitespace-only string counts as blank: " " is blank, while " a " is not.
        return value == null || value.trim().isEmpty();
    }
}
