/*
 * Shows an icon inside a root frame, either as a drawable resource with the frame's background
 * recolored, or as a bitmap shown without padding. The icon and root fields are null until the
 * CircleIconView_ subclass looks them up after inflating its layout, so either bind method must be
 * called on an instance built or inflated through that subclass.
 */
package eu.tellatro.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import eu.tellatro.core.CoreView;

public class CircleIconView extends CoreView {

    ImageView icon;

    FrameLayout root;

    public CircleIconView(Context context) {
        super(context);
    }

    public CircleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Recolors the root background in place and then sets the icon drawable; root's padding is
     * left as laid out.
     */
    public void bind(@DrawableRes int iconId, @ColorRes int colorId) {
        setDrawableColor(root.getBackground(), colorId);
        icon.setImageDrawable(getResources().getDrawable(iconId));
    }

    /**
     * Drops root's padding so the bitmap can use the frame's full area; the background color is
     * not changed here.
     */
    public void bind(Bitmap bitmap) {
        root.setPadding(0, 0, 0, 0);
        icon.setImageBitmap(bitmap);
    }

    /**
     * Called by CircleIconView_ right after icon and root are looked up; it is empty here, so it
     * is the place for setup that needs those views.
     */
    void init() {

    }

    /**
     * Only ShapeDrawable, GradientDrawable and ColorDrawable backgrounds are tinted; any other
     * type, or a null background, is left unchanged because no branch matches.
     */
    private void setDrawableColor(Drawable drawable, @ColorRes int colorId) {
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(ContextCompat.getColor(getContext(), colorId));
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(ContextCompat.getColor(getContext(), colorId));
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(ContextCompat.getColor(getContext(), colorId));
        }
    }
}
