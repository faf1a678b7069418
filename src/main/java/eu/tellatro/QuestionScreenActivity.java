/*
 * Timed multiple-choice question screen: it shows a question with four answers, counts down on a
 * progress bar and sends the chosen, skipped or timed-out answer to the server. onCreate starts
 * the timer from bonusQuestion's time, so bonusQuestion must be set before onCreate runs;
 * bindScreen fills the texts and buttons from the same question. Each answer tap, skip event or
 * timer finish stops the timer and calls answerQuestion, whose callback colours the chosen button
 * or closes the screen. The screen finishes with result code 1, either from the next button or
 * after a skip reply, and onStop logs how long it was open.
 */
package eu.tellatro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.net.WebServerService;
import eu.tellatro.question.event.QuestionSkipEvent;
import eu.tellatro.question.event.QuestionSkipForeverEvent;
import eu.tellatro.question.model.QuestionDTO;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.StringResponseDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class QuestionScreenActivity extends CoreActivity {

    protected NavigationModule navigation;
    protected WebServerService webServerService;

    CoreApplication app;
    Context context;
    QuestionDTO bonusQuestion;
    /**
     * Answer texts in the map's value iteration order; button N shows entry N-1, and the tap
     * handlers map a text back to its key by comparing against this list.
     */
    ArrayList<String> answers;

    FancyButton button1;
    FancyButton button2;
    FancyButton button3;
    FancyButton button4;

    TextView title;
    TextView question;
    Button nextButton;
    FancyButton skipButton;

    /**
     * Last percentage of time left, from 0 to 100, written by onTick and reused to freeze the bar
     * when the timer is cancelled.
     */
    double progress;
    CountDownTimer mCountDownTimer;
    int numberOfSeconds = 20;
    /**
     * 20000 ms until onCreate sets it from the question's time.
     */
    int numberOfSecondsInMillis = numberOfSeconds * 1000;

    ProgressBar progressbar;

    /**
     * Set from the server reply before showAnswer reads it.
     */
    boolean isCorrect;
    Date startDate, endDate;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_screen);
        context = this;

        // A resource flag decides between a fixed portrait screen and free rotation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        getSupportActionBar().hide();

        numberOfSeconds = bonusQuestion.getTime();
        numberOfSecondsInMillis = numberOfSeconds * 1000;

        // Ticks every 30 ms until numberOfSecondsInMillis has passed, and onFinish fires once when
        // time is up.
        mCountDownTimer = new CountDownTimer(numberOfSecondsInMillis, 30) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Casting to double before dividing keeps the fraction; for example, 5000 ms left
                // of 20000 gives 25, whereas long division would give 0.
                progress = (double) millisUntilFinished / numberOfSecondsInMillis * 100;
                progressbar.setProgress((int) progress);
            }

            @Override
            public void onFinish() {
                // On time-out, the buttons and skip are locked before the server call so no answer
                // can be tapped after time runs out.
                disableButtons();
                hideSkip();
                showNextButton();
                try {
                    AnalyticHelper.logAnalyticEvent(context, "question_screen_times_up", null);
                } catch (Exception e) {
                }
                answerQuestion("timesUp", null, 0);
            }

        };

        mCountDownTimer.start();

        startDate = new Date();
    }

    protected void bindScreen() {

        LayerDrawable drawable = (LayerDrawable) getResources().getDrawable(R.drawable.progress_horizontal_question);
        progressbar.setProgressDrawable(drawable);

        String titleString = bonusQuestion.getTitle() != null ? bonusQuestion.getTitle() : "";
        title.setText(titleString);

        String questionString = bonusQuestion.getQuestion() != null ? bonusQuestion.getQuestion() : "";
        question.setText(questionString);

        // Requires at least four answers; with fewer, get throws IndexOutOfBoundsException.
        answers = new ArrayList<>(bonusQuestion.getAnswers().values());
        button1.setText(answers.get(0));
        button2.setText(answers.get(1));
        button3.setText(answers.get(2));
        button4.setText(answers.get(3));
    }

    protected void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        // set as invisible, and then animate to alpha
        nextButton.setAlpha(0);
        // Starting from alpha 0 makes the button fade in over 500 ms.
        nextButton.animate().alpha(1).setDuration(500).start();
    }

    protected void disableButtons() {
        button1.setEnabled(false);
        button2.setEnabled(false);
        button3.setEnabled(false);
        button4.setEnabled(false);
    }

    protected void hideSkip() {
        skipButton.setVisibility(View.GONE);
    }

    protected void showAnswer(FancyButton button, int position) {

        // These are the disabled-state colours, which show because disableButtons below disables
        // the button.
        if (isCorrect) {
            button.setDisableBackgroundColor(getResources().getColor(R.color.hint_green));
            button.setDisableBorderColor(getResources().getColor(R.color.hint_border_green));
        } else {
            button.setDisableBackgroundColor(getResources().getColor(R.color.hint_red));
            button.setDisableBorderColor(getResources().getColor(R.color.hint_border_red));
        }

        disableButtons();
    }

    protected void logEvent(String eventName, String value) {
        Bundle bundle = new Bundle();
        // The value is stored under the event name itself; for example, event
        // question_screen_answered carries key question_screen_answered with value A.
        bundle.putString(eventName, value);
        AnalyticHelper.logAnalyticEvent(this, eventName, bundle);
    }

    protected void answerQuestion(final String answerPosition, final FancyButton button, final int position) {
        WebServerService.CallExecutor<StringResponseDTO> executor = webServerService
                .new CallExecutor<>(this, navigation, false, webServerService.call().answerQuestion(bonusQuestion.getId(), answerPosition));
        executor.enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
            @Override
            public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                // The reply body holds the correct answer key, and isCorrect is true only when it
                // exactly equals the key that was sent.
                String correctAnswer = response.body().getResponse();
                isCorrect = (correctAnswer.compareTo(answerPosition) == 0);
                // Skip replies dismiss the dialog opened by handleSkipButtonTap and finish with
                // result 1; time-outs only reveal the next button; real answers colour the tapped
                // button first.
                if (answerPosition.compareTo("skip") == 0 || answerPosition.compareTo("skipForever") == 0) {
                    alertDialog.dismiss();
                    setResult(1);
                    finish();
                } else if (answerPosition.compareTo("timesUp") == 0) {
                    showNextButton();
                } else {
                    showAnswer(button, position);
                    showNextButton();
                }
            }
        });
    }

    public void handleNextButtonTap() {
        // report the screen's completion to the caller
        setResult(1);
        finish();
    }

    public void handleSkipButtonTap() {
        DiagnosisDialogView dialogView = DiagnosisDialogView_.build(this);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView.bind(DiagnosisDialogView.DialogMode.QUESTION_SKIP_DIALOG));
        dialogBuilder.setCancelable(true);
        // The dialog is kept in alertDialog so that a skip reply can dismiss it later.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    public void handleButton1Tap() {
        disableButtons();
        hideSkip();
        mCountDownTimer.cancel();
        // The bar is set to the last tick's value so it stays where the timer stopped.
        progressbar.setProgress((int) progress);

        String correct = "";
        // Finds the key whose text matches the first button's text; if texts repeat, the last
        // match wins, and with no match the empty string is sent as the answer.
        for (Map.Entry<String, String> entry : bonusQuestion.getAnswers().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value.compareTo(answers.get(0)) == 0) {
                correct = key;
            }
        }
        logEvent("question_screen_answered", "A");
        answerQuestion(correct, button1, 0);
    }

    /**
     * Same steps as handleButton1Tap, for the second answer text and analytics label B.
     */
    public void handleButton2Tap() {
        disableButtons();
        hideSkip();
        mCountDownTimer.cancel();
        progressbar.setProgress((int) progress);

        String correct = "";
        for (Map.Entry<String, String> entry : bonusQuestion.getAnswers().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value.compareTo(answers.get(1)) == 0) {
                correct = key;
            }
        }
        logEvent("question_screen_answered", "B");
        answerQuestion(correct, button2, 0);
    }

    /**
     * Same steps as handleButton1Tap, for the third answer text and label C.
     */
    public void handleButton3Tap() {
        disableButtons();
        hideSkip();
        mCountDownTimer.cancel();
        progressbar.setProgress((int) progress);

        String correct = "";
        for (Map.Entry<String, String> entry : bonusQuestion.getAnswers().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value.compareTo(answers.get(2)) == 0) {
                correct = key;
            }
        }
        logEvent("question_screen_answered", "C");
        answerQuestion(correct, button3, 0);
    }

    /**
     * Same steps as handleButton1Tap, for the fourth answer text and label D.
     */
    public void handleButton4Tap() {
        disableButtons();
        hideSkip();
        mCountDownTimer.cancel();
        progressbar.setProgress((int) progress);

        String correct = "";
        for (Map.Entry<String, String> entry : bonusQuestion.getAnswers().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value.compareTo(answers.get(3)) == 0) {
                correct = key;
            }
        }
        logEvent("question_screen_answered", "D");
        answerQuestion(correct, button4, 0);
    }

    @Subscribe
    public void onQuestionSkipEvent(QuestionSkipEvent event) {
        mCountDownTimer.cancel();
        progressbar.setProgress((int) progress);
        logEvent("question_screen_skipped", "skip");
        answerQuestion("skip", null, 0);
    }

    @Subscribe
    public void onQuestionSkipForeverEvent(QuestionSkipForeverEvent event) {
        mCountDownTimer.cancel();
        progressbar.setProgress((int) progress);
        logEvent("question_screen_skipped", "skipForever");
        answerQuestion("skipForever", null, 0);
    }

    @Override
    protected void onStop() {
        // Time since onCreate, truncated to whole seconds; for example, 12900 ms logs 12.
        // startDate is not reset, so each later stop logs the total since creation.
        endDate = new Date();
        long difference = endDate.getTime() - startDate.getTime();
        int timeInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(difference);
        Bundle bundle = new Bundle();
        bundle.putInt("question_screen_time", timeInSeconds);
        AnalyticHelper.logAnalyticEvent(this, "question_screen_time", bundle);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from firing after the activity is gone and sending a timesUp
        // answer.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

}
