/*
 * Header of a results screen that shows the score of a finished case: the result level and
 * description, the user's diagnosis and the correct diagnosis with a correctness icon, and the
 * user's cost and time against the optimal ones. bind copies a ScoreDTO into the views and keeps
 * it, along with the game state, for the click handlers. For each of three sections, bind swaps
 * the normal content for a subscribe button whenever the score supplies button text. Those buttons
 * send the section name and the game state's ordinal to the web server, then pass the returned
 * game state to navigation. After the first layout pass, init may show an onboarding tip below the
 * correct diagnosis.
 */
package eu.tellatro.practice.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.MarkdownInfoActivity_;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreView;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.ScoreDTO;
import eu.tellatro.shared.utils.UiUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@EViewGroup(R.layout.view_results_header)
public class ResultsHeaderView extends CoreView {

    @ViewById
    TextView resultLevelView;

    @ViewById
    TextView resultDescriptionView;

    @ViewById
    TextView userCostView;

    @ViewById
    TextView optimalCostView;

    @ViewById
    TextView userTimeView;

    @ViewById
    TextView optimalTimeView;

    @ViewById
    TextView userDiagnosisView;

    @ViewById
    Button diagnosisDescriptionButton;

    @ViewById
     TextView correctDiagnosisView;

    @ViewById
    Button correctDiagnosisButton;

    @ViewById
    ImageView correctDiagnosisIcon;

    @ViewById
    ImageView diagnosisCorrectnessIcon;

    @ViewById
    LinearLayout container;

    @ViewById
    LinearLayout optimalContainer;


    @ViewById
    Button optimalSpendingButton;


    @App
    CoreApplication app;

    @Bean
    WebServerService webServerService;

    @Bean
    NavigationModule navigation;

    @Bean
    OnBoardingManager onBoardingManager;


    /**
     * The last non-null score passed to bind. The diagnosis info click handler reads it and checks
     * it for null.
     */
    ScoreDTO scoreDTO;

    /**
     * Set on every bind call, even when the score is null. Its ordinal is sent with subscribe
     * requests.
     */
    GameStateDTO.GameState gameState;


    public ResultsHeaderView(Context context) {
        super(context);
    }

