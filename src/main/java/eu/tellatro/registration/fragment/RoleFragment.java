/*
 * Builds the profile form for one chosen role: once its views are bound, it shows the host's
 * action bar with the profile title, maps the role argument to a RegistrationFieldList and adds
 * one field view per field to the container. It also lets the user pick and crop a profile picture
 * through the CropImage library. The crop result comes back through onActivityResult and is handed
 * to UploadProfileImageHelper. The shadow and logo placement wait for the first layout pass,
 * because both need the image container's measured size.
 */
package eu.tellatro.registration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import eu.tellatro.RegisterRoleActivity;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.net.WebServerService;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.ButtonMode;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.enums.RegistrationFieldList;
import eu.tellatro.registration.enums.RegistrationFieldType;
import eu.tellatro.registration.model.ButtonVM;
import eu.tellatro.registration.view.ComplexFieldView;
import eu.tellatro.registration.view.ComplexFieldView_;
import eu.tellatro.registration.view.EditFieldView;
import eu.tellatro.registration.view.EditFieldView_;
import eu.tellatro.registration.view.MainButtonView;
import eu.tellatro.shared.model.UserDTO;
import eu.tellatro.shared.utils.ProfileImageShadowHelper;
import eu.tellatro.shared.utils.UiUtils;
import eu.tellatro.shared.utils.UploadProfileImageHelper;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_role)
public class RoleFragment extends CoreFragment {

    @ViewById(R.id.saveButton)
    protected MainButtonView saveButton;

    @ViewById(R.id.fieldContainer)
    protected LinearLayout fieldContainer;

    @ViewById(R.id.profileImage)
    protected RoundedImageView profileImage;

    @ViewById(R.id.headerButton)
    protected FancyButton headerButton;

    @ViewById(R.id.profileImageContainer)
    protected RoundedImageView profileImageContainer;

    @ViewById(R.id.tellaTroLogo)
    protected ImageView tellaTroLogo;


    /**
     * Can arrive as a fragment argument, but setRole overwrites it for each of the four roles it
     * handles, so in those cases the role alone decides which fields appear.
     */
    @FragmentArg
    protected RegistrationFieldList fieldList;

    /**
     * Read by setRole during init; a switch on a null enum reference throws NullPointerException,
     * so this argument has to be supplied.
     */
    @FragmentArg
    protected UserDTO.UserRole role;

    @Bean
    protected WebServerService webService;

    @Bean
    protected RoleManager roleManager;


    /**
     * Runs once the layout's views are bound. The order is: action bar, then the role's fields,
     * then the save button. The image shadow is put off until a one-shot layout listener fires.
     */
    @AfterViews
    protected void init() {
        setActionBar();
        setRole();

        saveButton.bind(new ButtonVM(ButtonMode.SAVE_BUTTON));

        // Before the first layout the container's width and height are zero, so the drawing cache
        // and the logo position are only read once layout has happened; the listener removes
        // itself so this runs a single time.
        profileImageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // To get the correct width we need the view to be layouted
                profileImageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Captures what the container currently draws as a bitmap, which createShadow
                // turns into a shadowed image that replaces the container's own content.
                profileImageContainer.buildDrawingCache();
                Bitmap bitmap = profileImageContainer.getDrawingCache();
                profileImageContainer.setImageBitmap(ProfileImageShadowHelper.createShadow(bitmap, getResources()));

                // Places the logo from the container's laid-out x, y, width and measured height.
                UiUtils.setTellaTroLogoPosition(tellaTroLogo, profileImageContainer.getX(), profileImageContainer.getY(),
                        profileImageContainer.getWidth(), profileImageContainer.getMeasuredHeight());
            }
        });

    }

    /**
     * Only the crop request code is handled; other request codes reach just the superclass. A
     * result code that is neither OK nor the crop error code, such as a cancel, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // Shows the cropped picture in profileImage, using the URI returned by the crop
                // screen.
                UploadProfileImageHelper.setProfileImage(profileImage, resultUri, getContext());

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the stack trace is printed and a short toast is shown; the
                // current image stays as it was.
                Exception error = result.getError();
                error.printStackTrace();
                Toast.makeText(getContext(), "Could not crop the image", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Casts the host to RegisterRoleActivity; any other host activity makes this throw
     * ClassCastException.
     */
    protected void setActionBar() {
        ((RegisterRoleActivity) getActivity()).getSupportActionBar().show();
        ((RegisterRoleActivity) getActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.Registration_Role_Title_Profile));
    }

    /**
     * Each of the four role values maps to one field list; for example, DOCTOR gives PHYSICIAN. A
     * role outside these cases keeps whatever fieldList came in as an argument. The fields are
     * then built from the chosen list.
     */
    protected void setRole() {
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
        createFields();
    }

    /**
     * Annotated for the UI thread because it adds views. Fields of type EDIT get an EditFieldView,
     * and every other type gets a ComplexFieldView. Each view is bound to its field and appended
     * in list order, after any views already in the container.
     */
    @UiThread
    public void createFields() {
        for(RegistrationField registrationField : fieldList.getFields()) {
           if(registrationField.getType().equals(RegistrationFieldType.EDIT)) {
               EditFieldView fieldView = EditFieldView_.build(getContext());
               fieldView.bind(registrationField);
               fieldContainer.addView(fieldView);
           }
           else {
               ComplexFieldView fieldView = ComplexFieldView_.build(getContext());
               fieldView.bind(registrationField);
               fieldContainer.addView(fieldView);
           }
        }
    }

    /**
     * Opens the crop screen with a fixed aspect ratio and themed colours. Passing this fragment as
     * the target sends the result back to onActivityResult above under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    @Click(R.id.headerButton)
    protected void handleUploadImageClick() {
        CropImage.activity()
                .setFixAspectRatio(true)
                .setActivityTitle(getResources().getString(R.string.RoleFragment_cropImage_actionBar_title))
                .setBorderLineColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary))
                .setBorderCornerColor(getResources().getColor(R.color.white))
                .setGuidelinesColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary))
                .start(getContext(), this);
    }


}
