/*
 * Subclass that wires ReportActivity into AndroidAnnotations: it reads the report DTO from the
 * launching intent, inflates activity_report, binds the WebView, progress bar and label by id,
 * then calls init. Inside onCreate the order is extras first, then super.onCreate, then
 * setContentView, whose override fires onViewChanged and so runs init once the views exist. A
 * static intent builder lets callers from a Context or from either fragment type attach the DTO
 * and start the screen. When a result is requested, the builder routes the request through the
 * fragment if one was given.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.main.model.PersonalUserReportInfoDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportActivity_
    extends ReportActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's notifier first makes the listener registration inside init_
        // land on it rather than on whichever notifier was current; the previous one is put back
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating through the overridden setContentView triggers onViewChanged, so view binding
        // and init happen here, after the extras were injected.
        setContentView(R.layout.activity_report);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatch between the requested type and the actual view
        // surfaces as a ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        super.setContentView(view, lp);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportActivity_ .IntentBuilder_ intent(Context context) {
        return new ReportActivity_ .IntentBuilder_(context);
    }

    public static ReportActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ReportActivity_ .IntentBuilder_(supportFragment);
    }

    public static ReportActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ReportActivity_ .IntentBuilder_(fragment);
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public<T> T getBean(Class<T> clazz_) {
        // Returns null for any class never passed to putBean.
        return ((T) beans_.get(clazz_));
    }

    @Override
    public<T> void putBean(Class<T> clazz_, T bean) {
        beans_.put(clazz_, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        reportWebView = hasViews.internalFindViewById(R.id.reportWebView);
        reportProgressbar = hasViews.internalFindViewById(R.id.reportProgressbar);
        reportProgressbarText = hasViews.internalFindViewById(R.id.reportProgressbarText);
        init();
    }

    private void injectExtras_() {
        // With no extras or no matching key the DTO field keeps its previous value, which on first
        // creation is null.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("personalUserReportInfoDTO")) {
                personalUserReportInfoDTO = ((PersonalUserReportInfoDTO) extras_.getSerializable("personalUserReportInfoDTO"));
            }
        }
    }

    public final static String PERSONAL_USER_REPORT_INFO_DTO_EXTRA = "personalUserReportInfoDTO";

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the DTO from the new intent but does not re-run init, so the title and the
        // loaded page stay as they were.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportActivity_ .class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ReportActivity_ .class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReportActivity_ .class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result requests go through the support fragment if given, else the platform
            // fragment, else the activity; a non-Activity context can only start the screen
            // plainly, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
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

        public ReportActivity_ .IntentBuilder_ personalUserReportInfoDTO(PersonalUserReportInfoDTO personalUserReportInfoDTO) {
            // Stores the DTO as a Serializable extra under the same key injectExtras_ reads.
            return ((ReportActivity_ .IntentBuilder_) super.extra("personalUserReportInfoDTO", personalUserReportInfoDTO));
        }

    }

}
