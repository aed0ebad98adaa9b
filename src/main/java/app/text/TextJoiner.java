/*
 * new StringBuilder(null) throws, so first must not be null; a null second appends as the text
 * null.
 */
package app.text;

/**
 * Joins two texts in order, for example a file-name prefix and a name.
 */
public class TextJoiner {

    public static String join(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }
}
