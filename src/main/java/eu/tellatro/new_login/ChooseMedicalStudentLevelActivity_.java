/*
 * Makes ChooseMedicalStudentLevelActivity usable as a screen. onCreate loads the personalization
 * DTO from the launch intent before the superclass's onCreate runs. Setting the layout then binds
 * the four buttons and wires each click to its matching handler. The notifier swap in onCreate
 * makes the listener registration in init_ target this activity. IntentBuilder_ starts the screen
 * and writes the DTO under the key that injectExtras_ reads.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.new_login.model.PersonalizationInfoDTO;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseMedicalStudentLevelActivity_
    extends ChooseMedicalStudentLevelActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key written by IntentBuilder_.personalizationInfoDTO and read by injectExtras_.
     */
    public final static String PERSONALIZATION_INFO_DTO_EXTRA = "personalizationInfoDTO";
    /**
     * Holds the listeners registered while this activity's notifier is current; setContentView
     * notifies them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for BeanHolder; getBean returns null for a class never put, and putBean replaces
     * an existing entry.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Install this notifier so init_ registers with it, then restore the previous one after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds and wires the buttons.
        setContentView(R.layout.activity_choose_medical_student_level);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every overload notifies after the content changes, so the buttons are found again on any
     * layout swap.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * The fragment overloads keep the fragment so a result can go back to it.
     */
    public static ChooseMedicalStudentLevelActivity_.IntentBuilder_ intent(Context context) {
        return new ChooseMedicalStudentLevelActivity_.IntentBuilder_(context);
    }

    public static ChooseMedicalStudentLevelActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChooseMedicalStudentLevelActivity_.IntentBuilder_(fragment);
    }

    public static ChooseMedicalStudentLevelActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChooseMedicalStudentLevelActivity_.IntentBuilder_(supportFragment);
    }

    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and the checks below then skip attaching a listener
        // to that button.
        button1 = ((FancyButton) hasViews.internalFindViewById(R.id.button1));
        button2 = ((FancyButton) hasViews.internalFindViewById(R.id.button2));
        button3 = ((FancyButton) hasViews.internalFindViewById(R.id.button3));
        button4 = ((FancyButton) hasViews.internalFindViewById(R.id.button4));
        if (button1!= null) {
            button1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Qualified with the outer class because this runs inside the anonymous
                    // listener.
                    ChooseMedicalStudentLevelActivity_ .this.button1Clicked();
                }

            }
            );
        }
        if (button2!= null) {
            button2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChooseMedicalStudentLevelActivity_ .this.button2Clicked();
                }

            }
            );
        }
        if (button3!= null) {
            button3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChooseMedicalStudentLevelActivity_ .this.button3Clicked();
                }

            }
            );
        }
        if (button4!= null) {
            button4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChooseMedicalStudentLevelActivity_ .this.button4Clicked();
                }

            }
            );
        }
    }

    private void injectExtras_() {
        // Overwrites the DTO only when the key is present; otherwise it stays as it was, possibly
        // null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PERSONALIZATION_INFO_DTO_EXTRA)) {
                personalizationInfoDTO = ((PersonalizationInfoDTO) extras_.getSerializable(PERSONALIZATION_INFO_DTO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the DTO whenever the intent is replaced.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChooseMedicalStudentLevelActivity_.IntentBuilder_ >
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseMedicalStudentLevelActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment must be
            // attached.
            super(fragment.getActivity(), ChooseMedicalStudentLevelActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseMedicalStudentLevelActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Stores the DTO as a Serializable under the key that injectExtras_ reads back.
         */
        public ChooseMedicalStudentLevelActivity_ .IntentBuilder_ personalizationInfoDTO(PersonalizationInfoDTO personalizationInfoDTO) {
            return super.extra(PERSONALIZATION_INFO_DTO_EXTRA, personalizationInfoDTO);
        }

    }

}
