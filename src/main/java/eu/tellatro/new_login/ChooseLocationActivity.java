/*
 * Onboarding screen that collects first name, last name, country of residence and, for students, a
 * university. init builds one row per field in fieldContainer. An OpenedOnboardingFieldEvent opens
 * a list fragment, and the selection events store the chosen Country or Institution in the shared
 * RoleManager and write the name into the active row. nextButtonClicked copies RoleManager's
 * values into personalizationInfoDTO and resets RoleManager. It then either submits the data in
 * the background and moves to ChooseBloodGlucoseUnitActivity, or hands it to
 * ChooseMedicalStudentLevelActivity. userRole, role, personalizationInfoDTO and
 * jumpToBloodLevelUnit are never assigned in this class, so they must be set before init and
 * saveUser run.
 */
package eu.tellatro.new_login;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mukesh.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.Institution;
import eu.tellatro.net.WebServerService;
import eu.tellatro.new_login.event.OpenedOnboardingFieldEvent;
import eu.tellatro.new_login.fragment.OnboardingComplexFieldViewFragment;
import eu.tellatro.new_login.fragment.OnboardingComplexFieldViewFragment_;
import eu.tellatro.new_login.helper.SearchInOnboardingComplexFieldHelper;
import eu.tellatro.new_login.model.PersonalizationInfoDTO;
import eu.tellatro.new_login.view.OnboardingComplexFieldView;
import eu.tellatro.new_login.view.OnboardingComplexFieldView_;
import eu.tellatro.new_login.view.OnboardingEditFieldView;
import eu.tellatro.new_login.view.OnboardingEditFieldView_;
import eu.tellatro.new_login.view.OnboardingEditFieldWithTitle;
import eu.tellatro.new_login.view.OnboardingEditFieldWithTitle_;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.enums.RegistrationFieldType;
import eu.tellatro.registration.event.ContinueWithUniversityEvent;
import eu.tellatro.registration.event.SelectCountryEvent;
import eu.tellatro.registration.event.SelectUniversityEvent;
import eu.tellatro.registration.fragment.ComplexFieldFragment;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.StringResponseDTO;
import eu.tellatro.shared.model.UserDTO;

import java.util.ArrayList;
import java.util.Arrays;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

@EActivity(com.tellatro.patientapp.R.layout.activity_onboarding_choose_location)
public class ChooseLocationActivity extends CoreActivity {


    @Bean
    NavigationModule navigation;
    @Bean
    WebServerService webServerService;

    @Bean
    RoleManager roleManager;

    @ViewById
    LinearLayout fieldContainer;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    RelativeLayout relativeLayoutRoot;

    @ViewById
    protected FrameLayout fragmentContainer;

    @ViewById
    LinearLayout fragmentContainerBackground;

    /**
     * Name rows always come first in the container, in this order, before the rows for fields.
     */
    ArrayList<RegistrationField> nameFields = new ArrayList<>(Arrays.asList(RegistrationField.FIRST_NAME, RegistrationField.LAST_NAME));

    /**
     * Starts with only the country; init appends UNIVERSITY when userRole is STUDENT.
     */
    ArrayList<RegistrationField> fields = new ArrayList<>(Arrays.asList(RegistrationField.COUNTRY_OF_RESIDENCE));

    protected FragmentManager fragmentManager;

    protected SearchInOnboardingComplexFieldHelper searcher;
    protected SearchView searchView;
    protected OnboardingComplexFieldViewFragment complexFieldFragment;
    protected boolean jumpToBloodLevelUnit;

    /**
     * Row whose title the next country or university selection replaces; it is set when a field is
     * opened.
     */
    OnboardingComplexFieldView activeField;
    protected UserDTO.UserRole userRole;
    protected String role;
    protected PersonalizationInfoDTO personalizationInfoDTO;

    Menu menu;
    @OptionsMenuItem
    MenuItem menuPass;
    @ViewById
    protected FancyButton nextButton;
    @OptionsMenuItem
    MenuItem menuSearch;
    /**
     * Passed unchanged to SearchInOnboardingComplexFieldHelper; nothing in this class changes it.
     */
    protected int passXPosition = Integer.MAX_VALUE;


