/*
 * Drives the profile-editing screen: it loads the current user from the web service, hands that
 * user to an edit-profile fragment, and on event-bus messages swaps in searchable list fragments
 * for the country, university and specialization fields. List fragments go on the back stack, with
 * the country list pushed before the university list, so back handling can restore titles and the
 * searcher's target. A crop-image flow updates the shown avatar and uploads the cropped file, and
 * the returned URL is stored on the role manager's user. Leaving with unsaved edits opens a save
 * dialog, which the close event dismisses and the leave event follows by resetting and finishing.
 */
package eu.tellatro;

import static eu.tellatro.diagnosis.view.DiagnosisDialogView.DialogMode.SAVE_DIALOG;
import static eu.tellatro.registration.enums.RegistrationField.COUNTRY_OF_RESIDENCE;
import static eu.tellatro.registration.enums.RegistrationField.SPECIALIZATION;
import static eu.tellatro.registration.enums.RegistrationField.UNIVERSITY;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule;
import com.tellatro.patientapp.authentication.event.UploadImageEvent;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.net.WebServerService;
import eu.tellatro.profile.fragment.EditProfileFragment;
import eu.tellatro.profile.fragment.EditProfileFragment_;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.event.ContinueWithUniversityEvent;
import eu.tellatro.registration.event.LeaveWithoutSaveEvent;
import eu.tellatro.registration.event.OpenedFieldEvent;
import eu.tellatro.registration.event.SelectCountryEvent;
import eu.tellatro.registration.event.SelectSpecializationEvent;
import eu.tellatro.registration.event.SelectUniversityEvent;
import eu.tellatro.registration.fragment.ComplexFieldFragment;
import eu.tellatro.registration.fragment.ComplexFieldFragment_;
import eu.tellatro.registration.helper.SearchInComplexFieldHelper;
import eu.tellatro.registration.view.TimePickerView_;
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

/**
 * Dependencies such as roleManager, webServerService and navigation, and the menu items menuSearch
 * and menuPass, are assigned by the subclass before init and onCreateOptionsMenu run; this class
 * only reads them.
 */
public class EditProfileActivity extends CoreActivity {

  /**
   * Holds the list fragment shown last; it is replaced on each showComplexFieldItems call and
   * looked up again by tag when going back from the UNIVERSITY list.
   */
  protected ComplexFieldFragment complexFieldFragment;
  protected FragmentManager fragmentManager;



  protected UserDTO currentUser;
  protected EditProfileFragment editProfileFragment;
  protected FrameLayout fragmentContainer;
  Menu menu;
  MenuItem menuSearch, menuPass;
  /**
   * Passed to the search helper; Integer.MAX_VALUE is its starting value and this class never
   * changes it.
   */
  protected int passXPosition = Integer.MAX_VALUE;
  /**
   * Forwarded into the edit-profile fragment when that fragment is built after the user loads.
   */
  protected boolean fromDeeplink = false;

