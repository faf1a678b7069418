/*
 * Fragment inside ChooseLocationActivity that shows a searchable list of countries or institutions
 * for one registration field. init sets the action bar title and the search menu, creates both
 * adapters and asks databaseAccess for data filtered by searchTerm, passing itself as the
 * DatabaseHandler. Results come back through databaseReady, which routes them by item type to the
 * country or institution update method. Each update puts its adapter on the shared RecyclerView
 * and replaces its items. init needs field, recyclerView and dragScrollBar to be set first, and
 * the fragment must be attached to a ChooseLocationActivity.
 */
package eu.tellatro.new_login.fragment;

import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import eu.tellatro.core.CoreFragment;
import eu.tellatro.db.CountriesAndInstitutionsDatabaseAccess;
import eu.tellatro.db.DatabaseManager;
import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.Institution;
import eu.tellatro.new_login.ChooseLocationActivity;
import eu.tellatro.new_login.adapter.CountryItemAdapterForOnboarding;
import eu.tellatro.new_login.adapter.InstitutionItemAdapterForOnboarding;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.fragment.ComplexFieldFragment;
import eu.tellatro.shared.DatabaseHandler;
import eu.tellatro.shared.DatabaseItem;
import eu.tellatro.shared.utils.UiUtils;

import java.util.List;

public class OnboardingComplexFieldViewFragment extends CoreFragment implements DatabaseHandler {

    CountriesAndInstitutionsDatabaseAccess databaseAccess;

    DragScrollBar dragScrollBar;

    protected RecyclerView recyclerView;

    protected ComplexFieldFragment.Mode mode;

    protected RegistrationField field;

    protected CountryItemAdapterForOnboarding countryAdapter;
    protected InstitutionItemAdapterForOnboarding institutionAdapter;

    protected boolean continueWithUniversity;


    /**
     * Starts empty, so the first load from init is unfiltered; the bind methods take their filter
     * as an argument rather than reading this field.
     */
    protected String searchTerm = "";

    RoleManager roleManager;

    DatabaseManager databaseManager;

    protected void init() {
        String titleText = "";
        // With continueWithUniversity the title is a fixed string. Otherwise it is looked up by
        // name: COUNTRY_OF_RESIDENCE looks up "Registration.Field.COUNTRY_OF_RESIDENCE".
        if (continueWithUniversity) titleText = getResources().getString(R.string.Country_of_university_title);
        else titleText = getResources().getString(UiUtils.getStringResId(getContext(), "Registration.Field." + field.name()));
        ((ChooseLocationActivity) getActivity()).getSupportActionBar().setTitle(titleText);
        ((ChooseLocationActivity) getActivity()).getMenuSearch().setVisible(true);
        dragScrollBar.setIndicator(new AlphabetIndicator(getContext()), false);
        // Both adapters are rebuilt on every init, so items held by earlier adapters are dropped.
        countryAdapter = new CountryItemAdapterForOnboarding(getContext(), continueWithUniversity);
        institutionAdapter = new InstitutionItemAdapterForOnboarding(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        /** choose data based on field **/

        if(field.equals(RegistrationField.COUNTRY_OF_RESIDENCE)){
            if (continueWithUniversity){
                bindUniversityCountries(searchTerm);
            }else {
                bindCountries(searchTerm);
            }
            ((ChooseLocationActivity)getActivity()).getSearcher().setContinueWithUniversity(continueWithUniversity);
        }else if(field.equals(RegistrationField.UNIVERSITY)) {
            bindInstitution(searchTerm);
        }

    }

    public void bindCountries(String filter) {
        // The result or error comes back to this fragment through databaseReady or
        // handleDatabaseError.
        databaseAccess.getCountries(filter, this);
    }

    protected void updateCountriesOnUi(List<Country> items) {
        // Results that arrive after the fragment is detached are dropped instead of touching its
        // views.
        if(isAdded()) {
            // The adapter is set on every update because the same RecyclerView can show either the
            // country or the institution adapter.
            recyclerView.setAdapter(countryAdapter);
            // Pass items in.
            countryAdapter.clear();
            countryAdapter.addAll(items);
            countryAdapter.notifyDataSetChanged();
        }
    }

    public void bindUniversityCountries(String filter) {
        databaseAccess.getUniversityCountries(filter, this);
    }

    public void bindInstitution(String filter) {
        // The institution search is limited to the country that roleManager holds as the country
        // of university.
        databaseAccess.findInstitutions(roleManager.getCountryOfUniversity(), filter, this);
    }

    protected void updateInstitutionsOnUi(List<Institution> institutions) {
        if(isAdded()) {
            recyclerView.setAdapter(institutionAdapter);
            // Pass items in.
            institutionAdapter.clear();
            institutionAdapter.addAll(institutions);
            institutionAdapter.notifyDataSetChanged();
        }
    }


    public RegistrationField getField() {
        return field;
    }


    @Override
    public void databaseReady(final List<? extends DatabaseItem> items, ItemType type) {
        // Item types other than COUNTRY and INSTITUTION are ignored. The unchecked casts rely on
        // the type matching the list's element class.
        switch (type) {
            case COUNTRY:
                updateCountriesOnUi((List<Country>) items);
                break;
            case INSTITUTION:
                updateInstitutionsOnUi((List<Institution>) items);
                break;
        }
    }

    @Override
    public void handleDatabaseError(Exception ex) {
        // The cached data is cleared, the user is told with a long toast, and then the database
        // itself is deleted.
        databaseAccess.clearDatabase();
        Toast.makeText(
                getContext(), getResources().getString(R.string.Database_errorToast), Toast.LENGTH_LONG)
                .show();
        databaseManager.deleteDatabase(getContext());

    }
}
