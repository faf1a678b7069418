/*
 * Displays one achievement or challenge row. Each bind overload fills the title, description and
 * icon views and records what the row stands for, and a click on a PARENT row opens
 * ProfileActivity. The view fields and assetManager are assigned by AchievementView_ after
 * inflation, so every bind must come after that. Locked items show a lock icon, and the whole row
 * is dimmed to lockedAlpha.
 */
package eu.tellatro.profile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.ProfileActivity;
import eu.tellatro.ProfileActivity_;
import eu.tellatro.core.CoreView;
import eu.tellatro.db.AssetManager;
import eu.tellatro.main.model.AchievementDTO;
import eu.tellatro.main.model.ChallengeDTO;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.profile.enums.AchievementItemType;
import eu.tellatro.shared.enums.ImageAssetType;

public class AchievementView extends CoreView {

    private static final String TAG = AchievementView.class.getSimpleName();

    TextView achievementTitleView;

    TextView achievementDescriptionView;

    ImageView achievementIcon;

    RelativeLayout achievementsItemRoot;

    RelativeLayout root;

    RelativeLayout innerRoot;

    FrameLayout scoredPointsContainer;

    TextView scoredPointsTextView;

    AssetManager assetManager;

    /**
     * Alpha applied to the whole row for a locked item; unlocked items reset it to 1.
     */
    protected float lockedAlpha = 0.6f;

    //region Lifecycle ////////////////////////////////////////////////////////////////////////////////////////////

    public AchievementView(Context context) {
        super(context);
    }

    public AchievementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AchievementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion ///////////////////////////////////////////////////////////////////////////////////////////////////

    //region Bind /////////////////////////////////////////////////////////////////////////////////////////////////

    AchievementDTO achievement;

    ChallengeDTO challenge;

    /**
     * tabPosition and status are set only by the first bind overload. They are passed on when
     * openProfileFragment starts ProfileActivity.
     */
    ProfileActivity.TabPosition tabPosition;

    MainScreenDTO status;

    AchievementItemType type;

    /**
     * Sets text and icon directly without touching alpha, the points badge or the background, so
     * those keep whatever an earlier bind left.
     */
    public void bind(String hint, String value, Drawable icon, ProfileActivity.TabPosition tabPosition, AchievementItemType type, MainScreenDTO status) {
        this.achievementTitleView.setText(hint);
        this.achievementDescriptionView.setText(value);
        this.achievementIcon.setImageDrawable(icon);
        this.tabPosition = tabPosition;
        this.type = type;
        this.status = status;
    }

    public void bind(AchievementDTO achievement, AchievementItemType type) {
        this.achievement = achievement;
        this.type = type;
        this.achievementTitleView.setText(achievement.getDisplayName());
        this.achievementDescriptionView.setText(achievement.getDescription());

        // Alpha is set in both branches, so rebinding a row that was locked does not leave it
        // dimmed.
        if (!achievement.isUnlocked()) {
            achievementIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.locked));
            setAlpha(lockedAlpha);
        } else {
            // Unlocked icons are loaded through assetManager as ACHIEVEMENT assets into
            // achievementIcon.
            assetManager.setImageAsset(achievementIcon, achievement.getIcon(), ImageAssetType.ACHIEVEMENT, getContext());
            setAlpha(1f);
        }
    }

    public void bind(ChallengeDTO challenge, AchievementItemType type) {
        this.challenge = challenge;
        this.type = type;
        this.achievementTitleView.setText(challenge.getTitle());
        this.achievementDescriptionView.setText(challenge.getDescription());

        if (challenge.isLocked()) {
            achievementIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.locked));
        } else {
            assetManager.setImageAsset(achievementIcon, challenge.getIcon(), ImageAssetType.CHALLENGE, getContext());
        }

        // The badge visibility follows the text. XP 0 gives an empty string, which hides the
        // container with GONE. Any other value, such as 50 or -10, is formatted with
        // XPFormat_addXP and shown.
        if (challenge.getXp() != 0) {
            this.scoredPointsTextView.setText(getResources().getString(R.string.XPFormat_addXP, challenge.getXp()));
        } else {
            this.scoredPointsTextView.setText("");
        }
        scoredPointsContainer.setVisibility(scoredPointsTextView.getText().toString().equals("") ? GONE : VISIBLE);

        if (challenge.isLocked()) {
            setAlpha(lockedAlpha);
        } else {
            setAlpha(1f);
        }

        if (challenge.isHighlighted()) {
            // A highlighted row gets padding of Margin_Micro on innerRoot and a black background;
            // other rows get a white background.
            int px = (int) getContext().getResources().getDimension(R.dimen.Margin_Micro);
            innerRoot.setPadding(px, px, px, px);
            innerRoot.setBackgroundColor(getResources().getColor(android.R.color.black));
        } else {
            innerRoot.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
    }

    //endregion ///////////////////////////////////////////////////////////////////////////////////////////////////

    //region Logic ////////////////////////////////////////////////////////////////////////////////////////////////

    public void openProfileFragment() {
        // Every bind overload sets type, so a bind must happen before a click, or this line throws
        // a NullPointerException on a null type. Rows that are not PARENT ignore the click.
        if (type.equals(AchievementItemType.PARENT)) {
            ProfileActivity_.intent(getContext()).tabPosition(tabPosition).status(status).start();
        }
    }

    //endregion ///////////////////////////////////////////////////////////////////////////////////////////////////
}
