/*
 * Routes search text from the shared search helper to the examinations fragment. It stores the
 * term first, then rebinds the full navigation for an empty filter and runs a search for any
 * other.
 */
package eu.tellatro.examination.helper;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import eu.tellatro.examination.fragment.ExaminationsFragment;
import eu.tellatro.shared.utils.SearchHelper;

public class SearchInExaminationsHelper extends SearchHelper<ExaminationsFragment> {

    public SearchInExaminationsHelper(SearchView searchView, MenuItem menuItem, Activity activity, ActionBar actionBar, int initialVisibleItem) {
        super(searchView, menuItem, activity, actionBar, initialVisibleItem);
    }

    @Override
    public void filterListItems(String filter) {
        // The term is set before bind or search so both calls see the current text.
        getSearchableFragment().setSearchTerm(filter);
        // An empty string counts as cleared search; a null filter would throw here.
        if (filter.isEmpty()) {
            getSearchableFragment().bind(getExaminationNavigation());
        } else {
            getSearchableFragment().search(getExaminationNavigation());
        }
    }
}
