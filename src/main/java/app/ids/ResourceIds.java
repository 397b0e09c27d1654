/*
 * Republishes three view ids from the generated R class as plain int constants.
 */
package app.ids;

import com.velradex.background.blur.depth.focus.R;

public final class ResourceIds {

    public static final int imgSaveTb = R.id.imgSaveTb;

    public static final int saveBtn = R.id.saveBtn;

    public static final int shareBtn = R.id.shareBtn;

}
