/*
 * Adds nothing to LinearLayoutManager: the constructor passes the orientation and whether items
 * lay out in reverse straight to it.
 */
package com.velradex.background.blur.depth.focus.GridLayoutManager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The list of the gallery's albums. */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {
    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
