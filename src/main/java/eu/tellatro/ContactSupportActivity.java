/*
 * Collects a support message (name, email, subject, body) and submits it to the web server,
 * handing it to a mail app if that request fails. Once views are bound, init sets orientation and
 * the action bar, then fetchCurrentUser loads the signed-in user in the background, and updateUi
 * prefills name and email on the UI thread. A click on the send button validates the four fields,
 * builds a SupportRequestDTO with app and device details plus the screen and otherData extras, and
 * passes it to sendSupportRequest. On success the subject and message are cleared with a toast and
 * the activity finishes; on a custom error the same details go into a mailto intent before
 * finishing. FirebaseAuth supplies the user id and email used on both paths.
 */
package eu.tellatro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.net.WebServerService;
import eu.tellatro.shared.model.SupportRequestDTO;
import eu.tellatro.shared.model.UserDTO;
import eu.tellatro.shared.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@EActivity(R.layout.activity_contact_support)
public class ContactSupportActivity extends CoreActivity {

    private static final String TAG = ContactSupportActivity.class.getSimpleName();

    @App
    CoreApplication app;
    /**
     * Bean used for both server calls; its central error message is switched off while each call
     * here is in flight.
     */
    @Bean
    protected WebServerService webServerService;
    @Bean
    protected NavigationModule navigation;

    /**
     * Set in init before fetchCurrentUser runs; read for the signed-in user's email in updateUi
     * and for the uid in the request and in the fallback mail.
     */
    protected FirebaseAuth auth;

    @ViewById
    protected EditText nameEditText;
    @ViewById
    protected EditText emailAddressEditText;
    @ViewById
    protected EditText subjectEditText;
    @ViewById
    protected EditText messageEditText;
    @ViewById
    protected FancyButton supportSendButton;

    /**
     * Optional extra naming the screen the user came from; null becomes "-" in both the request
     * and the fallback email.
     */
    @Extra
    protected String screen;
    /**
     * Optional key/value details, passed as-is into the DTO and listed line by line in the
     * fallback email; may be null.
     */
    @Extra
    protected HashMap<String, String> otherData;


    @AfterViews
    protected void init() {
        // A boolean resource decides orientation: locked to portrait when true, otherwise whatever
        // orientation the sensor reports.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.Contact_support));
        // Keeps the soft keyboard closed when the screen opens, even though the form is made of
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        auth = FirebaseAuth.getInstance();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init runs only after the view fields are bound, so the asynchronous prefill done through
        // updateUi has fields to write into.
        fetchCurrentUser();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow behaves like back; every item, home or not, is reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * Contact WebServer and send the support request.
     */
    @Background
    protected void sendSupportRequest(final SupportRequestDTO supportRequestDTO) {

        // Switched off while the request is in flight; each of the two callbacks below switches it
        // back on before finishing.
        webServerService.disableCentralErrorMessage();

        // The request is queued through the service's CallExecutor with this activity and
        // navigation; the outcome arrives in the RestCallback below.
        webServerService.new CallExecutor<Void>(this, navigation, true, webServerService.call().submitSupportRequest(supportRequestDTO))
                .enqueue(new WebServerService.RestCallback<Void>() {
                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                        webServerService.enableCentralErrorMessage();
                        // Subject and message are emptied and a success toast is shown before the
                        // activity closes.
                        clearTextFields();
                        finish();
                    }

                    @Override
                    public void onCustomError(Call<Void> call, Throwable t) {
                        // Server failure: the same form contents go to a mail app through a
                        // chooser, then this screen closes.
                        sendEmailWithDefaultClient();

                        webServerService.enableCentralErrorMessage();
                        finish();
                    }
                });
    }

    /**
     * Fetch the current user from the WebServer.
     */
    @Background
    protected void fetchCurrentUser() {

        webServerService.disableCentralErrorMessage();

        webServerService.new CallExecutor<UserDTO>(this, navigation, false, webServerService.call().getCurrentUser())
                .enqueue(new WebServerService.RestCallback<UserDTO>() {
                    @Override
                    public void onSuccess(Call<UserDTO> call, Response<UserDTO> response) {

                        webServerService.enableCentralErrorMessage();

                        // The response body goes straight to updateUi, which reads first and last
                        // name from it.
                        updateUi(response.body());
                    }

                    @Override
                    public void onCustomError(Call<UserDTO> call, Throwable t) {
                        // Nothing is prefilled on failure, so the user types name and email by
                        // hand.
                        webServerService.enableCentralErrorMessage();
                    }
                });
    }

    /**
     * Update UI with data from the current user.
     *
     * @param user Current user.
     */
    @UiThread
    protected void updateUi(UserDTO user) {
        // The name field gets first and last name through a format resource, and the cursor is
        // then moved to the end of that text.
        nameEditText.setText(getResources().getString(R.string.Contact_support_name, user.getFirstName(), user.getLastName()));
        nameEditText.setSelection(nameEditText.getText().length());

        // Email comes from the Firebase user, not from UserDTO; with no signed-in user the field
        // is left as it is, and a null email gives an empty field.
        if (auth.getCurrentUser() != null) {
            emailAddressEditText.setText(auth.getCurrentUser().getEmail() != null ? auth.getCurrentUser().getEmail() : "");
        }
    }

