/*
 * Wires ChooseRoleActivity at run time. onCreate registers this activity as a view listener on its
 * own notifier. Once the layout is set, onViewChanged looks up the buttons and the progress bar,
 * attaches the click handlers and calls init(). Each setContentView overload notifies, so
 * replacing the content view binds the fields and runs init() again. IntentBuilder_ builds the
 * start intent from a Context or either kind of Fragment and chooses how the activity is started
 * for a result.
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

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds button1 to button4 and the progress bar of ChooseRoleActivity, wires the
 * buttons to their click handlers and then calls init(). Start it through intent(...).
 */
public final class ChooseRoleActivity_
    extends ChooseRoleActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Belongs to this activity; the listeners registered while it is installed are told each time
     * the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class for BeanHolder; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ registers; the previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is installed, so the registration in init_ lands
        // on this activity's notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView calls onViewChanged, which binds the buttons and creates
        // the DTO through init().
        setContentView(R.layout.activity_choose_role);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of another type fails where the caller casts the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The super call comes first so the new views exist when onViewChanged looks them up.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // Same order as the layout-id overload, so a View set directly is bound the same way.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Same order again: the views are set first, then the listener is told.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for starting this activity; the builder collects extras and options before start
     * or startForResult.
     */
    public static ChooseRoleActivity_.IntentBuilder_ intent(Context context) {
        return new ChooseRoleActivity_.IntentBuilder_(context);
    }

    /**
     * Keeps the platform fragment so that a result is delivered to it.
     */
    public static ChooseRoleActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChooseRoleActivity_.IntentBuilder_(fragment);
    }

    /**
     * Keeps the support fragment so that a result is delivered to it.
     */
    public static ChooseRoleActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChooseRoleActivity_.IntentBuilder_(supportFragment);
    }

    public<T >T getBean(Class<T> clazz) {
        // Unchecked cast of whatever putBean stored under clazz.
        return ((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        // Replaces any bean already stored under the same class.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null when the layout lacks that id. Null buttons simply get no listener.
        button1 = ((FancyButton) hasViews.internalFindViewById(R.id.button1));
        button2 = ((FancyButton) hasViews.internalFindViewById(R.id.button2));
        button3 = ((FancyButton) hasViews.internalFindViewById(R.id.button3));
        button4 = ((FancyButton) hasViews.internalFindViewById(R.id.button4));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        if (button1!= null) {
            button1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Calls the handler in ChooseRoleActivity; the clicked view is not passed on.
                    ChooseRoleActivity_ .this.button1Clicked();
                }

            }
            );
        }
        if (button2!= null) {
            button2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChooseRoleActivity_ .this.button2Clicked();
                }

            }
            );
        }
        if (button3!= null) {
            button3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChooseRoleActivity_ .this.button3Clicked();
                }

            }
            );
        }
        if (button4!= null) {
            button4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChooseRoleActivity_ .this.button4Clicked();
                }

            }
            );
        }
        // Runs after all lookups and listeners, so init() can use the bound fields.
        init();
    }

    /**
     * Targets ChooseRoleActivity_ and not the base class, so the wiring above runs when the
     * activity starts.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChooseRoleActivity_.IntentBuilder_ >
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseRoleActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() is read here, so the fragment must already be attached.
            super(fragment.getActivity(), ChooseRoleActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseRoleActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in this order: support fragment, platform fragment, Activity. A plain
            // Context only starts the activity and gets no result.
            if (fragmentSupport_!= null) {
                // intent and lastOptions come from ActivityIntentBuilder and hold the extras and
                // options set so far.
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // requestCode is dropped on this branch.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Lets the caller chain a transition for the activity just started.
            return new PostActivityStarter(context);
        }

    }

}