    /**
     * Reads userRole and fieldContainer, so both must be set before it runs. A name field of type
     * EDIT_WITH_TITLE gets a titled edit row and any other name field a plain edit row. Among the
     * remaining fields, only type EDIT gets an edit row; every other type gets a complex row.
     */
    protected void init() {

        if (userRole == UserDTO.UserRole.STUDENT)
            fields.add(RegistrationField.UNIVERSITY);

        for (RegistrationField n : nameFields) {

            if (n.getType().equals(RegistrationFieldType.EDIT_WITH_TITLE)) {
                OnboardingEditFieldWithTitle editFieldView = OnboardingEditFieldWithTitle_.build(this);
                editFieldView.bind(n);
                fieldContainer.addView(editFieldView);
            } else {
                OnboardingEditFieldView editFieldView = OnboardingEditFieldView_.build(this);
                editFieldView.bind(n);
                fieldContainer.addView(editFieldView);
            }

        }

        for (RegistrationField r : fields) {
            if (r.getType().equals(RegistrationFieldType.EDIT)) {
                OnboardingEditFieldView editFieldView = OnboardingEditFieldView_.build(this);
                editFieldView.bind(r);
                fieldContainer.addView(editFieldView);
            } else {
                OnboardingComplexFieldView complexFieldView = OnboardingComplexFieldView_.build(this);
                complexFieldView.bind(r);
                fieldContainer.addView(complexFieldView);
            }
        }

        // fragmentManager is assigned only here, so showComplexFieldItems and showCurrentFragment
        // need init to have run first.
        fragmentManager = getSupportFragmentManager();

    }

    /**
     * Shows the progress bar and turns off clicks on the root layout; enableScreen reverses both.
     */
    public void disableScreen() {

        progressBar.setVisibility(View.VISIBLE);
        relativeLayoutRoot.setClickable(false);
    }

    public void enableScreen() {

        progressBar.setVisibility(View.INVISIBLE);
        relativeLayoutRoot.setClickable(true);

    }

    protected void showComplexFieldItems(RegistrationField field, boolean isUniversity) {

        // Builds a list fragment in edit mode for the given field, passing isUniversity through as
        // continueWithUniversity.
        complexFieldFragment = OnboardingComplexFieldViewFragment_.builder()
                .field(field)
                .mode(ComplexFieldFragment.Mode.EDIT)
                .continueWithUniversity(isUniversity)
                .build();
        fragmentContainerBackground.setVisibility(View.VISIBLE);

        // The field name serves as both the fragment tag and the back-stack name, which lets
        // onBackPressed find the country fragment again with findFragmentByTag.
        fragmentManager.beginTransaction().replace(fragmentContainer.getId(), complexFieldFragment, field.name()).addToBackStack(field.name()).commit();
        // searcher is created in onCreateOptionsMenu, so this relies on the options menu having
        // been built.
        searcher.setSearchableFragment(complexFieldFragment);
    }


    protected void showCurrentFragment(Fragment fragment) {
        // Unlike showComplexFieldItems, this replace is not added to the back stack, so Back does
        // not bring back the previous fragment.
        fragmentManager.beginTransaction().replace(fragmentContainer.getId(), fragment).commit();

    }

    @Subscribe
    public void onOpenedOnboardingFieldEvent(OpenedOnboardingFieldEvent event) {
        // The university row also opens the country list first, with continueWithUniversity true;
        // the university list itself opens later on ContinueWithUniversityEvent. Any other field
        // is ignored.
        switch (event.getField()) {
            case COUNTRY_OF_RESIDENCE: {
                activeField = event.getOnboardingComplexFieldView();
                showComplexFieldItems(RegistrationField.COUNTRY_OF_RESIDENCE, false);
                break;
            }
            case UNIVERSITY: {
                activeField = event.getOnboardingComplexFieldView();
                showComplexFieldItems(RegistrationField.COUNTRY_OF_RESIDENCE, true);
                break;
            }
        }
    }


    @Subscribe
    public void onCountrySelectedEvent(SelectCountryEvent event) {
        // Only the country name is copied into a new Country before it is stored in RoleManager.
        String value = event.getCountry().getCountry();
        activeField.setTitle(value);

        Country country = new Country();
        country.setCountry(value);
        roleManager.setCountry(country);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        // onBackPressed pops the list fragment from the back stack, or finishes the activity when
        // the stack is empty; the overlay is hidden afterwards.
        onBackPressed();
        fragmentContainerBackground.setVisibility(View.INVISIBLE);

    }

