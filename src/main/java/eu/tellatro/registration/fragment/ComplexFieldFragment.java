/*
 * Shows a searchable list for one registration field in a RecyclerView: country of residence,
 * university country, university or specialization. init sets the title and shows the search menu
 * on the host activity that mode selects, builds one adapter per list type, and starts the query
 * for the field. Queries go to the database access objects with this fragment as the handler.
 * databaseReady routes the results by item type to the matching update method, which installs that
 * adapter and replaces its contents. A database error clears both access objects and deletes the
 * database.
 */
package eu.tellatro.registration.fragment;

import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import eu.tellatro.EditProfileActivity;
import eu.tellatro.RegisterRoleActivity;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.db.CountriesAndInstitutionsDatabaseAccess;
import eu.tellatro.db.DatabaseManager;
import eu.tellatro.db.UserSpecializationsDatabaseAccess;
import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.Institution;
import eu.tellatro.db.model.UserSpecialization;
import eu.tellatro.registration.adapter.CountryItemAdapter;
import eu.tellatro.registration.adapter.InstitutionItemAdapter;
import eu.tellatro.registration.adapter.SpecializationItemAdapter;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.shared.DatabaseHandler;
import eu.tellatro.shared.DatabaseItem;
import eu.tellatro.shared.utils.UiUtils;

import java.util.List;

public class ComplexFieldFragment extends CoreFragment implements DatabaseHandler {

    protected RecyclerView recyclerView;
    DragScrollBar dragScrollBar;

    /**
     * Chooses which host activity class init casts to; it must match the activity the fragment is
     * shown in.
     */
    protected Mode mode;
    protected RegistrationField field;
    /**
     * When true together with COUNTRY_OF_RESIDENCE, the list shows university countries and the
     * title uses Country_of_university_title.
     */
    protected boolean continueWithUniversity;

    /**
     * The first query uses an empty term.
     */
    protected String searchTerm = "";

    protected CountryItemAdapter countryAdapter;
    protected InstitutionItemAdapter institutionAdapter;
    protected SpecializationItemAdapter specializationItemAdapter;

    CountriesAndInstitutionsDatabaseAccess databaseAccess;
    UserSpecializationsDatabaseAccess userSpecializationsDatabaseAccess;
    RoleManager roleManager;
    DatabaseManager databaseManager;

    /**
     * Expects mode, field, recyclerView and dragScrollBar to be set already. Every query it starts
     * reports back through databaseReady.
     */
    protected void init() {
        String title;
        if (continueWithUniversity) {
            title = getResources().getString(R.string.Country_of_university_title);
        } else {
            // The title resource is found by name. For example, field SPECIALIZATION looks up
            // "Registration.Field.SPECIALIZATION".
            title = getResources().getString(
                    UiUtils.getStringResId(getContext(), "Registration.Field." + field.name())
            );
        }
        // mode must be non-null and the host activity must be of the matching class, otherwise the
        // switch or the cast throws.
        switch (mode) {
            case REGISTRATION:
                ((RegisterRoleActivity) getActivity()).getSupportActionBar().setTitle(title);
                ((RegisterRoleActivity) getActivity()).getMenuSearch().setVisible(true);
                break;
            case EDIT:
                ((EditProfileActivity) getActivity()).getSupportActionBar().setTitle(title);
                ((EditProfileActivity) getActivity()).getMenuSearch().setVisible(true);
                break;
        }

        dragScrollBar.setIndicator(new AlphabetIndicator(getContext()), false);

        // The country adapter receives the same university flag that chooses the country query
        // below.
        countryAdapter = new CountryItemAdapter(getContext(), continueWithUniversity);
        institutionAdapter = new InstitutionItemAdapter(getContext());
        specializationItemAdapter = new SpecializationItemAdapter(getContext());

        // init the recyclers
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Only these three fields start a query; any other field leaves the list without an
        // adapter.
        if (field.equals(RegistrationField.COUNTRY_OF_RESIDENCE)) {
            if (continueWithUniversity) {
                bindUniversityCountries(searchTerm);
                switch (mode) {
                    case REGISTRATION:
                        ((RegisterRoleActivity) getActivity()).getSearcher().setContinueWithUniversity(true);
                        break;
                    case EDIT:
                        ((EditProfileActivity) getActivity()).getSearcher().setContinueWithUniversity(true);
                        break;
                }
            } else {
                bindCountries(searchTerm);
                switch (mode) {
                    case REGISTRATION:
                        ((RegisterRoleActivity) getActivity()).getSearcher().setContinueWithUniversity(false);
                        break;
                    case EDIT:
                        ((EditProfileActivity) getActivity()).getSearcher().setContinueWithUniversity(false);
                        break;
                }
            }
        } else if (field.equals(RegistrationField.UNIVERSITY)) {
            bindInstitution(searchTerm);
        } else if (field.equals(RegistrationField.SPECIALIZATION)) {
            bindSpecialization(searchTerm);
        }
    }

