/*
 * Connects an action-bar SearchView to a list screen. Each text change calls the subclass's
 * filterListItems and records the current filter. Opening the search hides the up arrow and title
 * and sizes the field; the close button or closeSearchView resets the filter and restores the bar.
 * The fragment and navigation objects are set after construction. On the Laboratory root of the
 * examination navigation, opening and closing the search hide and show the fragment's order sheet.
 * The constructor attaches all listeners at once, so the view, menu item, activity and action bar
 * must already exist.
 */
package eu.tellatro.shared.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.tellatro.patientapp.R;

import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.examination.fragment.ExaminationsFragment;
import eu.tellatro.examination.model.ExaminationNavigation;

public abstract class SearchHelper<T> {
    private SearchView searchView;
    private MenuItem menuSearch;
    private Activity activity;
    private ActionBar actionBar;
    private int maxWidth;
    private int searchXPosition;
    /**
     * isFiltered and filterString follow the last query that was submitted or typed; null or empty
     * text counts as not filtered.
     */
    private boolean isFiltered = false;
    private String filterString = null;
    private T searchableFragment;
    private DiagnosisNavigation navigation;
    private ExaminationNavigation examinationNavigation;

    /**
     * Called on every text change, including an empty string when the field is cleared. It runs
     * before isFiltered and filterString are updated, so during the call they still hold the
     * previous query.
     */
    public abstract void filterListItems(String filter);

    public SearchHelper(SearchView sv, MenuItem m_search, Activity act, ActionBar ab, int searchX) {
        searchView = sv;
        menuSearch = m_search;
        activity = act;
        actionBar = ab;
        searchXPosition = searchX;
        initSearchView();
    }

    private boolean initSearchView() {
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // Links the view to the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText searchEditText = activity.findViewById(com.onesignal.R.id.search_src_text);
                searchEditText.setHint(activity.getString(R.string.ExaminationsActivity_menu_search));
                // A width from setMaxWidth is applied here, but the width computed from
                // searchXPosition below takes its place.
                if (maxWidth != 0) searchView.setMaxWidth(maxWidth);

                // Only on the examination tree whose root id is Laboratory and whose current node
                // has an empty parent id; searchableFragment must then be an ExaminationsFragment,
                // or the cast throws.
                if (examinationNavigation != null && examinationNavigation.getCurrent() != null &&
                        examinationNavigation.getRoot().getId().equals("Laboratory") && examinationNavigation.getCurrent().getParentId().equals(""))
                {
                    ((ExaminationsFragment)searchableFragment).orderSheetShouldBeHide(true);
                    ((ExaminationsFragment)searchableFragment).bind(examinationNavigation);
                }

                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                // Limits the field to searchX minus the side padding in pixels; searchX 900 with
                // padding 48 gives a maximum width of 852.
                searchView.setMaxWidth(searchXPosition - (int) activity.getResources().getDimension(R.dimen.Material_Side_padding));
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                isFiltered = query != null && !query.isEmpty();
                filterString = query;
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterListItems(newText);
                isFiltered = newText != null && !newText.isEmpty();
                filterString = newText;
                return false;
            }
        });

        // The close button calls closeSearchView, so closing also collapses the view and restores
        // the action bar, not only clears the text.
        ImageView closeButton = searchView.findViewById(com.onesignal.R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchView();
            }
        });

        return true;
    }

    /**
     * Resets the filter state without calling filterListItems.
     */
    public void closeSearchView() {
        isFiltered = false;
        filterString = null;
        EditText searchEditText = activity.findViewById(com.onesignal.R.id.search_src_text);
        searchView.clearFocus();

        View actionView = menuSearch.getActionView();
        int visibility = actionView.getVisibility();
        boolean isExpanded = menuSearch.isActionViewExpanded();
        // Collapses the SearchView and then its menu item, then brings back the up arrow and title
        // that were hidden on open.
        searchView.onActionViewCollapsed();
        menuSearch.collapseActionView();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Same condition as on open, so the order sheet hidden there is shown again.
        if (examinationNavigation != null && examinationNavigation.getCurrent() != null &&
                examinationNavigation.getRoot().getId().equals("Laboratory") && examinationNavigation.getCurrent().getParentId().equals(""))
        {
            ((ExaminationsFragment)searchableFragment).orderSheetShouldBeHide(false);
        }
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setSearchXPosition(int searchX) { searchXPosition = searchX; }

    public void setSearchableFragment(T fragment) {
        searchableFragment = fragment;
    }

    public void setNavigation(DiagnosisNavigation navigation) {
        this.navigation = navigation;
    }

    public void setExaminationNavigation(ExaminationNavigation navigation) {
        examinationNavigation = navigation;
    }

    public DiagnosisNavigation getNavigation() {
        return navigation;
    }

    public T getSearchableFragment() {
        return searchableFragment;
    }

    public ExaminationNavigation getExaminationNavigation() {
        return examinationNavigation;
    }

    public boolean getIsFiltered() {
        return isFiltered;
    }

    public String getFilterString() {
        return filterString;
    }
}
