package com.calrenor.common.progress;

import android.view.View;

/**
 * Told when a field is tapped rather than dragged.
 */
public interface ClickListener {

    void onTap(View view);
}