    public void bindCountries(String searchTerm) {
        databaseAccess.getCountries(searchTerm, this);
    }

    protected void updateCountriesOnUi(List<Country> countries) {
        // Skips the update when the fragment is no longer attached by the time results arrive.
        if (isAdded()) {
            // The adapter is set on every update because one RecyclerView is shared by three
            // adapters. Clearing before addAll replaces the list instead of appending to it.
            recyclerView.setAdapter(countryAdapter);
            countryAdapter.clear();
            countryAdapter.addAll(countries);
            countryAdapter.notifyDataSetChanged();
        }
    }

    public void bindUniversityCountries(String searchTerm) {
        databaseAccess.getUniversityCountries(searchTerm, this);
    }

    public void bindInstitution(String searchTerm) {
        // Filters institutions by the country of university held in roleManager, not by any value
        // in this fragment.
        databaseAccess.findInstitutions(roleManager.getCountryOfUniversity(), searchTerm, this);
    }

    protected void updateInstitutionsOnUi(List<Institution> institutions) {
        if (isAdded()) {
            recyclerView.setAdapter(institutionAdapter);
            institutionAdapter.clear();
            institutionAdapter.addAll(institutions);
            institutionAdapter.notifyDataSetChanged();
        }
    }

    public void bindSpecialization(String searchTerm) {
        userSpecializationsDatabaseAccess.getSpecialization(searchTerm, this);
    }

    protected void updateSpecializationsOnUi(List<UserSpecialization> specializations) {
        if (isAdded()) {
            recyclerView.setAdapter(specializationItemAdapter);
            specializationItemAdapter.clear();
            specializationItemAdapter.addAll(specializations);
            specializationItemAdapter.notifyDataSetChanged();
        }
    }

    public RegistrationField getField() {
        return field;
    }

    @Override
    public void databaseReady(List<? extends DatabaseItem> items, ItemType type) {
        switch (type) {
            case COUNTRY:
                updateCountriesOnUi((List<Country>) items);
                break;
            case INSTITUTION:
                updateInstitutionsOnUi((List<Institution>) items);
                break;
            case USER_SPECIALIZATION:
                updateSpecializationsOnUi((List<UserSpecialization>) items);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleDatabaseError(Exception e) {
        // Both access objects are cleared before the database itself is deleted, and the user sees
        // a long error toast.
        databaseAccess.clearDatabase();
        userSpecializationsDatabaseAccess.clearDatabase();
        Toast.makeText(
                getContext(),
                getResources().getString(R.string.Database_errorToast),
                Toast.LENGTH_LONG
        ).show();
        databaseManager.deleteDatabase(getContext());
    }

    /**
     * REGISTRATION maps to RegisterRoleActivity and EDIT to EditProfileActivity in init.
     */
    public enum Mode {
        REGISTRATION,
        EDIT
    }
}
