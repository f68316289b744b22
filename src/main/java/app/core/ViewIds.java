/*
 * Groups four int constants named for views; the final class holds nothing else.
 */
package app.core;

public final class ViewIds {

  public static final int viewRootRes = 2131165209;
  public static final int viewContainerRes = 2131165376;
  public static final int viewTitleRes = 2131165377;
  public static final int viewBodyRes = 2131165391;
}
