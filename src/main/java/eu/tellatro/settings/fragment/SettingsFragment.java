/*
 * Builds a settings-style menu from a screen description fetched from the server and runs the
 * action behind each item. onCreate requests the screen for the fragment argument id. When the
 * reply arrives and the fragment is still added, bind sorts the groups, turns each group into a
 * category of switch or plain preferences, and attaches one click handler per item action. Every
 * click goes through buildDialog, which asks for confirmation only when the item carries
 * confirmation text. Handlers read their argument back from the preference by reflection; logout,
 * restore, promo codes and generic API calls then reach the server asynchronously, and EventBus
 * events arrive only between onStart and onStop.
 */
package eu.tellatro.settings.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.tellatro.patientapp.AuthenticationActivity_;
import com.tellatro.patientapp.R;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import eu.tellatro.AboutActivity;
import eu.tellatro.AboutActivity_;
import eu.tellatro.CardActivity;
import eu.tellatro.CardActivity_;
import eu.tellatro.ConsentActivity;
import eu.tellatro.ConsentActivity_;
import eu.tellatro.ContactSupportActivity_;
import eu.tellatro.EditProfileActivity_;
import eu.tellatro.OnBoardingActivity_;
import eu.tellatro.SettingsActivity_;
import eu.tellatro.SolvedPatientActivity_;
import eu.tellatro.SubscriptionActivity_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.AssetManager;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.main.model.SpecializationBannerDTO;
import eu.tellatro.net.LoadBalancerServerService;
import eu.tellatro.net.WebServerService;
import eu.tellatro.practice.event.RefreshFeedEvent;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.event.LogOutEvent;
import eu.tellatro.settings.listener.PreferenceOnClickListener;
import eu.tellatro.settings.model.MenuItemDTO;
import eu.tellatro.settings.model.MenuItemGroupDTO;
import eu.tellatro.settings.model.MenuScreenDTO;
import eu.tellatro.settings.view.CostumPreference;
import eu.tellatro.settings.view.CostumSwitchPreference;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.StringResponseDTO;
import eu.tellatro.shared.utils.UiUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.androidannotations.annotations.AppCtx;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.UiCheckout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment
public class SettingsFragment extends PreferenceFragment {
    /**
     * Picasso holds Target objects only weakly, so each pending share target is kept here from the
     * moment its load starts until its bitmap arrives or fails; without this set a target could be
     * collected and the share would silently never happen.
     */
    final Set<Target> protectionFromGarbageCollector = new HashSet<>();
    /**
     * Server id of the menu screen to show. It is sent to getMenuScreen, forwarded to contact
     * support, and compared exactly against "settings" and "ingame" to switch on logout support
     * and feed refreshes.
     */
    @FragmentArg
    String id;
    /**
     * Extra key/value data passed through unchanged to the contact support screen together with
     * the screen id.
     */
    @FragmentArg
    HashMap<String, String> otherData;
    protected NavigationModule navigation;
    protected WebServerService webServerService;
    protected LoadBalancerServerService loadBalancerServerService;
    /**
     * Last screen description received; it is replaced on every getMenuScreen reply, and bind
     * rebuilds the whole preference screen from it.
     */
    protected MenuScreenDTO model;
    protected PreferenceScreen screen;
    /**
     * Becomes true once the logout request succeeds, so that onPause stops resetting the stored
     * main-screen tab while the app moves to onboarding.
     */
    protected boolean onLogOut;
    protected FirebaseAuth auth;
    /**
     * Holds the logout confirmation dialog from createLogOutDialog so that the close event and
     * both outcomes of the logout request can dismiss it later.
     */
    protected AlertDialog logOutAlertDialog;
    /**
     * Billing and checkout are only created inside restorePurchases; consume and reloadCheckout
     * use checkout too, so they depend on restorePurchases having run first.
     */
    protected Billing billing;
    protected UiCheckout checkout;
    /**
     * Push-service user id read once in onCreate and sent with the logout request.
     */
    protected String oneSignalId;
    /**
     * The promo input field and its OK button are replaced each time showPromoCodeInput runs; the
     * shared text watcher below reads both of them.
     */
    protected EditText txtPromoCode;
    protected Button promoPositiveButton;
    protected TextWatcher promoCodeTextWatcher;
    protected AssetManager assetManager;
    /**
     * Loop cursors used by bind. They are overwritten on every iteration, so the click handlers
     * created in the loop never read them at click time and instead read the values stored on
     * their own preference.
     */
    protected MenuItemDTO currentMenuItem;
    protected MenuItemGroupDTO currentMenuItemGroup;
    protected List<MenuItemGroupDTO> menuItemGroups;
    @AppCtx
    CoreApplication app;
    @Bean
    RoleManager roleManager;
    TextView settingsLoadingText;
    /**
     * Counts checkout restarts done by reloadCheckout. It is never reset, so at most
     * CHECK_OUT_MAX_REOPEN_TRY restarts happen over the whole life of this fragment.
     */
    protected int checkOutReopenTryCounter;
    private static final int CHECK_OUT_MAX_REOPEN_TRY = 3;
    /**
     * Holds the raw switch-mode parameter only while switchMode runs; it is cleared before that
     * method returns.
     */
    protected String switchingMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is only enqueued here; bind runs later from the reply callback, so the
        // preference screen stays empty until the server answers.
        getMenuScreen(id);

        // Firebase auth is only obtained for the screen whose id is exactly "settings"; logout and
        // onLogOutEvent dereference auth, so logout items are only expected on that screen.
        // compareTo returning 0 means the two strings are equal.
        if (id.compareTo("settings") == 0) {
            auth = FirebaseAuth.getInstance();
        }

