/*
 * Shows one specialization's progress as an icon, a title and three progress bars. bind sets the
 * icon through AssetManager. It then hands the icon, the title, the SpecializationProgressDTO with
 * its XP before and after, and all three bars to a ProgressBarHelper in COMPLEX mode. The view
 * keeps no state of its own between binds.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.db.AssetManager;
import eu.tellatro.feedback.model.SpecializationProgressDTO;
import eu.tellatro.shared.ProgressBarHelper;
import eu.tellatro.shared.enums.ImageAssetType;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_feedback_item_with_progress_bar)
public class FeedbackItemWithProgressBar extends CoreView {

    @Bean
    protected AssetManager assetManager;

    @ViewById
    protected ImageView feedbackItemProgressBarIcon;
    @ViewById
    protected TextView progressBarTitle;
    @ViewById
    protected ProgressBar progressBarOne;
    @ViewById
    protected ProgressBar progressBarTwo;
    @ViewById
    protected ProgressBar progressBarThree;

    public FeedbackItemWithProgressBar(Context context) {
        super(context);
    }

    public FeedbackItemWithProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackItemWithProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedbackItemWithProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The parameter named achievement is a SpecializationProgressDTO and must be non-null, since
     * its XP values are read directly. The icon is set from iconName before the helper runs, and
     * the same ImageView is also passed to the helper.
     */
    public void bind(final String iconName, final SpecializationProgressDTO achievement) {
        assetManager.setImageAsset(feedbackItemProgressBarIcon, iconName, ImageAssetType.FEEDBACK_ICON_ON_PROGRESS_BAR, getContext());
        // COMPLEX mode takes the three bars through separate setters, unlike the header's SIMPLE
        // mode, which takes one bar and a rank progression.
        new ProgressBarHelper
                .ProgressBarHelperBuilder(ProgressBarHelper.Mode.COMPLEX)
                .setProgressBarTitle(progressBarTitle)
                .setProgressBarIcon(feedbackItemProgressBarIcon)
                .setSpecialization(achievement)
                .setXpBefore(achievement.getXpBefore())
                .setXpAfter(achievement.getXpAfter())
                .setSpecProgressOne(progressBarOne)
                .setSpecProgressTwo(progressBarTwo)
                .setSpecProgressThree(progressBarThree)
                .build();
    }
}
