/*
 * Shows one row of a feed of diagnostic test results and keeps it up to date. Each of the three
 * bind methods first calls stopTimer and then fills the same shared child views, so a view bound
 * to another item does not keep an earlier countdown. When the result carries a feed timer, a
 * one-second CountDownTimer rewrites the title through calculateTimeString. When the timer
 * finishes, timerInteraction reports "timeIsUp" to the server, and the reply either posts a
 * RefreshFeedEvent or goes to the navigation module. The child view fields and service fields are
 * never assigned here and must be filled in before any bind call.
 */
package eu.tellatro.practice.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.card.event.ShowDiagnosticResultEvent;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreView;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.AssetManager;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.practice.event.RefreshFeedEvent;
import eu.tellatro.practice.event.ShowMissedCollectionEvent;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.enums.ImageAssetType;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.TestResultForScoringDTO;
import eu.tellatro.shared.view.CircleIconView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class FeedListItemView extends CoreView {

    /**
     * Child views looked up from the inflated layout; until that lookup runs they are null and
     * every bind would throw.
     */
    public TextView title;

    FrameLayout sideViewContainer;

    RelativeLayout root;

    ImageView correctnessIndicator;

    CircleIconView listItemIcon;

    FrameLayout examineResultContainer;

    TextView examineResult;

    /**
     * The result shown now; read later by onClick and by calculateTimeString from the timer thread
     * callbacks.
     */
    private DiagnosticTestResultDTO model;

    LinearLayout card;

    LinearLayout border;

    /**
     * Injected services; timerInteraction needs webServerService and navigation, and bind needs
     * assetManager.
     */
    protected WebServerService webServerService;

    protected NavigationModule navigation;

    OnBoardingManager onBoardingManager;

    protected OnBoardingTipView tipView;

    /**
     * Read in bind for lastFeedFetchTime, which must be non-null when a feed timer is present.
     */
    CoreApplication app;

    AssetManager assetManager;

    /**
     * Kept because timerInteraction casts it to Activity, so this view must be created with an
     * Activity context for timer callbacks to work.
     */
    private Context context;

    /**
     * Set only by the scoring bind; the other binds leave any earlier value in place.
     */
    protected TestResultForScoringDTO scoreModel;

    public FeedListItemView(Context context) {
        super(context);
        this.context = context;
    }

    public FeedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FeedListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Styles the row from the result. Each color string goes through Color.parseColor, which
     * throws IllegalArgumentException on text it cannot read, so a non-null color must be a valid
     * color string; null falls back to white or the grey text color.
     */
    public void bind(int pos, DiagnosticTestResultDTO model, int size) {
        stopTimer();
        this.model = model;

        title.setText(model.getDisplayName());

        // The correctness indicator belongs only to the scoring layout, so feed rows always hide
        // it.
        correctnessIndicator.setVisibility(GONE);

        String icon = null;
        if (model.getDiagnosticTest() != null) {
            icon = model.getDiagnosticTest().getIcon();
        }

        // icon stays null when the result has no diagnostic test, and the asset manager then gets
        // null.
        assetManager.setFeedListItemAsset(icon, listItemIcon, getContext());

        if (model.getBackgroundColor() != null) {
            card.setBackgroundColor(Color.parseColor(model.getBackgroundColor()));
        } else {
            card.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        if (model.getTextColor() != null) {
            title.setTextColor(Color.parseColor(model.getTextColor()));
        } else {
            title.setTextColor(getResources().getColor(R.color.darker_grey_text));
        }

        if (model.isBoldFont()) {
            title.setTypeface(null, Typeface.BOLD);
        } else {
            title.setTypeface(null, Typeface.NORMAL);
        }

        String finishedText = "";
        String timerId = "";

        // Without a feed timer no countdown starts, and the earlier one was already cancelled, so
        // the title keeps the display name.
        if (model.getFeedTimer() != null) {
            Date now = new Date();
            // Delayed when the server clock is more than the tolerance ahead of app.lastFeedFetchTime.
            // Example: a tolerance of 30 s gives 30000 ms, so a gap of 45000 ms marks the row
            // delayed and the title shows the fixed alert time instead of a live countdown.
            this.isDelayed = (model.getFeedTimer().getTimeToleranceInSeconds()*1000.0 < model.getFeedTimer().getServerTime().getTime() - app.lastFeedFetchTime.getTime());
            // The time left until the alert. A past alert time gives zero or a negative duration,
            // and the timer then goes straight to onFinish.
            long duration = model.getFeedTimer().getAlertAt().getTime() - now.getTime();
            finishedText = model.getFeedTimer().getFinishedText();
            timerId = model.getFeedTimer().getId();

            // Copied into finals so the anonymous timer can use them after bind returns.
            final String finalText = finishedText;
            final String finalTimerId = timerId;
            countDownTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    title.setText(calculateTimeString());
                }

                @Override
                public void onFinish() {
                    // Replaces the countdown text with the server's finished text before the
                    // server is told the time is up.
                    title.setText(finalText);
                    timerInteraction("timeIsUp", finalTimerId);
                }
            };

            countDownTimer.start();
        }

        // A non-empty info text replaces the default badge. Otherwise the badge reads "NEGATIVE"
        // and is shown only for negative results.
        if (model.getInfoText() != null && !model.getInfoText().isEmpty()) {
            examineResultContainer.setVisibility(VISIBLE);
            examineResult.setVisibility(VISIBLE);
            examineResult.setText(model.getInfoText());
            if (model.getInfoTextColor() != null && !model.getInfoTextColor().isEmpty()) {
                examineResult.setTextColor(Color.parseColor(model.getInfoTextColor()));
            } else {
                examineResult.setTextColor(getResources().getColor(R.color.darker_grey_text));
            }
            if (model.getInfoTextBackgroundColor() != null && !model.getInfoTextBackgroundColor().isEmpty()) {
                examineResultContainer.setBackgroundColor(Color.parseColor(model.getInfoTextBackgroundColor()));
            } else {
                // Zero is a fully transparent color, so the container background is cleared.
                examineResultContainer.setBackgroundColor(0);
            }
        } else {
            examineResult.setText("NEGATIVE");
            examineResult.setTextColor(getResources().getColor(R.color.darker_grey_text));
            examineResultContainer.setBackgroundColor(getResources().getColor(R.color.examination_result_text_background));
            examineResultContainer.setVisibility(model.isNegative() ? VISIBLE : GONE);
        }

        // Set border
        if (model.getBorder() != null) {
            border.setBackgroundColor(Color.parseColor(model.getBorder().getColor()));
            // The border width is cut to an int, converted from dp to px and rounded. Example:
            // width 2 at density 2.75 gives 5.5 + 0.5 = 6 px on each side.
            int padding = (int) ((int) model.getBorder().getWidth() * getResources().getDisplayMetrics().density + 0.5f);
            border.setPadding(padding, padding, padding, padding);
        } else {
            border.setBackgroundColor(0);
            border.setPadding(0, 0, 0, 0);
        }


        // If element is disabled
        if (!model.isEnabled()) {
            setEnabled(false);
            title.setEnabled(false);
            root.setEnabled(false);
            card.setEnabled(false);
            listItemIcon.setEnabled(false);
            card.setAlpha(0.8f);
        } else { // Default behavior
            setEnabled(true);
            title.setEnabled(true);
            root.setEnabled(true);
            card.setEnabled(true);
            listItemIcon.setEnabled(true);
            card.setAlpha(1);

            // Default click behavior
            if (model.hasCardSubItems()) {
                setClickable(true);
            } else {
                setClickable(false);
            }
        }

        // Elevation exists from API 21. The shadow elevation is treated as dp and multiplied by
        // density to get pixels.
        if (Build.VERSION.SDK_INT >= 21) {
            if(model.getShadow() != null) {
                setElevation(model.getShadow().getElevation() * context.getResources().getDisplayMetrics().density);
            } else {
                setElevation(0 * context.getResources().getDisplayMetrics().density);
            }
        }
    }

    /**
     * Sets only the title, the icon and the two hidden views. Colors, border, enabled state and
     * elevation stay as an earlier bind left them.
     */
    public void bind(String title, String icon) {
        stopTimer();
        this.title.setText(title);
        examineResultContainer.setVisibility(GONE);
        correctnessIndicator.setVisibility(GONE);

        assetManager.setFeedListItemAsset(icon, listItemIcon, getContext());
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public TextView getExamineResult() {
        return examineResult;
    }

    public FrameLayout getSideViewContainer() {
        return sideViewContainer;
    }

    public FrameLayout getExamineResultContainer() {
        return examineResultContainer;
    }

    /**
     * Binds a scored result. The wrapped test result becomes model, so onClick opens it like a
     * feed row.
     */
    public void bind(TestResultForScoringDTO model, int position, int size) {

        stopTimer();
        this.scoreModel = model;
        this.model = model.getTestResult();

        title.setText(model.getTestResult().getDisplayName());

        String icon = null;
        if (model.getTestResult().getDiagnosticTest() != null) {
            icon = model.getTestResult().getDiagnosticTest().getIcon();
        }

        assetManager.setFeedListItemAsset(icon, listItemIcon, getContext());

        // Picks the indicator per correctness. INCORRECT shows no indicator, and MISSING_GROUP
        // uses a local collection drawable tinted with the primary color instead of an asset.
        switch (model.getCorrectness()) {
            case CORRECT:
                correctnessIndicator.setVisibility(VISIBLE);
                assetManager.setImageAsset(correctnessIndicator, "ic_correct", ImageAssetType.CORRECTNESS_ICON, getContext());
                break;
            case SEMI_CORRECT:
                // This hiding can be undone further down, where negative results show the side
                // container again.
                sideViewContainer.setVisibility(GONE);
                correctnessIndicator.setVisibility(VISIBLE);
                assetManager.setImageAsset(correctnessIndicator, "ic_semi_correct", ImageAssetType.CORRECTNESS_ICON, getContext());
                break;
            case INCORRECT:
                sideViewContainer.setVisibility(GONE);
                correctnessIndicator.setVisibility(GONE);
                break;
            case MISSING:
                correctnessIndicator.setVisibility(VISIBLE);
                assetManager.setImageAsset(correctnessIndicator, "ic_incorrect", ImageAssetType.CORRECTNESS_ICON, getContext());
                break;
            case MISSING_GROUP:
                correctnessIndicator.setVisibility(VISIBLE);
                correctnessIndicator.setImageResource(R.drawable.ic_collection_48dp);
                correctnessIndicator.getDrawable().setColorFilter(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                break;
        }

        // Default click behavior
        if (model.getTestResult().hasCardSubItems()) {
            setClickable(true);
        } else {
            setClickable(false);
        }

        // Add margin for last element
        if (position == size - 1 ) {
            FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) root.getLayoutParams();
            rl.bottomMargin = (int) getResources().getDimension(com.intuit.sdp.R.dimen._42sdp);
        } else {
            FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) root.getLayoutParams();
            rl.bottomMargin = 0;
        }

        // The "N" badge marks negative results, except those whose correctness is MISSING or
        // MISSING_GROUP.
        if (model.getTestResult().isNegative() && model.getCorrectness() != TestResultForScoringDTO.Correctness.MISSING_GROUP && model.getCorrectness() != TestResultForScoringDTO.Correctness.MISSING) {
            sideViewContainer.setVisibility(VISIBLE);
            examineResultContainer.setVisibility(VISIBLE);
            examineResult.setVisibility(VISIBLE);
            examineResult.setText("N");

            // With an indicator present, the badge sits to its start with a 48 dp right margin.
            // For INCORRECT, which has no indicator, it aligns to the parent's right with 6 dp.
            if(model.getCorrectness() != TestResultForScoringDTO.Correctness.INCORRECT) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sideViewContainer.getLayoutParams();
                layoutParams.addRule(RelativeLayout.START_OF, R.id.correctnessIndicator);
                layoutParams.rightMargin = (int) (48 * context.getResources().getDisplayMetrics().density);

                sideViewContainer.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sideViewContainer.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = (int) (6 * context.getResources().getDisplayMetrics().density);

                sideViewContainer.setLayoutParams(layoutParams);
            }

        } else {
            sideViewContainer.setVisibility(GONE);
        }

        // Only a missed group makes the indicator open the missed collection. All other rows clear
        // the listener so a reused view does not keep an old one.
        if(model.getCorrectness().equals(TestResultForScoringDTO.Correctness.MISSING_GROUP)) {
            correctnessIndicator.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault()
                            .post(new ShowMissedCollectionEvent(model));
                }
            });
        } else {
            correctnessIndicator.setOnClickListener(null);
            correctnessIndicator.setClickable(false);
        }

        // Checked last so it overrides every visibility the switch set.
        if(model.isHideIcons()) {
            correctnessIndicator.setVisibility(GONE);
        }
    }

    /**
     * Cancels but keeps the timer object. A cancelled timer fires no further tick or finish, so no
     * "timeIsUp" call goes out for it.
     */
    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private CountDownTimer countDownTimer;
    /**
     * Starts true and is set only by the feed bind when a feed timer exists; it picks which of the
     * two formats calculateTimeString uses.
     */
    private boolean isDelayed = true;

    /**
     * Called from onTick, so it assumes model has a feed timer. Each call measures the time left
     * from the current clock rather than from the tick value, and puts the result into the
     * countdown text or, when delayed, the error text at "{time}".
     */
    protected String calculateTimeString() {
        if (!this.isDelayed) {
            Date now = new Date();
            long diffInMillis = model.getFeedTimer().getAlertAt().getTime() - now.getTime();

            // Splits the time left into units by subtracting each whole unit in turn. Example:
            // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as "1 day 1:01:01".
            int days =  (int)TimeUnit.MILLISECONDS.toDays(diffInMillis);
            diffInMillis -= TimeUnit.DAYS.toMillis(days);
            int hours = (int) TimeUnit.MILLISECONDS.toHours(diffInMillis);
            diffInMillis -= TimeUnit.HOURS.toMillis(hours);
            int min = (int) TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
            diffInMillis -= TimeUnit.MINUTES.toMillis(min);
            int sec = (int) TimeUnit.MILLISECONDS.toSeconds(diffInMillis);

            if (days > 1) {
                String time = days + " days " + hours + ":" + String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", sec);
                return model.getFeedTimer().getCountdownText().replace("{time}", time);
            }
            if (days == 1) {
                String time = days + " day " + hours + ":" + String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", sec);
                return model.getFeedTimer().getCountdownText().replace("{time}", time);
            }
            if (hours > 0) {
                String time = hours + ":" + String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", sec);
                return model.getFeedTimer().getCountdownText().replace("{time}", time);
            }

            // Under an hour only minutes and padded seconds remain, so 65000 ms becomes "1:05".
            String time = min + ":" + String.format(Locale.US, "%02d", sec);
            return model.getFeedTimer().getCountdownText().replace("{time}", time);
        } else {
            // A delayed row shows the fixed alert time, which stays correct even if the clocks
            // disagree.
            Date now = new Date();
            long diffInMillis = model.getFeedTimer().getAlertAt().getTime() - now.getTime();
            int dayDifference = (int) TimeUnit.MILLISECONDS.toDays(diffInMillis);

            if (dayDifference > 1) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, h:mm a", Locale.US);
                String out = simpleDateFormat.format(model.getFeedTimer().getAlertAt());
                return model.getFeedTimer().getErrorText().replace("{time}", out);
            }

            // A day difference of 1 means 24 to 48 hours ahead, which is labelled "tomorrow".
            if (dayDifference == 1) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                String out = simpleDateFormat.format(model.getFeedTimer().getAlertAt());
                return model.getFeedTimer().getErrorText().replace("{time}", "tomorrow, " + out);
            }

            Calendar alertTime = Calendar.getInstance();
            alertTime.setTime(model.getFeedTimer().getAlertAt());
            // Within a day, seconds are shown only when the alert time has a non-zero seconds
            // field.
            if (alertTime.get(Calendar.SECOND) == 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                String out = simpleDateFormat.format(model.getFeedTimer().getAlertAt());
                return model.getFeedTimer().getErrorText().replace("{time}", out);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm:ss a", Locale.US);
                String out = simpleDateFormat.format(model.getFeedTimer().getAlertAt());
                return model.getFeedTimer().getErrorText().replace("{time}", out);
            }
        }
    }

    public void onClick() {
        // Needs a bound model with sub items. Analytics are logged only when getDiagnosticTest()
        // is non-null, which bind does not require.
        if (this.model != null && this.model.hasCardSubItems()) {
            EventBus.getDefault().post(new ShowDiagnosticResultEvent(this.model));

            //Log analytics
            if (model.getDiagnosticTest() != null) {
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("category", model.getDiagnosticTest().getCategory());
                analyticsBundle.putString("internalName", model.getDiagnosticTest().getInternalName());
                AnalyticHelper.logAnalyticEvent(getContext(), "testResult_open", analyticsBundle);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown once the row leaves the window, so the timer no longer changes its
        // title or reports.
        this.stopTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Sends the timer action to the server. The executor gets the Activity and navigation, and
     * false is its third argument.
     */
    protected void timerInteraction(String action, String timerId) {
        WebServerService.CallExecutor<GameStateDTO> callExecutor = webServerService.new CallExecutor<>(
                (Activity) this.context,
                navigation,
                false,
                webServerService.call().timerInteraction(action, timerId));

        callExecutor.enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(
                    Call<GameStateDTO> call,
                    Response<GameStateDTO> response) {
                // A game still in progress whose next call is "feed" only needs a refreshed feed.
                // Any other state goes to the navigation module. The body is read without a null
                // check.
                if (response.body().getGameState() == GameStateDTO.GameState.PATIENT_IN_PROGRESS &&
                        "feed".equals(response.body().getNextCall())) {
                    //Fetch new patient feed
                    EventBus.getDefault().post(new RefreshFeedEvent());
                } else {
                    navigation.processGameState((Activity) context, response.body());
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // From API 21 the outline is reset to a plain rectangle of the new size, which gives the
        // elevation shadow from bind square edges over the full view.
        if (Build.VERSION.SDK_INT >= 21) {
            this.setOutlineProvider(new CustomOutline(w, h));
        }
    }

    /**
     * Holds the size from onSizeChanged because getOutline cannot read it from the view at that
     * time.
     */
    private class CustomOutline extends ViewOutlineProvider {
        int width;
        int height;

        CustomOutline(int w, int h)
        {
            width = w;
            height = h;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRect(0, 0, width, height);
        }

    }
}