    @Subscribe
    public void onInstitutionSelectedEvent(SelectUniversityEvent event) {
        String value = event.getInstitution().getMedicalSchool();

        Institution institution = new Institution();
        institution.setMedicalSchool(value);
        roleManager.setInstitution(institution);

        activeField.setTitle(value);

        // popBackStack is asynchronous, so the entry count does not change during the loop and one
        // pop is queued per entry. Example: with the country list and then the university list
        // open, the count is 2, two pops are queued and the form shows again.
        for (int entry = 0; entry < getSupportFragmentManager().getBackStackEntryCount(); entry++) {
            getSupportFragmentManager().popBackStack();
        }
        searcher.closeSearchView();
        if (menuSearch != null) {
            menuSearch.setVisible(false);
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        fragmentContainerBackground.setVisibility(View.INVISIBLE);


    }

    @Subscribe
    public void onContinueWithUniversityEvent(ContinueWithUniversityEvent event) {

        // Opens the university list on top of the country list, adding a second back-stack entry
        // named UNIVERSITY.
        showComplexFieldItems(RegistrationField.UNIVERSITY, false);
        searcher.closeSearchView();

    }


    @Override
    public void onBackPressed() {

        // menuSearch comes from the options menu, so this assumes the menu has already been
        // created.
        if (menuSearch.isVisible()) {
            searcher.closeSearchView();

        }

        // While fragments are on the back stack, Back closes the top list instead of leaving the
        // screen; with none, the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            getSupportFragmentManager().popBackStack();
            // Leaving the university list points the title and the search helper back at the
            // country fragment still beneath it, found by its tag. Leaving the country list hides
            // search and the overlay instead.
            if (complexFieldFragment.getField().equals(RegistrationField.UNIVERSITY)) {
                getSupportActionBar().setTitle(getResources().getString(com.tellatro.patientapp.R.string.Country_of_university_title));
                complexFieldFragment =
                        (OnboardingComplexFieldViewFragment) getSupportFragmentManager().findFragmentByTag(RegistrationField.COUNTRY_OF_RESIDENCE.name());
                searcher.setSearchableFragment(complexFieldFragment);
            } else {
                getSupportActionBar().setTitle(getResources().getString(com.tellatro.patientapp.R.string.ProfileActivity_title));
                menuSearch.setVisible(false);
                fragmentContainerBackground.setVisibility(View.INVISIBLE);
            }

        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menuSearch.setVisible(false);
        menuPass.setVisible(false);
        // Takes the SearchView from the menu item with id search; the helper built next is the
        // searcher that the other methods use.
        this.searchView = (androidx.appcompat.widget.SearchView) menu.findItem(com.tellatro.patientapp.R.id.search).getActionView();
        this.searcher = new SearchInOnboardingComplexFieldHelper(searchView, this.menuSearch, this, getSupportActionBar(), passXPosition, this);
        return true;
    }

    public SearchInOnboardingComplexFieldHelper getSearcher() {
        return searcher;
    }

    public MenuItem getMenuSearch() {
        return menuSearch;
    }

    protected void nextButtonClicked() {
        disableScreen();
        saveUser();
    }

    public void saveUser() {

        // The role is logged before the data is copied; a null role is logged as "Skip".
        logRoleEvent(userRole);
        personalizationInfoDTO.setUserRole(userRole);
        personalizationInfoDTO.setRole(role);
        personalizationInfoDTO.setTitle(roleManager.getTitle());
        personalizationInfoDTO.setFirstName(roleManager.getFirstName());
        personalizationInfoDTO.setLastName(roleManager.getLastName());
        // Country and university are copied only when both the object and its name are non-null;
        // otherwise the DTO keeps whatever value it had.
        if (roleManager.getCountry() != null)
            if (roleManager.getCountry().getCountry() != null)
                personalizationInfoDTO.setCountryOfResidence(roleManager.getCountry().getCountry());

        if (roleManager.getInstitution() != null)
            if (roleManager.getInstitution().getMedicalSchool() != null)
                personalizationInfoDTO.setUniversity(roleManager.getInstitution().getMedicalSchool());

        // Clears RoleManager after copying, so from here on the values exist only in
        // personalizationInfoDTO.
        roleManager.reset();

        // When true, the data goes to the server and ChooseBloodGlucoseUnitActivity opens once the
        // request succeeds. When false, no request is made here and the DTO is passed on to the
        // next screen.
        if (jumpToBloodLevelUnit) {
            submitPersonalizationInfo(personalizationInfoDTO);

        } else {
            // The screen is unlocked at once because no request is pending on this path.
            enableScreen();
            ChooseMedicalStudentLevelActivity_.intent(this).personalizationInfoDTO(personalizationInfoDTO).start();
        }

    }

    @Background
    void submitPersonalizationInfo(PersonalizationInfoDTO personalizationInfoDTO) {

        // Only onSuccess is overridden, so other outcomes follow the default behaviour of
        // CallExecutor and RestCallback.
        webServerService.new CallExecutor<StringResponseDTO>(this, navigation, false, webServerService.call().submitPersonalizationInfo(personalizationInfoDTO))

                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                    @Override
                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                        enableScreen();
                        ChooseBloodGlucoseUnitActivity_.intent(ChooseLocationActivity.this).start();
                    }
                });
    }

    private void logRoleEvent(UserDTO.UserRole role) {
        Bundle bundle = new Bundle();
        if (role != null)
            bundle.putString("role", role.name());
        else
            bundle.putString("role", "Skip");

        AnalyticHelper.logAnalyticEvent(this, "set_role", bundle);

    }

    /**
     * The parent implementation sees each item first. The home button then acts like Back, and
     * every item returns true, marking it as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
            {
                this.onBackPressed();
                return true;
            }
            default: {
                return true;
            }
        }

    }
}
