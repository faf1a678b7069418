/*
 * Header view with one title text view; bind writes a string into it.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import eu.tellatro.core.CoreView;

public class ChallengeHeaderView extends CoreView {

    TextView challengesHeaderTitleTextView;

    public ChallengeHeaderView(Context context) {
        super(context);
    }

    public ChallengeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChallengeHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Needs challengesHeaderTitleTextView, which is null until ChallengeHeaderView_ has inflated
     * its layout, so calling bind on a plain ChallengeHeaderView, or before inflation, throws a
     * NullPointerException.
     */
    public void bind(String challengesHeaderTitle){
        challengesHeaderTitleTextView.setText( challengesHeaderTitle);
    }
}
