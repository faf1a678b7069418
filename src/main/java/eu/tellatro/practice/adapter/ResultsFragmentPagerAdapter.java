package eu.tellatro.practice.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import eu.tellatro.practice.enums.ResultListType;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the score lists: page 0 performed (or a missed group's collection), page 1 missed.
 * In COLLECTION state only page 0 is shown.
 */
public class ResultsFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private ResultListType state = ResultListType.MISSED;

    public ResultsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * Changes the page count, so the pager and a TabLayout set up with it rebuild their pages and
     * tabs; tab titles have to be set again afterwards.
     */
    public void setState(ResultListType state) {
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return state == ResultListType.COLLECTION ? Math.min(1, fragments.size()) : fragments.size();
    }

    /**
     * Pages past the current count are dropped from the pager; the others keep their place.
     */
    @Override
    public int getItemPosition(Object object) {
        return fragments.indexOf(object) < getCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
