/*
 * Wires ReferralFragment into the fragment lifecycle using AndroidAnnotations helpers. onCreate
 * looks up databaseAccess, onCreateView inflates fragment_referral, and onViewCreated finds
 * recyclerView and then calls init, which starts the first load. updateUiWithReferrals is
 * redirected to the UI thread, so database callbacks may arrive on any thread. onDestroyView drops
 * the view references, and the builder takes no arguments of its own.
 */
package eu.tellatro.diagnosis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.db.ReferralsDatabaseAccess_;
import eu.tellatro.db.model.Referrals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReferralFragment_
    extends ReferralFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to this fragment's notifier, which is the
        // current one only while this method runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No view exists before onCreateView or after onDestroyView, so lookups in those periods
        // return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class takes precedence over inflating the layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_referral, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only the view is dropped here; the adapter and navigation remain until init replaces
        // them when the next view is created.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        databaseAccess = ReferralsDatabaseAccess_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finds the views and runs init, so a new load starts each time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReferralFragment_.FragmentBuilder_ builder() {
        return new ReferralFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for any class that was never put.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        init();
    }

    @Override
    protected void updateUiWithReferrals(final List<Referrals> referrals) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReferralFragment_.super.updateUiWithReferrals(referrals);
            }
        }, 0L);
    }

    /**
     * Builds a ReferralFragment_ with whatever arguments were set on it; no argument setters are
     * defined here.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ReferralFragment_.FragmentBuilder_, ReferralFragment>
    {


        @Override
        public ReferralFragment build() {
            ReferralFragment_ fragment_ = new ReferralFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
