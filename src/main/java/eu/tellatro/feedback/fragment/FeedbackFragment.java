/*
 * Fetches a feedback summary from the web service and builds a vertical list of views from it: a
 * header with badge and rank progression, one progress item per specialization, one item per
 * achievement, an optional patient rating view and a Next button. Pressing Next disables clicks
 * across the whole view tree, shows the progress bar, and either opens a fun-fact message screen
 * for a result or posts a FinishPracticeEvent carrying the rating. allowChildClick undoes that
 * disabling. EventBus subscribers open an achievement popup, or load a share image with Picasso
 * into a Target that launches a share chooser. The feedback field, set when the call succeeds, is
 * read by both bind and finishPatient.
 */
package eu.tellatro.feedback.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tellatro.patientapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import eu.tellatro.MessageActivity;
import eu.tellatro.MessageActivity_;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.AssetManager;
import eu.tellatro.feedback.event.OpenFeedbackAchievementEvent;
import eu.tellatro.feedback.model.FeedbackDTO;
import eu.tellatro.feedback.model.SpecializationProgressDTO;
import eu.tellatro.feedback.view.FeedbackHeaderView;
import eu.tellatro.feedback.view.FeedbackHeaderView_;
import eu.tellatro.feedback.view.FeedbackItemView;
import eu.tellatro.feedback.view.FeedbackItemView_;
import eu.tellatro.feedback.view.FeedbackItemWithProgressBar;
import eu.tellatro.feedback.view.FeedbackItemWithProgressBar_;
import eu.tellatro.feedback.view.FeedbackPatientRatingView;
import eu.tellatro.feedback.view.FeedbackPatientRatingView_;
import eu.tellatro.feedback.view.LongButtonView;
import eu.tellatro.feedback.view.LongButtonView_;
import eu.tellatro.main.model.AchievementDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.popup.event.ShareEvent;
import eu.tellatro.popup.model.PopupViewModel;
import eu.tellatro.popup.view.PopUpView;
import eu.tellatro.popup.view.PopUpView_;
import eu.tellatro.practice.event.FinishPracticeEvent;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackFragment extends CoreFragment {

    protected LinearLayout feedbackItemContainer;
    protected ProgressBar progressBar;

    WebServerService webServerService;
    NavigationModule navigation;

    CoreApplication app;

    AssetManager assetManager;

    private FeedbackDTO feedback;
    protected LongButtonView button;
    private FeedbackPatientRatingView ratingView;
    /**
     * Value that setClickable applies to every view in the container tree; it is false after Next
     * is pressed and true after allowChildClick.
     */
    protected boolean childIsClickable;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, so a local one
     * could be collected before the bitmap arrives.
     */
    protected Target target;

    private FirebaseAnalytics firebaseAnalytics;
    private static final String SHARE_IMAGE_FROM_FEEDBACK = "share_image_from_feedback";

    /**
     * Request code for the fun-fact screen started in finishPatient.
     */
    public final int FUNFACT_REQ_CODE = 3;

    /**
     * Runs once the container and progress bar have been found. The fetch is asynchronous, so the
     * target is assigned before any share event can use it.
     */
    protected void init() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        fetchFeedback();

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, UiUtils.getLocalBitmapUri(getContext(), bitmap));
                shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, UiUtils.getString(getContext(), R.string.ShareAchievement_Title)));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    void fetchFeedback() {
        // The feedback request is sent with an empty Object as its body.
        Call<FeedbackDTO> call = webServerService.call().feedback(new Object());
        // Enqueues the call; only the success path is handled here.
        webServerService.new CallExecutor<>(getActivity(), navigation, false, call)
                .enqueue(new WebServerService.RestCallback<FeedbackDTO>() {
            @Override
            public void onSuccess(Call<FeedbackDTO> call, Response<FeedbackDTO> response) {
                // The response can arrive after the fragment is detached, when getActivity() is
                // null and the view builders would have no context.
                if (isAdded() && getActivity() != null) {
                    feedback = response.body();
                    bind(feedback);
                }
            }
        });
    }

    /**
     * Appends views in a fixed order (header, specializations, achievements, rating, button) to
     * the container and never clears it first.
     */
    void bind(FeedbackDTO feedback) {
        FeedbackHeaderView header = FeedbackHeaderView_.build(getActivity());
        header.bind(feedback.getUserBadge(), feedback.getRankProgression());
        feedbackItemContainer.addView(header);

        // A null or empty list skips that section entirely.
        if (feedback.getSpecializationsProgress() != null && feedback.getSpecializationsProgress().size() > 0) {
            for (SpecializationProgressDTO progress : feedback.getSpecializationsProgress()) {
                FeedbackItemWithProgressBar item = FeedbackItemWithProgressBar_.build(getContext());
                item.bind(progress.getIcon(), progress);
                feedbackItemContainer.addView(item);
            }
        }

        if (feedback.getAchievements() != null && feedback.getAchievements().size() > 0) {
            for (AchievementDTO achievement : feedback.getAchievements()) {
                FeedbackItemView item = FeedbackItemView_.build(getContext());
                item.bind(achievement);
                feedbackItemContainer.addView(item);
            }
        }

        // The rating view exists only when the server asks for it; otherwise ratingView stays null
        // and finishPatient sends a rating of 0.
        if (feedback.isGetPatientRating()) {
            ratingView = FeedbackPatientRatingView_.build(getContext());
            feedbackItemContainer.addView(ratingView);
        }

        button = LongButtonView_.build(getContext());
        button.bind(getString(R.string.next), getResources().getColor(R.color.dark_green),
                getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting the flag to false before calling setClickable disables every
                        // view, including this button, while the finish step runs.
                        childIsClickable = false;
                        setClickable(feedbackItemContainer);
                        progressBar.setVisibility(View.VISIBLE);
                        finishPatient();
                    }
                });
        feedbackItemContainer.addView(button);

        // The analytics event is logged only for a positive patient count; for example, a count of
        // 0 returns here without logging.
        if (feedback == null || feedback.getNumberOfPatient() <= 0) {
            return;
        }

        Bundle params = new Bundle();
        params.putInt("ViewCount", feedback.getNumberOfPatient());
        AnalyticHelper.logAnalyticEvent(getContext(), "feedback", params);
    }

    /**
     * Reads the rating, which defaults to 0 without a rating view. It then either starts
     * MessageActivity in FUNFACT mode with the fun fact and rating under request code 3, or, when
     * there is no fun fact, posts FinishPracticeEvent with the rating.
     */
    private void finishPatient() {
        if (feedback.getNumberOfPatient() > 0) {
            Bundle params = new Bundle();
            params.putInt("ViewCount", feedback.getNumberOfPatient());
            AnalyticHelper.logAnalyticEvent(getContext(), "finishPatient", params);
        }

        int rating = 0;
        if (ratingView != null) {
            rating = ratingView.getRatingPoints();
        }
        if (feedback.getFunFact() != null) {
            MessageActivity_.intent(this.getContext()).mode(MessageActivity.Mode.FUNFACT).message(feedback.getFunFact()).ratingPoint(rating).startForResult(FUNFACT_REQ_CODE);
        } else {
            EventBus.getDefault().post(new FinishPracticeEvent(rating));
        }
    }

    /**
     * Walks the tree depth first, setting every view and every group itself to childIsClickable; a
     * null view simply returns.
     */
    public void setClickable(View view) {
        if (view != null) {
            view.setClickable(childIsClickable);
            if (view instanceof ViewGroup) {
                ViewGroup feedbackItemContainer = (ViewGroup) view;
                for (int i = 0; i < feedbackItemContainer.getChildCount(); i++) {
                    View child = feedbackItemContainer.getChildAt(i);
                    setClickable(child);
                }
            }
        }
    }

    /**
     * Counterpart of the Next handler: it re-enables clicks in the whole tree and hides the
     * progress bar.
     */
    public void allowChildClick() {
        this.childIsClickable = true;
        setClickable(feedbackItemContainer);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns the host activity, so it is null whenever the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Loads the achievement icon through AssetManager and builds a FEEDBACK-mode popup model with
     * that achievement's title, description and buttons. The dialog is passed to the popup view
     * only after create() has produced it.
     */
    protected void showPopUp(AchievementDTO achievementDTO) {
        Bitmap icon = assetManager.loadPopUpAssetBitmap(achievementDTO.getIcon(), getContext());
        PopupViewModel model = new PopupViewModel.PopupBuilder().setPopupTitle(achievementDTO.getDisplayName())
                .setPopupDescription(achievementDTO.getDescription())
                .setImage(icon)
                .setUpperButtonTitle(getResources().getString(R.string.Mock_feed_upperButton))
                .setLowerButtonTitle(getResources().getString(R.string.Mock_feed_lowerButton))
                .setMode(PopUpView.Mode.FEEDBACK)
                .setAchievement(achievementDTO).build();
        PopUpView popUpView = PopUpView_.build(getContext(), model);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.PopUpDialogTheme);
        dialogBuilder.setView(popUpView);
        AlertDialog popUpDiallog = dialogBuilder.create();
        popUpDiallog.show();
        popUpView.setAlertDialog(popUpDiallog);
    }

    /**
     * Logs the share analytics event, then loads the image asynchronously into target, whose
     * callback opens the share chooser.
     */
    private void shareItem(String url) {
        firebaseAnalytics.logEvent(SHARE_IMAGE_FROM_FEEDBACK, new Bundle());
        Picasso.with(getContext()).load(url).into(target);
    }

    /**
     * Opens the popup for the achievement carried by the event.
     */
    @Subscribe
    public void onOpenAchievementEvent(OpenFeedbackAchievementEvent event) {
        showPopUp(event.getAchievement());
    }

    /**
     * Shares the achievement's share image URL.
     */
    @Subscribe
    public void onShareEvent(ShareEvent event) {
        shareItem(event.getAchievement().getShareImageUrl());
    }
}
