package com.velradex.background.blur.depth.focus.GridLayoutManager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** The vertical grid of the gallery's images. */
public class GridLayoutManagerWrapper extends GridLayoutManager {
    /**
     * spanCount is the number of image columns; the orientation stays vertical.
     */
    public GridLayoutManagerWrapper(Context context, int spanCount) {
        super(context, spanCount);
    }
}
