/*
 * Null-safe checks for empty text; text of only whitespace counts as having a value.
 */
package se.sr.android.utilities;

public class Strings {
  public static final boolean isNullOrEmpty(String text) {
    return text == null || text.equals("");
  }
  
  public static final boolean hasValue(String text) {
    return text != null && !text.equals("");
  }
}
