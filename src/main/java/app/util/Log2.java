/*
 * Wraps android.util.Log: every level method first records the message in an in-memory buffer and
 * then logs it under a tag made of tagPrefix and, when numbered is set, the shared sequence
 * counter. record hands each line the next sequence number, so the number a numbered tag shows is
 * one past the one recorded for that message.
 */
package app.util;

import android.util.Log;

public final class Log2 {

    public static String tagPrefix = "";
    public static boolean numbered;
    public static int sequence;

    public static void debug(String tag, String message) {
        record('D', tag, message);
        Log.d(buildTag() + tag, message);
    }

    public static void error(String tag, String message) {
        record('E', tag, message);
        Log.e(buildTag() + tag, message);
    }

    public static void errorWithException(String tag, String message, Throwable t) {
        record('E', tag, message + "_" + Log.getStackTraceString(t));
        Log.e(buildTag() + tag, message, t);
    }

    public static void info(String tag, String message) {
        record('I', tag, message);
        Log.i(buildTag() + tag, message);
    }

    public static void verbose(String tag, String message) {
        record('V', tag, message);
        Log.v(buildTag() + tag, message);
    }

    public static void warn(String tag, String message) {
        record('W', tag, message);
        Log.w(buildTag() + tag, message);
    }

    public static String buildTag() {
        // Example: after the first record, sequence is 1 and the tag suffix is _00001_.
        return tagPrefix + (numbered ? String.format("_%05d_", sequence) : "");
    }

    public static void setPrefix(String prefix, boolean numbered) {
        // A null prefix leaves both settings unchanged.
        if (prefix == null) {
            return;
        }
        Log2.numbered = numbered;
        tagPrefix = prefix;
    }

    public static final StringBuilder buffer = new StringBuilder();

    public static void record(char levelChar, String tag, String message) {
        synchronized (buffer) {
            // The number is taken under the lock, so threads logging at once get distinct ones.
            StringBuilder line = new StringBuilder().append(levelChar).append('_')
                    .append(sequence++).append('_')
                    .append(tag).append('_')
                    .append(message).append('\n');
            // Past 10000 characters the oldest 5000 are dropped, which may cut a line in the
            // middle; this keeps the buffer near that size.
            if (buffer.length() > 10000) {
                buffer.delete(0, 5000);
            }
            buffer.append(line);
        }
    }
}
