/*
 * Builds a shadow bitmap for a profile image. The image's alpha channel is extracted with an outer
 * blur, copied into a mutable ARGB_8888 bitmap, and the original is drawn onto it at the offset
 * that extractAlpha reports.
 */
package eu.tellatro.shared.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

import com.tellatro.patientapp.R;

public class ProfileImageShadowHelper {

    public static Bitmap createShadow(Bitmap original, Resources resources) {
        BlurMaskFilter blurFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter);
        int[] offsetXY = new int[2];
        // extractAlpha fills offsetXY with the mask's position relative to the original. The outer
        // blur makes the mask larger than the image, so these offsets come out negative.
        Bitmap alphaMask = original.extractAlpha(shadowPaint, offsetXY);
        Paint drawPaint = new Paint();
        drawPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.transparent), PorterDuff.Mode.DST));

        // extractAlpha returns an ALPHA_8 bitmap, and the colored original can't be drawn into
        // that, so the mask is copied to a mutable ARGB_8888 bitmap first.
        Bitmap shadow = alphaMask.copy(Bitmap.Config.ARGB_8888, true);
        if (Build.VERSION.SDK_INT >= 19 && shadow.isPremultiplied() == false) {
            shadow.setPremultiplied(true);
        }

        Canvas canvasBlackShadow = new Canvas(shadow);
        // Negating the offsets puts the original back where it sits inside the larger mask;
        // offsets of (-20, -20) draw it at (20, 20).
        canvasBlackShadow.drawBitmap(original, -offsetXY[0], -offsetXY[1], drawPaint);

        return shadow;
    }
}
