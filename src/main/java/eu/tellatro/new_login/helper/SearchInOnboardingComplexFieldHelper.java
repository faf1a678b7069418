/*
 * Routes the search text typed into the onboarding picker to the fragment's matching list binder,
 * while the SearchHelper base handles the search view, menu item, activity and action bar. The
 * fragment's current field chooses the list: countries, university countries or institutions. The
 * continueWithUniversity flag, set from outside, picks between the two country lists.
 */
package eu.tellatro.new_login.helper;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import eu.tellatro.new_login.fragment.OnboardingComplexFieldViewFragment;
import eu.tellatro.shared.utils.SearchHelper;

public class SearchInOnboardingComplexFieldHelper extends
        SearchHelper<OnboardingComplexFieldViewFragment> {

    private Context context;

    /**
     * Stays false until setContinueWithUniversity is called, so a country search uses the plain
     * country list by default.
     */
    private boolean continueWithUniversity;

    public SearchInOnboardingComplexFieldHelper(SearchView searchView, MenuItem searchViewItem,
                                                Activity activity,
                                                ActionBar actionBar, int searchType,
                                                Context context) {
        super(searchView, searchViewItem, activity, actionBar, searchType);
        this.context = context;
    }

    @Override
    public void filterListItems(String s) {
        // Fields other than the two listed cases match no branch, so typing leaves their list
        // unchanged; a null field makes this enum switch throw NullPointerException.
        switch (getSearchableFragment().getField()) {
            case COUNTRY_OF_RESIDENCE:
                if (continueWithUniversity) {
                    getSearchableFragment().bindUniversityCountries(s);
                } else {
                    getSearchableFragment().bindCountries(s);
                }
                break;
            case UNIVERSITY:
                getSearchableFragment().bindInstitution(s);
                break;
        }
    }

    public void setContinueWithUniversity(boolean continueWithUniversity) {
        this.continueWithUniversity = continueWithUniversity;
    }

}
