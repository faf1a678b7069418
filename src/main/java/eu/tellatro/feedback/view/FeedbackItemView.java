/*
 * Shows one achievement as a row with an icon, a title and a description, and reports taps on it.
 * bind stores the AchievementDTO and fills the widgets, loading the icon through AssetManager. A
 * click on root posts an OpenFeedbackAchievementEvent carrying that stored achievement to the
 * default EventBus.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.db.AssetManager;
import eu.tellatro.feedback.event.OpenFeedbackAchievementEvent;
import eu.tellatro.main.model.AchievementDTO;
import eu.tellatro.shared.enums.ImageAssetType;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EViewGroup(R.layout.view_feedback_item)
public class FeedbackItemView extends CoreView {

    @Bean
    protected AssetManager assetManager;

    @ViewById
    protected RelativeLayout root;
    @ViewById
    protected ImageView feedbackIcon;
    @ViewById
    protected TextView feedbackItemTitle;
    @ViewById
    protected TextView feedbackItemDescription;

    /**
     * Set by bind and read by the click handler; a click before bind posts the event with null.
     */
    private AchievementDTO achievement;

    public FeedbackItemView(Context context) {
        super(context);
    }

    public FeedbackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedbackItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(final AchievementDTO achievement) {
        this.achievement = achievement;
        feedbackItemTitle.setText(achievement.getDisplayName());
        feedbackItemDescription.setText(achievement.getDescription());
        // achievement.getIcon() is handed to AssetManager with the FEEDBACK_ACHIEVEMENT_ICON asset
        // type, and AssetManager sets the image.
        assetManager.setImageAsset(feedbackIcon, achievement.getIcon(), ImageAssetType.FEEDBACK_ACHIEVEMENT_ICON, getContext());
    }

    @Click(R.id.root)
    protected void handleRootClick() {
        // The event goes to the default EventBus, so every subscriber registered there receives
        // it, not only this view's parent.
        EventBus.getDefault().post(new OpenFeedbackAchievementEvent(achievement));
    }
}
