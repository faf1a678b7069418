/*
 * Extends QuestionScreenActivity to do its setup. onCreate installs this class's view notifier and
 * fills the injected fields (application, navigation module, web server service, bonus question
 * extra) before the parent's onCreate runs, then sets the question layout. Setting the layout
 * fires onViewChanged, which looks up the title, question text, progress bar and buttons, attaches
 * their tap handlers and calls bindScreen last, so bindScreen sees every view field already
 * assigned. answerQuestion is moved onto a background executor. The nested IntentBuilder_ builds
 * launch intents that carry the bonus question as a serializable extra.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.question.model.QuestionDTO;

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

public final class QuestionScreenActivity_
    extends QuestionScreenActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key shared by IntentBuilder_.bonusQuestion when writing and injectExtras_ when reading;
     * changing it on one side only would leave bonusQuestion unset.
     */
    public final static String BONUS_QUESTION_EXTRA = "bonusQuestion";
    /**
     * Collects the listener registered in init_ and is told of each layout set through the
     * setContentView overrides below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored through putBean, keyed by class; getBean returns null for a class never stored.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ lands on it; the previous
        // notifier is put back after super.onCreate so it is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are injected before super.onCreate so the parent's onCreate can already use app,
        // navigation, webServerService and bonusQuestion.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, which binds the views and then runs
        // bindScreen.
        setContentView(R.layout.activity_question_screen);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        navigation = NavigationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        // Reads the launching intent's extras here so bonusQuestion is set before the screen is
        // bound.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the super call means the inflated views exist when onViewChanged looks
        // them up.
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
     * Entry point for launching this screen from any Context; chain bonusQuestion(...) and then
     * start or startForResult on the result.
     */
    public static QuestionScreenActivity_ .IntentBuilder_ intent(Context context) {
        return new QuestionScreenActivity_ .IntentBuilder_(context);
    }

    public static QuestionScreenActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new QuestionScreenActivity_ .IntentBuilder_(fragment);
    }

    public static QuestionScreenActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new QuestionScreenActivity_ .IntentBuilder_(fragment);
    }

    public <T >T getBean(Class<T> beanClass) {
        // Unchecked cast: if a bean of another type was stored under the key, the
        // ClassCastException surfaces at the caller's assignment, not here.
        return ((T) beans_.get(beanClass));
    }

    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout lacks that id, and the field is assigned
        // regardless.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        question = ((TextView) hasViews.internalFindViewById(R.id.question));
        progressbar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressbar));
        nextButton = ((Button) hasViews.internalFindViewById(R.id.nextButton));
        skipButton = ((FancyButton) hasViews.internalFindViewById(R.id.skipButton));
        button1 = ((FancyButton) hasViews.internalFindViewById(R.id.button1));
        button2 = ((FancyButton) hasViews.internalFindViewById(R.id.button2));
        button3 = ((FancyButton) hasViews.internalFindViewById(R.id.button3));
        button4 = ((FancyButton) hasViews.internalFindViewById(R.id.button4));
        {
            // The listener blocks look each view up again and skip it when absent, so a missing
            // button only loses its handler instead of throwing.
            Button view = ((Button) hasViews.internalFindViewById(R.id.nextButton));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuestionScreenActivity_.this.handleNextButtonTap();
                    }

                }
                );
            }
        }
        {
            FancyButton view = ((FancyButton) hasViews.internalFindViewById(R.id.skipButton));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuestionScreenActivity_.this.handleSkipButtonTap();
                    }

                }
                );
            }
        }
        {
            // button1 to button4 each call their own handler method, so which answer was tapped is
            // decided by the handler that runs, not by the view passed to onClick.
            FancyButton view = ((FancyButton) hasViews.internalFindViewById(R.id.button1));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuestionScreenActivity_.this.handleButton1Tap();
                    }

                }
                );
            }
        }
        {
            FancyButton view = ((FancyButton) hasViews.internalFindViewById(R.id.button2));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuestionScreenActivity_.this.handleButton2Tap();
                    }

                }
                );
            }
        }
        {
            FancyButton view = ((FancyButton) hasViews.internalFindViewById(R.id.button3));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuestionScreenActivity_.this.handleButton3Tap();
                    }

                }
                );
            }
        }
        {
            FancyButton view = ((FancyButton) hasViews.internalFindViewById(R.id.button4));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuestionScreenActivity_.this.handleButton4Tap();
                    }

                }
                );
            }
        }
        // Runs after every view field and listener is in place, so bindScreen may rely on them.
        bindScreen();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras, or without the key, bonusQuestion keeps the value it already had.
        if (extras_!= null) {
            if (extras_.containsKey(BONUS_QUESTION_EXTRA)) {
                // The cast requires the extra to be stored as a QuestionDTO, as
                // IntentBuilder_.bonusQuestion does.
                bonusQuestion = ((QuestionDTO) extras_.getSerializable(BONUS_QUESTION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injects extras so bonusQuestion follows a replacement intent; if the new intent lacks
        // the key, the earlier value is kept.
        injectExtras_();
    }

    @Override
    protected void answerQuestion(final String id, final FancyButton buttonView, final int backgroundResId) {
        // Returns at once; the parent's answerQuestion runs later on a background thread with the
        // same arguments, captured as finals.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    QuestionScreenActivity_.super.answerQuestion(id, buttonView, backgroundResId);
                } catch (Throwable e) {
                    // Any throwable from the parent method is handed to the default uncaught
                    // exception handler, so it reaches the process's crash handling instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent targeting this activity and remembers which kind of fragment, if any, it
     * came from, so that a result goes back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<QuestionScreenActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QuestionScreenActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is used as the context for the intent.
            super(fragment.getActivity(), QuestionScreenActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), QuestionScreenActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then framework fragment, then an Activity
            // context; only one fragment field is ever set, by whichever constructor was used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so the activity is
                        // started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public QuestionScreenActivity_ .IntentBuilder_ bonusQuestion(QuestionDTO bonusQuestion) {
            // Stores the question as a serializable extra under BONUS_QUESTION_EXTRA, which
            // injectExtras_ reads back.
            return super.extra(BONUS_QUESTION_EXTRA, bonusQuestion);
        }

    }

}
