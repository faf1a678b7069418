/*
 * A fragment pager adapter that presents a list of DTOs as an endless loop. It builds all its
 * fragments once in the constructor and maps every pager position onto them by remainder.
 */
package eu.tellatro.subscription;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class InfiniteViewPagerAdapterBase<T, F extends Fragment> extends FragmentStatePagerAdapter implements LoopingPagerAdapter {

    private int realSize;
    private List<Fragment> items = new ArrayList<>();

    public InfiniteViewPagerAdapterBase(FragmentManager fm, List<T> dtoList) {
        super(fm);
        realSize = dtoList.size();
        init(dtoList);
    }

    private void init(List<T> dtoList) {
        // Creates two fragments per DTO in list order, so items[k] shows dtoList[k % realSize];
        // with 3 DTOs there are 6 fragments, and positions realSize apart get different instances.
        for (int i = 0; i < realSize * 2; i++) {
            items.add(onCreateFragment(dtoList.get(i % realSize)));
        }
    }

    protected abstract F onCreateFragment(T dto);

    @Override
    public int getRealCount() {
        return realSize;
    }

    @Override
    public Fragment getItem(int i) {
        // Position 3002 with 6 items gives items[2], the third DTO, which matches position %
        // realSize.
        return items.get(i % items.size());
    }

    @Override
    public int getCount() {
        // Reports the largest int so the pager can move forward without reaching an end;
        // getRealCount gives the true page count for indicators.
        return Integer.MAX_VALUE;
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        return this;
    }
}
