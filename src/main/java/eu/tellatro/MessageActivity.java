/*
 * Shows one full-screen card in one of four modes (a server message, an email verification prompt,
 * a rate-this-app prompt or a fun fact) and turns its buttons into server calls whose returned
 * game state picks the next screen. init binds by mode: a message is fetched first, verification
 * reloads the Firebase user first, and the rate and fun-fact screens bind at once. The progress
 * bar stays visible and the scroll view hidden until a bind routine or a failure path swaps them.
 * Most button paths end in a WebServerService call whose onSuccess hands the returned GameStateDTO
 * to NavigationModule.processGameState. Time from onCreate to onStop is logged as an analytics
 * event.
 */
package eu.tellatro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule;
import com.tellatro.patientapp.authentication.model.AuthTokenDTO;
import com.tellatro.patientapp.authentication.model.FirebaseTokenDTO;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.MessageDTO;
import eu.tellatro.shared.utils.UiUtils;

import io.noties.markwon.Markwon;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

public class MessageActivity extends CoreActivity {

    /**
     * The second button resends the verification email only while resendTryCounter is below this,
     * so two resends are allowed and the third press opens contact support.
     */
    private static final int MAX_RESEND_EMAIL = 2;

    /**
     * Used by setLayout: an image wider than MAX_IMAGE_SCALE of the screen width is shrunk to a
     * square of IMAGE_SCALE of it. On a 1080 px wide screen the limit is 648 px and the new side
     * is 540 px.
     */
    private static final float IMAGE_SCALE = 0.5f;
    private static final float MAX_IMAGE_SCALE = 0.6f;

    /**
     * Sent to rateThisApp as controller only for the rated action; the later and skip actions send
     * null instead.
     */
    private static final String RATE_CONTROLLER = "playStore";
    private static final String RATE_LOCATION = "rateScreen";

    private static final String RATE_ACTION_RATED = "rateApp";
    private static final String RATE_ACTION_SKIP = "dontShow";
    private static final String RATE_ACTION_LATER = "remindLater";

    private static final String TAG = MessageActivity.class.getSimpleName();

    public enum Mode {
        MESSAGE,
        VERIFY_EMAIL,
        RATE_THIS_APP,
        FUNFACT,
    };

    /**
     * init switches on this, so it must be set before views bind or the switch throws. onStart,
     * onBackPressed, setLayout and the click handlers also read it.
     */
    protected Mode mode;
    /**
     * skip sends this value's ordinal, so it must be non-null whenever skip runs: on back press
     * outside fun-fact mode, the first button in message mode and the third in verify mode.
     */
    protected GameStateDTO.GameState gameState;

    @ViewById
    protected RelativeLayout containerRoot;

    @ViewById
    protected RelativeLayout transparentContainer;

    @ViewById
    protected View transparentContainerBackground;

    @ViewById
    protected ImageView imageView;

    @ViewById
    protected TextView messageTitleTextView;

    @ViewById
    protected TextView messageTextView;

    @ViewById
    protected TextView emailTextView;

    @ViewById
    protected FancyButton firstButton;

    @ViewById
    protected CardView firstButtonContainer;

    @ViewById
    protected CardView secondButtonContainer;

    @ViewById
    protected FancyButton secondButton;

    @ViewById
    protected CardView thirdButtonContainer;

    @ViewById
    protected FancyButton thirdButton;

    @ViewById
    protected ProgressBar progressBar;

    @ViewById
    protected ScrollView scrollableRoot;

    @ViewById
    protected LinearLayout buttonContainer;

    @App
    protected CoreApplication app;

    @Bean
    protected WebServerService webServerService;

    @Bean
    protected FirebaseRegistrationModule firebaseRegistrationModule;

    /**
     * Read at the end of init and sent by logIn. The Firebase Task listeners are delivered on the
     * main thread, so the login they start runs only after init has stored this.
     */
    protected String oneSignalId;

    /**
     * Counts resends for this activity instance only; it is not saved, so a new instance starts
     * again at zero.
     */
    protected int resendTryCounter;

