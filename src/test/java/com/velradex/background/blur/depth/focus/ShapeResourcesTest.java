/*
 * Checks that the first id in each of the five ShapeResources id arrays resolves to a drawable
 * with a positive intrinsic width.
 */
package com.velradex.background.blur.depth.focus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShapeResourcesTest {

    @Test
    public void literalIdsResolveToDrawables() {
        int[][] groups = {ShapeResources.shapeIds, ShapeResources.shapeBorderIds, ShapeResources.textShapeIds,
                ShapeResources.textBorderIds, ShapeResources.textMaskIds};
        for (int[] group : groups) {
            // Only index 0 of each array is checked, and an empty array would throw
            // ArrayIndexOutOfBoundsException here instead of failing an assertion.
            Drawable drawable = RuntimeEnvironment.getApplication().getDrawable(group[0]);
            assertNotNull(drawable);
            assertTrue(drawable.getIntrinsicWidth() > 0);
        }
    }
}
