/*
 * Extends ConfirmationActivity to supply its challenge from the intent, look up its views and wire
 * its three buttons. onCreate installs its own view notifier; init_ registers as listener and
 * reads the challenge extra, then super.onCreate runs. The previous notifier is restored, and
 * setting the layout triggers onViewChanged. onViewChanged binds eight views, attaches click
 * listeners to the buttons it finds, and finally calls init(). IntentBuilder_ puts the challenge
 * into the intent and launches the activity from a context or either fragment type.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.main.model.ChallengeDTO;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmationActivity_
    extends ConfirmationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key. injectExtras_ and the builder's challenge setter use the same literal.
     */
    public final static String CHALLENGE_EXTRA = "challenge";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier means the registration inside init_ attaches to this activity's
        // notifier. Restoring the old one after super.onCreate keeps later registrations out of
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The challenge is read before super.onCreate and before any view exists.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout must contain containerRoot, progressBar and the other views, because init()
        // uses them without null checks.
        setContentView(R.layout.activity_confirmation);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Sent after inflation so the lookups in onViewChanged see the new views.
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

    public static ConfirmationActivity_ .IntentBuilder_ intent(Context context) {
        return new ConfirmationActivity_ .IntentBuilder_(context);
    }

    public static ConfirmationActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ConfirmationActivity_ .IntentBuilder_(supportFragment);
    }

    public static ConfirmationActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ConfirmationActivity_ .IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null for a class never put. A mismatched stored type fails only where the caller
        // uses it.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup for an id missing from the layout yields null. Only the three buttons are
        // null-checked below.
        containerRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.containerRoot));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        confirmationImageView = ((ImageView) hasViews.internalFindViewById(R.id.confirmationImageView));
        confirmationLinkButton = ((FancyButton) hasViews.internalFindViewById(R.id.confirmationLinkButton));
        confirmationOkButton = ((FancyButton) hasViews.internalFindViewById(R.id.confirmationOkButton));
        confirmationCancelButton = ((FancyButton) hasViews.internalFindViewById(R.id.confirmationCancelButton));
        confirmationTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.confirmationTitleTextView));
        confirmationTextTextView = ((TextView) hasViews.internalFindViewById(R.id.confirmationTextTextView));
        // Each listener forwards to the parent's protected handler, so click behaviour lives in
        // ConfirmationActivity.
        if (confirmationLinkButton!= null) {
            confirmationLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmationActivity_ .this .confirmationLinkButtonClick();
                }
            });
        }
        if (confirmationOkButton!= null) {
            confirmationOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmationActivity_ .this .confirmationOkButtonClick();
                }
            });
        }
        if (confirmationCancelButton!= null) {
            confirmationCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmationActivity_ .this .confirmationCancelButtonClick();
                }
            });
        }
        // Runs last, so the views and button listeners are in place before binding. The challenge
        // was already set from the extras in init_.
        init();
    }

    private void injectExtras_() {
        // With no extras, or no challenge key, challenge stays null, and init() then dereferences
        // it. Callers must always pass the challenge.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("challenge")) {
                challenge = ((ChallengeDTO) extras_.getSerializable("challenge"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again so challenge follows the latest intent passed here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConfirmationActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these is set, by the constructor used. startForResult uses it to decide
         * who launches.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConfirmationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ConfirmationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ConfirmationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is androidx fragment, then platform fragment, then an Activity context.
            // A plain context uses startActivity, which takes no request code, so no result comes
            // back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Set challenge extra
         * 
         * 
         */
        public ConfirmationActivity_ .IntentBuilder_ challenge(ChallengeDTO challenge) {
            // The key matches the one injectExtras_ reads. ChallengeDTO is stored as a
            // Serializable extra.
            return ((ConfirmationActivity_ .IntentBuilder_) super.extra("challenge", challenge));
        }

    }

}
