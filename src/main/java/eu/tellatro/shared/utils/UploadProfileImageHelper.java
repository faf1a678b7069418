/*
 * Loads the image behind a content Uri through the ContentResolver and shows it in a
 * RoundedImageView. setProfileImage calls getBitmapFromUri, which opens a read-only file
 * descriptor, decodes it and closes the descriptor in a finally block, even when decoding throws.
 * An IOException is printed, and the view then gets a null bitmap.
 */
package eu.tellatro.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileDescriptor;
import java.io.IOException;

public class UploadProfileImageHelper {

    public static void setProfileImage(RoundedImageView mProfileImage, Uri profileImage, Context context) {

        Bitmap bitmap = null;
        try {
            bitmap = getBitmapFromUri(profileImage, context);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If loading failed or could not be decoded, bitmap is null and the view shows no image.
        mProfileImage.setImageBitmap(bitmap);

    }

    private static Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(uri, "r");
        try {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            return BitmapFactory.decodeFileDescriptor(fileDescriptor);
        } finally {
            parcelFileDescriptor.close();
        }
    }
}
