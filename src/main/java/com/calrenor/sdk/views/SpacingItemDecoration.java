/*
 * Adds a fixed gap below every list row, converted once from dp to pixels.
 */
package com.calrenor.sdk.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap, given in dp, below every row of a list.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(Context context, int spacingDp) {
        // The cast drops the fraction: 5 dp at a density of 1.5 gives 7.5, stored as 7 pixels.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set, so the last row also gets the gap.
        outRect.bottom = spacing;
    }
}
