package com.velradex.background.blur.depth.focus.activity;

import com.velradex.background.blur.depth.focus.ShapeResources;

/**
 * The shapes tile's editor: TextPhotoBlurActivity with the shapes set (shapeIds as list and mask,
 * shapeBorderIds as border).
 */
public class ShapesActivity extends TextPhotoBlurActivity {

    /**
     * The set is chosen in the constructor, so it is in place before onCreate runs.
     */
    public ShapesActivity() {
        shapeIds = ShapeResources.shapeIds;
        borderIds = ShapeResources.shapeBorderIds;
        maskIds = ShapeResources.shapeIds;
    }
}