    public ResultsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void init() {
        // Wait for the first layout pass so the tooltip can be anchored to the laid-out view
        correctDiagnosisView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the check and the tooltip run only
                        // once and not on every later layout.
                        correctDiagnosisView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The onboarding manager decides whether the diagnosis info tip is still
                        // due. createToolTip reads container's width, which is only measured after
                        // layout.
                        boolean shouldBeShowed = onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.DIAGNOSIS_INFO);
                        if (shouldBeShowed) {
                            createToolTip();
                        }
                    }
                });

    }


    public void bind(ScoreDTO scoreDTO, Diagnoses selectedDiagnosis, GameStateDTO.GameState gameState) {
        // With a null score nothing on screen changes and the previous scoreDTO is kept; only
        // gameState is updated at the end.
        if (scoreDTO != null) {
            this.scoreDTO = scoreDTO;
            resultLevelView.setText(scoreDTO.getResult().getText());
            // Colours are optional. When the score gives none, the view keeps its current text
            // colour, which may have been set by an earlier bind.
            if (scoreDTO.getResult().getColor() != null) {
                resultLevelView.setTextColor(getResources().getColor(scoreDTO.getResult().getColor().getColorResId()));
            }
            resultDescriptionView.setText(scoreDTO.getDescription().getText());
            if (scoreDTO.getDescription().getColor() != null) {
                resultDescriptionView.setTextColor(getResources().getColor(scoreDTO.getDescription().getColor().getColorResId()));
            }

            if (scoreDTO.getUserDiagnosis() != null) {
                diagnosisCorrectnessIcon.setVisibility(View.VISIBLE);
                // 0 means no icon. A null correctness, or any value other than the three listed,
                // leaves it at 0 and hides the icon. For example, SEMI_CORRECT shows semi_correct,
                // while a null correctness hides the icon but still shows the diagnosis name.
                int iconResId = 0;
                if (scoreDTO.getUserDiagnosis().getCorrectness() != null) {
                    switch (scoreDTO.getUserDiagnosis().getCorrectness()) {
                        case CORRECT:
                            iconResId = R.drawable.correct;
                            break;
                        case SEMI_CORRECT:
                            iconResId = R.drawable.semi_correct;
                            break;
                        case INCORRECT:
                            iconResId = R.drawable.incorrect;
                            break;
                    }
                }
                if (iconResId != 0) {
                    diagnosisCorrectnessIcon.setImageResource(iconResId);
                    diagnosisCorrectnessIcon.setVisibility(View.VISIBLE);
                }else {
                    diagnosisCorrectnessIcon.setVisibility(View.GONE);
                }
                userDiagnosisView.setVisibility(View.VISIBLE);
                userDiagnosisView.setText(scoreDTO.getUserDiagnosis().getDisplayName().getText());
                if (scoreDTO.getUserDiagnosis().getDisplayName().getColor() != null) {
                    userDiagnosisView.setTextColor(getResources().getColor(scoreDTO.getUserDiagnosis().getDisplayName().getColor().getColorResId()));
                }
            } else {
                diagnosisCorrectnessIcon.setVisibility(View.GONE);
                userDiagnosisView.setVisibility(View.GONE);
            }

            userCostView.setText(UiUtils.formatCost(getContext(), scoreDTO.getUserCost()));
            // The user's time is cast to float for the formatter; the optimal cost and time use
            // their own formatters below.
            userTimeView.setText(UiUtils.formatElapsedTime(getContext(), (float) scoreDTO.getUserTime()));
            // The correct diagnosis is read without a null check, so every non-null score must
            // carry one with a display name.
            correctDiagnosisView.setText(scoreDTO.getCorrectDiagnosis().getDisplayName().getText());
            if (scoreDTO.getCorrectDiagnosis().getDisplayName().getColor() != null) {
                correctDiagnosisView.setTextColor(getResources().getColor(scoreDTO.getCorrectDiagnosis().getDisplayName().getColor().getColorResId()));
            }
            optimalCostView.setText(UiUtils.formatOptimalCost(getContext(), scoreDTO.getOptimalCost()));
            optimalTimeView.setText(UiUtils.formatOptimalElapsedTime(getContext(), scoreDTO.getOptimalTime()));

        // All three sections follow the same rule: non-empty button text hides the normal content
        // and shows a subscribe button; otherwise the content is shown and the button is hidden.
        // Text colour defaults to white and background to score_subscribe_button_color when the
        // colour string is null or empty. A non-empty string goes to Color.parseColor, which
        // throws IllegalArgumentException if it is not a valid colour such as "#RRGGBB".
        if (scoreDTO.getDiagnosisDescriptionSubscribeButtonText() != null && !scoreDTO.getDiagnosisDescriptionSubscribeButtonText().isEmpty()) {
            // Here the button replaces only the description text; the result level stays visible.
            resultDescriptionView.setVisibility(View.GONE);
            diagnosisDescriptionButton.setVisibility(View.VISIBLE);
            diagnosisDescriptionButton.setText(scoreDTO.getDiagnosisDescriptionSubscribeButtonText());
            diagnosisDescriptionButton.setTextColor(scoreDTO.getDiagnosisDescriptionSubscribeButtonTextColor() != null && !scoreDTO.getDiagnosisDescriptionSubscribeButtonTextColor().isEmpty() ? Color.parseColor(scoreDTO.getDiagnosisDescriptionSubscribeButtonTextColor()) : Color.WHITE);
            diagnosisDescriptionButton.setBackgroundColor(scoreDTO.getDiagnosisDescriptionSubscribeButtonColor() != null && !scoreDTO.getDiagnosisDescriptionSubscribeButtonColor().isEmpty() ? Color.parseColor(scoreDTO.getDiagnosisDescriptionSubscribeButtonColor()) : getResources().getColor(R.color.score_subscribe_button_color));
        } else {
            resultDescriptionView.setVisibility(View.VISIBLE);
            diagnosisDescriptionButton.setVisibility(View.GONE);
        }

        if (scoreDTO.getCorrectDiagnosisSubscribeButtonText() != null && !scoreDTO.getCorrectDiagnosisSubscribeButtonText().isEmpty()) {
            // container is hidden while the correct-diagnosis button is shown; its width also
            // sizes the onboarding tip.
            container.setVisibility(View.GONE);
            correctDiagnosisButton.setVisibility(View.VISIBLE);
            correctDiagnosisButton.setText(scoreDTO.getCorrectDiagnosisSubscribeButtonText());
            correctDiagnosisButton.setTextColor(scoreDTO.getCorrectDiagnosisSubscribeButtonTextColor() != null && !scoreDTO.getCorrectDiagnosisSubscribeButtonTextColor().isEmpty() ? Color.parseColor(scoreDTO.getCorrectDiagnosisSubscribeButtonTextColor()) : Color.WHITE);
            correctDiagnosisButton.setBackgroundColor(scoreDTO.getCorrectDiagnosisSubscribeButtonColor() != null && !scoreDTO.getCorrectDiagnosisSubscribeButtonColor().isEmpty() ? Color.parseColor(scoreDTO.getCorrectDiagnosisSubscribeButtonColor()) : getResources().getColor(R.color.score_subscribe_button_color));
        } else {
            container.setVisibility(View.VISIBLE);
            correctDiagnosisButton.setVisibility(View.GONE);
        }

        if (scoreDTO.getOptimalSpendingSubscribeButtonText() != null && !scoreDTO.getOptimalSpendingSubscribeButtonText().isEmpty()) {
            // Same swap for the optimal cost and time block.
            optimalContainer.setVisibility(View.GONE);
            optimalSpendingButton.setVisibility(View.VISIBLE);
            optimalSpendingButton.setText(scoreDTO.getOptimalSpendingSubscribeButtonText());
            optimalSpendingButton.setTextColor(scoreDTO.getOptimalSpendingSubscribeButtonTextColor() != null && !scoreDTO.getOptimalSpendingSubscribeButtonTextColor().isEmpty() ? Color.parseColor(scoreDTO.getOptimalSpendingSubscribeButtonTextColor()) : Color.WHITE);
            optimalSpendingButton.setBackgroundColor(scoreDTO.getOptimalSpendingSubscribeButtonColor() != null && !scoreDTO.getOptimalSpendingSubscribeButtonColor().isEmpty() ? Color.parseColor(scoreDTO.getOptimalSpendingSubscribeButtonColor()) : getResources().getColor(R.color.score_subscribe_button_color));
        } else {
            optimalContainer.setVisibility(View.VISIBLE);
            optimalSpendingButton.setVisibility(View.GONE);
        }
        }

        this.gameState = gameState;
    }

    public void createToolTip() {
        // The tip sits below correctDiagnosisView with no offset and spans the container's width
        // minus one side margin on each side. For example, a 1080 px container with a 48 px margin
        // gives 1080 - 2 × 48 = 984 px.
        onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.DIAGNOSIS_INFO, getContext(), correctDiagnosisView, 0f, container.getWidth() - getContext().getResources().getDimension(R.dimen.DefaultSideMargin) * 2);
    }

    @Click(R.id.correctDiagnosisIcon)
    void handleCorrectDiagnosisIconClick() {
        // Opens the info page only when a score has been bound and its URL is non-empty. The same
        // URL is logged with the analytics event.
        if (scoreDTO != null && scoreDTO.getDiagnosisInfoUrl() != null && !scoreDTO.getDiagnosisInfoUrl().equals("")) {
            MarkdownInfoActivity_.intent(getContext()).url(scoreDTO.getDiagnosisInfoUrl()).start();
            Bundle otherData = new Bundle();
            otherData.putString("url", scoreDTO.getDiagnosisInfoUrl());
            AnalyticHelper.logAnalyticEvent(getContext(), "diagnosisInfo_open", otherData);
        }
    }

    @Click
    void diagnosisDescriptionButton() {
        // Each subscribe button passes its own section name, which the server receives as the
        // type.
        subscribeFromScoreScreen("diagnosisDescription");
    }

    @Click(R.id.correctDiagnosisButton)
    void correctDiagnosisButtonClick() {
        subscribeFromScoreScreen("correctDiagnosis");
    }

    @Click
    void optimalSpendingButton() {
        subscribeFromScoreScreen("optimalSpending");
    }

    protected void subscribeFromScoreScreen(String type) {
        // The hosting context must be an Activity, because it is cast both here and in the success
        // callback. When no game state has been bound, 0 is sent in place of an ordinal.
        WebServerService.CallExecutor<GameStateDTO> call = webServerService.new CallExecutor<>((Activity) getContext(), navigation, false, webServerService.call().subscribeFromScoreScreen(type, gameState != null ? gameState.ordinal() : 0));
        call.enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                // Only the success path is handled here; the returned game state decides where
                // navigation goes next.
                navigation.processGameState((Activity) getContext(), response.body());
            }
        });

    }
}
