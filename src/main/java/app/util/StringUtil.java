package app.util;

/**
 * Small string helpers.
 */
public final class StringUtil {

    /**
     * A new builder that starts with s.
     */
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static String concat(String a, String b) {
        return a.concat(b);
    }
}
