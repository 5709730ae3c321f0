package com.wellevia.log.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogPrefix {

    /** The time and the thread of a log line. */
    public static String getPrefix() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.US keeps the
        // digits ASCII in any device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " [" + Thread.currentThread().getName() + "]";
    }
}
