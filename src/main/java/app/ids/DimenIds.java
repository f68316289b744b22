/*
 * Holds a single int constant named for spacing.
 */
package app.ids;

public final class DimenIds {
  public static final int spacingRes = 2131165407;
}
