/*
 * A concrete subclass of AboutFragment that inflates fragment_about, finds its views by id,
 * attaches their listeners and then calls init(). In onCreate it installs its own
 * OnViewChangedNotifier, so the listener registered in init_ goes to this instance. onViewCreated
 * fires that notifier, which runs onViewChanged. onDestroyView clears the view references.
 * Instances are made through builder(), which sets the fragment arguments.
 */
package eu.tellatro.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellatro.patientapp.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutFragment_
    extends AboutFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This notifier collects the listeners registered during onCreate and notifies them from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans for BeanHolder, keyed by class; a second put for the same class replaces the
     * first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Holds the root view between onCreateView and onDestroyView; it is null outside that window,
     * so view lookups return null then.
     */
    private android.view.View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one.
        // That way the registration in init_ lands here, and the old notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before the view exists or after it is destroyed, every lookup returns null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // If the superclass creates no view, fragment_about is inflated without being
            // attached, because the fragment manager adds it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and its child references are dropped, so the destroyed hierarchy is not kept
        // alive; they are bound again on the next onViewCreated.
        contentView_ = null;
        privacyButton = null;
        licensesButton = null;
        versionName = null;
        versionNumber = null;
        copyrightText = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This registers on whatever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super so that the view is in place; onViewChanged then binds fields and
        // calls init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutFragment_.FragmentBuilder_ builder() {
        return new AboutFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // The cast is unchecked, and a class that was never put gives null.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout gives null, so each listener below is attached only if
        // its view was found.
        privacyButton = hasViews.internalFindViewById(R.id.privacyButton);
        licensesButton = hasViews.internalFindViewById(R.id.licensesButton);
        versionName = hasViews.internalFindViewById(R.id.versionName);
        versionNumber = hasViews.internalFindViewById(R.id.versionNumber);
        copyrightText = hasViews.internalFindViewById(R.id.copyrightText);
        // Only a click handler is needed for the copy button, so it is kept as a local View and
        // not as a field.
        View view_copyUIDButton = hasViews.internalFindViewById(R.id.copyUIDButton);
        if (privacyButton!= null) {
            privacyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutFragment_.this.handlePrivacyButtonClick();
                }

            }
            );
        }
        if (licensesButton!= null) {
            licensesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutFragment_.this.handleLicensesButtonClick();
                }

            }
            );
        }
        if (view_copyUIDButton!= null) {
            view_copyUIDButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutFragment_.this.copyUIDButtonClick();
                }

            }
            );
        }
        if (versionNumber!= null) {
            versionNumber.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    AboutFragment_.this.versionNumberLongClick();
                    // Returning true consumes the long press, so no click fires after the copy.
                    return true;
                }

            }
            );
        }
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<AboutFragment_.FragmentBuilder_, AboutFragment>
    {


        @Override
        public AboutFragment build() {
            AboutFragment_ fragment_ = new AboutFragment_();
            // args is the bundle the builder has filled; it becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
