/*
 * Newsletter settings subclass that supplies its web and navigation services, binds its views and
 * save button, and moves the three network methods onto background threads. onCreate assigns the
 * services in init_, runs the parent's onCreate, and then inflates the layout. setContentView
 * fires the notifier, so onViewChanged binds the views and calls init, which starts the screen
 * request. getNewsLetterSettingsScreen, updateEmailPreferences and fetchStatus each run the
 * parent's method inside a BackgroundExecutor task. IntentBuilder_ starts this screen from a
 * Context or a fragment, and PersonalizationCompletedActivity uses the Context form.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsLetterSettingsScreenActivity_ extends NewsLetterSettingsScreenActivity
implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_ and is fired from each setContentView overload below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The bean store is keyed by class, and putting a second bean for the same class replaces the
     * first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that init_ registers this activity on the instance
        // notifier, and it is swapped back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The services are set before super.onCreate, so parent code running there already sees
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation leads to onViewChanged and then to init(), which is why the first network
        // request starts only after this line.
        setContentView(R.layout.activity_news_letter_settings_screen);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id that is not in the layout, so the bindings below may leave fields
        // null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only these two services are assigned here, and the view fields are filled later, in
        // onViewChanged.
        webServerService = WebServerService_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the parent sets the content, so any way of replacing the
        // content binds the views again and also calls init() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Used as intent(this).start() by PersonalizationCompletedActivity; the fragment overloads let
     * startForResult deliver results to that fragment.
     */
    public static NewsLetterSettingsScreenActivity_ .IntentBuilder_ intent(Context context) {
        return new NewsLetterSettingsScreenActivity_ .IntentBuilder_(context);
    }

    public static NewsLetterSettingsScreenActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new NewsLetterSettingsScreenActivity_ .IntentBuilder_(fragment);
    }

    public static NewsLetterSettingsScreenActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new NewsLetterSettingsScreenActivity_ .IntentBuilder_(fragmentSupport);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        // The cast is unchecked, and the method returns null when no bean was put for the class.
        return((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All six view fields are filled before init() runs, and init() uses progressBar and
        // containerRoot right away.
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        containerRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.containerRoot));
        optionContainer = ((ListView) hasViews.internalFindViewById(R.id.optionContainer));
        newsLetterSettingsImageView = ((ImageView) hasViews.internalFindViewById(R.id.newsLetterSettingsImageView));
        newsLetterSettingsDescription = ((TextView) hasViews.internalFindViewById(R.id.newsLetterSettingsDescription));
        newsLetterSettingsSaveButton = ((FancyButton) hasViews.internalFindViewById(R.id.newsLetterSettingsSaveButton));
        // The click handler is attached only if the layout has the save button, so a layout
        // without it leaves the screen with no save action.
        if (newsLetterSettingsSaveButton != null) {
            newsLetterSettingsSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newsLetterSettingsSaveButtonClick();
                }
            });
        }
        // This comes last so that init() sees bound views; it shows the spinner and calls
        // getNewsLetterSettingsScreen, which this class moves off the main thread.
        init();
    }
    @Override
    public void getNewsLetterSettingsScreen() {
        // The parent's method enqueues the request from this background task, and any Throwable is
        // passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor. Task("", 0 , "") {
            @Override
            public void execute() {
                try {
                    NewsLetterSettingsScreenActivity_.super.getNewsLetterSettingsScreen();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateEmailPreferences(final ArrayList<String> preferences) {
        BackgroundExecutor.execute(new BackgroundExecutor. Task("", 0 , "") {
            @Override
            public void execute() {
                try {
                    NewsLetterSettingsScreenActivity_.super.updateEmailPreferences(preferences);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    @Override
    void fetchStatus() {
        // The parent's fetchStatus is package-private, and this override keeps the same access
        // while running it as a background task.
        BackgroundExecutor.execute(new BackgroundExecutor. Task("", 0 , "") {
            @Override
            public void execute() {
                try {
                    NewsLetterSettingsScreenActivity_.super.fetchStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The intent, context and lastOptions read in startForResult belong to the
     * ActivityIntentBuilder superclass.
     */
    public static class IntentBuilder_
    extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewsLetterSettingsScreenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context becomes the fragment's host activity, while the fragment
            // itself is kept as the target for results.
            super(fragment.getActivity(), NewsLetterSettingsScreenActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NewsLetterSettingsScreenActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The checks run in a fixed order: support fragment, then platform fragment, then an
            // Activity context, and for any other context a plain startActivity, where requestCode
            // is not used.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if(fragment_!= null) {
                    // A platform fragment forwards lastOptions, as does the support-fragment
                    // branch above.
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
                else {
                    if(context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The starter is returned bound to the same context so calls can be chained after the
            // start.
            return new PostActivityStarter(context);
        }

    }

}
