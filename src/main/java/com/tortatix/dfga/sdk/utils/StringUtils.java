package com.tortatix.dfga.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        // close writes the gzip trailer, so the bytes must be taken after it.
        gzip.close();
        return out.toByteArray();
    }

    /**
     * Length of the text in UTF-8 bytes, so non-Latin text counts as it is sent.
     */
    public static int getByteLength(String text) {
        // Example: "é" counts as 2.
        return text.getBytes(StandardCharsets.UTF_8).length;
    }
}
