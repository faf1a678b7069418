/*
 * Builds a profile form whose rows depend on the user's role and on whether the screen runs in
 * EDIT_PROFILE or EDIT_ROLE mode. It saves that profile through the web service and lets the user
 * change, add or verify the sign-in email through Firebase. init must run after the views, mode,
 * currentUser and collaborators are assigned; it calls setRole, which picks the role's field list
 * and calls setUpFields to add the rows. Email changes arrive as event-bus events from a dialog
 * and go to updateEmailAddress; a recent-login error sends the user to re-authenticate, and
 * changeUserEmailAfterReauth retries with the address kept in temporarySavedEmail.
 * reloadFirebaseUser refreshes the Firebase user and ID token, then reLogin trades that token for
 * a new server auth token.
 */
package eu.tellatro.profile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GetTokenResult;
import com.tellatro.patientapp.AuthenticationActivity_;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule;
import com.tellatro.patientapp.authentication.model.AuthTokenDTO;
import com.tellatro.patientapp.authentication.model.FirebaseTokenDTO;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.onesignal.OneSignal;

import eu.tellatro.ContactSupportActivity_;
import eu.tellatro.EditProfileActivity;
import eu.tellatro.RegisterRoleActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.diagnosis.event.ChangeEmailAddressEvent;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.event.NetworkErrorRetryEvent;
import eu.tellatro.diagnosis.event.OpenContactSupportEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.AuthenticationMode;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.enums.RegistrationFieldList;
import eu.tellatro.registration.enums.RegistrationFieldType;
import eu.tellatro.registration.view.ComplexFieldView;
import eu.tellatro.registration.view.ComplexFieldView_;
import eu.tellatro.registration.view.EditFieldView;
import eu.tellatro.registration.view.EditFieldView_;
import eu.tellatro.registration.view.EditFieldWithTitleView;
import eu.tellatro.registration.view.EditFieldWithTitleView_;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.DetailedInfoTextDTO;
import eu.tellatro.shared.model.TooltipButtonDTO;
import eu.tellatro.shared.model.TooltipsDTO;
import eu.tellatro.shared.model.UserDTO;
import eu.tellatro.shared.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * None of the protected fields below are assigned in this class except auth, oneSignalId,
 * fieldList, temporarySavedEmail, alertDialog and tipView, so the rest must be set before init
 * runs.
 */
public class EditProfileFragment extends CoreFragment {

    //region CONSTS

    private static final String TAG = EditProfileFragment.class.getSimpleName();
    /**
     * Request code passed to startForResult when Firebase reports that a recent login is needed
     * before the email can change.
     */
    private static final int RE_AUTH = 2;

    //endregion

    //region FIELDS

    protected EditProfileMode mode;
    /**
     * A non-null game state marks a screen reached inside the game flow: it hides the email
     * section, shows the skip button, removes the up button in role mode, and supplies the ordinal
     * sent by skipTheScreen.
     */
    protected GameStateDTO.GameState gameState;
    /**
     * When true, a successful save finishes the host activity instead of asking the server for the
     * next game state.
     */
    protected boolean fromDeeplink = false;

    protected NavigationModule navigation;
    protected WebServerService webServerService;

    /**
     * Role-specific list chosen by setRole; its rows are added after the name rows in setUpFields.
     */
    protected RegistrationFieldList fieldList;
    /**
     * Rows added first, and only in EDIT_PROFILE mode; it always holds the sign-up list.
     */
    protected RegistrationFieldList nameFields = RegistrationFieldList.SIGN_UP;

    protected RoleManager roleManager;
    protected OnBoardingManager onBoardingManager;

    protected FirebaseRegistrationModule firebaseRegistrationModule;
    protected CoreApplication app;

    protected FirebaseAuth auth;
    /**
     * Read at the end of init and sent with the login request in reLogin.
     */
    protected String oneSignalId;
    /**
     * Last valid address from a ChangeEmailAddressEvent, kept so the update can be retried after
     * re-authentication.
     */
    protected String temporarySavedEmail;
    /**
     * Only its role is read here, to choose the field list; the save posts roleManager's current
     * user instead.
     */
    protected UserDTO currentUser;

    /**
     * One reference shared by the change-email and invalid-user dialogs, so creating one replaces
     * the other and dismissDialog closes only the dialog stored last.
     */
    protected AlertDialog alertDialog;

