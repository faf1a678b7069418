/*
 * Fragment for the fragment_sign_in_test layout with one signInButton field bound by view id. init
 * runs once the views are found, and handleSignInEvent is tied to that button's clicks.
 */
package com.tellatro.patientapp.authentication.fragment;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreFragment;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_sign_in_test)
public class SignInTestFragment extends CoreFragment {

    @ViewById
    protected FancyButton signInButton;

    @AfterViews
    protected void init() {

    }

    @Click(R.id.signInButton)
    public void handleSignInEvent() {
    }
}
