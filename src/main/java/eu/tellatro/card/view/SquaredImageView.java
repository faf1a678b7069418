/*
 * Image view that is always as tall as it is wide, using the width its parent allowed.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquaredImageView extends AppCompatImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so that getMeasuredWidth holds the final width, which then
        // replaces the measured height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only adjusting the height
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}
