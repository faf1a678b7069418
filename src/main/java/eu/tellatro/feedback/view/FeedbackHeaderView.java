/*
 * Shows the feedback header: the user's photo and name, total and gained XP, a progress bar
 * spanning the current rank to the next, and two animated rank labels. bind fills every widget
 * from a UserBadgeDTO and a RankProgressionDTO and keeps the progression in the rank field. A
 * later LevelUpEvent reads that field to slide new rank names into the labels, so bind must run
 * before any level-up event arrives. The widget fields are assigned by the subclass during
 * inflation, so bind also needs inflation to have finished.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import eu.tellatro.core.CoreView;
import eu.tellatro.feedback.event.LevelUpEvent;
import eu.tellatro.feedback.model.RankProgressionDTO;
import eu.tellatro.main.model.UserBadgeDTO;
import eu.tellatro.shared.ProgressBarHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EViewGroup(R.layout.view_feedback_header)
public class FeedbackHeaderView extends CoreView {

    @ViewById
    protected RoundedImageView feedbackHeaderIcon;
    @ViewById
    protected TextView feedbackHeaderName;
    @ViewById
    protected TextView totalScoredPoints;
    @ViewById
    protected TextView currentPoints;
    @ViewById
    protected TextSwitcher progressBarCurrentRankLabel;
    @ViewById
    protected TextSwitcher progressBarNextRankLabel;
    @ViewById
    protected ProgressBar feedbackProgressBar;

    /**
     * Progression from the last bind call; it is null until then, and onLevelUpEvent dereferences
     * it.
     */
    protected RankProgressionDTO rank;

    public FeedbackHeaderView(Context context) {
        super(context);
    }

    public FeedbackHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedbackHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(final UserBadgeDTO userBadgeDTO, final RankProgressionDTO rankProgression) {
        rank = rankProgression;
        // Without a photo URI the icon keeps whatever the layout gives it; with one, Picasso shows
        // dr_profile_default while the photo loads.
        if (userBadgeDTO.getUserPhotoURI() != null) {
            Picasso.with(getContext()).load(userBadgeDTO.getUserPhotoURI()).placeholder(R.drawable.dr_profile_default).into(feedbackHeaderIcon);
        }
        feedbackHeaderName.setText(userBadgeDTO.getFirstName() + " " + userBadgeDTO.getLastName());
        totalScoredPoints.setText(getResources().getString(R.string.XPFormat, String.valueOf(rankProgression.getXp())));
        // Zero or negative gains use the plain XP format on a red background, and only a positive
        // gain uses the addXP format. For example, gainedXp 0 is shown in red and gainedXp 15 is
        // not.
        if (rankProgression.getGainedXp() <= 0) {
            currentPoints.setText(getResources().getString(R.string.XPFormat, String.valueOf(rankProgression.getGainedXp())));
            currentPoints.setBackgroundColor(getResources().getColor(R.color.severity_red));
        } else {
            currentPoints.setText(getResources().getString(R.string.XPFormat_addXP, String.valueOf(rankProgression.getGainedXp())));
        }
        // The bar covers only the current rank's span: if rank requires 100 XP and nextRank
        // requires 250, the maximum is 150. Both ranks must be non-null.
        feedbackProgressBar.setMax(rankProgression.getNextRank().getRequiredXp() - rankProgression.getRank().getRequiredXp());
        new ProgressBarHelper
                .ProgressBarHelperBuilder(ProgressBarHelper.Mode.SIMPLE)
                .setProgressBar(feedbackProgressBar)
                .setRank(rankProgression)
                .build();

        // ViewSwitcher.setFactory creates its two child views at once, so both TextViews of each
        // label start with the same rank name; a later setText swaps between them.
        progressBarCurrentRankLabel.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getContext());
                myText.setGravity(Gravity.START);
                myText.setTextSize(11);
                myText.setTextColor(getResources().getColor(R.color.text_grey));
                myText.setText(rankProgression.getRank().getName());
                return myText;
            }
        });
        progressBarNextRankLabel.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getContext());
                myText.setGravity(Gravity.END);
                myText.setTextSize(11);
                myText.setTextColor(getResources().getColor(R.color.text_grey));
                myText.setText(rankProgression.getNextRank().getName());
                return myText;
            }
        });

        // Both switchers share the same two Animation instances: new names slide in from the left
        // and old ones slide out to the right.
        Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
        progressBarCurrentRankLabel.setInAnimation(in);
        progressBarCurrentRankLabel.setOutAnimation(out);

        progressBarNextRankLabel.setInAnimation(in);
        progressBarNextRankLabel.setOutAnimation(out);
    }

    @Subscribe
    public void onLevelUpEvent(LevelUpEvent event) {
        // The current label moves to nextRank and the next label to gainedRank, both read from the
        // progression stored by bind.
        progressBarCurrentRankLabel.setText(rank.getNextRank().getName());
        progressBarNextRankLabel.setText(rank.getGainedRank().getName());
    }

    @AfterViews
    protected void init() {

    }
}
