/*
 * Shows one leaderboard row: the user's name, XP formatted with XPFormat and a mini profile image.
 * LeaderBoardItemView_ assigns the views and then calls init().
 */
package eu.tellatro.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.profile.model.ElementDTO;
import eu.tellatro.shared.ProfileImageView;

public class LeaderBoardItemView extends CoreView {

    ProfileImageView userImage;

    TextView userName;

    TextView totalXp;


    //region Lifecycle ////////////////////////////////////////////////////////////////////////////////////////////

    public LeaderBoardItemView(Context context) {
        super(context);
    }

    public LeaderBoardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeaderBoardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty hook run after the child views are bound; subclasses may override it.
     */
    protected void init() {}

    //endregion ///////////////////////////////////////////////////////////////////////////////////////////////////

    //region Bind /////////////////////////////////////////////////////////////////////////////////////////////////

    public void bind(ElementDTO elementDTO) {

        userName.setText(elementDTO.getUserName());
        totalXp.setText(getResources().getString(R.string.XPFormat, elementDTO.getXp()));

        // A null or empty photo URI is passed on as null, so "" and null reach ProfileImageView in
        // the same way.
        if (elementDTO.getUserPhotoURI() == null || elementDTO.getUserPhotoURI().isEmpty()) {
            userImage.bind(ProfileImageView.Size.MINI, null);
        } else {
            userImage.bind(ProfileImageView.Size.MINI, elementDTO.getUserPhotoURI());
        }
    }

    //endregion ///////////////////////////////////////////////////////////////////////////////////////////////////
}
