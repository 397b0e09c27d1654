package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

/** A modal dialog that shows one drawable, on a clear background, while something loads. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int drawableRes) {
        super(context);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        image.setImageResource(drawableRes);
        setContentView(image);
        // A clear window background, so only the drawable shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps do not dismiss it; the owner has to call dismiss().
        setCancelable(false);
    }
}
