/*
 * A five-star rating widget that builds its star views, takes their clicks and keeps a score in
 * which each star is worth two points, so odd scores end in a half star. The generated subclass
 * first fills starViewsContainer and footerMessage and then calls init, so the stars can be
 * created. Each star reports its star index and point value to starClicked. starClicked redraws
 * every star through setStarState and stores the points. The footer message fades in on the first
 * click only.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.tellatro.core.CoreView;
import eu.tellatro.feedback.model.PatientRateController;
import eu.tellatro.shared.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPatientRatingView extends CoreView implements PatientRateController {

    /**
     * Stars are created from index 0 up to 4, so the highest score is 4 * 2 + 2 = 10.
     */
    private static final int STAR_NUMBER = 5;
    private static final int ANIM_DURATION = 300;

    /**
     * Filled by the generated subclass before init runs; initStars adds the stars to it.
     */
    protected LinearLayout starViewsContainer;

    protected TextView footerMessage;


    private List<RatingStarView> stars;
    private int ratingPoints;
    /**
     * Stays true once set, so the footer fade-in runs only once per view.
     */
    private boolean messageHasShowed;


    public FeedbackPatientRatingView(Context context) {
        super(context);
    }

    public FeedbackPatientRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackPatientRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedbackPatientRatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Needs starViewsContainer to be set already, which happens in the subclass's onViewChanged.
     */
    protected void init() {
        initStars();
    }


    private void initStars() {
        stars = new ArrayList<>();
        for (int i = 0; i < STAR_NUMBER; ++i) {
            RatingStarView item = RatingStarView_.build(getContext());
            // Each star keeps its own index and this view as its controller, so its clicks come
            // back to starClicked.
            item.bind(i, this);
            stars.add(item);
            starViewsContainer.addView(item);
        }
    }

    @Override
    public void starClicked(int starIndex, int ratingPoints) {
        // A value of zero comes only from clearing star 0; it leaves the star images and the
        // stored points unchanged, but it still counts as a first click for the footer message.
        if(ratingPoints != 0) {
            setStarStates(starIndex, ratingPoints);
            this.ratingPoints = ratingPoints;
        }

        if(!messageHasShowed) {
            messageHasShowed = true;
            AnimationUtils.alphaFadeInAnimation(footerMessage, ANIM_DURATION);
        }
    }

    public int getRatingPoints() {
        return ratingPoints;
    }

    // Each star is worth two points: odd values mean a half star at starIndex
    private void setStarStates(int starIndex, int starValue) {
        // Example: starIndex 2 with value 5 gives stars 0 and 1 FULL, star 2 HALF, and stars 3 and
        // 4 EMPTY.
        for (int i = 0; i < stars.size(); ++i) {
            if (i == starIndex) {
                if ((starValue % 2) == 0){
                    // An even value equal to starIndex * 2 means the clicked star was cleared, for
                    // example 4 on star 2; any other even value, such as 6, fills it.
                    if (starValue == starIndex * 2) {
                        stars.get(i).setStarState(RatingStarView.State.EMPTY);
                    }
                    else {
                        stars.get(i).setStarState(RatingStarView.State.FULL);
                    }
                }
                else {stars.get(i).setStarState(RatingStarView.State.HALF);}
            } else if (i < starIndex) {
                stars.get(i).setStarState(RatingStarView.State.FULL);
            } else {
                stars.get(i).setStarState(RatingStarView.State.EMPTY);
            }
        }
    }
}