    /**
     * Clear EditText fields.
     */
    @UiThread
    protected void clearTextFields() {
        // Name and email are kept, so the prefilled identity stays; only subject and message are
        // reset.
        subjectEditText.setText("");
        messageEditText.setText("");
        Toast.makeText(this, getResources().getString(R.string.Contact_support_success_toast), Toast.LENGTH_SHORT).show();
    }

    @Click(R.id.supportSendButton)
    public void handleSendButtonClick() {
        // All four fields must be non-empty (the && chain stops at the first empty one), and then
        // the trimmed email must pass UiUtils.emailIsValid; each failure shows its own toast and
        // nothing is sent.
        if (testFieldValidity(nameEditText)
                && testFieldValidity(emailAddressEditText)
                && testFieldValidity(subjectEditText)
                && testFieldValidity(messageEditText)) {
            if (UiUtils.emailIsValid(emailAddressEditText.getText().toString().trim())) {
                createSupportRequest();
            } else {
                Toast.makeText(this, getResources().getString(R.string.Not_valid_email_address), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.Contact_support_empty_fields_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Testing validity of the EditText - check if there is any text there.
     *
     * @param editText Field to test.
     * @return If the field is not empty.
     */
    protected boolean testFieldValidity(EditText editText) {
        // A null field counts as invalid. Text is not trimmed here, so "  " passes, while
        // createSupportRequest later trims it to an empty string.
        return null != editText && !editText.getText().toString().equals("");
    }

    /**
     * Create DTO file from the app's data.
     */
    protected void createSupportRequest() {
        // Every text field is trimmed. A missing Firebase user gives an empty user id, a missing
        // screen gives "-", and otherData may go in as null. The device type formats manufacturer
        // and model into a string resource.
        @SuppressWarnings("deprecation")
        SupportRequestDTO supportRequestDTO = new SupportRequestDTO.Builder()
                .setUserName(nameEditText.getText().toString().trim())
                .setUserEmail(emailAddressEditText.getText().toString().trim())
                .setSubject(subjectEditText.getText().toString().trim())
                .setMessage(messageEditText.getText().toString().trim())

                .setUserId(auth.getCurrentUser() != null ? auth.getCurrentUser().getUid() : "")
                .setClientVersion("7.0.0")
                .setClientVersionCode(String.valueOf(70000))
                .setClientOSVersion(Build.VERSION.RELEASE)
                .setClientDeviceType(getResources().getString(R.string.Contact_support_client_device_type, Build.MANUFACTURER, Build.MODEL))
                .setScreen(screen != null ? screen : "-")
                .setOtherData(otherData)

                .build();

        // sendSupportRequest runs in the background, so this click handler returns at once.
        sendSupportRequest(supportRequestDTO);
    }

    /**
     * Get the tellaTro email and send the email with a default email client.
     */
    protected void sendEmailWithDefaultClient() {
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        // Example: null or empty otherData gives "Other: -"; {a=1} starts as "\n" and appends
        // "\n\ta - 1", so the body ends "Other: \n\n\ta - 1". With several entries the order
        // follows HashMap iteration.
        String otherDataText = "-";
        if (otherData != null && otherData.size() > 0) {
            otherDataText = "\n";

            for (Map.Entry<String, String> otherDataEntrySet : otherData.entrySet()) {
                otherDataText = otherDataText + "\n\t" + otherDataEntrySet.getKey() + " - " + otherDataEntrySet.getValue();
            }
        }

        // Address, subject and body are each passed through Uri.encode, so spaces, newlines, & or
        // ? inside them cannot break the mailto query. The body footer repeats the details the DTO
        // carries.
        @SuppressWarnings("deprecation")
        String uriText = "mailto:" + Uri.encode(getResources().getString(R.string.Contact_support_default_tellaTro_address))
                + "?subject=" + Uri.encode(subjectEditText.getText().toString().trim())
                + "&body="
                + Uri.encode(
                        messageEditText.getText().toString().trim()
                        + "\n\n--\nUser ID: " + (auth.getCurrentUser() != null ? auth.getCurrentUser().getUid() : "")
                        + "\nApp version: " + "7.0.0" + " (" + String.valueOf(70000) + ")"
                        + "\nAndroid: " + Build.VERSION.RELEASE
                        + "\nDevice type: " + getResources().getString(R.string.Contact_support_client_device_type, Build.MANUFACTURER, Build.MODEL)
                        + "\nScreen: " + (screen != null ? screen : "-")
                        + "\nOther: " + otherDataText
                );
        emailIntent.setData(Uri.parse(uriText));

        // The chooser lets the user pick the mail app; its title is a fixed English string.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
}
