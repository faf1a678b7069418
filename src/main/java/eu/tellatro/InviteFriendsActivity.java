/*
 * Shows a screen where the user enters friends' email addresses and sends invitations through the
 * web server. init() requests the screen content for id. bind() then fills the texts and builds
 * one email field per server entry. When every field is required, it tracks per-field validity to
 * enable or disable the send button. sendInvitesButton() copies the typed text back into the DTO
 * and posts it; the game state that comes back is handed to navigation. type decides whether back
 * and up are allowed or whether a skip item is shown instead.
 */
package eu.tellatro;

import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.invitefriends.model.EmailFieldInfoDTO;
import eu.tellatro.invitefriends.model.InviteFriendsDTO;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.view.EditFieldView;
import eu.tellatro.registration.view.EditFieldView_;

import java.util.ArrayList;
import java.util.TreeMap;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Response;

public class InviteFriendsActivity
        extends CoreActivity
{



    protected TextView topText, bottomText, disclaimerText;
    protected LinearLayout emailFieldsHolder, sendInvitesButtonContainer;
    protected FancyButton sendInvitesButton;

    protected CoreApplication app;
    protected WebServerService webServerService;
    protected NavigationModule navigation;

    /**
     * Sent as the request parameter when the screen content is fetched.
     */
    protected String id;
    protected Type type; //the activity can be opened from main menu or game flow

    protected Menu optionsMenu;

    protected InviteFriendsDTO inviteFriendsDTO;
    /**
     * Its ordinal is sent by skip(), so it must be set before the skip item can be pressed.
     */
    protected GameStateDTO.GameState gameState;

    protected ArrayList<EditFieldView> emailFields;
    /**
     * Maps a field index to whether its text is a valid email. Only fields that are required and
     * enabled get an initial entry from bind().
     */
    protected TreeMap<Integer, Boolean> emailFieldsStatus;


    public InviteFriendsActivity()
    {

    }

    protected void init()
    {

        // The portrait_only resource decides whether rotation is locked. Otherwise every sensor
        // orientation is allowed.
        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // With no type given, the screen acts as opened from the menu: back works and skip is
        // hidden.
        if (type == null)
        {
            type = Type.FROM_MENU;
        }

        //disable send email button
        getSupportActionBar().setTitle("Invite friends");
        // Kept disabled until bind() knows whether all fields are required.
        sendInvitesButton.setEnabled(false);
        getInviteFriendsScreenInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_invitefriends, menu);
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.skip:
                skip();
                break;
        }

        // Returns true for every item, so unhandled items are consumed too.
        return true;
    }

    public static final boolean isEmail(CharSequence target)
    {
        if (target == null)
        {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    protected void bind()
    {
        topText.setText(inviteFriendsDTO.getTopText());
        bottomText.setText(inviteFriendsDTO.getBottomText());
        disclaimerText.setText(inviteFriendsDTO.getDisclaimerText());
        sendInvitesButton.setText(inviteFriendsDTO.getButtonText());
        // When fields are optional, the button is enabled whatever the fields contain.
        sendInvitesButton.setEnabled(!inviteFriendsDTO.isRequireAllFields());

        emailFields = new ArrayList<>();
        emailFieldsStatus = new TreeMap<>();

        for (int i = 0; i < inviteFriendsDTO.getEmailFields().size(); i++)
        {
            final EditFieldView editView = EditFieldView_.build(this);
            editView.bind(RegistrationField.EMAIL);
            editView.getEditTextView().setHint(inviteFriendsDTO.getEmailFields().get(i).getHintText());
            // The prefilled text is set before the watcher below is attached, so it does not
            // trigger the watcher; the initial validity is recorded after the field is added.
            editView.getEditTextView().setText(inviteFriendsDTO.getEmailFields().get(i).getText());
            editView.
                    getEditTextView().
                    setEnabled(inviteFriendsDTO.getEmailFields().get(i).isEnabled());

            if (inviteFriendsDTO.isRequireAllFields())
            {
                editView.getEditTextView().addTextChangedListener(new TextWatcher()
                {

                    @Override
                    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
                    {

                    }

                    @Override
                    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
                    {

                    }

                    @Override
                    public void afterTextChanged(final Editable editable)
                    {
                        if (!isEmail(editable.toString()))
                        {
                            // Uses the field's position in emailFields as the key, which matches i
                            // because each view is appended in loop order.
                            emailFieldsStatus.put(emailFields.indexOf(editView), false);
                        }
                        else
                        {
                            emailFieldsStatus.put(emailFields.indexOf(editView), true);
                        }

                        // The button is enabled only if the map is non-empty and every entry is
                        // true. For example, {0:true, 1:false} stops at index 1 and disables it.
                        boolean shouldEnable = false;
                        for (Boolean status : emailFieldsStatus.values())
                        {
                            if (status)
                            {
                                shouldEnable = true;
                            }
                            else
                            {
                                shouldEnable = false;
                                break;
                            }
                        }
                        if (shouldEnable)
                        {
                            sendInvitesButton.setEnabled(true);
                        }
                        else
                        {
                            sendInvitesButton.setEnabled(false);
                        }

                    }
                });
            }

            emailFieldsHolder.addView(editView);
            emailFields.add(editView);

            // Disabled fields get no entry, so a prefilled field the user cannot edit never blocks
            // the button.
            if (inviteFriendsDTO.isRequireAllFields() && editView.getEditTextView().isEnabled())
            {
                if (!isEmail(editView.getEditTextView().getText()))
                {
                    emailFieldsStatus.put(i, false);
                }
                else
                {
                    emailFieldsStatus.put(i, true);
                }
            }
        }

        // A one-shot layout listener pads bottomText by the height of the button container so the
        // last text can scroll clear of it. The listener removes itself after the first pass.
        sendInvitesButtonContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        sendInvitesButtonContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        bottomText.setPadding(
                                0,
                                0,
                                0,
                                sendInvitesButtonContainer.getHeight());
                    }
                }
        );

        // If bind() runs before the menu exists, skip visibility and the up arrow are left
        // unchanged.
        if (optionsMenu != null)
        {
            MenuItem skip = optionsMenu.findItem(R.id.skip);
            if (type == Type.FROM_MENU)
            {
                skip.setVisible(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            else
            {
                skip.setVisible(true);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // When opened from the game flow, back is ignored, so leaving the screen means sending
        // invitations or skipping.
        if (type == InviteFriendsActivity.Type.FROM_MENU)
        {
            super.onBackPressed();
        }
    }

    protected void getInviteFriendsScreenInfo()
    {
        // The fetch is asynchronous. The DTO is replaced and the screen rebuilt only in onSuccess.
        webServerService.
                new CallExecutor<InviteFriendsDTO>(this, navigation, false,
                webServerService.call().getInviteFriendsScreenInfo(id)
        ).enqueue(new WebServerService.RestCallback<InviteFriendsDTO>()
        {
            @Override
            public void onSuccess(final Call<InviteFriendsDTO> call, final Response<InviteFriendsDTO> response)
            {
                inviteFriendsDTO = response.body();
                bind();
            }
        });
    }

    protected void setInviteFriendsScreenInfo()
    {
        webServerService.
                new CallExecutor<GameStateDTO>(this, navigation, false,
                webServerService.call().setInviteFriendsScreenInfo(inviteFriendsDTO)
        ).enqueue(new WebServerService.RestCallback<GameStateDTO>()
        {
            @Override
            public void onSuccess(final Call<GameStateDTO> call, final Response<GameStateDTO> response)
            {
                // The server's answer decides the next screen.
                navigation.processGameState(InviteFriendsActivity.this, response.body());
            }
        });
    }

    protected void skip()
    {
        webServerService.
                new CallExecutor<GameStateDTO>(this, navigation, false, webServerService.call().skip(gameState.ordinal())
        ).enqueue(new WebServerService.RestCallback<GameStateDTO>()
        {
            @Override
            public void onSuccess(final Call<GameStateDTO> call, final Response<GameStateDTO> response)
            {
                navigation.processGameState(InviteFriendsActivity.this, response.body());
            }
        });
    }

    protected void sendInvitesButton()
    {

        // Ignored while the button is disabled.
        if (sendInvitesButton.isEnabled())
        {
            for (int i = 0; i < inviteFriendsDTO.getEmailFields().size(); i++)
            {
                // Copies text by index, relying on emailFields and the DTO's field list having
                // been built together in the same order by bind().
                inviteFriendsDTO.getEmailFields().get(i).setText(emailFields.get(i).getEditTextView().getText().toString());
            }
            setInviteFriendsScreenInfo();
        }
    }


    public enum Type
    {
        FROM_MENU,
        FROM_GAME_STATE
    }
}
