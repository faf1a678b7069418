/*
 * Extends SettingsFragment with AndroidAnnotations wiring. onCreate fills the fragment arguments
 * and looks up the app and service singletons before the parent's onCreate runs. The content view
 * is cached between onCreateView and onDestroyView so view lookups can resolve, and view-change
 * listeners are told once the view exists. Several parent methods are overridden to hand each call
 * to the parent on another thread: bind on the UI thread, the rest on a background executor.
 * FragmentBuilder_ packs the id and otherData arguments into the bundle that
 * injectFragmentArguments_ later reads.
 */
package eu.tellatro.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.db.AssetManager_;
import eu.tellatro.net.LoadBalancerServerService_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.registration.controller.RoleManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_
  extends SettingsFragment
  implements BeanHolder, HasViews
{

  /**
   * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_, which
   * reads them, so both sides change together.
   */
  public final static String ID_ARG = "id";
  public final static String OTHER_DATA_ARG = "otherData";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this fragment's notifier while init_ and the parent's onCreate run, so any
    // view-change listener registered in that window lands here; the previous notifier is put back
    // right after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView has run or after onDestroyView has cleared the cached view.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the reference makes later lookups return null instead of reaching into a destroyed
    // view.
    contentView_ = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Runs before the parent's onCreate, so id and otherData are already set when that method
    // runs; the activity must already be attached for the getActivity() lookups below.
    injectFragmentArguments_();
    app = CoreApplication_.getInstance();
    webServerService = WebServerService_.getInstance_(getActivity());
    navigation = NavigationModule_.getInstance_(getActivity());
    loadBalancerServerService = LoadBalancerServerService_.getInstance_(getActivity());
    assetManager = AssetManager_.getInstance_(getActivity());
    roleManager = RoleManager_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires after the parent has handled the view, so listeners see a fragment whose
    // internalFindViewById already resolves against contentView_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  /**
   * Holds one bean per class key; putBean with a class already present replaces the earlier bean.
   */
  private final Map<Class<?> , Object> beans_ = ( new HashMap<Class<?> , Object>());

  @Override
  public<T >T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  @Override
  public<T >void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // Each field is set only when its key is present, so a missing key leaves the field at its
    // prior value; for example builder().id("a").build() sets id to "a" and leaves otherData
    // untouched.
    if (args_!= null) {
      if (args_.containsKey(ID_ARG)) {
        id = args_.getString(ID_ARG);
      }
      if (args_.containsKey(OTHER_DATA_ARG)) {
        otherData = ((HashMap<String, String> ) args_.getSerializable(OTHER_DATA_ARG));
      }
    }
  }

  @Override
  protected void bind() {
    // The parent's bind always runs on the UI thread with no delay, whatever thread called this.
    UiThreadExecutor.runTask("", new Runnable() {


  @Override
      public void run() {
        SettingsFragment_.super.bind();
      }
    }
    , 0L);
  }

  @Override
  protected void getMenuScreen(final String id) {
    // The parent's work runs on a background thread and this method returns at once. A Throwable
    // from it goes to the default uncaught exception handler instead of being lost with the task.
    // Each later override built on BackgroundExecutor follows the same pattern.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


  @Override
      public void execute() {
        try {
          SettingsFragment_.super.getMenuScreen(id);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  protected void resumeTooltips() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


  @Override
      public void execute() {
        try {
          SettingsFragment_.super.resumeTooltips();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  void setServerMode(final String mode, final String userSecret, final String debugSecret, final boolean isUITest) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


  @Override
      public void execute() {
        try {
          SettingsFragment_.super.setServerMode(mode, userSecret, debugSecret, isUITest);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  void fetchStatus() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


  @Override
      public void execute() {
        try {
          SettingsFragment_.super.fetchStatus();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  void menuItemToggle(final String id, final String switchPosition) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


  @Override
      public void execute() {
        try {
          SettingsFragment_.super.menuItemToggle(id, switchPosition);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, SettingsFragment>
  {


    @Override
    public SettingsFragment build() {
      // Builds the subclass so the injection and threading above apply, then hands it the bundle
      // collected by id and otherData.
      SettingsFragment_ fragment_ = new SettingsFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ id(String id) {
      args.putString(ID_ARG, id);
      return this;
    }

    public FragmentBuilder_ otherData(HashMap<String, String> otherData) {
      args.putSerializable(OTHER_DATA_ARG, otherData);
      return this;
    }

  }

}
