package com.jakewharton.espresso;

import androidx.test.espresso.IdlingResource;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Stand-in for okhttp3-idling-resource 1.0.0, whose served build implements the pre-androidx
 * android.support.test.espresso.IdlingResource (an Android build would jetify it): the same idling
 * resource on androidx's interface, idle while the client's dispatcher runs no call.
 */
public final class OkHttp3IdlingResource implements IdlingResource {
    private final String name;
    private final Dispatcher dispatcher;
    private volatile ResourceCallback callback;

    private OkHttp3IdlingResource(String name, Dispatcher dispatcher) {
        this.name = name;
        this.dispatcher = dispatcher;
        dispatcher.setIdleCallback(() -> {
            ResourceCallback current = callback;
            if (current != null) {
                current.onTransitionToIdle();
            }
        });
    }

    public static OkHttp3IdlingResource create(String name, OkHttpClient client) {
        return new OkHttp3IdlingResource(name, client.dispatcher());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isIdleNow() {
        return dispatcher.runningCallsCount() == 0;
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        this.callback = callback;
    }
}
