/*
 * Writes a string to a file in one call, in append or overwrite mode, using the platform default
 * charset for the bytes. I/O errors are printed, not thrown, and any stream that was opened is
 * closed through closeQuietly.
 */
package com.wellevia.log.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogFileWriter {
    public static void writeToFile(File logFile, String log, boolean append) {
        FileOutputStream outputStream = null;
        try {
            // The file is opened before the emptiness check, so a null or empty log with append
            // false still creates the file or truncates it to zero bytes.
            outputStream = new FileOutputStream(logFile, append);
            if (!TextUtils.isEmpty(log)) {
                outputStream.write(log.getBytes());
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(outputStream);
        }
    }

    public static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
