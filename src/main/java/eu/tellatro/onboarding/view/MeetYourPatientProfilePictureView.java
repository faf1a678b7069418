/*
 * Shows a profile picture in a rounded image view, loaded from a URI through Picasso with a green
 * circle as placeholder until the image arrives. MeetYourPatientProfilePictureView_ assigns the
 * image view field after inflation, so bind has to be called after that.
 */
package eu.tellatro.onboarding.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import eu.tellatro.core.CoreView;

public class MeetYourPatientProfilePictureView extends CoreView {

    protected RoundedImageView meetYourPatientImageView;

    protected String profileImageUri;

    public MeetYourPatientProfilePictureView(Context context) {
        super(context);
    }

    public MeetYourPatientProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetYourPatientProfilePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeetYourPatientProfilePictureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(String profileImageUri) {

        // A null URI is ignored, and the stored URI and the displayed image stay as an earlier
        // call left them.
        if (profileImageUri != null) {
            this.profileImageUri = profileImageUri;

            Picasso.with(getContext()).load(profileImageUri).placeholder(R.drawable.green_circle).into(meetYourPatientImageView);
        }
    }
}
