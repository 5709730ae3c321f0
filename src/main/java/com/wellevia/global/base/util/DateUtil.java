/*
 * Formats epoch milliseconds by a pattern in the default time zone. The US locale keeps the output
 * from following the device language.
 */
package com.wellevia.global.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
