/*
 * Subclass that fills the base fragment's pager and model fields from the inflated view and the
 * arguments, then runs init. onCreate reads the "model" argument and registers this object as a
 * view listener on its own notifier. onCreateView inflates the layout when the superclass returns
 * no view. onViewCreated fires the notifier, whose callback finds the pager and calls init.
 * onDestroyView drops the view references, and the nested builder creates instances with the model
 * stored in the argument bundle.
 */
package eu.tellatro.subscription.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellatro.patientapp.R;

import eu.tellatro.subscription.InfiniteViewPagerWithIndicator;
import eu.tellatro.subscription.model.SubscriptionHighlightElementsWrapper;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfiniteViewPagerHolderFragment_
    extends InfiniteViewPagerHolderFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Matches the literal "model" used when the argument is read and written, so all three must
     * stay equal or injection finds nothing.
     */
    public static final String MODEL_ARG = "model";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own, so the listener
        // registration in init_ lands on onViewChangedNotifier_. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the model field is already set when the superclass's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before a view exists and after onDestroyView. The unchecked cast means a
        // wrong target type fails at the caller.
        return ((T)(contentView_ == null ? null : contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the superclass takes precedence. The layout is inflated only when that is
        // null, with attachToRoot false.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_infinite_view_pager_holder, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the pager reference lets a recreated view be looked up again on the next
        // onViewCreated.
        highlightElementsViewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on every view creation, so init runs again each time the view is
        // rebuilt.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object> T getBean(Class<T> beanClass) {
        return ((T)beans_ .get(beanClass));
    }

    @Override
    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews view) {
        highlightElementsViewPager = ((InfiniteViewPagerWithIndicator) view.internalFindViewById(R.id.highlightElementsViewPager));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no "model" key, model stays null and init does nothing.
        if (args_ != null) {
            if (args_.containsKey("model")) {
                model = ((SubscriptionHighlightElementsWrapper) args_.getSerializable("model"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, InfiniteViewPagerHolderFragment>
    {


        @Override
        public InfiniteViewPagerHolderFragment build() {
            InfiniteViewPagerHolderFragment_ fragment_ = new InfiniteViewPagerHolderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ model(SubscriptionHighlightElementsWrapper model) {
            args.putSerializable("model", model);
            return this;
        }

    }

}
