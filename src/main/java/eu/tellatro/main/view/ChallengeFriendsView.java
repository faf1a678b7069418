/*
 * Base view holding a title, a subtitle, an empty-state image and an empty-state text; it only
 * passes its four constructors on to CoreView.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import eu.tellatro.core.CoreView;

public class ChallengeFriendsView extends CoreView {

    /**
     * Package-private and null until ChallengeFriendsView_ inflates its layout and looks up the
     * four views by id.
     */
    TextView challengesHeaderTitleTextView;

    TextView challengeHeaderSubTitleTextView;

    ImageView emptyView;

    TextView emptyTextView;

    public ChallengeFriendsView(Context context) {
        super(context);
    }

    public ChallengeFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeFriendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChallengeFriendsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
