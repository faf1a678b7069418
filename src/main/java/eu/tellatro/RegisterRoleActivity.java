/*
 * Hosts the sign-up, log-in, role-choice and profile-detail screens in one fragment container, and
 * picks the first screen from the injected state and game state once the layout is bound.
 * Fragments report back through event-bus subscriptions. Choosing a role saves the user, fetches
 * the game state and hands it to the navigation module. Opening a complex field pushes list
 * fragments onto the back stack, and the search helper filters them. Requests go through the web
 * service's call executor, with callbacks that update the role manager's current user.
 * RegisterRoleActivity_ fills the collaborator fields, the container and the menu items, and must
 * set them before init and onCreateOptionsMenu here run.
 */
package eu.tellatro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.event.UploadImageEvent;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.profile.fragment.EditProfileFragment;
import eu.tellatro.profile.fragment.EditProfileFragment_;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.AuthenticationMode;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.event.ContinueWithUniversityEvent;
import eu.tellatro.registration.event.OpenedFieldEvent;
import eu.tellatro.registration.event.RoleSelectedEvent;
import eu.tellatro.registration.event.SelectCountryEvent;
import eu.tellatro.registration.event.SelectSpecializationEvent;
import eu.tellatro.registration.event.SelectUniversityEvent;
import eu.tellatro.registration.fragment.AuthenticationFragment;
import eu.tellatro.registration.fragment.AuthenticationFragment_;
import eu.tellatro.registration.fragment.ComplexFieldFragment;
import eu.tellatro.registration.fragment.ComplexFieldFragment_;
import eu.tellatro.registration.fragment.RoleFragment;
import eu.tellatro.registration.fragment.RoleFragment_;
import eu.tellatro.registration.fragment.SelectRoleFragment;
import eu.tellatro.registration.fragment.SelectRoleFragment_;
import eu.tellatro.registration.helper.SearchInComplexFieldHelper;
import eu.tellatro.registration.view.TimePickerView_;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.ProfileImageUrlDTO;
import eu.tellatro.shared.model.UserDTO;
import eu.tellatro.shared.utils.UiUtils;
import eu.tellatro.shared.utils.UploadProfileImageHelper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterRoleActivity extends CoreActivity {

    private static final String TAG = RegisterRoleActivity.class.getSimpleName();
    /**
     * These collaborators are assigned by RegisterRoleActivity_ before init runs; this class never
     * creates them.
     */
    AuthenticationManager authManager;
    CoreApplication app;
    RoleManager roleManager;
    NavigationModule navigation;
    WebServerService webService;

    protected FrameLayout roleSelectFragmentContainer;

    protected GameStateDTO.GameState gameState;
    /**
     * The entry screen. Null makes init fall back to sign-up, and GET_ROLE makes onBackPressed do
     * nothing.
     */
    State state;

    protected SelectRoleFragment roleSelectFragment;
    /**
     * The list fragment shown most recently. onBackPressed reads its field to decide which title
     * to restore, and the search helper filters it.
     */
    protected ComplexFieldFragment fragment;
    protected RoleFragment roleFragment;
    protected SearchInComplexFieldHelper searcher;
    protected SearchView searchView;
    protected FragmentManager fragmentManager;
    /**
     * RegisterRoleActivity_ sets these in its onCreateOptionsMenu before calling the version here,
     * which hides both items.
     */
    Menu menu;
    MenuItem menuSearch;
    MenuItem menuPass;
    protected RoundedImageView profileImage;
    /**
     * Passed unchanged to the search helper. It starts at Integer.MAX_VALUE and nothing in this
     * class changes it.
     */
    protected int passXPosition = Integer.MAX_VALUE;

    protected AuthenticationFragment mAuthenticationFragment;

    /**
     * Runs once the content view and container are bound. With no game state the back arrow shows;
     * with one it is hidden. With GET_DETAILED_INFO nothing is added to the container until the
     * current user arrives, and then the edit-profile screen replaces it.
     */
    protected void init() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        if (gameState == null) {
            setNavigationBackArrowVisibility(true, null, false);
        } else {
            setNavigationBackArrowVisibility(false, null, false);
        }

        // The show methods begin their transactions on this manager, so none of them may run
        // before this assignment.
        fragmentManager = getSupportFragmentManager();

        if (state != null) {
            switch (state) {
                case LOGIN:
                    showAuthenticationFragment(AuthenticationMode.LOG_IN);
                    break;
                case REGISTRATION:
                    showAuthenticationFragment(AuthenticationMode.SIGN_UP);
                    break;
                case GET_ROLE:
                    showRoleSelectFragment();
                    break;
                case GET_DETAILED_INFO:
                    fetchCurrentUser();
                    break;
            }
        } else {
            showAuthenticationFragment(AuthenticationMode.SIGN_UP);
        }

    }

    /**
     * Only the crop screen's result is handled here. On success the cropped file is first shown in
     * the image view captured by onUploadImageEvent and then uploaded. On a crop error only a
     * toast is shown; a cancel does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                UploadProfileImageHelper.setProfileImage(profileImage, resultUri, this);
                File file = new File(result.getUri().getPath());
                uploadProfileImage(file);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
                Toast.makeText(this, "Could not crop the image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the file as a multipart form field named image, with the media type guessed from its
     * path extension; for example, a path ending in .png gives image/png. On success the URL
     * returned by the server becomes the current user's photo URI in the role manager.
     */
    private void uploadProfileImage(File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse(getMimeType(file.getAbsolutePath())), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        WebServerService.RestCallback<ProfileImageUrlDTO> callback = new WebServerService.RestCallback<ProfileImageUrlDTO>() {
            @Override
            public void onSuccess(Call<ProfileImageUrlDTO> call, Response<ProfileImageUrlDTO> response) {
                roleManager.getCurrentUser().setPhotoUri(response.body().getResponse());
            }
        };
        Call<ProfileImageUrlDTO> call = webService.call().uploadProfileImage(body);
        webService.new CallExecutor<>(this, navigation, false, call).enqueue(callback);
    }

    /**
     * MimeTypeMap returns null for an extension it has no type for, so the result can be null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * The items were found by RegisterRoleActivity_ before it called this. The search helper is
     * rebuilt each time the menu is created, bound to the action bar, menuSearch and
     * passXPosition.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuSearch.setVisible(false);
        menuPass.setVisible(false);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searcher = new SearchInComplexFieldHelper(searchView, menuSearch, this, getSupportActionBar(), passXPosition, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed, so it follows the same back-stack and
        // title rules as the back key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While choosing a role, back is ignored. Otherwise an open search view is closed first and
     * one back-stack entry is popped. With the university list on top, the title goes back to the
     * university-country title and the searcher is pointed again at the list tagged
     * COUNTRY_OF_RESIDENCE. Any other field restores the profile title and hides search. With an
     * empty stack, outside a game the navigation module goes to the main screen; inside a game
     * only the action bar is reset.
     */
    @Override
    public void onBackPressed() {
        if (state == State.GET_ROLE) {
            return;
        }
        if (menuSearch.isVisible()) {
            searcher.closeSearchView();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            if (fragment.getField().equals(RegistrationField.UNIVERSITY)) {
                getSupportActionBar().setTitle(getResources().getString(R.string.Country_of_university_title));
                fragment = (ComplexFieldFragment) getSupportFragmentManager().findFragmentByTag(RegistrationField.COUNTRY_OF_RESIDENCE.name());
                searcher.setSearchableFragment(fragment);
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
                menuSearch.setVisible(false);
            }
        } else {
            if (gameState == null) {
                navigation.processGameState(this, new GameStateDTO(GameStateDTO.GameState.MAIN_SCREEN));
            } else {
                setNavigationBackArrowVisibility(false, null, false);
            }
        }
    }

    /**
     * No field gives the title Profile. A field in the university flow gives the
     * university-country title. Any other field looks up the string named Registration.Field. plus
     * the field name; for example, SPECIALIZATION looks up Registration.Field.SPECIALIZATION
     * through UiUtils.
     */
    protected void setNavigationBackArrowVisibility(boolean isVisible, RegistrationField field, boolean continueWithUniversity) {
        String title;
        if (field != null) {
            if (continueWithUniversity) {
                title = getResources().getString(R.string.Country_of_university_title);
            } else {
                title = getResources().getString(UiUtils.getStringResId(this, "Registration.Field." + field.name()));
            }
        } else {
            title = "Profile";
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(isVisible);
        getSupportActionBar().setDisplayShowHomeEnabled(isVisible);
        getSupportActionBar().setTitle(title);
    }

    /**
     * Adds rather than replaces and skips the back stack, so later replace transactions remove
     * this screen from the container.
     */
    protected void showAuthenticationFragment(AuthenticationMode mode) {
        mAuthenticationFragment = AuthenticationFragment_.builder().mode(mode).build();
        fragmentManager.beginTransaction().add(this.roleSelectFragmentContainer.getId(), mAuthenticationFragment).commit();
    }

    /**
     * Replaces the container and records a back-stack entry. While state is GET_ROLE,
     * onBackPressed returns before it could pop this entry.
     */
    protected void showRoleSelectFragment() {
        this.roleSelectFragment = SelectRoleFragment_.builder().build();
        this.fragmentManager.beginTransaction().replace(this.roleSelectFragmentContainer.getId(), this.roleSelectFragment).addToBackStack(roleSelectFragment.getTag()).commit();
    }


    /**
     * Each list is tagged and stacked under its field name, which is how onBackPressed finds the
     * country list again by COUNTRY_OF_RESIDENCE. The searcher must already exist, so the options
     * menu has to be created first.
     */
    protected void showComplexFieldItems(RegistrationField field) {
        this.fragment = ComplexFieldFragment_.builder().field(field).mode(ComplexFieldFragment.Mode.REGISTRATION).build();
        fragmentManager.beginTransaction().replace(R.id.roleSelectFragmentContainer, fragment, field.name()).addToBackStack(field.name()).commit();
        searcher.setSearchableFragment(fragment);
    }


    /**
     * Replaces the container without a back-stack entry.
     */
    protected void showRoleFragment(UserDTO.UserRole role) {
        roleFragment = RoleFragment_.builder().role(role).build();
        fragmentManager.beginTransaction().replace(R.id.roleSelectFragmentContainer, roleFragment).commit();
    }

    /**
     * The game state is passed to the edit screen only when the activity was started with one.
     */
    protected void showEditProfileFragment(UserDTO user) {
        EditProfileFragment fragment;
        if (this.gameState != null) {
            fragment = EditProfileFragment_.builder().mode(EditProfileFragment.EditProfileMode.EDIT_ROLE).currentUser(user).gameState(this.gameState).build();
        } else {
            fragment = EditProfileFragment_.builder().mode(EditProfileFragment.EditProfileMode.EDIT_ROLE).currentUser(user).build();
        }
        fragmentManager.beginTransaction().replace(R.id.roleSelectFragmentContainer, fragment).commit();
    }

    /**
     * Like the one-argument form, but first sets the back arrow and title, and passes
     * continueWithUniversity on to the list fragment.
     */
    protected void showComplexFieldItems(RegistrationField field, boolean continueWithUniversity) {
        setNavigationBackArrowVisibility(true, field, continueWithUniversity);
        fragment = ComplexFieldFragment_.builder().field(field).mode(ComplexFieldFragment.Mode.REGISTRATION).continueWithUniversity(continueWithUniversity).build();
        fragmentManager.beginTransaction().replace(this.roleSelectFragmentContainer.getId(), fragment, field.name()).addToBackStack(field.name()).commit();
        searcher.setSearchableFragment(fragment);
    }

    /**
     * Loads the user from the server, stores it in the role manager, and only then shows the
     * edit-profile screen. This is the GET_DETAILED_INFO entry path.
     */
    public void fetchCurrentUser() {
        WebServerService.RestCallback<UserDTO> callback = new WebServerService.RestCallback<UserDTO>() {
            @Override
            public void onSuccess(Call<UserDTO> call, Response<UserDTO> response) {
                UserDTO user = response.body();
                roleManager.setCurrentUser(user);
                showEditProfileFragment(user);
            }
        };
        Call<UserDTO> userCall = webService.call().getCurrentUser();
        webService.new CallExecutor<>(this, navigation, false, userCall).enqueue(callback);
    }


    /**
     * Saves a profile that carries only the chosen role, which can be null; logRoleEvent records
     * that case as Skip. Only after the save succeeds is the game state requested.
     */
    public void saveUser(UserDTO.UserRole role) {
        WebServerService.RestCallback<UserDTO> callback = new WebServerService.RestCallback<UserDTO>() {
            @Override
            public void onSuccess(Call<UserDTO> call, Response<UserDTO> response) {
                fetchStatus();
            }
        };
        Call<UserDTO> userCall = webService.call().saveUserProfile(new UserDTO(role));
        webService.new CallExecutor<>(this, navigation, false, userCall).enqueue(callback);
    }


    /**
     * On success the server's game state goes to the navigation module, which picks the next
     * screen. On error the role chooser's buttons are re-enabled, but only if that chooser was
     * created.
     */
    void fetchStatus() {
        WebServerService.RestCallback<GameStateDTO> callback = new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                navigation.processGameState(RegisterRoleActivity.this, response.body());
            }

            @Override
            public void onCustomError(Call<GameStateDTO> call, Throwable t) {
                super.onCustomError(call, t);
                if (roleSelectFragment != null) {
                    roleSelectFragment.enableButtons();
                }
            }
        };
        Call<GameStateDTO> gameStateCall = webService.call().getGameState();
        webService.new CallExecutor<>(this, navigation, false, gameStateCall).enqueue(callback);
    }


    /**
     * The role is logged before the save starts, so the analytics event is sent whatever the
     * save's outcome.
     */
    @Subscribe
    public void onRoleSelectedEvent(RoleSelectedEvent event) {
        logRoleEvent(event.getModel().getRole());
        saveUser(event.getModel().getRole());
    }

    /**
     * Complex fields open a list screen. Time-picker fields build a picker and bind it to the
     * field and view carried by the event.
     */
    @Subscribe
    public void onOpenedFieldEvent(OpenedFieldEvent event) {
        switch (event.getField().getType()) {
            case COMPLEX:
                switch (event.getField()) {
                    case COUNTRY_OF_RESIDENCE:
                        showComplexFieldItems(RegistrationField.COUNTRY_OF_RESIDENCE, false);
                        break;
                    case SPECIALIZATION:
                        showComplexFieldItems(RegistrationField.SPECIALIZATION, false);
                        break;
                    case UNIVERSITY:
                        // the university list is reached through the country selection first
                        showComplexFieldItems(RegistrationField.COUNTRY_OF_RESIDENCE, true);
                        break;
                }
                break;
            case TIME_PICKER:
                TimePickerView_.build(this)
                        .bind(event.getField(), event.getComplexView());
                break;
        }
    }

    /**
     * Picking a country resets the title, then reuses the back logic to pop the list and restore
     * the search state.
     */
    @Subscribe
    public void onCountrySelectedEvent(SelectCountryEvent event) {
        getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
        onBackPressed();
    }

    @Subscribe
    public void onSpecializationSelectedEvent(SelectSpecializationEvent event) {
        getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
        onBackPressed();
    }

    /**
     * A chosen university ends the two-step flow. popBackStack is asynchronous, so the count does
     * not shrink inside the loop and one pop is queued per entry; with COUNTRY_OF_RESIDENCE and
     * UNIVERSITY stacked, two pops clear both lists.
     */
    @Subscribe
    public void onInstitutionSelectedEvent(SelectUniversityEvent event) {
        getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
            getSupportFragmentManager().popBackStack();
        }
        searcher.closeSearchView();
        if (menuSearch != null) {
            menuSearch.setVisible(false);
        }
    }

    /**
     * Moves from the country list to the university list and stacks it above the country entry, so
     * back returns to the country list.
     */
    @Subscribe
    public void onContinueWithUniversityEvent(ContinueWithUniversityEvent event) {
        getSupportActionBar().setTitle(getResources().getString(R.string.Registration_Field_UNIVERSITY));
        showComplexFieldItems(RegistrationField.UNIVERSITY, false);
        searcher.closeSearchView();
    }

    /**
     * Keeps the tapped image view so onActivityResult can show the cropped picture in it, then
     * opens the crop screen with a fixed aspect ratio. Its result comes back under CropImage's
     * request code.
     */
    @Subscribe
    public void onUploadImageEvent(UploadImageEvent event) {
        profileImage = event.getProfileImage();
        CropImage.activity().setFixAspectRatio(true)
                .setActivityTitle(getResources().getString(R.string.RoleFragment_cropImage_actionBar_title))
                .setBorderLineColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary))
                .setBorderCornerColor(getResources().getColor(R.color.white))
                .setGuidelinesColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary))
                .start(this);
    }

    public MenuItem getMenuSearch() {
        return menuSearch;
    }

    public SearchInComplexFieldHelper getSearcher() {
        return searcher;
    }

    /**
     * A null role is logged as Skip under the set_role event.
     */
    private void logRoleEvent(UserDTO.UserRole role) {
        final Bundle bundle = new Bundle();
        if (role != null) {
            bundle.putString("role", role.name());
        } else {
            bundle.putString("role", "Skip");
        }
        AnalyticHelper.logAnalyticEvent(this, "set_role", bundle);
    }

    /**
     * The entry screens that init chooses between, read from the state extra.
     */
    public enum State {
        LOGIN, REGISTRATION, GET_ROLE, GET_DETAILED_INFO
    }
}
