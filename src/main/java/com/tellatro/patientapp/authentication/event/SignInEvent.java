/*
 * Carries one ProgressBar given to the constructor and returned by getProgressBar; with no setter,
 * the reference never changes after construction.
 */
package com.tellatro.patientapp.authentication.event;

import android.widget.ProgressBar;

public class SignInEvent {

    private ProgressBar progressBar;

    public SignInEvent(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
