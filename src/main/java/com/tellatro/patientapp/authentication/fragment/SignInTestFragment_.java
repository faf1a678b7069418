/*
 * Concrete fragment that inflates fragment_sign_in_test, finds signInButton and routes its clicks
 * to handleSignInEvent. onCreate installs a private notifier and registers the fragment as its
 * listener. onCreateView inflates the layout when the parent returns no view, and onViewCreated
 * then fires the notifier. That calls onViewChanged, which looks up the button, attaches the click
 * listener and calls init. onDestroyView clears the view references. builder() returns a
 * FragmentBuilder_ that creates this class with the builder's arguments.
 */
package com.tellatro.patientapp.authentication.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellatro.patientapp.R;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignInTestFragment_
    extends SignInTestFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean map for this fragment alone, used by getBean and putBean; a missing key gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this fragment's own notifier must
        // be swapped in first and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback used when the parent class supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_sign_in_test, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view and button references lets the old view tree be freed while the
        // fragment itself lives on.
        contentView_ = null;
        signInButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static SignInTestFragment_.FragmentBuilder_ builder() {
        return new SignInTestFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        signInButton = ((FancyButton) hasViews.internalFindViewById(R.id.signInButton));
        // Null when the layout lacks this id; then no listener is set, but init still runs.
        if (signInButton != null) {
            signInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInTestFragment_.this.handleSignInEvent();
                }

            }
            );
        }
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired only once the view exists, which leads to onViewChanged binding the button.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SignInTestFragment_.FragmentBuilder_, SignInTestFragment>
    {


        @Override
        public SignInTestFragment build() {
            // Builds the subclass so the view binding above applies, and passes along the
            // arguments gathered by the builder.
            SignInTestFragment_ fragment_ = new SignInTestFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
