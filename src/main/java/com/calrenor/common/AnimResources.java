/*
 * Holds the loading animation's resource id under one shared constant.
 */
package com.calrenor.common;

import com.calrenor.R;

/**
 * Animation resource ids.
 */
public final class AnimResources {

    public static final int loading = R.anim.loading;
}
