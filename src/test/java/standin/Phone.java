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

    static {
        // On a phone Retrofit hands each answer to the main thread. It tells a phone by the VM's
        // name once per process, which under Robolectric is the JVM's, so its platform is set to
        // the Android one here, whether or not the app has used Retrofit already.
        try {
            ClassLoader loader = Phone.class.getClassLoader();
            Class<?> platform = Class.forName("retrofit2.Platform", true, loader);
            java.lang.reflect.Constructor<?> android = Class.forName("retrofit2.Platform$Android", true, loader).getDeclaredConstructor();
            android.setAccessible(true);
            java.lang.reflect.Field field = platform.getDeclaredField("PLATFORM");
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putObjectVolatile(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), android.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Retrofit's platform could not be set", e);
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final ScheduledThreadPoolExecutor background = new ScheduledThreadPoolExecutor(4);
    private String lastToast;
    /** The last intent the app handed to another app (store, mail, browser), until the user comes back. */
    private Intent outside;

    public Phone() {
        startsAsANewProcess();
        BackgroundExecutor.setExecutor(background);
        // A device has an ANDROID_ID; the app sends its headers only when there is one.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin0phone0id");
    }

    /**
     * The app's singletons (the X_.getInstance_ beans) and the interceptors they add to static
     * OkHttp builders live in static fields, which a real process start would begin empty; under
     * Robolectric they outlive each test's application. They are made anew for this phone's.
     */
    private static void startsAsANewProcess() {
        try {
            java.nio.file.Path classes = java.nio.file.Paths.get(Phone.class.getClassLoader()
                    .getResource("eu/tellatro/core/CoreApplication_.class").toURI()).getParent().getParent().getParent().getParent();
            for (String root : new String[] {"eu/tellatro", "com/tellatro"}) {
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(classes.resolve(root))) {
                    for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(f -> f.toString().endsWith("_.class"))::iterator) {
                        String name = classes.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                        Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, Phone.class.getClassLoader());
                        for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                            if (field.getName().equals("instance_") && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                                field.setAccessible(true);
                                field.set(null, null);
                            }
                        }
                        // A static OkHttp builder of the bean gets the interceptors of each new bean.
                        for (java.lang.reflect.Field field : type.getSuperclass().getDeclaredFields()) {
                            if (field.getType() == okhttp3.OkHttpClient.Builder.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                                field.setAccessible(true);
                                ((okhttp3.OkHttpClient.Builder) field.get(null)).interceptors().clear();
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("app singletons could not be reset", e);
        }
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

    /** Closes every activity on the stack, as when the app's task is swiped away. */
    public void close() {
        while (!stack.isEmpty()) {
            stack.pop().controller.pause().stop().destroy();
        }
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
            boolean loopersDue = idleBackgroundLoopers();
            boolean changed = followActivities();
            rememberToast();
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            boolean busy = changed || loopersDue || !main.isIdle() || GameServer.inFlight() > 0
                    || background.getActiveCount() > 0 || backgroundDueSoon()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                    || main.getNextScheduledTaskTime().toMillis() > 0
                    && main.getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis() < 500;
            quiet = busy ? 0 : quiet + 1;
        }
        return this;
    }

    /**
     * Runs what is due on the other loopers (e.g. an image loader's): they wait for the clock too.
     * True if one of them has more to do soon.
     */
    private static boolean idleBackgroundLoopers() {
        boolean dueSoon = false;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                    long next = shadowOf(looper).getNextScheduledTaskTime().toMillis();
                    dueSoon |= next > 0 && next - android.os.SystemClock.uptimeMillis() < 500;
                } catch (RuntimeException e) {
                    // a looper that quit meanwhile has nothing left to run
                }
            }
        }
        return dueSoon;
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
        // The shadow hands the latest start first; they are opened in the order the app started them.
        Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            started.push(next);
        }
        for (ShadowActivity.IntentForResult intent : started) {
            open(intent.intent, intent.requestCode);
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
            outside = intent;
            return;
        }
        outside = null;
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
        Entry below = stack.peek();
        if (below != null) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> created = Robolectric.buildActivity(type, intent).create();
        if (created.get().isFinishing()) {
            // Finished in onCreate: as on a phone it is destroyed without being started; the one below comes back.
            created.destroy();
            if (below != null && requestCode >= 0) {
                shadowOf(below.controller.get()).receiveResult(intent, shadowOf(created.get()).getResultCode(), shadowOf(created.get()).getResultIntent());
            }
            if (below != null) {
                below.controller.resume();
            }
            return;
        }
        if (below != null) {
            below.controller.stop();
        }
        stack.push(new Entry(created.start().postCreate(null).resume().visible(), requestCode));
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
            // A dialog of an activity behind the current one is hidden behind it.
            android.content.Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == current())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps the view with this id name, or else the one showing this text. */
    public Phone tap(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap called '" + target + "' on\n" + describe());
        }
        View clickable = view;
        while (clickable != null && !clickable.isClickable()) {
            // A row of a list is clicked through its list, as a finger on the row would.
            if (clickable.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) clickable.getParent();
                int position = list.getPositionForView(clickable);
                list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                return settle();
            }
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        (clickable != null ? clickable : view).performClick();
        return settle();
    }

    /** Replaces the text of the view with this id name (or hint) by what a user types. */
    public Phone type(String target, String text) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no field to type in called '" + target + "' on\n" + describe());
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        // The user moves on, as when tapping elsewhere: a field that takes its value on leaving (a
        // number picker's) takes it now.
        view.clearFocus();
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
        if (outside != null) {
            // Back in the other app returns to this one, which was left meanwhile.
            outside = null;
            if (!stack.isEmpty()) {
                stack.peek().controller.pause().stop().restart().resume();
            }
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        return settle();
    }

    public View find(String target) {
        View found = findShown(target);
        // A list lays out only the rows on screen: scroll through it as a user would.
        View root = window();
        if (found == null && root != null) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (view instanceof android.widget.AbsListView) {
                    android.widget.AbsListView list = (android.widget.AbsListView) view;
                    for (int i = 0; i < list.getCount() && found == null; i++) {
                        list.setSelection(i);
                        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                        found = findShown(target);
                    }
                }
            }
        }
        return found;
    }

    private View findShown(String target) {
        View root = window();
        if (root == null) {
            return null;
        }
        List<View> views = new ArrayList<>();
        collect(root, views);
        // NAME#n: the n-th view (from 1) with that id name, e.g. the second row's switch.
        int hash = target.lastIndexOf('#');
        int nth = hash > 0 ? Integer.parseInt(target.substring(hash + 1)) - 1 : 0;
        String name = hash > 0 ? target.substring(0, hash) : target;
        for (View view : views) {
            if (name.equals(idName(view)) && nth-- == 0) {
                return view;
            }
        }
        View shown = null;
        for (View view : views) {
            if (view instanceof TextView && target.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
                // A text a finger can act on (it or a parent is clickable) beats a mere label.
                for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.isClickable()) {
                        return view;
                    }
                }
                shown = shown == null ? view : shown;
            }
        }
        for (View view : views) {
            // An empty field by its hint, spaces left out (one word on the start command's line).
            if (shown == null && view instanceof TextView && ((TextView) view).getHint() != null
                    && target.replace(" ", "").equalsIgnoreCase(((TextView) view).getHint().toString().replace(" ", ""))) {
                shown = view;
            }
        }
        return shown;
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

    /** The intent the app last handed to another app, while the user is there; else null. */
    public Intent outside() {
        return outside;
    }

    public String lastToast() {
        return lastToast;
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
        if (outside != null) {
            Intent shown = outside.hasExtra(Intent.EXTRA_INTENT) ? (Intent) outside.getParcelableExtra(Intent.EXTRA_INTENT) : outside;
            out.append("  outside the app: ").append(shown.getAction()).append(' ').append(shown.getData()).append('\n');
        }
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
                } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
                    out.append("  (").append(((TextView) view).getHint()).append(")\n");
                } else if ((view.isClickable() || view.getParent() instanceof android.widget.AdapterView) && id != null) {
                    out.append("  tap [").append(id).append("]\n");
                }
            }
        }
        if (lastToast != null) {
            out.append("  toast: ").append(lastToast).append('\n');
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
