/*
 * Builds log lines of the form prefix -- level -- module -- message, with an optional CRLF and a
 * rendered stack trace after them. It also joins queued lines into one CRLF-terminated block. The
 * prefix is fetched from LogPrefix on every call, so each line gets a fresh one.
 */
package com.wellevia.log.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class LogFormatter {
    public static String formatLog(String level, String module, String log) {
        return formatLog(level, module, log, null);
    }

    /**
     * Level "E", module "net" and message "timeout" give "<prefix> -- E -- net -- timeout". A null
     * module or message appears as the text null, because StringBuilder.append writes it that way.
     */
    public static String formatLog(String level, String module, String log, Throwable tr) {
        StringBuilder builder = new StringBuilder();
        builder.append(LogPrefix.getPrefix());
        builder.append(" -- ");
        builder.append(level);
        builder.append(" -- ");
        builder.append(module);
        builder.append(" -- ");
        builder.append(log);

        if (tr != null) {
            builder.append("\r\n");
            builder.append(stackTraceToString(tr));
        }

        return builder.toString();
    }

    /**
     * Renders the class name, the message (the text null when there is none) and one tab-indented
     * "at" line per frame, each ending in CRLF. Causes and suppressed exceptions are not included.
     */
    private static String stackTraceToString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(tr.getClass().getName());
        builder.append(": ");
        builder.append(tr.getMessage());
        builder.append("\r\n");

        StackTraceElement[] stackTraceElements = tr.getStackTrace();
        if (stackTraceElements != null) {
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                builder.append("\tat ");
                builder.append(stackTraceElement.toString());
                builder.append("\r\n");
            }
        }

        return builder.toString();
    }

    /**
     * drainTo removes every element present at the moment of the call. Each item is then
     * terminated with CRLF, so items a and b give "a\r\nb\r\n", and an empty queue gives the empty
     * string.
     */
    public static String drainToString(LinkedBlockingQueue<String> queue) {
        if (!queue.isEmpty()) {
            List<String> list = new ArrayList<>();
            queue.drainTo(list);

            StringBuilder builder = new StringBuilder();
            for (String item : list) {
                builder.append(item);
                builder.append("\r\n");
            }

            return builder.toString();
        }
        return "";
    }
}
