/*
 * Subclass of PersonalizationCompletedActivity that supplies its web server and navigation
 * dependencies, shows the completion layout and binds the button and progress bar to the inherited
 * fields. onCreate makes this activity's own OnViewChangedNotifier current around init_ and
 * super.onCreate, then restores the previous one. Each setContentView overload fires that
 * notifier, and onViewChanged then looks up the views and attaches the click handler.
 * IntentBuilder_ builds the launch intent from a Context, a platform Fragment or an AndroidX
 * Fragment, and picks which of them starts the activity for a result.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalizationCompletedActivity_
    extends PersonalizationCompletedActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * Belongs to this instance; it collects the listeners registered while it is the current
     * notifier and tells them when the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, keyed by class, so a second putBean with the same class
     * replaces the first bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, so it can be restored. The
        // swap must come before init_, because registerOnViewChangedListener attaches to whichever
        // notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The previous notifier is restored only after super.onCreate, so registrations made
        // during the superclass's onCreate also go to this activity's notifier.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // completeButton and mainProgressBar stay null until this call, because the setContentView
        // override triggers onViewChanged, which fills them.
        setContentView(R.layout.activity_personalization_completed);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: it returns null for an id missing from the current layout, and a wrong T
        // only fails where the caller assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Dependencies are set here, before super.onCreate, so the superclass's onCreate can
        // already use them.
        webServerService = WebServerService_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after super.setContentView so the views exist when onViewChanged looks them up;
        // the other two overloads follow the same order.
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
     * Static entry points that return a builder bound to the given launcher; the three overloads
     * differ only in which object later starts the activity.
     */
    public static PersonalizationCompletedActivity_ .IntentBuilder_ intent(Context context) {
        return new PersonalizationCompletedActivity_ .IntentBuilder_(context);
    }

    public static PersonalizationCompletedActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new PersonalizationCompletedActivity_ .IntentBuilder_(fragment);
    }

    public static PersonalizationCompletedActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PersonalizationCompletedActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public<T >
    T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >
    void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the current layout has no view with that id.
        completeButton = ((FancyButton) hasViews.internalFindViewById(R.id.completeButton));
        mainProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mainProgressBar));
        // The click handler is attached only when the button exists, so a layout without it just
        // leaves the button unbound.
        if (completeButton!= null) {
            completeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    completeButtonClicked();
                }

            });
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PersonalizationCompletedActivity_ .IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on the constructor; both stay
         * null when the builder was made from a Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PersonalizationCompletedActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PersonalizationCompletedActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalizationCompletedActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in priority order: AndroidX fragment, then platform fragment, then an
            // Activity context. The result therefore goes back to the fragment that built the
            // intent, when there is one.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so this falls back to a
                        // plain start and requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so callers can chain follow-up calls on the starting context.
            return new PostActivityStarter(context);
        }

    }

}