    /**
     * Assigned by both tooltip builders; the button listeners read this field when clicked, not
     * when built.
     */
    protected OnBoardingTipView tipView;

    protected RelativeLayout parentView;
    protected RelativeLayout root;
    protected ScrollView scrollableRoot;
    protected LinearLayout fieldContainer;
    protected LinearLayout unitSystemContainer;
    protected LinearLayout saveButtonContainer;
    protected FancyButton saveButton;
    protected TextView detailedInfoTextView;
    protected FancyButton skipButton;
    protected ProgressBar progressBar;
    protected MaterialSpinner spinner;
    protected TextView unitSystemTitleTextView;
    protected LinearLayout emailAddressContainer;

    protected TextView emailAddress;
    protected LinearLayout changeEmailAddressButtonContainer;
    protected FancyButton changeEmailAddressButton;
    protected FrameLayout addEmailAddressContainer;
    protected FancyButton addEmailAddressButton;
    protected FancyButton sendVerificationEmailButton;

    //endregion

    public enum EditProfileMode {
        /**
         * EDIT_ROLE shows the server info text and hides the unit system; EDIT_PROFILE adds name
         * rows and the unit spinner, and reloads the Firebase user on resume.
         */
        EDIT_ROLE, EDIT_PROFILE
    }

    //region METHODS

