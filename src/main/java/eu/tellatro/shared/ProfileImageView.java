/*
 * Shows a rounded profile picture. The bind call loads an image URI with Picasso, or the default
 * profile drawable when the URI is null, and sizes the image square to one of four dimension
 * resources. The profileImage view is filled in by the ProfileImageView_ subclass after it
 * inflates the view_profile_image layout, so bind must only run after that.
 */
package eu.tellatro.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_image)
public class ProfileImageView extends LinearLayout {

    /**
     * Stays null until the layout is inflated and the view is looked up, and bind dereferences it.
     */
    @ViewById
    RoundedImageView profileImage;

    private Size size;
    private String profileImageUri;

    public enum Size {
        MINI,
        MIDI,
        BASE,
        LARGE
    }

    public ProfileImageView(Context context) {
        super(context);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(Size size, String profileImageUri) {
        this.size = size;
        this.profileImageUri = profileImageUri;
        // Holds a dimension resource id, not pixels, and is resolved at the end of bind. A null
        // size makes the switch throw NullPointerException.
        int boundedSize = 0;
        switch(size){
            case MINI:
                boundedSize = R.dimen.UserProfileView_mini_size;
                break;
            case MIDI:
                boundedSize = R.dimen.UserProfileView_midi_size;
                break;
            case BASE:
                boundedSize = R.dimen.UserProfileView_base_size;
                break;
            case LARGE:
                boundedSize = R.dimen.UserProfileView_large_size;
                break;
        }

        // With a URI, the default drawable shows as a placeholder while the image loads. Without
        // one, the default drawable itself is loaded.
        if (profileImageUri != null) {
            Picasso.with(getContext()).load(profileImageUri).placeholder(R.drawable.dr_profile_default).into(profileImage);
        } else {
            Picasso.with(getContext()).load(R.drawable.dr_profile_default).into(profileImage);
        }

        // getDimension returns pixels as a float, and the cast truncates it. For example, a 48dp
        // dimension at density 1.5 gives 72 for both width and height.
        profileImage.getLayoutParams().width = (int) getResources().getDimension(boundedSize);
        profileImage.getLayoutParams().height = (int) getResources().getDimension(boundedSize);
        // Changing the layout params directly does not trigger a new layout pass, so one is
        // requested here.
        profileImage.requestLayout();
    }
}
