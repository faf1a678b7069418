/*
 * Shows the email-and-password screen for logging in, adding an email address or
 * re-authenticating, as chosen by the mode fragment argument. After views are injected, init hides
 * the content behind a progress bar and sets up the action bar. Then bind picks the texts for the
 * mode and builds the email and password inputs. The content is revealed only when the mode's path
 * finishes: at once for ADD_EMAIL_ADDRESS, after the server's login text for LOG_IN, and after the
 * current user's linked providers for the two re-authentication modes. Click handlers check the
 * email and password held by AuthenticationManager and post events on the default EventBus; they
 * do not sign in directly.
 */
package eu.tellatro.registration.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellatro.patientapp.AuthenticationActivity;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.event.ForgotPasswordEvent;
import com.tellatro.patientapp.authentication.event.ReAuthenticationEvent;
import com.tellatro.patientapp.authentication.event.SignInEvent;

import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.enums.AuthenticationMode;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.enums.RegistrationFieldList;
import eu.tellatro.registration.event.SignUpEvent;
import eu.tellatro.registration.view.EditFieldView;
import eu.tellatro.registration.view.EditFieldView_;
import eu.tellatro.registration.view.PasswordFieldView;
import eu.tellatro.registration.view.PasswordFieldView_;
import eu.tellatro.shared.model.LinkedProvidersDTO;
import eu.tellatro.shared.model.StringResponseDTO;
import eu.tellatro.shared.model.UserDTO;
import eu.tellatro.shared.utils.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class AuthenticationFragment extends CoreFragment
{
    private static final String TAG = AuthenticationFragment.class.getSimpleName();

    protected CoreApplication app;

    /**
     * Whole content, toggled between GONE and VISIBLE around loading; distinct from
     * authenticationRoot, which only the skip path walks to disable clicks.
     */
    @ViewById
    protected RelativeLayout root;

    /**
     * Put into the locked email input in both re-authentication modes; an empty string is used
     * while this is null.
     */
    protected String firebaseEmail;

    @ViewById(R.id.authentication_main_root)
    protected RelativeLayout authenticationRoot;

    /**
     * Null or LOGINWITHOUTSKIP hides the skip button; any other value shows it, and skipTheScreen
     * sends this value's ordinal.
     */
    @FragmentArg
    protected GameStateDTO.GameState gameState;

    /**
     * Required: setUpActionBar calls mode.name() and bind switches on it, so a missing argument
     * throws NullPointerException during init.
     */
    @FragmentArg
    protected AuthenticationMode mode;

    @ViewById(R.id.authentication_textview_title)
    protected TextView authenticationTitle;

    @ViewById(R.id.authentication_textview_subtitle)
    protected TextView authenticationSubTitle;

    @ViewById(R.id.authentication_linearlayout_signup_container)
    protected LinearLayout signUpFieldsContainer;

    @ViewById(R.id.authentication_edittext_signin_button)
    protected FancyButton signInButton;

    @ViewById(R.id.authentication_button_sign_up)
    protected FancyButton signUpButton;

    @ViewById(R.id.authentication_button_skip)
    protected FancyButton skipButton;

    @ViewById(R.id.authentication_linearlayout_bottom_texts)
    protected LinearLayout authenticationBottomText;

    @ViewById(R.id.authentication_textview_terms_of_service)
    protected TextView thermsOfService;

    @ViewById(R.id.authentication_textview_privacy_policy)
    protected TextView privacyPolicy;

    @ViewById(R.id.authentication_progressbar)
    protected ProgressBar progressBar;

    @ViewById(R.id.authentication_textview_forgot_password)
    protected TextView forgotPasswordText;

    @Bean
    protected WebServerService webServerService;

    @Bean
    protected AuthenticationManager authManager;

    /**
     * Set to LOG_IN by bind in every mode, so every mode builds just email and password inputs.
     */
    protected RegistrationFieldList fields;

    protected NavigationModule navigation;

    /**
     * Value that setClickable writes into a whole view tree; it starts false and is only ever set
     * to false, just before a skip request.
     */
    protected boolean childIsClickable;

    @AfterViews
    protected void init()
    {
        // Content stays hidden behind the spinner until setUpFields, bindLoginText, the login-text
        // error path or bindReAuthenticationScreen reveals it.
        root.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        setUpActionBar();
        bind();
        // Without skip, both up-arrow flags are turned on unless the mode is
        // RE_AUTHENTICATE_DUE_PASSWORD_CHANGE. LOGINWITHOUTSKIP then turns the up arrow off again
        // but leaves show-home on. Example: gameState null and mode LOG_IN hides skip and shows
        // the arrow.
        if (gameState == null || gameState == GameStateDTO.GameState.LOGINWITHOUTSKIP)
        {
            skipButton.setVisibility(View.GONE);
            if (!mode.equals(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE))
            {
                (((AuthenticationActivity) getActivity())).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                (((AuthenticationActivity) getActivity())).getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            if (gameState == GameStateDTO.GameState.LOGINWITHOUTSKIP)
            {
                (((AuthenticationActivity) getActivity())).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        else
        {
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mode's constant name, for example LOG_IN, is passed to UiUtils.getStringResId to find
     * the title. The host must be an AuthenticationActivity, or the cast throws
     * ClassCastException.
     */
    protected void setUpActionBar()
    {
        ((AuthenticationActivity) getActivity()).getSupportActionBar().setTitle(UiUtils.getStringResId(getContext(), mode.name()));
        ((AuthenticationActivity) getActivity()).getSupportActionBar().show();
    }

    protected void bind()
    {
        // Assigned before the switch so setUpFields, called last, always has a list to walk.
        fields = RegistrationFieldList.LOG_IN;
        switch (mode)
        {
            // Sign-up look: the sign-up button becomes the filled primary action, and sign-in and
            // forgot-password are hidden.
            case ADD_EMAIL_ADDRESS:
                authenticationTitle.setText(getResources().getString(R.string.SignUp_title));
                authenticationSubTitle.setText(getResources().getString(R.string.SignUp_subTitle));
                signUpButton.setText(getResources().getString(R.string.SignUp_button_title));
                signUpButton.setTextColor(getResources().getColor(R.color.white));
                signUpButton.setBackgroundColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary));
                signInButton.setVisibility(View.GONE);
                forgotPasswordText.setVisibility(View.GONE);
                authenticationBottomText.setVisibility(View.VISIBLE);
                break;
            case LOG_IN:
                authenticationTitle.setText(getResources().getString(R.string.LogIn_title));
                authenticationSubTitle.setText(getResources().getString(R.string.LogIn_subTitle));
                signInButton.setText(getResources().getString(R.string.LogIn_button_title));
                signUpButton.setText(getResources().getString(R.string.SignUp_title));
                authenticationBottomText.setVisibility(View.VISIBLE);
                break;
            // Both re-authentication modes only set texts here; which buttons show is decided when
            // fetchCurrentUser's response reaches bindReAuthenticationScreen.
            case RE_AUTHENTICATE:
                authenticationTitle.setText(getResources().getString(R.string.Edit_Profile_ReAuthentication));
                authenticationSubTitle.setText(getResources().getString(R.string.Edit_Profile_ReAuthentication_SubTitle));
                fetchCurrentUser();
                break;
            case RE_AUTHENTICATE_DUE_PASSWORD_CHANGE:
                authenticationTitle.setText(getResources().getString(R.string.Edit_Profile_ReAuthentication));
                authenticationSubTitle.setText(getResources().getString(R.string.ReAuthentication_PasswordChanged_SubTitle));
                fetchCurrentUser();
                break;
            // SIGN_UP reaches this branch and is styled exactly like LOG_IN.
            default:
                authenticationTitle.setText(getResources().getString(R.string.LogIn_title));
                authenticationSubTitle.setText(getResources().getString(R.string.LogIn_subTitle));
                signInButton.setText(getResources().getString(R.string.LogIn_button_title));
                signUpButton.setText(getResources().getString(R.string.SignUp_title));
                authenticationBottomText.setVisibility(View.VISIBLE);
                break;
        }
        // Runs after the switch, so the modes that start a user fetch still get their input views
        // built.
        setUpFields();
    }

    protected void setUpFields()
    {
        // Without the container, neither the inputs nor the per-mode reveal below happen.
        if (signUpFieldsContainer != null)
        {
            signUpFieldsContainer.removeAllViews();
            for (RegistrationField field: fields.getFields())
            {
                // Only EMAIL and PASSWORD have cases; any other field in the list would add no
                // view.
                switch (field)
                {
                    case EMAIL:
                        EditFieldView emailView = EditFieldView_.build(getContext());
                        emailView.bind(field);
                        signUpFieldsContainer.addView(emailView);
                        // In both re-authentication modes, the email is set to firebaseEmail and
                        // disabled, so the user can only supply a password.
                        if (mode.equals(AuthenticationMode.RE_AUTHENTICATE) || mode.equals(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE))
                        {
                            emailView.getEditTextView().setText(firebaseEmail == null ? "" : firebaseEmail);
                            emailView.getEditTextView().setEnabled(false);
                        }
                        break;
                    case PASSWORD:
                        PasswordFieldView passwordView = PasswordFieldView_.build(getContext());
                        passwordView.bind(field);
                        signUpFieldsContainer.addView(passwordView);
                        break;
                }
            }
            // ADD_EMAIL_ADDRESS reveals the screen now, and LOG_IN waits for the login text. The
            // re-authentication modes wait for bindReAuthenticationScreen. SIGN_UP matches no
            // case, so nothing here reveals it.
            switch (mode)
            {
                case ADD_EMAIL_ADDRESS:
                    progressBar.setVisibility(View.GONE);
                    root.setVisibility(View.VISIBLE);
                    break;
                case RE_AUTHENTICATE:
                    break;
                case RE_AUTHENTICATE_DUE_PASSWORD_CHANGE:
                    break;
                case LOG_IN:
                    getLoginText();
                    break;
            }
        }
    }

    /**
     * Sends the game state's ordinal to the skip endpoint and hands the returned state to
     * NavigationModule.processGameState. gameState is non-null whenever the skip button is
     * visible, which is the only path calling this.
     */
    protected void skipTheScreen()
    {
        webServerService.new CallExecutor<> (getActivity(), navigation, false, webServerService.call().skip(gameState.ordinal())).enqueue(new WebServerService.RestCallback<GameStateDTO>()
        {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response)
            {
                navigation.processGameState(getActivity(), response.body());
            }
        });
    }

    /**
     * On success, bindLoginText puts the server text in the subtitle and reveals the screen. On
     * error, the screen is revealed with the subtitle that bind set, while the progress bar is
     * left as it was.
     */
    protected void getLoginText()
    {
        webServerService.new CallExecutor<> (getActivity(), navigation, false, webServerService.call().getLoginText()).enqueue(new WebServerService.RestCallback<StringResponseDTO>()
        {
            @Override
            public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response)
            {
                bindLoginText(response.body());
            }

            @Override
            public void onCustomError(Call<StringResponseDTO> call, Throwable t)
            {
                super.onCustomError(call, t);
                root.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Passes the current user's linked providers to bindReAuthenticationScreen, which decides
     * whether the password form is offered.
     */
    protected void fetchCurrentUser()
    {
        webServerService.new CallExecutor<> (getActivity(), navigation, false, webServerService.call().getCurrentUser()).enqueue(new WebServerService.RestCallback<UserDTO>()
        {
            @Override
            public void onSuccess(Call<UserDTO> call, Response<UserDTO> response)
            {
                bindReAuthenticationScreen(response.body().getLinkedProviders());
            }
        });
    }

    protected void bindReAuthenticationScreen(List<LinkedProvidersDTO> providers)
    {
        // Maps each provider name to its paired flag; a repeated name keeps the last entry's flag.
        Map<String, Boolean> paired = new HashMap<>();
        for (LinkedProvidersDTO provider : providers)
        {
            paired.put(provider.getProviderName(), provider.isPaired());
        }
        // Boolean.TRUE.equals treats a missing or null email entry as unpaired. For example,
        // providers [email:true] shows the form with sign-in visible and sign-up and
        // forgot-password hidden. With [email:false], the buttons keep their layout state.
        if (Boolean.TRUE.equals(paired.get("email")))
        {
            signUpFieldsContainer.setVisibility(View.VISIBLE);
            signInButton.setText(getResources().getString(R.string.LogIn_button_title));
            signInButton.setVisibility(View.VISIBLE);
            signUpButton.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.GONE);
        }
        // These steps run whatever the providers are, so the screen is always revealed after the
        // fetch succeeds.
        authenticationBottomText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        root.setVisibility(View.VISIBLE);
    }

    protected void bindLoginText(StringResponseDTO loginText)
    {
        // A null body, or a null subtitle view, leaves the text, spinner and hidden content as
        // they were.
        if (authenticationSubTitle != null && loginText != null)
        {
            authenticationSubTitle.setText(loginText.getResponse());
            progressBar.setVisibility(View.GONE);
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies childIsClickable to the view and then, depth first, to every descendant of a
     * ViewGroup; null views are ignored.
     */
    public void setClickable(View view)
    {
        if (view != null)
        {
            view.setClickable(childIsClickable);
            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    setClickable(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    @Click(R.id.authentication_edittext_signin_button)
    protected void handleSignInClick()
    {
        // Email and password are read from AuthenticationManager, not from the input views; both
        // must be non-null and non-empty.
        if ((authManager.getEmail() != null) &&
                !TextUtils.isEmpty(authManager.getEmail()) &&
                (authManager.getPassword() != null) &&
                !TextUtils.isEmpty(authManager.getPassword()))
        {
            // An email equal to the exact string "not valid" is rejected with a short toast.
            if (!authManager.getEmail().equals("not valid"))
            {
                // Re-authentication posts a ReAuthenticationEvent for the EMAIL provider; every
                // other mode posts a SignInEvent that carries the progress bar.
                if (mode.equals(AuthenticationMode.RE_AUTHENTICATE) || mode.equals(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE))
                {
                    EventBus.getDefault().post(new ReAuthenticationEvent(ReAuthenticationEvent.AuthenticationProvider.EMAIL));
                }
                else
                {
                    EventBus.getDefault().post(new SignInEvent(progressBar));
                }
            }
            else
            {
                Toast.makeText(getContext(), getResources().getString(R.string.Not_valid_email_address), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getContext(), getResources().getString(R.string.Empty_email_or_password_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.authentication_button_sign_up)
    protected void handleSignUpClick()
    {
        // Same empty and "not valid" checks as sign-in, plus a strength check in its inner branch.
        if ((authManager.getEmail() != null) &&
                !TextUtils.isEmpty(authManager.getEmail()) &&
                (authManager.getPassword() != null) &&
                !TextUtils.isEmpty(authManager.getPassword()))
        {
            if (!authManager.getEmail().equals("not valid"))
            {
                // A checkPassword result equal to "weak" blocks the event and shows a long toast
                // instead.
                if (!authManager.checkPassword().equals("weak"))
                {
                    EventBus.getDefault().post(new SignUpEvent());
                }
                else
                {
                    Toast.makeText(getContext(), getResources().getString(R.string.Password_too_weak_message), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(getContext(), getResources().getString(R.string.Not_valid_email_address), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getContext(), getResources().getString(R.string.Empty_email_or_password_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.authentication_textview_forgot_password)
    protected void handleForgotPasswordClick()
    {
        // Needs only a non-empty email; the password and the "not valid" value are not checked on
        // this path.
        if ((authManager.getEmail() != null) && !authManager.getEmail().isEmpty())
        {
            EventBus.getDefault().post(new ForgotPasswordEvent());
        }
        else
        {
            Toast.makeText(getContext(), getResources().getString(R.string.Forgot_password_empty_email), Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.authentication_textview_terms_of_service)
    protected void handleThermsOfServiceClick()
    {
        // Opens the terms URL from string resources in whichever app handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.SignUp_informationText_preThermsOfService_url)));
        startActivity(intent);
    }

    @Click({R.id.authentication_textview_privacy_policy})
    protected void handlePrivacyPolicyClick()
    {
        // Opens the privacy policy URL from string resources the same way.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.SignUp_informationText_privacyPolicy_url)));
        startActivity(intent);
    }

    @Click({R.id.authentication_button_skip})
    public void handleSkipButtonClick()
    {
        // Clears clickable on the whole authentication tree before the skip request is sent.
        childIsClickable = false;
        setClickable(authenticationRoot);
        skipTheScreen();
    }
}
