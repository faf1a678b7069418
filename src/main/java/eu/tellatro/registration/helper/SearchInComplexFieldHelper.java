/*
 * Routes a search query to the list-binding method of the fragment being searched, choosing the
 * method by the registration field that fragment currently shows. The fragment comes from the base
 * SearchHelper, which also receives the search widgets through the constructor.
 * setContinueWithUniversity decides, before a query arrives, whether country searches use the
 * university-country list.
 */
package eu.tellatro.registration.helper;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.fragment.ComplexFieldFragment;
import eu.tellatro.shared.utils.SearchHelper;

public class SearchInComplexFieldHelper extends SearchHelper<ComplexFieldFragment> {

    private Context context;
    /**
     * When true, country queries filter the countries offered for university selection instead of
     * the full country list; false until set.
     */
    private boolean continueWithUniversity;

    public SearchInComplexFieldHelper(SearchView searchView, MenuItem searchMenuItem, Activity activity, ActionBar actionBar, int layoutId, Context context) {
        super(searchView, searchMenuItem, activity, actionBar, layoutId);
        this.context = context;
    }

    @Override
    public void filterListItems(String query) {
        RegistrationField currentField = getSearchableFragment().getField();
        switch (currentField){

            case COUNTRY_OF_RESIDENCE:
                if (continueWithUniversity) {
                    getSearchableFragment().bindUniversityCountries(query);
                } else {
                    getSearchableFragment().bindCountries(query);
                }
                break;
            case UNIVERSITY:
                getSearchableFragment().bindInstitution(query);
                break;
            case SPECIALIZATION:
                getSearchableFragment().bindSpecialization(query);
               break;
            // Fields without a searchable list ignore the query.
            default:
                break;

        }

    }

    public void setContinueWithUniversity(boolean continueWithUniversity) {
        this.continueWithUniversity = continueWithUniversity;
    }
}