    protected void init() {
        // Content starts hidden behind the progress bar; setUpFields, called through setRole
        // below, reveals it again.
        scrollableRoot.fullScroll(View.FOCUS_DOWN);
        scrollableRoot.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Must be set before setRole, because setUpFields calls setEmailAddressContainer, which
        // reads auth.
        auth = FirebaseAuth.getInstance();

        setRole(currentUser.getUserRole());

        switch (mode) {
            case EDIT_PROFILE:
                ((EditProfileActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_profile));
                detailedInfoTextView.setVisibility(View.GONE);
                break;
            case EDIT_ROLE:
                ((RegisterRoleActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_profile));
                // Inside the game flow the up and home buttons are hidden, leaving save and skip
                // as the ways on.
                if (gameState != null) {
                    ((RegisterRoleActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    ((RegisterRoleActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
                }
                detailedInfoTextView.setVisibility(View.VISIBLE);
                // setUpFields has already revealed the form, so role mode hides it again until the
                // info text arrives and setDetailedInfoText shows it.
                progressBar.setVisibility(View.VISIBLE);
                scrollableRoot.setVisibility(View.INVISIBLE);
                saveButtonContainer.setVisibility(View.INVISIBLE);
                getDetailedInfoText();
                break;
        }

        // At most one tooltip is started per init: the save-button tip wins, and the
        // measure-system tip is checked only when the save tip is not due.
        if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.EDIT_PROFILE_SAVE)) {
            onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE, OnBoardingManager.Step.EDIT_PROFILE_SAVE, getContext(), saveButton, 0, 0);
        } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.MEASURE_SYSTEM)) {
            // Two 300 ms delays: the first lets the layout settle before scrolling to the bottom
            // so the unit-system title is on screen, and the second lets the scroll finish before
            // the tip is anchored to that title.
            scrollableRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollableRoot.fullScroll(View.FOCUS_DOWN);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE, OnBoardingManager.Step.MEASURE_SYSTEM, getContext(), unitSystemTitleTextView, 0, 0);
                        }
                    }, 300);
                }
            }, 300);
        }

        // Registers for keyboard visibility callbacks; onVisibilityChanged hides or restores the
        // save bar in response.
        setKeyboardVisibilityListener(this);
        oneSignalId = OneSignal.getDeviceState().getUserId();
    }

    @Override
    public void onResume() {
        // Only profile mode refreshes the Firebase user, so the shown address and verify button
        // reflect changes made while the fragment was paused.
        super.onResume();
        if (mode.equals(EditProfileMode.EDIT_PROFILE)) {
            reloadFirebaseUser();
        }
    }

    protected void setRole(UserDTO.UserRole role) {
        // A role outside these four cases leaves fieldList as it was before the call.
        switch (role) {
            case STUDENT:
                fieldList = RegistrationFieldList.MEDICAL_STUDENT;
                break;
            case DOCTOR:
                fieldList = RegistrationFieldList.PHYSICIAN;
                break;
            case OTHER_MEDICAL:
                fieldList = RegistrationFieldList.OTHER_MEDICAL_PROFESSIONAL;
                break;
            case NONE_OF_ABOVE:
                fieldList = RegistrationFieldList.NONE_OF_THE_ABOVE;
                break;
        }
        // setUpFields appends to fieldContainer without clearing it.
        setUpFields();
    }

    protected void setUpFields() {

        // Row order is name rows first in profile mode, then the role rows from the loop below.
        switch (mode) {
            case EDIT_PROFILE:
                for (RegistrationField field : nameFields.getFields()) {
                    // EDIT_WITH_TITLE name fields get the titled view; every other type gets a
                    // plain edit view.
                    if (field.getType().equals(RegistrationFieldType.EDIT_WITH_TITLE)) {
                        EditFieldWithTitleView item = EditFieldWithTitleView_.build(getContext());
                        item.bind(field);
                        fieldContainer.addView(item);
                    } else {
                        EditFieldView item = EditFieldView_.build(getContext());
                        item.bind(field);
                        fieldContainer.addView(item);
                    }
                }
                setUpSpinnerTitles();
                break;

            case EDIT_ROLE:
                unitSystemContainer.setVisibility(View.GONE);
                break;
        }

        for (RegistrationField field : fieldList.getFields()) {
            // Only EDIT role fields get a plain edit view; every other type becomes a
            // ComplexFieldView.
            if (field.getType().equals(RegistrationFieldType.EDIT)) {
                EditFieldView item = EditFieldView_.build(getContext());
                item.bind(field);
                fieldContainer.addView(item);
            } else {
                ComplexFieldView item = ComplexFieldView_.build(getContext());
                item.bind(field);
                fieldContainer.addView(item);
            }
        }
        // Inside the game flow the whole email section is hidden rather than filled.
        if (gameState != null) {
            emailAddressContainer.setVisibility(View.GONE);
        } else {
            setEmailAddressContainer();
        }

        // Reveals the form; in EDIT_ROLE init hides it again right after this returns.
        scrollableRoot.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    //endregion

    //region CONNECTOR

    protected void fetchStatus() {
        // The game state goes to navigation, which chooses the next screen; errors fall to the
        // default callback handling.
        Call<GameStateDTO> call = webServerService.call().getGameState();
        webServerService.new CallExecutor<>(getActivity(), navigation, false, call)
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
                    @Override
                    public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                        navigation.processGameState(getActivity(), response.body());
                    }
                });
    }

    protected void skipTheScreen() {
        // Sends gameState's ordinal, so gameState must be non-null here; the skip button is made
        // visible only when it is.
        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().skip(gameState.ordinal()))
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
                    @Override
                    public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                        navigation.processGameState(getActivity(), response.body());
                    }

                    @Override
                    public void onCustomError(Call<GameStateDTO> call, Throwable t) {
                        // Re-enables the button only on failure; on success it stays disabled
                        // while navigation moves on.
                        super.onCustomError(call, t);
                        skipButton.setEnabled(true);
                    }
                });
    }

    protected void getDetailedInfoText() {
        Call<DetailedInfoTextDTO> call = webServerService.call().getDetailedInfotext();
        webServerService.new CallExecutor<>(getActivity(), navigation, false, call)
                .enqueue(new WebServerService.RestCallback<DetailedInfoTextDTO>() {
                    @Override
                    public void onSuccess(Call<DetailedInfoTextDTO> call, Response<DetailedInfoTextDTO> response) {
                        // Passes the body's text field on to setDetailedInfoText.
                        setDetailedInfoText(response.body().getResponse());
                    }
                });
    }

    //endregion

    //region DATA

    protected void setDetailedInfoText(final String text) {
        // The response can arrive after the fragment is detached, when its views and resources can
        // no longer be used, so nothing changes then.
        if (isAdded()) {
            detailedInfoTextView.setText(text);
            scrollableRoot.setVisibility(View.VISIBLE);
            saveButtonContainer.setVisibility(View.VISIBLE);
            // The skip button appears only in the game flow.
            if (gameState != null) {
                skipButton.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Positions 0 to 2 are mapped to the three measurement systems in the listener, while the
     * initial selection uses the enum ordinal. The two agree only if the ordinals are METRIC_ENUM
     * 0, US_CUSTOMARY_ENUM 1 and US_CUSTOMARY_WITH_METRIC_BASIC_UNITS_ENUM 2.
     */
    protected void setUpSpinnerTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.Unit_system_metric));
        titles.add(getResources().getString(R.string.Unit_system_US));
        titles.add(getResources().getString(R.string.Unit_system_US_with_metric));
        spinner.setItems(titles);
        spinner.setSelectedIndex(roleManager.getCurrentUser().getMeasurementSystem().ordinal());
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Changes only the in-memory user; nothing reaches the server until
                // handleSaveProfileClick posts that user.
                switch (position) {
                    case 0:
                        roleManager.getCurrentUser().setMeasurementSystem(UserDTO.MeasurementSystem.METRIC_ENUM);
                        break;
                    case 1:
                        roleManager.getCurrentUser().setMeasurementSystem(UserDTO.MeasurementSystem.US_CUSTOMARY_ENUM);
                        break;
                    case 2:
                        roleManager.getCurrentUser().setMeasurementSystem(UserDTO.MeasurementSystem.US_CUSTOMARY_WITH_METRIC_BASIC_UNITS_ENUM);
                        break;
                }
            }
        });
    }

    public void openSpinner() {
        spinner.expand();
    }

    protected void setEmailAddressContainer() {
        // With no signed-in Firebase user, all three email views keep their layout visibility.
        if (auth.getCurrentUser() != null) {
            final String email = auth.getCurrentUser().getEmail();

            // The address is shown only when Firebase has a non-empty email and roleManager
            // reports an email provider; otherwise the add-email button is offered instead.
            if (email != null && !TextUtils.isEmpty(email) && roleManager.emailProviderHasBeenAdded()) {
                emailAddress.setText(email);
                changeEmailAddressButtonContainer.setVisibility(View.VISIBLE);
                addEmailAddressContainer.setVisibility(View.GONE);
                emailAddress.setVisibility(View.VISIBLE);
                // Here the verify button is only hidden; reloadFirebaseUser is what shows it for
                // an unverified address.
                if (auth.getCurrentUser().isEmailVerified()) {
                    sendVerificationEmailButton.setVisibility(View.GONE);
                }
            } else {
                emailAddress.setVisibility(View.GONE);
                changeEmailAddressButtonContainer.setVisibility(View.GONE);
                addEmailAddressContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideKeyBoard() {
        // Uses root's window token, so root must be attached; called from handleRootClick.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    void interactTooltip(String instanceId, String action) {
        // The request is sent once and both callbacks are empty, so a failed report is not retried
        // or shown.
        webServerService.call().tooltipInteraction(instanceId, action).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    //endregion

    //region UI EVENTS

    public void disableClicks(View view) {
        // This sets clickable to false, on the view and on every descendant. Only a failed save in handleSaveProfileClick sets it back to true, on the
        // views that were clickable before.
        if (view != null ) {
            view.setClickable(false);

            if ( view instanceof ViewGroup){
                ViewGroup vg = (ViewGroup)view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    disableClicks(vg.getChildAt(i));
                }
            }
        }
    }

    /**
     * Depth-first walk that records every view that is clickable at this moment, including the
     * starting view itself.
     */
    private void collectClickableViews(View view, List<View> out) {
        if (view != null) {
            if (view.isClickable()) {
                out.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    collectClickableViews(vg.getChildAt(i), out);
                }
            }
        }
    }

    public void handleSaveProfileClick() {
        progressBar.setVisibility(View.VISIBLE);
        // Input stays blocked while the request runs. On success the activity either finishes or
        // hands off to fetchStatus navigation; on error it is unblocked again.
        final List<View> clickableViews = new ArrayList<>();
        // Must run before disableClicks; in the other order every view would already be
        // unclickable and the list would stay empty.
        collectClickableViews(parentView, clickableViews);
        disableClicks(parentView);
        // Posts roleManager's current user, which carries any unit-system choice made in the
        // spinner.
        Call<UserDTO> request = webServerService.call().saveUserProfile(roleManager.getCurrentUser());
        webServerService.new CallExecutor<>(getActivity(), navigation, false, request)
                .enqueue(new WebServerService.RestCallback<UserDTO>() {
                    @Override
                    public void onSuccess(Call<UserDTO> call, Response<UserDTO> response) {
                        Toast.makeText(getContext(), getResources().getString(R.string.User_saved), Toast.LENGTH_SHORT).show();
                        // roleManager's state is cleared only after the server accepted the
                        // profile.
                        roleManager.reset();

                        if(fromDeeplink) {
                            if(getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            fetchStatus();
                        }
                    }

                    @Override
                    public void onCustomError(Call<UserDTO> call, Throwable t) {
                        super.onCustomError(call, t);
                        // Restores exactly the views collected before the request, so views that
                        // were not clickable stay that way.
                        progressBar.setVisibility(View.GONE);
                        for (View view : clickableViews) {
                            view.setClickable(true);
                        }
                    }
                });
    }

    public void handleRootClick() {
        hideKeyBoard();
    }

    public void handleSkipButtonClick() {
        // Disabled before the request so repeated taps cannot send several skips; the error
        // callback re-enables it.
        skipButton.setEnabled(false);
        skipTheScreen();
    }

    public void handleChangeEmailAddressClick() {
        if (auth.getCurrentUser() != null) {
            // The dialog is prefilled with the current address, or an empty string when Firebase
            // has none, and cannot be cancelled by tapping outside; it closes through the close,
            // support or change events.
            DiagnosisDialogView item = DiagnosisDialogView_.build(getContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(item.bind(DiagnosisDialogView.DialogMode.CHANGE_EMAIL_ADDRESS_DIALOG));
            item.setEmailAddress(auth.getCurrentUser().getEmail() != null ? auth.getCurrentUser().getEmail() : "");
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void handleAddEmailAddressClick() {
        // Opens authentication in add-email mode; in profile mode onResume reloads the Firebase
        // user on return.
        AuthenticationActivity_.intent(getContext()).mode(AuthenticationMode.ADD_EMAIL_ADDRESS).start();
    }

    public void handleSendVerificationClick() {
        sendEmailVerification();
    }

    protected void sendEmailVerification() {
        // The action settings give the continue URL and iOS bundle id from resources, and the
        // Android package name with installIfNotAvailable false and no minimum version.
        ActionCodeSettings actionCodeSettings = ActionCodeSettings.newBuilder()
                .setUrl(getResources().getString(R.string.email_verification_url))
                .setIOSBundleId(getResources().getString(R.string.ios_bundle_id))
                .setAndroidPackageName(getContext().getPackageName(), false, null)
                .build();

        // The toast appears when the task completes, reporting either success or the failure.
        auth.getCurrentUser().sendEmailVerification(actionCodeSettings).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failure toasts the exception's message; a failed task with no exception shows
                // nothing.
                if (task.isSuccessful()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.Edit_Profile_VerificationEmail_Sent), Toast.LENGTH_SHORT).show();
                } else if (task.getException() != null) {
                    Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void reLogin() {
        // Sends the stored Firebase ID token together with the push user id and receives a server
        // auth token.
        Call<AuthTokenDTO> request = webServerService.call().login(oneSignalId, new FirebaseTokenDTO(app.getFirebaseToken()));
        webServerService.new CallExecutor<>(getActivity(), navigation, false, request)
                .enqueue(new WebServerService.RestCallback<AuthTokenDTO>() {
                             @Override
                             public void onSuccess(Call<AuthTokenDTO> call, Response<AuthTokenDTO> response) {
                                 Log.d(TAG, "onSuccess: Relogin is success");
                                 // Stores the new server token; user properties go to analytics
                                 // only when the response has them.
                                 app.getSettings().setAuthToken(response.body().getxAuthToken());
                                 if (response.body().getUserProperties() != null) {
                                     AnalyticHelper.updateUserProperties(app, response.body().getUserProperties());
                                 }
                             }
                         }
                );
    }

    /**
     * Each tip button dismisses the tip, reports its action ordinal as a string, and runs the
     * onboarding action for PERFORM_ACTION. A missing button gets an empty title and its click
     * does nothing.
     */
    protected void createUnitSystemTooltip(final TooltipsDTO toolTip) {
        app.getSettings().saveToolTip(toolTip.getInstanceId(), false);
        tipView = new OnBoardingTipView.OnBoardingTipViewBuilder(getActivity(), OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE).setAnchorView(unitSystemTitleTextView).setTipCounter(toolTip.getTipNumber()).setTipTitle(toolTip.getTitle()).setTipDescription(toolTip.getDescription()).setLeftButtonTitle(toolTip.getLeftButton() != null ? toolTip.getLeftButton().getButtonText() : "").setRightButtonTitle(toolTip.getRightButton() != null ? toolTip.getRightButton().getButtonText() : "").setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolTip.getLeftButton() != null) {
                    tipView.getDialog().dismiss();
                    interactTooltip(toolTip.getInstanceId(), String.valueOf(toolTip.getLeftButton().getAction().ordinal()));
                    if (toolTip.getLeftButton().getAction().equals(TooltipButtonDTO.Action.PERFORM_ACTION)) {
                        onBoardingManager.handleTooltipAction(toolTip, getContext(), null);
                    }
                }
            }
        }).setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolTip.getRightButton() != null) {
                    tipView.getDialog().dismiss();
                    interactTooltip(toolTip.getInstanceId(), String.valueOf(toolTip.getRightButton().getAction().ordinal()));
                    if (toolTip.getRightButton().getAction().equals(TooltipButtonDTO.Action.PERFORM_ACTION)) {
                        onBoardingManager.handleTooltipAction(toolTip, getContext(), null);
                    }
                }
            }
        }).setDimmed(true).build();
    }

    /**
     * Same button handling as createUnitSystemTooltip, but anchored to the save button.
     */
    protected void createSaveProfileTooltip(final TooltipsDTO toolTip) {
        app.getSettings().saveToolTip(toolTip.getInstanceId(), false);
        tipView = new OnBoardingTipView.OnBoardingTipViewBuilder(getActivity(), OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE).setAnchorView(saveButton).setTipCounter(toolTip.getTipNumber()).setTipTitle(toolTip.getTitle()).setTipDescription(toolTip.getDescription()).setLeftButtonTitle(toolTip.getLeftButton() != null ? toolTip.getLeftButton().getButtonText() : "").setRightButtonTitle(toolTip.getRightButton() != null ? toolTip.getRightButton().getButtonText() : "").setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolTip.getLeftButton() != null) {
                    tipView.getDialog().dismiss();
                    interactTooltip(toolTip.getInstanceId(), String.valueOf(toolTip.getLeftButton().getAction().ordinal()));
                    if (toolTip.getLeftButton().getAction().equals(TooltipButtonDTO.Action.PERFORM_ACTION)) {
                        onBoardingManager.handleTooltipAction(toolTip, getContext(), null);
                    }
                }
            }
        }).setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolTip.getRightButton() != null) {
                    tipView.getDialog().dismiss();
                    interactTooltip(toolTip.getInstanceId(), String.valueOf(toolTip.getRightButton().getAction().ordinal()));
                    if (toolTip.getRightButton().getAction().equals(TooltipButtonDTO.Action.PERFORM_ACTION)) {
                        onBoardingManager.handleTooltipAction(toolTip, getContext(), null);
                    }
                }
            }
        }).setDimmed(true).build();
    }

    private void updateEmailAddress(String emailAddress) {
        // On success the user is reloaded, so the shown address, verification state and tokens
        // follow the new email.
        auth.getCurrentUser().updateEmail(emailAddress).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    reloadFirebaseUser();
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.Edit_Profile_EmailChanged), Toast.LENGTH_SHORT).show();
                } else {
                    // The task's exception is rethrown so the catch blocks can sort it by type,
                    // specific cases first. For example, a recent-login error starts
                    // re-authentication for RE_AUTH, after which changeUserEmailAfterReauth
                    // retries with temporarySavedEmail.
                    try {
                        throw task.getException();
                    } catch (FirebaseAuthInvalidCredentialsException invalidMail) {
                        Toast.makeText(getContext(), getResources().getString(R.string.Edit_Profile_Invalid_Email), Toast.LENGTH_SHORT).show();
                    } catch (FirebaseAuthUserCollisionException exist) {
                        Toast.makeText(getContext(), getResources().getString(R.string.Edit_Profile_EmailAddress_AlreadyUsed), Toast.LENGTH_SHORT).show();
                    } catch (FirebaseAuthInvalidUserException e) {
                        createInvalidUserDialog();
                    } catch (FirebaseAuthRecentLoginRequiredException e) {
                        AuthenticationActivity_.intent(getContext()).mode(AuthenticationMode.RE_AUTHENTICATE).startForResult(RE_AUTH);
                    } catch (Exception generalException) {
                        // A message containing TOKEN_EXPIRED opens re-authentication with the
                        // password-change mode set last; any other message is shown as it stands.
                        if(generalException.getMessage().contains("TOKEN_EXPIRED")) {
                            AuthenticationActivity_.intent(getContext()).mode(AuthenticationMode.RE_AUTHENTICATE).mode(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE).start();
                        } else {
                            Toast.makeText(getContext(), generalException.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reload, then force a fresh ID token with true, then update the UI, store the token and log
     * in again, each step starting only after the one before has succeeded.
     */
    private void reloadFirebaseUser() {
        if (auth.getCurrentUser() != null) {
            auth.getCurrentUser().reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        auth.getCurrentUser().getIdToken(true)
                                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                    @Override
                                    public void onComplete(Task<GetTokenResult> task) {
                                        if (task.isSuccessful()) {
                                            // Only the UI step depends on being attached; storing
                                            // the token and reLogin run even when the fragment is
                                            // detached.
                                            if (isAdded()) {
                                                emailAddress.setText(auth.getCurrentUser().getEmail());
                                                if (auth.getCurrentUser().isEmailVerified()) {
                                                    sendVerificationEmailButton.setVisibility(View.GONE);
                                                } else {
                                                    sendVerificationEmailButton.setVisibility(View.VISIBLE);
                                                    // An unverified address triggers another
                                                    // verification email on every successful reload,
                                                    // that is on every resume in profile mode.
                                                    firebaseRegistrationModule.sendEmailVerification(getActivity(), true);
                                                }
                                            }
                                            // The token is stored before reLogin because reLogin
                                            // reads it back through app.getFirebaseToken.
                                            app.getSettings().setFirebaseToken(task.getResult().getToken(), auth.getUid());
                                            reLogin();
                                        } else {
                                            // A token failure is only logged; no UI change or
                                            // retry follows, and a failed reload does nothing at
                                            // all.
                                            Log.d(TAG, "Something went wrong ");
                                            try {
                                                throw task.getException();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                    }
                }
            });
        }
    }

    private void dismissDialog() {
        // Does nothing when no dialog was created or the stored one is no longer showing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog.cancel();
        }
    }

    private void createInvalidUserDialog() {
        DiagnosisDialogView item = DiagnosisDialogView_.build(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(item.bind(DiagnosisDialogView.DialogMode.INVALID_USER_DIALOG));
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    //endregion

    //region CALLBACK

    public void changeUserEmailAfterReauth() {
        // Retries with the address from the last valid change event; it is null if no such event
        // came.
        updateEmailAddress(temporarySavedEmail);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When the keyboard opens the save bar hides at once; when it closes the bar returns after
        // 200 ms.
        if (visible) {
            if (saveButtonContainer != null) {
                saveButtonContainer.setVisibility(View.GONE);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (saveButtonContainer != null) {
                        saveButtonContainer.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        }
    }

    //endregion

    //region EVENTS

    @Subscribe
    public void onChangeEmailAddressEvent(final ChangeEmailAddressEvent e) {
        // Invalid addresses leave the dialog open with a toast. Valid ones are stored for a retry,
        // the update is started, and the dialog closes before the result arrives.
        if (UiUtils.emailIsValid(e.getEmailAddress())) {
            temporarySavedEmail = e.getEmailAddress();
            updateEmailAddress(e.getEmailAddress());
            dismissDialog();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.Not_valid_email_address), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onAlertDialogCloseEvent(final DiagnosisDialogCloseEvent e) {
        dismissDialog();
    }

    @Subscribe
    public void onOpenContactSupportEvent(final OpenContactSupportEvent e) {
        // Opens contact support tagged with this screen's name, then closes the open dialog.
        ContactSupportActivity_.intent(getContext()).screen("editprofile").start();
        dismissDialog();
    }

    @Subscribe
    public void onNetworkErrorRetryEvent(final NetworkErrorRetryEvent e) {
        // A network-error retry removes this fragment and finishes the host activity instead of
        // repeating the request.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        getActivity().finish();
    }

    //endregion

}
