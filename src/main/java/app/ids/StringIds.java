/*
 * Holds two int constants named for a title and a message.
 */
package app.ids;

public final class StringIds {
  public static final int titleStringRes = 2131690138;
  public static final int messageStringRes = 2131690139;
}
