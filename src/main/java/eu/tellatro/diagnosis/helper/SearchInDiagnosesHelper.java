/*
 * Plugs diagnosis filtering into the shared SearchHelper. The constructor only forwards its
 * widgets to the base class, and each filter call becomes a DiagnosisSearch that is bound to the
 * fragment.
 */
package eu.tellatro.diagnosis.helper;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import eu.tellatro.diagnosis.fragment.DiagnosisFragment;
import eu.tellatro.diagnosis.model.DiagnosisSearch;
import eu.tellatro.shared.utils.SearchHelper;

public class SearchInDiagnosesHelper extends SearchHelper<DiagnosisFragment> {

    public SearchInDiagnosesHelper(SearchView searchView, MenuItem searchMenuItem, Activity activity, ActionBar actionBar, int searchViewId) {
        super(searchView, searchMenuItem, activity, actionBar, searchViewId);
    }


    @Override
    public void filterListItems(String s) {
        // Through the DiagnosisNavigation copy constructor, the search holds the navigation's own
        // patient, list and stack together with the typed text s.
        getSearchableFragment().bind(new DiagnosisSearch(getNavigation(), s));
    }
}
