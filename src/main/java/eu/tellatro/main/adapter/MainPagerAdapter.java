/*
 * Serves a ViewPager from fragment instances the caller builds beforehand. getItem returns the
 * stored instance rather than creating one, and the page order is the order of addFragment calls.
 */
package eu.tellatro.main.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments, one page per fragment in the order they are added.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * ViewPager expects notifyDataSetChanged whenever getCount changes, so pages added after the
     * adapter is attached need that call.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