  /**
   * Runs once the layout is set. It fixes the orientation from a resource flag and sets up the
   * action bar with an up arrow. It starts the user load last, after fragmentManager is assigned,
   * because the load ends in a fragment transaction.
   */
  protected void init() {
    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    // ActionBar
    getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    fragmentManager = getSupportFragmentManager();

    fetchCurrentUser();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // On a successful crop the edited flag is raised so that back asks to save. The preview is
    // updated from the cropped URI, and that file is uploaded.
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImage.ActivityResult result = CropImage.getActivityResult(data);

      if (resultCode == RESULT_OK) {
        roleManager.setEdited(true);
        Uri resultUri = result.getUri();

        UploadProfileImageHelper.setProfileImage(profileImage, resultUri, this);

        // The crop result URI is treated as a file path, and its path builds the File that is
        // uploaded.
        File imageFile = new File(result.getUri().getPath());
        uploadProfileImage(imageFile);
      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        Exception error = result.getError();
        error.printStackTrace();
        Toast.makeText(this, "Could not crop the image", Toast.LENGTH_SHORT).show();
      }
    } else if (requestCode == RE_AUTH) {
      if (resultCode == RESULT_OK) {
        editProfileFragment.changeUserEmailAfterReauth();
      } else {
        Toast.makeText(this, UiUtils.getString(this, R.string.Edit_Profile_ReAuthentication_Cancelled),
                Toast.LENGTH_SHORT).show();
      }
    }
    // Called for every request code, so the superclass still handles results this method ignores.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStop() {
    // Dismissing here keeps the save dialog from outliving a stopped screen.
    if (saveAlertDialog != null) saveAlertDialog.dismiss();
    super.onStop();
  }

  /**
   * Sends the image as a multipart part named "image", with a MIME type taken from the file
   * extension; on success the URL in the response body is stored on the user.
   */
  protected void uploadProfileImage(File image) {
    String mimeType = getMimeType(image.getAbsolutePath());
    RequestBody requestFile =
            RequestBody.create(
                    MediaType.parse(mimeType),
                    image);

    MultipartBody.Part body =
            MultipartBody.Part.createFormData("image", image.getName(), requestFile);

    webServerService.new CallExecutor<ProfileImageUrlDTO>(this, navigation, false,
            webServerService.call().uploadProfileImage(body))
            .enqueue(new WebServerService.RestCallback<ProfileImageUrlDTO>() {
      @Override
      public void onSuccess(Call<ProfileImageUrlDTO> call, Response<ProfileImageUrlDTO> response) {
        EditProfileActivity.this.setUserProfilePictureUrl(response.body().getResponse());
      }
    });
  }

  protected void setUserProfilePictureUrl(String url) {
    // Only the role manager's user is updated; nothing happens if no user has been loaded yet.
    if (roleManager.getCurrentUser() != null) roleManager.getCurrentUser().setPhotoUri(url);
  }

  /**
   * Example: for a path ending in .jpg the extension is jpg and the result is the platform's MIME
   * type for it; a path with no known extension gives null.
   */
  public static String getMimeType(String url) {
    String type = null;
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension != null) {
      type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    return type;
  }

  //////////// OPTIONS MENU ///////////////

  protected SearchInComplexFieldHelper searcher;
  protected SearchView searchView;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Both items start hidden. menuSearch and menuPass must already be looked up from the inflated
    // menu before this runs, or this throws.
    menuSearch.setVisible(false);
    menuPass.setVisible(false);
    MenuItem search = menu.findItem(R.id.search);
    searchView = (SearchView) search.getActionView();
    // The searcher is rebuilt on each call and bound to the search item's action view.
    searcher = new SearchInComplexFieldHelper(searchView, menuSearch, EditProfileActivity.this,
            getSupportActionBar(),
            passXPosition, this);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The up arrow takes the same path as the system back key, and every item is reported as
    // handled.
    if (id == android.R.id.home) {
      onBackPressed();
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // An open search is closed first, and back navigation continues in the same press.
    if (menuSearch.isVisible()) {
      searcher.closeSearchView();
    }

    // Only showComplexFieldItems adds back stack entries, so entries exist only while a field list
    // is shown.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
      // The popped fragment is still the UNIVERSITY list. Leaving it returns to the
      // COUNTRY_OF_RESIDENCE list pushed before it, so that list is found by its tag and made the
      // search target again.
      if (complexFieldFragment.getField().equals(UNIVERSITY)) {
        getSupportActionBar().setTitle(getResources().getString(R.string.Country_of_university_title));
        complexFieldFragment = (ComplexFieldFragment) getSupportFragmentManager().findFragmentByTag(COUNTRY_OF_RESIDENCE.name());
        searcher.setSearchableFragment(complexFieldFragment);
      } else {
        getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
        menuSearch.setVisible(false);
      }
    } else {
      // At the root, unsaved edits open the save dialog instead of closing the screen.
      if (roleManager.isEdited()) createSaveAlertDialog();
      else finish();
    }
  }

  protected void showCurrentFragment(Fragment fragment) {
    // The transaction is skipped when isActive() reports false, so a late network result does not
    // commit into an inactive screen.
    if (isActive())
        fragmentManager.beginTransaction()
                .replace(fragmentContainer.getId(), fragment)
                .commit();
  }

  protected AlertDialog saveAlertDialog;

  /**
   * Builds a new dialog on each call and keeps it in saveAlertDialog so onStop and the close event
   * can dismiss it.
   */
  protected void createSaveAlertDialog() {
    DiagnosisDialogView dialogView = DiagnosisDialogView_.build(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView.bind(SAVE_DIALOG));
    builder.setCancelable(true);

    saveAlertDialog = builder.create();
    saveAlertDialog.show();
  }

  public EditProfileFragment getEditProfileFragment() {
    return editProfileFragment;
  }

  /**
   * On success the user is stored both here and on the role manager before the edit fragment is
   * built from it; the form appears only after this response arrives.
   */
  public void fetchCurrentUser() {
    webServerService.new CallExecutor<UserDTO>(this, navigation, false,
            webServerService.call().getCurrentUser())
            .enqueue(new WebServerService.RestCallback<UserDTO>() {
      @Override
      public void onSuccess(Call<UserDTO> call, Response<UserDTO> response) {
        currentUser = response.body();
        roleManager.setCurrentUser(currentUser);

        editProfileFragment = EditProfileFragment_.builder()
                .currentUser(currentUser)
                .mode(EditProfileFragment.EditProfileMode.EDIT_PROFILE)
                .fromDeeplink(fromDeeplink)
                .build();
        showCurrentFragment(editProfileFragment);
      }
    });
  }

  protected void showComplexFieldItems(RegistrationField field, boolean continueWithUniversity) {
    complexFieldFragment = ComplexFieldFragment_
            .builder()
            .field(field)
            .mode(ComplexFieldFragment.Mode.EDIT)
            .continueWithUniversity(continueWithUniversity)
            .build();
    // Each list is tagged and pushed under its field name, which is how onBackPressed finds the
    // country list again.
    fragmentManager.beginTransaction()
            .replace(fragmentContainer.getId(), complexFieldFragment, field.name())
            .addToBackStack(field.name())
            .commit();

    // The searcher is pointed at the new list so search queries reach it.
    searcher.setSearchableFragment(complexFieldFragment);
  }

  @Subscribe
  public void onOpenedFieldEvent(OpenedFieldEvent event) {
    // TIME_PICKER fields bind a picker view in place, COMPLEX fields open a list, and any other
    // type is ignored.
    switch (event.getField().getType()) {

      case TIME_PICKER:
        TimePickerView_.build(this).bind(event.getField(), event.getComplexView());
        break;

      case COMPLEX:

        RegistrationField complexField;
        boolean continueWithUniversity = false;

        switch (event.getField()) {

          case COUNTRY_OF_RESIDENCE:
            complexField = COUNTRY_OF_RESIDENCE;
            break;
          // Choosing UNIVERSITY first shows the country list with continueWithUniversity set; the
          // university list itself is opened later by onContinueWithUniversityEvent.
          case UNIVERSITY:
            complexField = COUNTRY_OF_RESIDENCE;
            continueWithUniversity = true;
            break;

          case SPECIALIZATION:
            complexField = SPECIALIZATION;
            break;

          default:
            return;
        }

        // Show appropriate complex field fragment
        showComplexFieldItems(complexField, continueWithUniversity);
        break;

      default:
        return;

    }
  }

  @Subscribe
  public void onCountrySelectedEvent(SelectCountryEvent event) {
    getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
    // Back handling is reused to pop the list and return to the profile form.
    onBackPressed();
  }

  @Subscribe
  public void onSpecializationSelectedEvent(SelectSpecializationEvent event) {
    getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
    onBackPressed();
  }

  @Subscribe
  public void onInstitutionSelectedEvent(SelectUniversityEvent event) {
    getSupportActionBar().setTitle(getResources().getString(R.string.ProfileActivity_title));
    // Queues one pop per back stack entry, which clears both the country and university lists and
    // returns to the form.
    for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
      getSupportFragmentManager().popBackStack();
    }
    searcher.closeSearchView();
    if (menuSearch != null) menuSearch.setVisible(false);
  }

  @Subscribe
  public void onContinueWithUniversityEvent(ContinueWithUniversityEvent event) {
    getSupportActionBar().setTitle(getResources().getString(R.string.Registration_Field_UNIVERSITY));
    // The university list is pushed on top of the country list, so back from it returns to the
    // country list.
    showComplexFieldItems(UNIVERSITY, false);
    searcher.closeSearchView();
  }

  public MenuItem getMenuSearch() {
    return menuSearch;
  }

  protected RoundedImageView profileImage;

  @Subscribe
  public void onUploadImageEvent(UploadImageEvent event) {
    // The image view is kept so onActivityResult can update it with the cropped image.
    profileImage = event.getProfileImage();
    // Starts the crop screen with a fixed aspect ratio; its result arrives in onActivityResult
    // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    CropImage.activity()
            .setFixAspectRatio(true)
            .setActivityTitle(getResources().
                    getString(R.string.RoleFragment_cropImage_actionBar_title))
            .setBorderLineColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary))
            .setBorderCornerColor(getResources().getColor(R.color.white))
            .setGuidelinesColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary))
            .start(this);
  }

  @Subscribe
  public void onSaveDialogCloseEvent(DiagnosisDialogCloseEvent event) {
    if (saveAlertDialog != null) saveAlertDialog.dismiss();
  }

  @Subscribe
  public void onLeaveWithoutSaveEvent(LeaveWithoutSaveEvent event) {
    // Pending role manager edits are discarded before the screen closes.
    roleManager.reset();
    finish();
  }

  public SearchInComplexFieldHelper getSearcher() {
    return searcher;
  }

  protected FirebaseRegistrationModule firebaseModule;
  CoreApplication app;
  protected RoleManager roleManager;
  protected GoogleApiClient mGoogleApiClient;
  protected static final int RC_SIGN_IN = 1;
  /**
   * Request code that onActivityResult checks for re-authentication before an email change.
   */
  protected static final int RE_AUTH = 2;
  protected NavigationModule navigation;
  protected WebServerService webServerService;
}
