package com.velradex.background.blur.depth.focus.activity;

import com.velradex.background.blur.depth.focus.ShapeResources;

/**
 * The shapes tile's editor: TextPhotoBlurActivity with the shapes set (group A as list and mask,
 * group B as border).
 */
public class ShapesActivity extends TextPhotoBlurActivity {

    public ShapesActivity() {
        shapeIds = ShapeResources.drawableGroupA;
        borderIds = ShapeResources.drawableGroupB;
        maskIds = ShapeResources.drawableGroupA;
    }
}
