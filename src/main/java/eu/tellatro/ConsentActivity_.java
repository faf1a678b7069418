/*
 * Wires ConsentActivity to its layout, services and launch extras, and moves its network and
 * binding calls onto suitable threads. onCreate injects the application, web service, navigation
 * module and extras, then setContentView triggers onViewChanged, which looks up the views,
 * attaches the back and save click listeners and finally calls init(). getConsentScreen and
 * saveConsentScreen are pushed to a background executor, while bind is posted to the UI thread.
 * IntentBuilder_ builds launch intents carrying the type and id extras.
 */
package eu.tellatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tellatro.patientapp.R;

import eu.tellatro.consent.ConsentLargeButton;
import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsentActivity_
    extends ConsentActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them.
   */
  public static final String TYPE_EXTRA = "type";

  public static final String ID_EXTRA = "id";

  /**
   * Holds the view-lookup listeners registered during init_, so they run when the content view is
   * set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * BeanHolder storage keyed by class.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is current only while init_ and super.onCreate run, so listeners
    // registered there attach to it; the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout after super.onCreate fires onViewChanged, so views are found and init()
    // runs after the orientation and fullscreen flags are applied.
    setContentView(R.layout.activity_consent);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a wrong T only fails when the caller uses the result.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Services are assigned before any view exists, so init() and the fetch started in onResume
    // can use them.
    app = CoreApplication_.getInstance();
    webServerService = WebServerService_.getInstance_(this);
    navigation = NavigationModule_.getInstance_(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each setContentView overload notifies listeners, so views are looked up again and init()
    // runs again for any new content.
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

  public static ConsentActivity_.IntentBuilder_ intent(Context context) {
    return new ConsentActivity_.IntentBuilder_(context);
  }

  public static ConsentActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new ConsentActivity_.IntentBuilder_(fragment);
  }

  public static ConsentActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new ConsentActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Returns null for a class that was never stored.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup returns null if the layout lacks the id; only backButton and saveButton are
    // null-checked before listeners are attached.
    scrollableRoot = (ScrollView) hasViews.internalFindViewById(R.id.scrollableRoot);
    rootProgressBar = (CircularProgressView) hasViews.internalFindViewById(R.id.rootProgressBar);
    saveButton = (FancyButton) hasViews.internalFindViewById(R.id.saveButton);
    consentHeaderImage = (ImageView) hasViews.internalFindViewById(R.id.consentHeaderImage);
    backButton = (ImageView) hasViews.internalFindViewById(R.id.backButton);
    consentHeaderTitle = (TextView) hasViews.internalFindViewById(R.id.consentHeaderTitle);
    consentHeaderText = (TextView) hasViews.internalFindViewById(R.id.consentHeaderText);
    consentFooterText = (TextView) hasViews.internalFindViewById(R.id.consentFooterText);
    consentGroupContainer = (LinearLayout) hasViews.internalFindViewById(R.id.consentGroupContainer);
    acceptButton = (ConsentLargeButton) hasViews.internalFindViewById(R.id.acceptButton);
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ConsentActivity_.this.handleBackIconClick();
        }
      });
    }
    if (saveButton != null) {
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ConsentActivity_.this.handleSaveClick();
        }
      });
    }
    // init() comes last because it uses scrollableRoot and consentHeaderImage found above.
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = this.getIntent().getExtras();
    // A missing bundle or key leaves the field as it is, so init() can still apply its defaults.
    if (extras_!= null) {
      if (extras_.containsKey(TYPE_EXTRA)) {
        type = ((ConsentActivity.Type) extras_.getSerializable(TYPE_EXTRA));
      }
      if (extras_.containsKey(ID_EXTRA)) {
        id = extras_.getString(ID_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads type and id from a replacement intent; the screen that is already loaded is not
    // fetched again here.
    injectExtras_();
  }

  @Override
  protected void bind() {
    // Posting to the UI thread lets bind(), which touches views, be called from whatever thread
    // delivers the fetch response.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConsentActivity_.super.bind();
      }
    }, 0L);
  }

  @Override
  protected void getConsentScreen() {
    // Runs the request setup off the UI thread; anything thrown is passed to the default
    // uncaught-exception handler rather than being swallowed.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ConsentActivity_.super.getConsentScreen();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void saveConsentScreen() {
    // Asynchronous, so the view changes made in handleSaveClick after this call may run before the
    // request is set up.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ConsentActivity_.super.saveConsentScreen();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ConsentActivity_.IntentBuilder_> {

    private android.app.Fragment fragment_;

    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ConsentActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), ConsentActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ConsentActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Launches through the support fragment first, then the framework fragment, then an Activity
      // context; a plain Context starts the activity with no result delivered.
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

    public ConsentActivity_.IntentBuilder_ type(ConsentActivity.Type type) {
      // The enum is stored as a Serializable extra, matching getSerializable in injectExtras_.
      return super.extra(TYPE_EXTRA, type);
    }

    public ConsentActivity_.IntentBuilder_ id(String id) {
      return super.extra(ID_EXTRA, id);
    }
  }
}
