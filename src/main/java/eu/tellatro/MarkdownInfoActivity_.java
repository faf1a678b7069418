/*
 * Gets the url from the launch intent, binds the views once a layout is set, and only then lets
 * init() run. onCreate swaps in this activity's notifier so that init_ registers the listener on
 * it. It reads the extras before the superclass onCreate, then calls setContentView, whose
 * notification reaches onViewChanged. The superclass's fetchMarkdown, showMarkdown and showError
 * are reached only through overrides that hand them to an executor, so each lands on its own
 * thread. IntentBuilder_ writes the url under the same key that injectExtras_ reads back.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the url extra and the views into MarkdownInfoActivity, runs the download on a background
 * thread and the rendering on the UI thread.
 */
public final class MarkdownInfoActivity_
    extends MarkdownInfoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared by IntentBuilder_.url and injectExtras_; changing it on one side only would leave url
     * unset in the started activity.
     */
    public final static String URL_EXTRA = "url";
    /**
     * Owned by this instance and fired by each setContentView overload; its only listener here is
     * this activity itself.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one entry per class, so a second putBean for the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ registers; the previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate so that the url field is already filled when the
        // superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // onViewChanged binds the views and then calls init(), which starts the download.
        setContentView(R.layout.activity_markdown_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result, and an id absent from the layout gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whatever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call, not just the first, notifies and so rebinds the views and runs init() again,
        // which starts another download.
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

    public static MarkdownInfoActivity_.IntentBuilder_ intent(Context context) {
        return new MarkdownInfoActivity_.IntentBuilder_(context);
    }

    public static MarkdownInfoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MarkdownInfoActivity_.IntentBuilder_(fragment);
    }

    public static MarkdownInfoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MarkdownInfoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are bound before init() so that the fetch and its callbacks find them set.
        markdownTextView = ((TextView) hasViews.internalFindViewById(R.id.markdownTextView));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        init();
    }

    private void injectExtras_() {
        // With no extras bundle, or no url key in it, url keeps whatever value it already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so url follows the new intent; the views are not rebound and init()
        // is not run again, so no new download starts here.
        injectExtras_();
    }

    @Override
    void fetchMarkdown() {
        // Only the super call is queued, with no delay, so the network work leaves the calling
        // thread and this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MarkdownInfoActivity_.super.fetchMarkdown();
                } catch (Throwable e) {
                    // A Throwable from the fetch goes to the process's default uncaught-exception
                    // handler instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showMarkdown(final String markdown) {
        // markdown is final so the Runnable can capture it; the super call then runs on the UI
        // thread with no delay, whichever thread called this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MarkdownInfoActivity_.super.showMarkdown(markdown);
            }

        }, 0L);
    }

    @Override
    void showError() {
        // Posted to the UI thread the same way as showMarkdown, so callers on any thread may
        // report an error.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MarkdownInfoActivity_.super.showError();
            }

        }, 0L);
    }

    /**
     * Which constructor ran decides which of fragment_ and fragmentSupport_ is set; at most one of
     * them is, and neither for a plain Context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MarkdownInfoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MarkdownInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so that a
            // result goes back to it.
            super(fragment.getActivity(), MarkdownInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MarkdownInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in this order: support fragment, platform fragment, Activity. A plain
            // Context only starts the activity and gets no result.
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
            // The returned starter wraps the same context for any call made after the start.
            return new PostActivityStarter(context);
        }

        public MarkdownInfoActivity_.IntentBuilder_ url(String url) {
            // A null url is still stored under the key, so the started activity sees url as null
            // rather than keeping its own value.
            return super.extra(URL_EXTRA, url);
        }

    }

}
