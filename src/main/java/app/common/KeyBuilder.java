/*
 * Joins prefix and suffix with no separator into one key string.
 */
package app.common;

/**
 * Builds a preference key from a prefix (such as the day) and a suffix.
 */
public class KeyBuilder {
    public static String buildKey(String prefix, String suffix) {
        return prefix + suffix;
    }
}
