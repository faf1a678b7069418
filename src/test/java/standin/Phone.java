package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.server.GameServer;

/**
 * The phone's screen and finger under Robolectric: starts the launcher activity as Android would,
 * follows the activities the app starts and finishes, lets the app's main-thread posts and
 * background work run between steps, and taps, types and goes back like a user.
 */
public class Phone {
    private static final long STEP_MILLIS = 50;
    private static final long MAX_SETTLE_MILLIS = 20_000;

    /** An activity on the back stack, with the request code it was started for (or -1). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final ScheduledThreadPoolExecutor background = new ScheduledThreadPoolExecutor(4);
    private String lastToast;
    private Intent lastOutside;

    /**
     * On a phone Retrofit hands its callbacks to the main thread: it takes its Android platform when
     * the VM is Dalvik. Under the JVM (where the application has already loaded Retrofit) they would
     * run on OkHttp's threads, so the phone puts Retrofit's Android platform in place.
     */
    private static void retrofitOnTheMainThread() {
        try {
            java.lang.reflect.Field field = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM");
            java.lang.reflect.Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
            android.setAccessible(true);
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), android.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A phone starts the app in a new process. Robolectric gives each test a new application but
     * keeps the classes, so the app's singletons, the interceptors its HTTP clients gathered and the
     * event bus of an earlier test (with that test's application and sign-in) are dropped here.
     */
    private static void freshProcess() {
        String[] singletons = {"eu.tellatro.net.WebServerService_", "eu.tellatro.net.LoadBalancerServerService_",
                "eu.tellatro.registration.controller.AuthenticationManager_", "eu.tellatro.registration.controller.RoleManager_",
                "eu.tellatro.examination.controller.MultipleSelectManager_", "eu.tellatro.db.DiagnosesDatabaseAccess_",
                "eu.tellatro.db.CountriesAndInstitutionsDatabaseAccess_", "eu.tellatro.db.UserSpecializationsDatabaseAccess_",
                "eu.tellatro.db.AssetManager_", "eu.tellatro.db.ReferralsDatabaseAccess_", "eu.tellatro.db.DatabaseManager_",
                "eu.tellatro.db.ExaminationsDatabaseAccess_", "eu.tellatro.db.DatabaseDownloader_",
                "eu.tellatro.onboarding.controller.OnBoardingManager_", "eu.tellatro.core.NavigationModule_",
                "com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule_"};
        try {
            for (String name : singletons) {
                java.lang.reflect.Field instance = Class.forName(name).getDeclaredField("instance_");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            for (String name : new String[] {"eu.tellatro.net.WebServerService", "eu.tellatro.net.LoadBalancerServerService"}) {
                java.lang.reflect.Field client = Class.forName(name).getDeclaredField("httpClient");
                client.setAccessible(true);
                ((okhttp3.OkHttpClient.Builder) client.get(null)).interceptors().clear();
            }
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // The application's own injection again, now of this process's load-balancer service.
            java.lang.reflect.Method inject = Class.forName("eu.tellatro.core.CoreApplication_").getDeclaredMethod("init_");
            inject.setAccessible(true);
            inject.invoke(RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Phone() {
        retrofitOnTheMainThread();
        freshProcess();
        BackgroundExecutor.setExecutor(background);
        // A device has an ANDROID_ID; the app sends its headers only when there is one.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin0phone0id");
    }

    /** Starts the activity that the manifest names MAIN/LAUNCHER, with an optional link as its data. */
    public Phone launch(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(link));
        }
        open(intent, -1);
        return settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs main-thread work, virtual time in step with real time, until nothing is left to do soon. */
    public Phone settle() {
        long deadline = System.currentTimeMillis() + MAX_SETTLE_MILLIS;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            main.idleFor(Duration.ofMillis(STEP_MILLIS));
            boolean changed = followActivities();
            rememberToast();
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            boolean busy = changed || !main.isIdle() || GameServer.inFlight() > 0
                    || background.getActiveCount() > 0 || backgroundDueSoon()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                    || main.getNextScheduledTaskTime().toMillis() > 0
                    && main.getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis() < 500;
            quiet = busy ? 0 : quiet + 1;
        }
        return this;
    }

    private boolean backgroundDueSoon() {
        for (Runnable task : background.getQueue()) {
            if (((Delayed) task).getDelay(TimeUnit.MILLISECONDS) < 500) {
                return true;
            }
        }
        return false;
    }

    private void rememberToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            lastToast = ShadowToast.getTextOfLatestToast();
        }
    }

    /** Opens started activities, closes finished ones and hands results back. True if anything changed. */
    private boolean followActivities() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            open(next.intent, next.requestCode);
            changed = true;
        }
        while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
            Entry done = stack.pop();
            Activity finished = done.controller.get();
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Entry back = stack.peek();
                if (done.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(finished);
                    shadowOf(back.controller.get()).receiveResult(
                            finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                back.controller.restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            // Handled outside the app (a browser, a share chooser): only remembered.
            lastOutside = intent;
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("started activity not found: " + intent.getComponent(), e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().controller.pause().stop().destroy();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(e -> e.controller.get().getClass() == type)) {
            while (stack.peek().controller.get().getClass() != type) {
                stack.pop().controller.pause().stop().destroy();
            }
            stack.peek().controller.newIntent(intent).resume();
            return;
        }
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        stack.push(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
    }

    /** The window a finger reaches first: a dialog that is showing, else the current activity. */
    private View window() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity activity = current();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps the view with this id name, or else the one showing this text. */
    public Phone tap(String target) {
        View view = scrollTo(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap called '" + target + "' on\n" + describe());
        }
        View clickable = view;
        while (clickable != null && !clickable.isClickable()) {
            if (clickable.getParent() instanceof AdapterView) {
                // A row of a list: the list handles the tap on it.
                AdapterView<?> list = (AdapterView<?>) clickable.getParent();
                int position = list.getPositionForView(clickable);
                list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                return settle();
            }
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        (clickable != null ? clickable : view).performClick();
        return settle();
    }

    /** Like find, but a row of a list that is off screen is scrolled into view first. */
    public View scrollTo(String target) {
        if (find(target) != null) {
            return find(target);
        }
        List<View> views = new ArrayList<>();
        if (window() != null) {
            collect(window(), views);
        }
        for (View view : views) {
            if (view instanceof AbsListView) {
                AbsListView list = (AbsListView) view;
                for (int i = 0; i < list.getCount(); i++) {
                    list.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
                    View found = find(target);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** Replaces the text of the view with this id name (or hint) by what a user types. */
    public Phone type(String target, String text) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no field to type in called '" + target + "' on\n" + describe());
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        return settle();
    }

    /** Chooses an item of the current activity's options menu by its id name. */
    public Phone menu(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        shadowOf(activity).clickMenuItem(id);
        return settle();
    }

    public Phone back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        return settle();
    }

    public View find(String target) {
        View root = window();
        if (root == null) {
            return null;
        }
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (target.equals(idName(view))) {
                return view;
            }
        }
        for (View view : views) {
            if (view instanceof TextView && target.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** All texts on screen, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        View root = window();
        if (root != null) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (view instanceof TextView) {
                    String text = String.valueOf(((TextView) view).getText()).trim();
                    if (!text.isEmpty()) {
                        texts.add(text);
                    }
                }
            }
        }
        return texts;
    }

    public String lastToast() {
        return lastToast;
    }

    /** The last intent the app started that no activity of its own handles (a browser, a share chooser). */
    public Intent lastOutside() {
        return lastOutside;
    }

    /** What a user sees: the activity, a dialog if one shows, the texts, and what can be tapped or typed into. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("screen: ").append(activity == null ? "(none)" : activity.getClass().getName());
        if (topDialog() != null) {
            out.append(" + dialog");
        }
        out.append('\n');
        View root = window();
        if (root != null) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                String id = idName(view);
                if (view instanceof EditText) {
                    EditText field = (EditText) view;
                    out.append("  type [").append(id).append("] ").append(field.getText())
                            .append(field.getText().length() == 0 && field.getHint() != null ? "(" + field.getHint() + ")" : "").append('\n');
                } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    out.append(view.isClickable() || view instanceof Checkable ? "  tap [" + id + "] " : "  ")
                            .append(((TextView) view).getText().toString().trim().replace('\n', ' ')).append('\n');
                } else if (view.isClickable() && id != null) {
                    out.append("  tap [").append(id).append("]\n");
                }
            }
        }
        if (lastToast != null) {
            out.append("  toast: ").append(lastToast).append('\n');
        }
        if (lastOutside != null) {
            Intent inner = lastOutside.getParcelableExtra(Intent.EXTRA_INTENT);
            out.append("  opened outside the app: ").append(lastOutside.toUri(0))
                    .append(inner != null ? " with " + inner.toUri(0) : "").append('\n');
        }
        return out.toString();
    }

    /** Draws the window a user sees into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = window();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