    /**
     * Assigned only in the verify-email branch of init; every method that dereferences it is
     * reached only in that mode.
     */
    protected FirebaseAuth auth;

    private Markwon markwon;

    @Bean
    protected NavigationModule navigation;

    /**
     * Bound directly by init in fun-fact mode, so it must be set beforehand; message mode binds
     * the fetched response body instead of this field.
     */
    protected MessageDTO message;

    private Date startDate;
    private Date endDate;

    /**
     * Set when the store is opened so that the next onStart reports the rating to the server.
     */
    private boolean rateInProgress;

    /**
     * Passed to finishPatient by the fun-fact button; zero or a negative value is sent as no
     * rating.
     */
    int ratingPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onStop measures from this moment, so a stop after a later restart still counts from
        // creation.
        startDate = new Date();
    }

    @AfterViews
    protected void init() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // Created before any binding because bindMessageScreen needs it, and in message mode that
        // binding happens later, in a network callback.
        markwon = Markwon.create(getBaseContext());

        // Loading state: the card stays hidden until a bind routine or showReloadFailure reverses
        // these two views.
        scrollableRoot.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        switch (mode) {
            case MESSAGE:
                getMessage();
                break;
            case VERIFY_EMAIL:
                auth = FirebaseAuth.getInstance();
                reloadFirebaseUser(true);
                break;
            case RATE_THIS_APP:
                bindRateThisAppScreen();
                break;
            case FUNFACT:
                bindMessageScreen(message);
                break;
            default: // Not reachable
                break;
        }

        oneSignalId = OneSignal.getDeviceState().getUserId();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start rateInProgress is still false, so only a return after
        // goToMarketAndRateApp reports the rated action.
        if (mode != null && mode.equals(Mode.RATE_THIS_APP)) {
            if (rateInProgress) {
                // Returning from the store after starting the rating flow
                handleRateAction(RATE_ACTION_RATED, RATE_CONTROLLER);
            }
        }
    }

    /**
     * Used both for the fetched server message and for the fun fact; the message must be non-null.
     * Only the first button stays visible, so message and fun-fact modes act only through
     * handleFirstButtonClick.
     */
    protected void bindMessageScreen(MessageDTO message) {
        // Registers the one-shot layout listener before the content changes, so the next layout
        // pass measures the filled card.
        setLayout();

        // Load texts
        messageTitleTextView.setText(message.getTitle());

        // The body text is rendered as Markdown, while the title is set as plain text.
        markwon.setMarkdown(messageTextView, message.getText());

        // Load button labels
        firstButton.setText(message.getOkButtonTitle());

        // Load image
        downloadImage(message.getImageUri());

        emailTextView.setVisibility(View.GONE);
        secondButtonContainer.setVisibility(View.GONE);
        thirdButtonContainer.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        scrollableRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Needs a signed-in Firebase user for the email line. The loading state is not cleared here;
     * bindScreen does that. The second and third buttons are made visible without setting their
     * text here.
     */
    protected void bindVerifyEmailScreen() {
        setLayout();

        // Display email icon
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.email_icon));

        // Load texts
        messageTitleTextView.setText(UiUtils.getString(this, R.string.Verify_EmailAddress_Screen_Title));
        messageTextView.setText(UiUtils.getString(this, R.string.Verify_EmailAddress_Screen_Description));

        // Load button labels
        firstButton.setText(UiUtils.getString(this, R.string.Verify_EmailAddress_Screen_FirstButton));

        // Load and show email
        emailTextView.setText(auth.getCurrentUser().getEmail());
        emailTextView.setVisibility(View.VISIBLE);

        secondButtonContainer.setVisibility(View.VISIBLE);
        thirdButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Binds from resources only, with no network call, so it clears the loading state itself.
     */
    protected void bindRateThisAppScreen() {
        setLayout();

        // Display logo
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.tellatro_logo));

        // Load texts
        messageTitleTextView.setText(getResources().getString(R.string.Rate_This_App_Title));
        messageTextView.setText(getResources().getString(R.string.Rate_This_App_Text));

        // Load button labels
        firstButton.setText(getResources().getString(R.string.Rate_This_App_Rate_Button_Text));
        secondButton.setText(getResources().getString(R.string.Rate_This_App_Later_Button_Text));
        thirdButton.setText(getResources().getString(R.string.Rate_This_App_Skip_Button_Text));

        secondButtonContainer.setVisibility(View.VISIBLE);
        thirdButtonContainer.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        scrollableRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the user, then forces a fresh ID token and stores it with the uid in settings before
     * logIn can run. With checkVerification true (from init), a verified email logs in directly,
     * while an unverified one sends a verification email and shows the prompt. With false (from
     * the first button), login is attempted in any case and the server response drives navigation.
     */
    protected void reloadFirebaseUser(final boolean checkVerification) {
        auth.getCurrentUser().reload().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    auth.getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> tokenTask) {
                            if (tokenTask.isSuccessful()) {
                                app.getSettings().setFirebaseToken(tokenTask.getResult().getToken(), auth.getUid());
                                if (checkVerification) {
                                    if (auth.getCurrentUser().isEmailVerified()) {
                                        logIn();
                                    } else {
                                        firebaseRegistrationModule.sendEmailVerification(MessageActivity.this, true);
                                        bindScreen();
                                    }
                                } else {
                                    logIn();
                                }
                            } else {
                                // Failures are printed and reported, and the screen is shown so the
                                // user can retry. If getException returned null, throw raises a
                                // NullPointerException, which this same catch prints.
                                try {
                                    throw tokenTask.getException();
                                } catch(Exception e) {
                                    e.printStackTrace();
                                    showReloadFailure(e);
                                }
                            }
                        }
                    });

                } else {
                    // Same handling as a token failure: print, toast, and show the screen if it is
                    // still loading.
                    try {
                        throw task.getException();
                    } catch(Exception e) {
                        e.printStackTrace();
                        showReloadFailure(e);
                    }
                }

            }
        });
    }

    /**
     * Verification binding plus the swap from the loading state to the card.
     */
    private void bindScreen() {
        bindVerifyEmailScreen();
        progressBar.setVisibility(View.GONE);
        scrollableRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Always toasts. The screen is bound only while still loading and a user exists, which holds
     * for the first attempt from init. A retry from the first button leaves the progress bar
     * hidden, so it only toasts.
     */
    private void showReloadFailure(Exception e) {
        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        if (progressBar.getVisibility() == View.VISIBLE && auth.getCurrentUser() != null) {
            bindScreen();
        }
    }

    /**
     * super is never called, so back never just closes the screen. It does nothing in fun-fact
     * mode and otherwise asks the server to skip the current state.
     */
    @Override
    public void onBackPressed() {
        if(mode != Mode.FUNFACT) {
            skip(false);
        }
    }

    /**
     * The response body is bound as is, so the message screen appears only after this call
     * succeeds.
     */
    protected void getMessage() {
        webServerService.new CallExecutor<>(this, navigation, false, webServerService.call().getMessage())
                .enqueue(new WebServerService.RestCallback<MessageDTO>() {
            @Override
            public void onSuccess(Call<MessageDTO> call, Response<MessageDTO> response) {
                bindMessageScreen(response.body());
            }
        });
    }

    /**
     * Stores the returned auth token and updates analytics user properties only when the server
     * sent them. It then asks for the game state, which decides navigation.
     */
    void logIn() {
        webServerService.new CallExecutor<>(this, navigation, false,
                webServerService.call().login(oneSignalId, new FirebaseTokenDTO(app.getFirebaseToken())))
                .enqueue(new WebServerService.RestCallback<AuthTokenDTO>() {
                    @Override
                    public void onSuccess(Call<AuthTokenDTO> call, Response<AuthTokenDTO> response) {
                        app.getSettings().setAuthToken(response.body().getxAuthToken());
                        if (response.body().getUserProperties() != null) {
                            AnalyticHelper.updateUserProperties(app, response.body().getUserProperties());
                        }
                        fetchStatus();
                    }
                });
    }

    /**
     * Sole step after login: the returned game state is passed straight to navigation.
     */
    void fetchStatus() {
        webServerService.new CallExecutor<>(this, navigation, false, webServerService.call().getGameState())
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                navigation.processGameState(MessageActivity.this, response.body());
            }
        });
    }

    /**
     * The enum's ordinal is sent, so reordering GameState changes the number the server receives.
     * With checkIsItMainScreen true (the verify screen's third button), a MAIN_SCREEN reply opens
     * the deep link from resources with a new MAIN_SCREEN state instead of normal processing.
     */
    protected void skip(final boolean checkIsItMainScreen) {
        webServerService.new CallExecutor<>(this, navigation, false, webServerService.call().skip(gameState.ordinal()))
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                if (checkIsItMainScreen) {
                    Uri deepLinkUri = Uri.parse(UiUtils.getString(MessageActivity.this, R.string.Edit_Profile_Verification_Link));
                    if (response.body().getGameState().equals(GameStateDTO.GameState.MAIN_SCREEN)) {
                        navigation.processDeepLink(MessageActivity.this, new GameStateDTO(GameStateDTO.GameState.MAIN_SCREEN), deepLinkUri);
                        return;
                    }
                }

                navigation.processGameState(MessageActivity.this, response.body());
            }
        });
    }

    /**
     * Runs once after the next layout pass, when real widths are known. Shrinking applies only
     * outside message mode. On a 1080 px screen, an image wider than 648 px becomes 540 by 540,
     * and one margin is set to 540 / 3 = 180.
     */
    protected void setLayout() {
        transparentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int imageWidth = imageView.getWidth();
                int maxScreenWidth = Math.round(getResources().getDisplayMetrics().widthPixels * MAX_IMAGE_SCALE);
                int adjustedMargin = 0;

                if (imageWidth > maxScreenWidth && !mode.equals(Mode.MESSAGE)) {
                    int adjustedWidth = Math.round(getResources().getDisplayMetrics().widthPixels * IMAGE_SCALE);
                    adjustedMargin = Math.round(getResources().getDimension(R.dimen.Margin_Normal));

                    imageView.getLayoutParams().width = adjustedWidth;
                    imageView.getLayoutParams().height = adjustedWidth;
                    UiUtils.setMargins(imageView, null, adjustedWidth / 3, null, null);
                    UiUtils.setMargins(messageTitleTextView, null, adjustedMargin, null, null);
                    buttonContainer.setPadding(0, 0, 0, Math.round(getResources().getDimension(R.dimen.Margin_Normal)));
                }

                // Removed at once, so the size changes below do not fire this listener again.
                transparentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The background is sized to the container plus the added title margin, which
                // stays zero when the image was not shrunk.
                transparentContainerBackground.getLayoutParams().height = transparentContainer.getHeight() + adjustedMargin;
                transparentContainerBackground.requestLayout();
            }
        });
    }

    // Load the image into imageView when a URI is given
    public void downloadImage(String imageUri) {
        // A null URI leaves imageView as it was; otherwise Picasso loads the image and sets it
        // asynchronously.
        if (imageUri != null) {
            Picasso.with(this)
                    .load(imageUri)
                    .into(imageView);
        }
    }

    /**
     * The flag is set before leaving so that onStart reports the rating when the user comes back.
     */
    protected void goToMarketAndRateApp() {
        rateInProgress = true;
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tries the store app's market scheme first; if no activity handles it, the web store page
        // for the same package is opened instead.
        try
        {
            startActivityForResult(marketIntent, 2);
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Reports the rating choice under the fixed location and lets the returned game state choose
     * the next screen.
     */
    protected void handleRateAction(final String action, final String controller) {
        webServerService.new CallExecutor<>(this, navigation, false,
                webServerService.call().rateThisApp(RATE_LOCATION, action, controller))
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                navigation.processGameState(MessageActivity.this, response.body());
            }
        });
    }

    /**
     * The first button's action depends on the mode; every branch leaves this screen or moves
     * toward the next state.
     */
    @Click
    protected void handleFirstButtonClick(){
        switch (mode) {
            case MESSAGE:
                // Logs the invite success event only when the label, title and body contain these
                // exact phrases. The body text chooses the group: "2 weeks of" gives group A,
                // "days of" gives group B. The skip call then runs whatever is logged.
                try {
                    if(firstButton.getText().toString().compareTo("Apply promo code") == 0 && messageTitleTextView.getText().toString().contains("invitation")) {
                        if(messageTextView.getText().toString().contains("2 weeks of")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("abGroup", "inviteFriendsA");
                            AnalyticHelper.logAnalyticEvent(this, "inviteFriends_success", bundle);
                        } else if(messageTextView.getText().toString().contains("days of")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("abGroup", "inviteFriendsB");
                            AnalyticHelper.logAnalyticEvent(this, "inviteFriends_success", bundle);
                        }
                    }
                } catch (NullPointerException exception) {

                }
                skip(false);
                break;
            case VERIFY_EMAIL:
                reloadFirebaseUser(false);
                break;
            case RATE_THIS_APP:
                // Hides the card while the store opens; onStart then reports the rating on return.
                progressBar.setVisibility(View.VISIBLE);
                scrollableRoot.setVisibility(View.GONE);
                goToMarketAndRateApp();
                break;
            case FUNFACT:
                // Reports completion, then closes this screen; navigation runs from the response
                // callback.
                finishPatient(ratingPoint);
                finish();
                break;
            default:
                // Not reachable
                break;
        }
    }

    @Click
    protected void handleSecondButtonClick() {
        switch (mode) {
            case VERIFY_EMAIL:
                // Counter trace: the first two presses send an email and raise the counter from 0
                // to 1, then to 2; the third press opens contact support tagged with the message
                // screen.
                if (resendTryCounter < MAX_RESEND_EMAIL) {
                    firebaseRegistrationModule.sendEmailVerification(MessageActivity.this, true);
                    Toast.makeText(this, UiUtils.getString(this, R.string.Verification_Email_Sent), Toast.LENGTH_SHORT).show();
                    resendTryCounter++;
                } else {
                    ContactSupportActivity_.intent(this)
                            .screen("message")
                            .start();
                }
                break;
            case RATE_THIS_APP:
                handleRateAction(RATE_ACTION_LATER, null);
                break;
            default:
                // Not reachable
                break;
        }
    }

    @Click
    protected void handleThirdButtonClick(){
        switch (mode) {
            case VERIFY_EMAIL:
                skip(true);
                break;
            case RATE_THIS_APP:
                handleRateAction(RATE_ACTION_SKIP, null);
                break;
            default:
                // Not reachable
                break;
        }
    }

    /**
     * A rating of zero or less is sent as null, so an unrated finish carries no score. The phone
     * software is the platform release string prefixed with "Android", and an empty object is sent
     * as the body.
     */
    public void finishPatient(int ratingPoint) {
        Integer rate = null;
        if (ratingPoint > 0) {
            rate = ratingPoint;
        }
        String phoneSW = "Android " + Build.VERSION.RELEASE;
        webServerService.new CallExecutor<>(this, navigation, false,
                webServerService.call().finishPatient(rate, phoneSW, new Object()))
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                navigation.processGameState(MessageActivity.this, response.body());
            }
        });
    }

    /**
     * Logs in every mode under the fun-fact key. Whole seconds are truncated, so 59,999 ms is
     * logged as 59.
     */
    @Override
    protected void onStop() {
        endDate = new Date();
        long differenceMillis = endDate.getTime() - startDate.getTime();
        int differenceSeconds = (int)TimeUnit.MILLISECONDS.toSeconds(differenceMillis);

        Bundle bundle = new Bundle();
        bundle.putInt("funfact_screen_time", differenceSeconds);
        AnalyticHelper.logAnalyticEvent(this, "funfact_screen_time", bundle);
        super.onStop();
    }
}
