/*
 * Subclass of ProfileFragment that wires it up through AndroidAnnotations: it injects the
 * OnBoardingManager when created, inflates fragment_profile_tab when the parent supplies no view,
 * looks up profileTabContainer once the view exists and then calls init(). Call order across the
 * lifecycle matters. onCreate registers this fragment as a view-change listener, onViewCreated
 * fires the notification, and onViewChanged binds the view field before init() runs, so init() can
 * rely on it. onDestroyView drops the view references, so lookups return null until the next
 * onCreateView.
 */
package eu.tellatro.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.onboarding.controller.OnBoardingManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFragment_ extends ProfileFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Per-fragment notifier: listeners registered during onCreate are stored here and notified
     * from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one so the registration in init_ goes
        // to it. The previous notifier is restored after super.onCreate, so other components see
        // no change.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged would bind
        // null fields in that window.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by the parent takes precedence; only a null result falls back to
        // inflating fragment_profile_tab.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears both references so the destroyed view hierarchy is not kept alive and later
        // lookups return null.
        contentView_ = null;
        profileTabContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs the fragment to be attached, because getActivity() supplies the context for the
        // shared instance.
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so init() runs after every view creation, not only the first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creating through the builder yields this subclass; a plain ProfileFragment would get no
     * injection or view binding.
     */
    public static ProfileFragment_.FragmentBuilder_ builder() {
        return new ProfileFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never passed to putBean; a second putBean for the same class
        // replaces the first.
        return (T) beans_.get(beanClass);
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        profileTabContainer = (LinearLayout) hasViews.internalFindViewById(R.id.profileTabContainer);
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ProfileFragment_.FragmentBuilder_, ProfileFragment> {

        @Override
        public ProfileFragment build() {
            ProfileFragment_ fragment_ = new ProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