        // One watcher is created per fragment and attached to every new promo EditText in
        // showPromoCodeInput; onDestroy detaches it from the last one.
        promoCodeTextWatcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabling happens as text arrives and disabling happens after the edit settles;
                // for example typing "A" enables OK, and deleting that "A" leaves length 0 and
                // disables it again.
                if (txtPromoCode != null && txtPromoCode.getText().length() > 0) {
                    promoPositiveButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (txtPromoCode != null && txtPromoCode.getText().length() == 0) {
                    promoPositiveButton.setEnabled(false);
                }
            }
        };
        // The user id is read once at creation; a later change on the device is not seen by this
        // fragment before logout sends it.
        oneSignalId = OneSignal.getDeviceState().getUserId();
    }

    protected void getMenuScreen(String id) {
        // The false flag goes to the project's CallExecutor together with the activity and
        // navigation module, which wrap the Retrofit call with shared error handling before the
        // callback below runs.
        webServerService.new CallExecutor<>(getActivity(), navigation, false,
                webServerService.call().getMenuScreen(id)
        ).enqueue(new WebServerService.RestCallback<MenuScreenDTO>() {
            @Override
            public void onSuccess(Call<MenuScreenDTO> call, Response<MenuScreenDTO> response) {
                // The reply can arrive after the fragment was detached; bind uses getActivity and
                // resources, so it runs only while the fragment is still added. Reloads from promo
                // codes, API calls and purchase restore come back through this same path.
                if (isAdded()) {
                    model = response.body();
                    bind();
                }
            }
        });
    }

    protected void bind() {
        // The loading text lives in the host activity's layout, so that activity must contain
        // settingsLoadingText; it is hidden as soon as real content is ready.
        settingsLoadingText = getActivity().findViewById(R.id.settingsLoadingText);
        settingsLoadingText.setVisibility(View.GONE);
        // A fresh screen is created on every bind, so a reload replaces all earlier preferences
        // instead of appending to them. The host activity must be a CoreActivity with a support
        // action bar for the title to be set.
        screen = getPreferenceManager().createPreferenceScreen(getActivity());
        ((CoreActivity) getActivity()).getSupportActionBar().setTitle(model.getTitle());
        screen.setTitle(model.getTitle());
        menuItemGroups = model.getMenuItemGroups();
        // Sorts the model's own list in place in ascending order of each group's order value, so
        // categories appear in that order.
        Collections.sort(menuItemGroups, new menuItemGroupsComparator());
        for (int i = 0; i < menuItemGroups.size(); i++) {
            currentMenuItemGroup = menuItemGroups.get(i);

            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(currentMenuItemGroup.getTitle());
            // Each category is added to the screen before its items are added, so item order
            // inside a category follows the server list.
            screen.addPreference(category);

            for (int j = 0; j < currentMenuItemGroup.getMenuItems().size(); j++) {
                currentMenuItem = currentMenuItemGroup.getMenuItems().get(j);

                Preference menuItemPreference;
                // Toggle items become switch preferences; a switch position of 0 means unchecked
                // and any other value means checked, so a position of 2 still shows as checked.
                if (currentMenuItem.isShowToggle()) {
                    menuItemPreference = new CostumSwitchPreference(getActivity());
                    if (currentMenuItem.getSwitchPosition() == 0) {
                        ((CostumSwitchPreference) menuItemPreference).setChecked(false);
                    } else {
                        ((CostumSwitchPreference) menuItemPreference).setChecked(true);
                    }

                    ((CostumSwitchPreference) menuItemPreference).setSecondaryText(currentMenuItem.getSecondaryText());
                    ((CostumSwitchPreference) menuItemPreference).setSwitchPositionSecondaryText(currentMenuItem.getSwitchPositionSecondaryText());
                    ((CostumSwitchPreference) menuItemPreference).setId(currentMenuItem.getId());
                    ((CostumSwitchPreference) menuItemPreference).isBold(currentMenuItem.isBoldFont());
                    ((CostumSwitchPreference) menuItemPreference).setEnabledValue(currentMenuItem.isEnabled());
                    ((CostumSwitchPreference) menuItemPreference).setPrimaryTextColor(currentMenuItem.getPrimaryTextColor());
                    ((CostumSwitchPreference) menuItemPreference).setSecondaryTextColor(currentMenuItem.getSecondaryTextColor());
                } else {
                    // Plain items receive fewer properties than switches and no id is set on them,
                    // so only switch items can later report a toggle through menuItemToggle.
                    menuItemPreference = new CostumPreference(getActivity());
                    ((CostumPreference) menuItemPreference).isBold(currentMenuItem.isBoldFont());
                    ((CostumPreference) menuItemPreference).setPrimaryTextColor(currentMenuItem.getPrimaryTextColor());
                    ((CostumPreference) menuItemPreference).setSecondaryTextColor(currentMenuItem.getSecondaryTextColor());
                    ((CostumPreference) menuItemPreference).setEnabledValue(currentMenuItem.isEnabled());
                }

                if (currentMenuItem.getTitle() != null) {
                    menuItemPreference.setTitle(currentMenuItem.getTitle());
                }
                if (currentMenuItem.getSecondaryText() != null) {
                    menuItemPreference.setSummary(currentMenuItem.getSecondaryText());

                    //if 1) secondary text is not null, 2) secondary text contains some actual info (not empty) and 3) action is logout - then it is sensitive info
                    if (currentMenuItem.getSecondaryText() != null && !TextUtils.isEmpty(currentMenuItem.getSecondaryText()) && currentMenuItem.getAction().equals(MenuItemDTO.Actions.Logout)) {
                        // The call only succeeds if the preference class exposes a public
                        // setContainsSensitiveData(boolean); otherwise the exception is printed
                        // and the item keeps its default behaviour.
                        try {
                            Method setter = menuItemPreference.getClass().getMethod("setContainsSensitiveData", boolean.class);
                            setter.invoke(menuItemPreference, true);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // This runs after the plain secondary text, so a switch-position list wins as the
                // summary. The switch position indexes the list directly: with position 1 and a
                // list of two texts, the second text is shown.
                if (currentMenuItem.getSwitchPositionSecondaryText() != null && currentMenuItem.getSwitchPositionSecondaryText().size() > 0) {
                    menuItemPreference.setSummary(currentMenuItem.getSwitchPositionSecondaryText().get(currentMenuItem.getSwitchPosition()));
                }
                // A null or empty icon name means no icon; otherwise the asset manager loads the
                // named bitmap, which is wrapped in a drawable using this fragment's resources.
                if (currentMenuItem.getIcon() != null && !currentMenuItem.getIcon().isEmpty()) {
                    Drawable drawable = new BitmapDrawable(getResources(),
                            assetManager.loadPopUpAssetBitmap(currentMenuItem.getIcon(), getActivity()));
                    menuItemPreference.setIcon(drawable);
                }

                if (currentMenuItem.getFlag() != null) {
                    try {
                        // The flag setter is looked up only on the concrete preference class; if
                        // it is missing, the exception is printed and the item is shown without a
                        // flag.
                        Method setter = menuItemPreference.getClass().getMethod("setFlag", SpecializationBannerDTO.class);
                        setter.invoke(menuItemPreference, currentMenuItem.getFlag());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }

                // Stays null when the action is None or is not matched below; such an item does
                // nothing on click unless it also has confirmation text, in which case the
                // dialog's OK button only closes it.
                PreferenceOnClickListener onClickListener = null;

                // All five setters share one try block, so if one of them is missing the later
                // ones are skipped. Defaults replace missing values: title "Confirm", text "", OK
                // label "OK", cancel label "Cancel". An empty text makes buildDialog skip the
                // dialog and run the action directly.
                try {
                    Method setter = menuItemPreference.getClass().getMethod("setParameter", String.class);
                    setter.invoke(menuItemPreference, currentMenuItem.getParameter());

                    setter = menuItemPreference.getClass().getMethod("setConfirmationTitle", String.class);
                    setter.invoke(menuItemPreference, currentMenuItem.getConfirmationTitle() == null ? "Confirm" : currentMenuItem.getConfirmationTitle());
                    setter = menuItemPreference.getClass().getMethod("setConfirmationText", String.class);
                    setter.invoke(menuItemPreference, currentMenuItem.getConfirmationText() == null ? "" : currentMenuItem.getConfirmationText());
                    setter = menuItemPreference.getClass().getMethod("setConfirmationOkLabel", String.class);
                    setter.invoke(menuItemPreference, currentMenuItem.getConfirmationOkLabel() == null ? "OK" : currentMenuItem.getConfirmationOkLabel());
                    setter = menuItemPreference.getClass().getMethod("setConfirmationCancelLabel", String.class);
                    setter.invoke(menuItemPreference, currentMenuItem.getConfirmationCancelLabel() == null ? "Cancel" : currentMenuItem.getConfirmationCancelLabel());

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                // Each branch builds a listener bound to this item's preference; listeners that
                // need an argument read it from the preference's stored parameter at click time,
                // because currentMenuItem will by then point at the last item built.
                if (currentMenuItem.getAction() != MenuItemDTO.Actions.None) {
                    if (currentMenuItem.getAction() == MenuItemDTO.Actions.OpenUrl) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                try {
                                    // The item's parameter is used as the URL; if the lookup
                                    // fails, the exception is printed and no page is opened.
                                    Method getPref = preference.getClass().getMethod("getParameter");
                                    String url = ((String) getPref.invoke(preference));
                                    showUrl(url);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.Login) {
                        // The Login action opens the authentication screen without any checks.
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                login();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.Logout) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                logout();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.EditProfile) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                EditProfileActivity_.intent(getActivity()).start();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.Subscribe) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // If the parameter lookup fails, the empty string stays and is
                                // still passed as the subscription id.
                                String subItemId = "";
                                try {
                                    Method getPref = preference.getClass().getMethod("getParameter");
                                    subItemId = ((String) getPref.invoke(preference));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                                SubscriptionActivity_.intent(getActivity()).id(subItemId).start();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.PrivacySettings) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                startConsentScreen();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.ApplyPromoCode) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // An item with a preset code applies it immediately; an item with
                                // a null or empty parameter asks the user to type one first.
                                String promoCode = "";
                                try {
                                    Method getPref = preference.getClass().getMethod("getParameter");
                                    promoCode = ((String) getPref.invoke(preference));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                                if (promoCode == null || promoCode.isEmpty()) {
                                    showPromoCodeInput();
                                } else {
                                    applyPromoCode(promoCode);
                                }
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.ResumeTooltips) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                resumeTooltips();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.About) {
                        // Only when the server sent no secondary text, the summary is replaced
                        // with the installed app's versionName read from the package manager; a
                        // lookup failure leaves the summary unchanged.
                        if(currentMenuItem.getSecondaryText() == null || currentMenuItem.getSecondaryText().isEmpty()) {
                            try {
                                PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                                String version = pInfo.versionName;
                                menuItemPreference.setSummary(version);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                        }

                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // About opens in its ABOUT mode with no extra data from this item.
                                AboutActivity_.intent(getActivity()).mode(AboutActivity.Mode.ABOUT).start();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.OpenMenu) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The parameter names another menu screen, which opens in a new
                                // settings activity, so menus nest one activity per level.
                                String menuID = "";
                                try {
                                    Method getPref = preference.getClass().getMethod("getParameter");
                                    menuID = ((String) getPref.invoke(preference));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }

                                SettingsActivity_.intent(getActivity()).id(menuID).start();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.RestorePurchase) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Starts the full purchase-restore flow through the billing
                                // checkout.
                                restorePurchases();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.ShareApp) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The parameter is expected in the form "text|imageUrl", which
                                // shareImage splits.
                                String sharedData = "";
                                try {
                                    Method getPref = preference.getClass().getMethod("getParameter");
                                    sharedData = ((String) getPref.invoke(preference));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                                shareImage(sharedData);
                            }
                        };
                    } else if(currentMenuItem.getAction() == MenuItemDTO.Actions.SwitchMode) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The parameter carries the "mode|secret" or
                                // "mode|secret|debugSecret" string that switchMode parses.
                                String data = "";
                                try {
                                    Method getPref = preference.getClass().getMethod("getParameter");
                                    data = ((String) getPref.invoke(preference));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }

                                switchMode(data);
                            }
                        };
                    } else if(currentMenuItem.getAction() == MenuItemDTO.Actions.ApiCall) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The parameter is a whole request line such as "POST
                                // StringResponse /path?a=1", which apiCall parses.
                                String data = "";
                                try {
                                    Method getPref = preference.getClass().getMethod("getParameter");
                                    data = ((String) getPref.invoke(preference));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }

                                apiCall(data);
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.ContactSupport) {
                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Contact support receives this screen's id and otherData, not the
                                // item's parameter.
                                openContactSupportWithID();
                            }
                        };
                    } else if (currentMenuItem.getAction() == MenuItemDTO.Actions.OpenSolvedPatient) {

                        onClickListener = new PreferenceOnClickListener(menuItemPreference) {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The parameter is expected in the form "sessionId|userId".
                                String data = "";
                                try {
                                    Method getPref = preference.getClass().getMethod("getParameter");
                                    data = ((String) getPref.invoke(preference));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }

                                openSolvedPatient(data);
                            }
                        };
                    }
                }

                // For switches the toggle value is computed after buildDialog returns and sent to
                // the server at once, without waiting for any confirmation dialog. A checked
                // switch sends "1" and an unchecked one sends "0", and the summary is updated
                // locally before the server replies.
                if (currentMenuItem.isShowToggle()) {
                    // A final copy is needed because the anonymous click handler captures the
                    // listener, and onClickListener itself is reassigned on every loop pass.
                    final PreferenceOnClickListener okClickListener = onClickListener;
                    menuItemPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            CostumSwitchPreference checkBoxPreference = ((CostumSwitchPreference) preference);
                            buildDialog(okClickListener, preference);
                            int toggleValue = checkBoxPreference.isChecked() ? 1 : 0;
                            String value = "" + toggleValue;
                            menuItemToggle(checkBoxPreference.getId(), value);
                            updateSecondaryText(checkBoxPreference, toggleValue);
                            // Returning true marks the click as handled by this listener.
                            return true;
                        }
                    });
                } else {
                    final PreferenceOnClickListener okClickListener = onClickListener;
                    menuItemPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            buildDialog(okClickListener, preference);
                            return true;
                        }
                    });
                }
                category.addPreference(menuItemPreference);

            }
        }
        // Installing the new screen replaces whatever an earlier bind had shown.
        setPreferenceScreen(screen);
    }

    /**
     * The toggle value indexes the per-position texts directly, so 0 picks the first entry and 1
     * the second; without such a list the plain secondary text is shown again.
     */
    protected void updateSecondaryText(CostumSwitchPreference preference, int value) {
        if (preference.getSwitchPositionSecondaryText() != null && preference.getSwitchPositionSecondaryText().size() > 0) {
            preference.setSummary(preference.getSwitchPositionSecondaryText().get(value));
        } else {
            preference.setSummary(preference.getSecondaryText());
        }
    }

    /**
     * Decides between asking for confirmation and acting at once. The values are read back by
     * reflection from the preference that bind filled, so any preference class used here must
     * expose public getters for the confirmation fields.
     */
    protected void buildDialog(PreferenceOnClickListener okClickListener, Preference preference) {
        //read fields from preference
        String confirmationTitle = "", confirmationText = "", confirmationOkLabel = "", confirmationCancelLabel = "";
        try {
            // Only the text is read first, because its presence alone decides whether a dialog is
            // needed.
            Method getPref = preference.getClass().getMethod("getConfirmationText");
            confirmationText = ((String) getPref.invoke(preference));

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        //show a confirmation dialog if there is a confirmation text, otherwise run the action directly
        if (confirmationText != null && !confirmationText.isEmpty()) {
            // All four values are reread together; if any lookup fails, every value is reset to ""
            // and the dialog is still shown, only with blank title, message and buttons.
            try {
                Method getPref = preference.getClass().getMethod("getConfirmationTitle");
                confirmationTitle = ((String) getPref.invoke(preference));
                getPref = preference.getClass().getMethod("getConfirmationText");
                confirmationText = ((String) getPref.invoke(preference));
                getPref = preference.getClass().getMethod("getConfirmationOkLabel");
                confirmationOkLabel = ((String) getPref.invoke(preference));
                getPref = preference.getClass().getMethod("getConfirmationCancelLabel");
                confirmationCancelLabel = ((String) getPref.invoke(preference));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                confirmationTitle = confirmationText = confirmationOkLabel = confirmationCancelLabel = "";
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                confirmationTitle = confirmationText = confirmationOkLabel = confirmationCancelLabel = "";
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                confirmationTitle = confirmationText = confirmationOkLabel = confirmationCancelLabel = "";
            }

            // The OK button runs the item's action listener, which may be null, in which case
            // pressing OK only closes the dialog; Cancel closes it without running anything.
            new AlertDialog.Builder(getActivity())
                    .setTitle(confirmationTitle)
                    .setMessage(confirmationText)
                    .setPositiveButton(confirmationOkLabel, okClickListener)
                    .setNegativeButton(confirmationCancelLabel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();

        } else if (okClickListener != null) {
            // Without confirmation text the action runs at once with a null dialog and 0, so
            // action listeners must not use their dialog argument; none of the listeners built in
            // bind do.
            okClickListener.onClick(null, 0);
        }
    }

    /**
     * Parses the parameter into a server mode request. For example "m|u" gives setServerMode("m",
     * "u", "", false) and "m|u|abcUiTestx" gives three parts with isTestScreen true, because the
     * last part, lowercased, contains "uitest". Any other part count shows an error toast and
     * sends nothing.
     */
    protected void switchMode(String data) {
        this.switchingMode = data;
        if(this.switchingMode != null) {
            // String.split drops trailing empty strings, so "m|u|" yields two parts and is treated
            // as the two-part form.
            String[] dataParts = this.switchingMode.split("\\|");
            if(dataParts.length == 2) {
                boolean isTestScreen = dataParts[1].toLowerCase().contains("uitest");
                setServerMode(dataParts[0], dataParts[1],"", isTestScreen);
            } else if(dataParts.length == 3) {
                boolean isTestScreen = dataParts[2].toLowerCase().contains("uitest");
                setServerMode(dataParts[0], dataParts[1],dataParts[2], isTestScreen);
            } else {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }

            // Cleared in both valid and invalid cases, so the field holds data only during this
            // call.
            this.switchingMode = null;
        }
    }

    protected void login() {
        AuthenticationActivity_.intent(getActivity()).start();
    }

    /**
     * getCurrentUser must be non-null here. An anonymous user is sent to the authentication screen
     * instead of logging out, because there is no real account to sign out of.
     */
    protected void logout() {
        if (auth.getCurrentUser().isAnonymous()) {
            AuthenticationActivity_.intent(getActivity()).start();
        } else {
            createLogOutDialog(); //after pressing yes launch onLogOutEvent
        }
    }

    @Override
    public void onDestroy() {
        // Only the most recent promo EditText is held in txtPromoCode, so the watcher is detached
        // from that one before the reference is dropped.
        if (txtPromoCode != null && promoCodeTextWatcher != null) {
            txtPromoCode.removeTextChangedListener(promoCodeTextWatcher);
        }

        promoCodeTextWatcher = null;
        super.onDestroy();
    }

    protected void shareImage(String data) {
        // Expects "text|imageUrl": the first part becomes the share text and chooser title and the
        // second the image to load, so the data must contain a '|' followed by the image URL.
        String[] dataParts = data.split("\\|");
        // The application context is used for the toast, so it still shows if the fragment is
        // detached meanwhile.
        Toast.makeText(app, "Please wait...", Toast.LENGTH_SHORT).show();
        final Target target = new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On a failed load the target is just released; nothing is shared and no message
                // is shown.
                protectionFromGarbageCollector.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The loaded bitmap is turned into a local content Uri by UiUtils and attached as
                // the stream, with the text as the message body.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, dataParts[0]);
                share.putExtra(Intent.EXTRA_STREAM, UiUtils.getLocalBitmapUri(getActivity(), bitmap));
                // The target is released before the chooser starts, since Picasso will not call it
                // again after this callback.
                protectionFromGarbageCollector.remove(this);

                startActivity(Intent.createChooser(share, dataParts[0]));
            }
        };

        // The target must be held before the load starts, because Picasso may deliver the bitmap
        // asynchronously at any time after into returns.
        protectionFromGarbageCollector.add(target);
        Picasso.with(getActivity())
                .load(dataParts[1])
                .into(target);
    }

    //Handles creation of log out dialog
    protected void createLogOutDialog() {
        // The dialog content comes from the diagnosis dialog view bound in its logout mode; its
        // own buttons drive the rest of the flow through EventBus events handled below.
        DiagnosisDialogView logOutDialog = DiagnosisDialogView_.build(getActivity());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(logOutDialog.bind(DiagnosisDialogView.DialogMode.LOG_OUT_DIALOG));
        // Cancelable, so back or a tap outside simply closes the dialog without logging out.
        alertDialogBuilder.setCancelable(true);
        // Kept in a field so that the event handlers can close this exact dialog later.
        logOutAlertDialog = alertDialogBuilder.create();
        logOutAlertDialog.show();
    }

    @Subscribe
    public void onDialogCloseEvent(DiagnosisDialogCloseEvent event) {
        // Closes the logout dialog when a close event arrives; events only reach this fragment
        // between onStart and onStop.
        if (logOutAlertDialog != null) {
            if (logOutAlertDialog.isShowing()) logOutAlertDialog.dismiss();
        }
    }

    @Subscribe
    public void onLogOutEvent(LogOutEvent event) {
        // The push user id read in onCreate is sent so the server can detach this device from the
        // account.
        Call<Void> call = webServerService.call().logout(oneSignalId);
        webServerService.new CallExecutor<Void>(getActivity(), navigation, true, call
        ).enqueue(new WebServerService.RestCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {

                // The dialog is closed first so it does not stay on screen above the onboarding
                // activity started below.
                if (logOutAlertDialog.isShowing()) {
                    logOutAlertDialog.dismiss();
                    logOutAlertDialog.cancel();
                }
                // Set before the settings are cleared so that onPause, which runs as onboarding
                // takes over, leaves the selected tab alone.
                onLogOut = true;
                auth.signOut();
                // Each loop retries the settings write until it reports success, giving up after
                // 11 attempts: the loop body breaks when i reaches 10 after the eleventh failed
                // call.
                for (int i = 0; !app.getSettings().setFirebaseToken(null, null); i++) {
                    if (i == 10) break;
                }
                for (int i = 0; !app.getSettings().setAuthToken(null); i++) {
                    if (i == 10) break;
                }
                // Resets the stored main tab and practice screen so the next signed-in session
                // starts from defaults; roleManager.reset drops the cached role.
                app.getSettings().setMainScreenSelectedTab(0);
                app.getSettings().setPracticeScreenId(null);
                roleManager.reset();
                // NEW_TASK with CLEAR_TASK wipes the whole back stack, so back cannot return into
                // the signed-out menus.
                OnBoardingActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();


            }

            @Override
            public void onCustomError(Call<Void> call, Throwable error) {
                // On error the dialog is closed but nothing is cleared, so the user stays signed
                // in.
                super.onCustomError(call, error);
                if (logOutAlertDialog.isShowing()) {
                    logOutAlertDialog.dismiss();
                    logOutAlertDialog.cancel();
                }
            }
        });
    }

    //Promocode
    protected void showPromoCodeInput() {
        // A new input field is built on each call, which is why the field, button and watcher
        // attachment are all refreshed here.
        txtPromoCode = new EditText(getActivity());
        txtPromoCode.setId(R.id.referralCodeEditText);
        txtPromoCode.setHint(getResources().getString(R.string.Apply_promo_code_hint));
        txtPromoCode.setPadding(50, 50, 50, 50);

        AlertDialog promoCodeDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.Apply_promo_code_popup_title))
                .setView(txtPromoCode)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String promoCode = txtPromoCode.getText().toString();
                        applyPromoCode(promoCode);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();

        promoCodeDialog.show();
        // AlertDialog creates its buttons only once it is shown, so the OK button can only be
        // fetched after show().
        promoPositiveButton = promoCodeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK starts disabled until the shared watcher sees at least one character.
        promoPositiveButton.setEnabled(false);
        txtPromoCode.addTextChangedListener(promoCodeTextWatcher);
    }

    protected void applyPromoCode(String promoCode) {
        // This uses a plain Retrofit enqueue instead of the CallExecutor wrapper, so only the two
        // callbacks below handle the outcome.
        Call<StringResponseDTO> call = webServerService.call().applyPromoCode(promoCode);
        call.enqueue(new Callback<StringResponseDTO>() {
            @Override
            public void onResponse(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                // The server's message is shown as returned, and the screen is then reloaded so
                // items that depend on the applied code are refreshed.
                Toast.makeText(getActivity(), response.body().getResponse(), Toast.LENGTH_LONG).show();
                reloadScreen();
            }

            @Override
            public void onFailure(Call<StringResponseDTO> call, Throwable t) {
                // onFailure covers network or conversion failures and shows a fixed error text
                // instead of a server message.
                Toast.makeText(getActivity(), getResources().getString(R.string.Apply_promo_code_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void reloadScreen() {
        // Refetches the same screen id; the reply rebuilds the whole preference screen through
        // bind.
        getMenuScreen(id);
    }

    private void startConsentScreen() {
        // The fragment itself is passed to the consent builder, and the consent screen opens in
        // its from-menu mode.
        ConsentActivity_.intent(this).type(ConsentActivity.Type.FROM_MENU).id("mock").start();
    }

    void showUrl(String url) {
        // The URL is handed to the system as a view intent, so whichever app handles it opens the
        // page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts a checkout tied to this fragment's lifecycle and asks for all purchases. If
     * loadInventory throws, the checkout is restarted through reloadCheckout, limited by the
     * restart counter, and the request is tried once more; a second failure only shows an error
     * toast.
     */
    protected void restorePurchases() {
        billing = app.getBilling();
        checkout = Checkout.forFragment(this, billing);
        checkout.start();
        Toast.makeText(getActivity(), getResources().getString(R.string.Restore_purchases_start), Toast.LENGTH_LONG).show();
        try {
            checkout.loadInventory(Inventory.Request.create()
                    .loadAllPurchases(), new InventoryCallback());
        } catch (Exception e) {
            try {
                reloadCheckout();
                checkout.loadInventory(Inventory.Request.create()
                        .loadAllPurchases(), new InventoryCallback());
            } catch (Exception ce) {
                Toast.makeText(getActivity(), getResources().getString(R.string.Restore_purchases_error), Toast.LENGTH_LONG).show();
                return;
            }

        }
    }

    /**
     * Receives the inventory for restorePurchases and sends each owned purchase to the server as a
     * receipt.
     */
    private class InventoryCallback implements Inventory.Callback {

        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {

            // The inventory can arrive after the fragment was detached; resources and the activity
            // are only used while it is still added.
            if (isAdded()) {
                Inventory.Product productInapp = products.get("inapp");
                // An unsupported "inapp" product type is taken as billing being unavailable, and
                // the whole restore stops there; "subs" is not checked separately.
                if (!productInapp.supported) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Restore_purchases_nobilling), Toast.LENGTH_LONG).show();
                    return;
                }
                Inventory.Product productSubs = products.get("subs");
                List<Purchase> purchasesInapp = productInapp.getPurchases();
                List<Purchase> purchasesSubs = productSubs.getPurchases();
                // In-app purchases come first, then subscriptions, in one combined list.
                List<Purchase> purchases = new ArrayList<>();

                purchases.addAll(purchasesInapp);
                purchases.addAll(purchasesSubs);

                // With no purchases a toast says so; the loop below then does nothing and checkout
                // is still stopped.
                if (purchases.isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Restore_purchases_noproduct), Toast.LENGTH_LONG).show();
                }

                for (final Purchase purchase : purchases) {
                    // Each purchase is sent separately with its token, package name and sku plus
                    // two empty strings, so n purchases lead to n requests and, on success, n
                    // toasts and n screen reloads.
                    webServerService.new CallExecutor<>(getActivity(), navigation, true, webServerService.call().applyGoogleReceipt(purchase.token, purchase.packageName, purchase.sku, "", ""))
                            .enqueue(new WebServerService.RestCallback<Void>() {
                                @Override
                                public void onSuccess(Call<Void> call, Response<Void> response) {
                                    try {
                                        // Only skus containing "current" or "consumable" are
                                        // consumed, after the server has accepted the receipt, so
                                        // they can be bought again.
                                        if (purchase.sku.contains("current") || purchase.sku.contains("consumable")) {
                                            consume(purchase);
                                        }
                                        Toast.makeText(getActivity(), getResources().getString(R.string.Restore_purchases_success), Toast.LENGTH_LONG).show();
                                        getMenuScreen(id);

                                    } catch (Exception e) {
                                        // If anything above threw, the checkout is restarted
                                        // within the restart limit and the same consume, toast and
                                        // reload steps are repeated once; an exception there is
                                        // not caught.
                                        reloadCheckout();

                                        if (purchase.sku.contains("current") || purchase.sku.contains("consumable")) {
                                            consume(purchase);
                                        }
                                        Toast.makeText(getActivity(), getResources().getString(R.string.Restore_purchases_success), Toast.LENGTH_LONG).show();
                                        getMenuScreen(id);
                                    }
                                }

                                @Override
                                public void onCustomError(Call<Void> call, Throwable error) {
                                    super.onCustomError(call, error);
                                    Toast.makeText(getActivity(), getResources().getString(R.string.Restore_purchases_error), Toast.LENGTH_LONG).show();
                                }
                            });
                }
                // Stops checkout as soon as all receipt requests are enqueued, before any server
                // reply arrives.
                checkout.stop();
            }
        }
    }

    private void consume(Purchase purchase) {

       // whenReady defers the consume request until the billing service is connected; its outcome
       // is passed to a listener that ignores it.
       checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {
                requests.consume(purchase.token, makeRequestListener());
            }
        });
    }

    /**
     * Builds a request listener whose success and error callbacks do nothing, typed to whatever
     * request it is passed to.
     */
    private <T> RequestListener<T> makeRequestListener() {
        return new RequestListener<T>() {
            @Override
            public void onSuccess(@Nonnull T result) {
            }

            @Override
            public void onError(int response, @Nonnull Exception e) {
            }
        };
    }

    private void reloadCheckout() {

       // Restarts checkout only while fewer than CHECK_OUT_MAX_REOPEN_TRY restarts have happened;
       // after three, further calls do nothing.
       if (checkOutReopenTryCounter < CHECK_OUT_MAX_REOPEN_TRY) {
            checkout.start();
            checkOutReopenTryCounter++;
        }
    }

    protected void resumeTooltips() {
        // Tooltips are resumed locally first, so they come back even if the server call below
        // fails.
        app.getSettings().resumeTooltips();

        // The server is told about the resume with an empty first argument and a fixed interaction
        // name.
        Call<Void> call = webServerService.call().tooltipInteraction("", "ResumeTooltipsEnum");

        webServerService.new CallExecutor<>(getActivity(), navigation, true, call)
                .enqueue(new WebServerService.RestCallback<Void>() {
                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {

                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.Tooltip_resume_success), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCustomError(Call<Void> call, Throwable error) {
                        // When the fragment is detached the base error handling is skipped as
                        // well, not just the toast.
                        if (isAdded()) {
                            super.onCustomError(call, error);
                            Toast.makeText(getActivity(), getResources().getString(R.string.Tooltip_resume_failure), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Asks the load balancer to switch mode. On a response, a test screen clears the stored server
     * configuration and calls webServerService.call() again while the app keeps running; any other
     * screen closes every activity in the task and ends the process with System.exit(0), so the
     * next launch starts fresh.
     */
    void setServerMode(String mode, String userSecret, String debugSecret, boolean isTestScreen) {
        Call<Void> call = loadBalancerServerService.call().setMode(mode, userSecret, debugSecret);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (isTestScreen) {
                    app.setServerConfiguration(null);
                    webServerService.call();
                } else {
                    getActivity().finishAffinity();
                    System.exit(0);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }


    /**
     * Parses a request line "METHOD DOMAIN /path?query". For "POST StringResponse /a/b?x=1&y" the
     * method is POST, the domain is StringResponse, the url is "a/b" and the query map is {x=1};
     * "y" has no '=' and is skipped. Cells are split on single whitespace characters, so two
     * spaces in a row produce an empty cell.
     */
    void apiCall(String data) {
        String[] cells = data.split("\\s");

        String method = cells[0];
        String domain = cells[1];
        String request = cells[2];

        TreeMap<String, String> queryParams = new TreeMap<String, String>();

        String[] questionMarkSplit = request.split("\\?");
        // substring(1) drops the first character, which is expected to be the leading slash, so
        // "/a/b" becomes "a/b".
        String url = questionMarkSplit[0].substring(1);

        if(questionMarkSplit.length > 1) {
            String[] allQueryParams = questionMarkSplit[1].split("&");
            for(int i = 0; i < allQueryParams.length; i++) {
                // "k=" splits into one part because trailing empty strings are dropped, so it is
                // skipped; "k=v=w" keeps only "v". A TreeMap orders the parameters by key, and a
                // repeated key keeps its last value.
                String[] parts = allQueryParams[i].split("=");
                if (parts.length < 2) {
                    continue;
                }
                queryParams.put(parts[0],parts[1]);
            }
        }

        // Method and domain must match exactly, case included; an unknown method or domain sends
        // no request at all.
        switch (method) {
            case "POST":
                switch (domain) {
                    // Each domain decides only what happens after success: closing the activity,
                    // nothing, game-state navigation, a toast with reload, a toast with close, or
                    // a diagnostic result.
                    case "MenuUp":
                        //This will directly go to menu above (back)
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_POST_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        if(getActivity()!=null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        break;

                    case "DoNothing":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_POST_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        //do nothing
                                    }
                                });
                        break;

                    case "GameState":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_POST_GamestateResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
                                    @Override
                                    public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                                        // The returned game state is handed to the navigation
                                        // module, which chooses the next screen.
                                        navigation.processGameState(getActivity(), response.body());
                                    }
                                });
                        break;

                    case "StringResponse":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_POST_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        // Shows the server text and refetches this menu so changed
                                        // items are redrawn.
                                        Toast.makeText(getActivity(), response.body().getResponse(), Toast.LENGTH_SHORT).show();
                                        reloadScreen();
                                    }
                                });
                        break;

                    case "StringResponse+MenuUp":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_POST_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        Toast.makeText(getActivity(), response.body().getResponse(), Toast.LENGTH_SHORT).show();
                                        if(getActivity()!=null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        break;

                    case "DiagnosticTestResult":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_POST_DiagnosticTestResult(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<DiagnosticTestResultDTO>() {
                                    @Override
                                    public void onSuccess(Call<DiagnosticTestResultDTO> call, Response<DiagnosticTestResultDTO> response) {
                                        DiagnosticTestResultDTO testResultDTO = response.body();
                                        // Both paths post a feed refresh and close this activity;
                                        // a result with card sub-items also opens the card screen
                                        // first, in its no-back state.
                                        if (testResultDTO.hasCardSubItems()) {
                                            CardActivity_.intent(getActivity())
                                                    .diagnosticTestResult(testResultDTO)
                                                    .state(CardActivity.State.HAS_NO_BACK)
                                                    .start();
                                            EventBus.getDefault().post(new RefreshFeedEvent());
                                            if(getActivity()!=null) {
                                                getActivity().finish();
                                            }
                                        } else {
                                            EventBus.getDefault().post(new RefreshFeedEvent());
                                            if(getActivity()!=null) {
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                });
                        break;
                }


                // RefreshFeed lives in a separate switch; since a domain matches only one case
                // across both switches, a click still sends exactly one request.
                switch (domain) {
                    case "RefreshFeed":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_POST_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        // Posts a feed refresh for other subscribers and then
                                        // closes this menu.
                                        EventBus.getDefault().post(new RefreshFeedEvent());
                                        if(getActivity()!=null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        break;

                }
                break;
            // The GET branch mirrors POST, using the GET variants of the same calls.
            case "GET":
                switch (domain) {
                    case "MenuUp":
                        //This will directly go to menu above (back)
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_GET_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        if(getActivity()!=null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        break;

                    case "DoNothing":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_GET_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        //do nothing
                                    }
                                });
                        break;

                    case "GameState":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_GET_GamestateResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
                                    @Override
                                    public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                                        // As with POST, the game state is handed to the navigation
                                        // module.
                                        navigation.processGameState(getActivity(), response.body());
                                    }
                                });
                        break;

                    case "StringResponse":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_GET_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        // Shows the server text and refetches this menu.
                                        Toast.makeText(getActivity(), response.body().getResponse(), Toast.LENGTH_SHORT).show();
                                        reloadScreen();
                                    }
                                });
                        break;

                    case "StringResponse+MenuUp":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_GET_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        Toast.makeText(getActivity(), response.body().getResponse(), Toast.LENGTH_SHORT).show();
                                        if(getActivity()!=null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        break;

                    case "DiagnosticTestResult":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_GET_DiagnosticTestResult(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<DiagnosticTestResultDTO>() {
                                    @Override
                                    public void onSuccess(Call<DiagnosticTestResultDTO> call, Response<DiagnosticTestResultDTO> response) {
                                        return;
                                    }
                                });
                        break;
                }


                switch (domain) {
                    case "RefreshFeed":
                        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().apiCall_GET_StringResponse(url, queryParams))
                                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                                    @Override
                                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                                        // Posts a feed refresh and closes this menu, as in the
                                        // POST branch.
                                        EventBus.getDefault().post(new RefreshFeedEvent());
                                        if(getActivity()!=null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        break;

                }


                break;
        }
    }

    protected void openContactSupportWithID() {
        // Passes the current screen id and otherData so the support screen knows where the request
        // came from.
        ContactSupportActivity_.intent(getActivity())
                .screen(id)
                .otherData(otherData)
                .start();
    }

    protected void openSolvedPatient(String data) {
        // Expects "sessionId|userId"; both parts are required because index 1 is read
        // unconditionally.
        String[] dataParts = data.split("\\|");
        String sessionId = dataParts[0];
        String userId = dataParts[1];
        SolvedPatientActivity_.intent(getContext())
                .sessionId(sessionId)
                .userID(userId)
                .start();
    }

    /**
     * Fetches the current game state and lets the navigation module decide where to go.
     */
    void fetchStatus() {
        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().getGameState()
        ).enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                navigation.processGameState(getActivity(), response.body());
            }
        });
    }

    void menuItemToggle(String id, String value) {
        // The parameter id is the toggled item's id and shadows the field, so the screen id is
        // captured separately for the callback.
        final String menuScreenId = this.id;
        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().menuItemToggle(id, value))
                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                    @Override
                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                        Log.v("TellaTro", "POST menuItemToggle is success");
                        // Only toggles on the "ingame" screen post a feed refresh after the server
                        // confirms.
                        if(menuScreenId.compareTo("ingame")==0) {
                            EventBus.getDefault().post(new RefreshFeedEvent());
                        }
                    }
                });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Every pause resets the stored main tab to 0, except once logout has succeeded.
        if (!onLogOut) {
            app.getSettings().setMainScreenSelectedTab(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here, with unregistration in onStop, limits dialog-close and logout events
        // to the time the fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sorts groups ascending by order by returning the difference: orders 3 and 1 give 2, so the
     * group with order 1 comes first, and equal orders give 0.
     */
    class menuItemGroupsComparator implements Comparator<MenuItemGroupDTO> {
        @Override
        public int compare(MenuItemGroupDTO lhs, MenuItemGroupDTO rhs) {
            return lhs.getOrder() - rhs.getOrder();
        }
    }
}
