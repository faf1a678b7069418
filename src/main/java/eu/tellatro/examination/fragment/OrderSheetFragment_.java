/*
 * Wires the order-sheet fragment to its layout, arguments and shared beans around the base
 * fragment's lifecycle. In onCreate it installs its own notifier and registers itself on it. It
 * then reads the navigation argument and fetches the database access and multiple-select manager,
 * and only after that runs the base onCreate and restores the previous notifier. onCreateView
 * falls back to inflating fragment_order_sheet when the base returns no view. onViewCreated fires
 * the notifier, whose onViewChanged binds recyclerView and basketView and then calls init();
 * onDestroyView clears those references. FragmentBuilder_ packs the navigation into the arguments
 * bundle.
 */
package eu.tellatro.examination.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.db.ExaminationsDatabaseAccess_;
import eu.tellatro.examination.controller.MultipleSelectManager_;
import eu.tellatro.examination.model.ExaminationNavigation;
import eu.tellatro.examination.view.ExaminationBasketView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderSheetFragment_ extends OrderSheetFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's navigation() and injectFragmentArguments_; both must use
     * the same key or the navigation is silently lost.
     */
    public final static String NAVIGATION_ARG = "navigation";
    /**
     * Holds this fragment as its listener from onCreate until onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view searched by internalFindViewById; while it is null, before onCreateView or after
     * onDestroyView, every lookup returns null.
     */
    private View contentView_;
    /**
     * Keyed by class, so putBean with a class already present overwrites the earlier bean, and
     * getBean for an absent class returns null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class wins; the layout is inflated only when the base returns null.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_order_sheet, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is currently installed, so
        // init_ must run between this swap and the restore below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate so navigation, databaseAccess and multipleSelectManager
        // are already set when the base code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        databaseAccess = ExaminationsDatabaseAccess_.getInstance_(getActivity());
        multipleSelectManager = MultipleSelectManager_.getInstance_(getActivity());
    }

    public static OrderSheetFragment_.FragmentBuilder_ builder() {
        return new OrderSheetFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow the base call; it triggers onViewChanged, which assigns the views and calls
        // init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast: a bean stored under a different class shows up as a ClassCastException
        // at the caller.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public <T
        extends View >T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed view from being used; lookups return null
        // until the next onCreateView.
        contentView_ = null;
        recyclerView = null;
        basketView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        basketView = ((ExaminationBasketView) hasViews.internalFindViewById(R.id.basketView));
        // init() runs only after both views are assigned; either may be null if the layout lacks
        // that id.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no navigation key, the navigation field keeps whatever value it
        // already had.
        if (args_!= null) {
            if (args_.containsKey(OrderSheetFragment_.NAVIGATION_ARG)) {
                navigation = ((ExaminationNavigation) args_.getSerializable(OrderSheetFragment_.NAVIGATION_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OrderSheetFragment_.FragmentBuilder_, OrderSheetFragment>
    {


        @Override
        public OrderSheetFragment build() {
            OrderSheetFragment_ fragment_ = new OrderSheetFragment_();
            // The builder's bundle becomes the fragment's arguments, read back in onCreate by
            // injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public OrderSheetFragment_.FragmentBuilder_ navigation(ExaminationNavigation navigation) {
            // Stored as Serializable under NAVIGATION_ARG; returns the builder so calls can be
            // chained before build().
            args.putSerializable(OrderSheetFragment_.NAVIGATION_ARG, navigation);
            return this;
        }

    }

}
