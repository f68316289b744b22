/*
 * Exposes the app's accent colour resource id as a constant.
 */
package app.shared.core;

import com.calrenor.R;

/**
 * Colour resource ids.
 */
public final class ColorRes {

    public static final int accent = R.color.accent;
}
