/*
 * Static-only helper; the private constructor stops instances from being made.
 */
package base.text;

public final class StringHelper {
  private StringHelper() {
  }

  /**
   * Joins text and number in a builder sized to capacity up front, so the common case needs no
   * regrowth.
   */
  public static String concat(int capacity, String text, int number) {
    // capacity is only a starting size: a longer result still grows the builder, and a negative
    // capacity throws.
    return new StringBuilder(capacity).append(text).append(number).toString();
  }
}
