/*
 * Holds four int constants named for logo and banner images.
 */
package app.ids;

public final class DrawableIds {

  public static final int logoRes = 2131427385;
  public static final int logoAltRes = 2131427386;
  public static final int bannerRes = 2131427393;
  public static final int bannerAltRes = 2131427394;
}
