/*
 * Prepares MessageActivity before its init() runs. init_ sets the beans and the four extras before
 * the superclass onCreate. setContentView then triggers onViewChanged, which binds sixteen views,
 * wires the three buttons to their handlers and calls init(). All of these writes go into fields
 * the superclass declares, so init() and the click handlers read them as plain fields.
 * IntentBuilder_ puts the extras under the same keys injectExtras_ reads, and each extra is
 * optional on the receiving side.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule_;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.shared.model.MessageDTO;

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
 * Subclass that injects the mode, game state, message and rating extras, the beans and the views
 * into MessageActivity. Start it through intent(...) so init() finds its mode set.
 */
public final class MessageActivity_
    extends MessageActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These four keys are the contract between IntentBuilder_ and injectExtras_; each one is read
     * only if present.
     */
    public final static String MODE_EXTRA = "mode";
    public final static String GAME_STATE_EXTRA = "gameState";
    public final static String MESSAGE_EXTRA = "message";
    public final static String RATING_POINT_EXTRA = "ratingPoint";
    /**
     * Per-instance notifier fired by the setContentView overloads; this activity is its only
     * registered listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Map behind getBean and putBean, keyed by class, so a class holds at most one bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registers on this activity's notifier; the previous one is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs ahead of super.onCreate, so the services and the extras are ready for anything the
        // superclass onCreate or init() uses.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // onViewChanged binds the views and then calls init(), which switches on mode.
        setContentView(R.layout.activity_message);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application comes from a static getInstance(), while the three services take this
        // activity as context through getInstance_(this).
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(this);
        firebaseRegistrationModule = FirebaseRegistrationModule_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        // Extras are read last, after the services are set.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call notifies again, so the views are rebound, the listeners replaced and init()
        // run again on every setContentView.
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

    public static MessageActivity_.IntentBuilder_ intent(Context context) {
        return new MessageActivity_.IntentBuilder_(context);
    }

    public static MessageActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MessageActivity_.IntentBuilder_(fragment);
    }

    public static MessageActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MessageActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout stays null; only found buttons get a listener.
        containerRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.containerRoot));
        transparentContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.transparentContainer));
        transparentContainerBackground = hasViews.internalFindViewById(R.id.transparentContainerBackground);
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        messageTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.messageTitleTextView));
        messageTextView = ((TextView) hasViews.internalFindViewById(R.id.messageTextView));
        emailTextView = ((TextView) hasViews.internalFindViewById(R.id.emailTextView));
        firstButton = ((FancyButton) hasViews.internalFindViewById(R.id.firstButton));
        firstButtonContainer = ((CardView) hasViews.internalFindViewById(R.id.firstButtonContainer));
        secondButtonContainer = ((CardView) hasViews.internalFindViewById(R.id.secondButtonContainer));
        secondButton = ((FancyButton) hasViews.internalFindViewById(R.id.secondButton));
        thirdButtonContainer = ((CardView) hasViews.internalFindViewById(R.id.thirdButtonContainer));
        thirdButton = ((FancyButton) hasViews.internalFindViewById(R.id.thirdButton));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        scrollableRoot = ((ScrollView) hasViews.internalFindViewById(R.id.scrollableRoot));
        buttonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonContainer));
        // Each listener calls the superclass handler through MessageActivity_.this, because inside
        // the anonymous class this means the listener.
        if (firstButton!= null) {
            firstButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessageActivity_.this.handleFirstButtonClick();
                }

            }
            );
        }
        if (secondButton!= null) {
            secondButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessageActivity_.this.handleSecondButtonClick();
                }

            }
            );
        }
        if (thirdButton!= null) {
            thirdButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessageActivity_.this.handleThirdButtonClick();
                }

            }
            );
        }
        // Called last, so init() sees every view bound and every button already wired.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MODE_EXTRA)) {
                // The stored value must be a MessageActivity.Mode, or the cast throws
                // ClassCastException here; an absent key leaves mode unchanged.
                mode = ((MessageActivity.Mode) extras_.getSerializable(MODE_EXTRA));
            }
            if (extras_.containsKey(GAME_STATE_EXTRA)) {
                // gameState and message follow the same rule: read only when the key exists, and
                // cast to the declared type.
                gameState = ((GameStateDTO.GameState) extras_.getSerializable(GAME_STATE_EXTRA));
            }
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                message = ((MessageDTO) extras_.getSerializable(MESSAGE_EXTRA));
            }
            if (extras_.containsKey(RATING_POINT_EXTRA)) {
                // Because of the containsKey check, a missing key keeps ratingPoint's current
                // value instead of getInt's default of 0.
                ratingPoint = extras_.getInt(RATING_POINT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The new intent's extras overwrite the fields it carries; the views and init() are left
        // alone.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MessageActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MessageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's activity, and the fragment is kept for startForResult.
            super(fragment.getActivity(), MessageActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MessageActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Support fragment first, then platform fragment, then an Activity context. The fun-fact
         * caller passes its fragment's context, so the result goes to the host activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain further calls on the same context after the start.
            return new PostActivityStarter(context);
        }

        /**
         * mode, gameState and message go in as Serializable extras and come back out through
         * getSerializable casts in injectExtras_.
         */
        public MessageActivity_.IntentBuilder_ mode(MessageActivity.Mode mode) {
            return super.extra(MODE_EXTRA, mode);
        }

        public MessageActivity_.IntentBuilder_ gameState(GameStateDTO.GameState gameState) {
            return super.extra(GAME_STATE_EXTRA, gameState);
        }

        public MessageActivity_.IntentBuilder_ message(MessageDTO message) {
            return super.extra(MESSAGE_EXTRA, message);
        }

        public MessageActivity_.IntentBuilder_ ratingPoint(int ratingPoint) {
            // Stored as an int, which matches the getInt read on the receiving side.
            return super.extra(RATING_POINT_EXTRA, ratingPoint);
        }

    }

}
