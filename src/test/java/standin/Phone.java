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

    /** Web views and the page each shows: the URL and the page's text. */
    private final java.util.Map<android.webkit.WebView, String[]> webPages = new java.util.WeakHashMap<>();
    /** The screen that handed it over, and the request code it waits for an answer under (or -1). */
    private Activity outsideFrom;
    private int outsideRequest = -1;

    /** The phone of the test before, whose screens are closed when a new one starts. */
    private static Phone last;

    public Phone() {
        // The tests share one process: the screens a test before left open would still take the
        // app's events (EventBus) and run their timers, so they are closed first.
        if (last != null) {
            last.close();
            last.background.shutdownNow();
        }
        last = this;
        newProcess();
        BackgroundExecutor.setExecutor(background);
        // A device has an ANDROID_ID; the app sends its headers only when there is one.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin0phone0id");
    }

    /**
     * All tests run in one JVM on the same classes, so what the app kept in static fields during an
     * earlier test would still answer: its singleton beans (which hold that test's Application and
     * settings), the interceptors they added to the shared OkHttp builders, and the EventBus with the
     * earlier screens subscribed. A phone starts the app in a new process, where these begin anew.
     */
    private static void newProcess() {
        try {
            java.nio.file.Path classes = java.nio.file.Paths.get(Phone.class.getClassLoader()
                    .getResource("eu/tellatro/core/CoreApplication.class").toURI()).getParent().getParent().getParent().getParent();
            List<String> names = new ArrayList<>();
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(classes)) {
                files.map(f -> classes.relativize(f).toString().replace(java.io.File.separatorChar, '/'))
                        .filter(f -> (f.startsWith("eu/tellatro/") || f.startsWith("com/tellatro/")) && f.endsWith(".class") && !f.contains("$"))
                        .forEach(f -> names.add(f.substring(0, f.length() - 6).replace('/', '.')));
            }
            for (String name : names) {
                Class<?> type = Class.forName(name, false, Phone.class.getClassLoader());
                java.lang.reflect.Field[] fields;
                try {
                    fields = type.getDeclaredFields();
                } catch (LinkageError e) {
                    continue;
                }
                for (java.lang.reflect.Field field : fields) {
                    if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    if (field.getName().equals("instance_") && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    } else if (field.getType() == okhttp3.OkHttpClient.Builder.class) {
                        field.setAccessible(true);
                        ((okhttp3.OkHttpClient.Builder) field.get(null)).interceptors().clear();
                    }
                }
            }
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // Libraries' process-wide state: Picasso's singleton (its dispatcher's looper is quit after
            // each test) and FileProvider's paths (each test has its own files directory).
            java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("could not start the app anew", e);
        }
    }

    /** Closes every screen this phone has open, as when the app's task is removed. */
    public void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.pop().controller;
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that cannot close cleanly is dropped all the same
            }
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
            changed |= loadWebPages();
            scrollOn(window());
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
                    dueSoon |= next > 0 && next - android.os.SystemClock.uptimeMillis() < 500 && !leakGuardTick(looper);
                } catch (RuntimeException e) {
                    // a looper that quit meanwhile has nothing left to run
                }
            }
        }
        return dueSoon;
    }

    /**
     * Picasso keeps each of its threads' loopers ticking once a second (a guard against leaks
     * through the last message); that tick is no work to wait for.
     */
    private static boolean leakGuardTick(Looper looper) {
        try {
            java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
            head.setAccessible(true);
            android.os.Message next = (android.os.Message) head.get(looper.getQueue());
            return next != null && next.getTarget() != null && next.getTarget().getClass().getName().equals("com.squareup.picasso.Utils$1");
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Robolectric's WebView loads nothing. As a phone's browser engine would, this loads each new
     * URL a web view on screen was given, if it is on this machine (the stand-in server), keeps
     * the page's text and tells the app the page has finished. True if a page was loaded.
     */
    private boolean loadWebPages() {
        View root = window();
        if (root == null) {
            return false;
        }
        List<View> views = new ArrayList<>();
        collect(root, views);
        boolean loaded = false;
        for (View view : views) {
            if (!(view instanceof android.webkit.WebView)) {
                continue;
            }
            android.webkit.WebView web = (android.webkit.WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            String[] page = webPages.get(web);
            if (url == null || page != null && url.equals(page[0])) {
                continue;
            }
            String text;
            android.net.Uri uri = android.net.Uri.parse(url);
            if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                    && ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))) {
                try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                    String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                    // Table cells and rows end in a space, as a browser sets them apart.
                    html = html.replaceAll("(?i)</t[dhr]>", " </t>");
                    text = android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY).toString()
                            .replaceAll("[\\s\uFFFC]+", " ").trim();
                } catch (IOException e) {
                    text = "(page not loaded: " + e.getMessage() + ")";
                }
            } else {
                text = "(not on this machine, not loaded)";
            }
            webPages.put(web, new String[] {url, text});
            android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
            if (client != null) {
                client.onPageFinished(web, url);
            }
            loaded = true;
        }
        return loaded;
    }

    /**
     * Robolectric draws no frames, so a smooth scroll (a pager turning to a tapped tab) never
     * moves on; each frame's draw asks every view to computeScroll, and so does this.
     */
    private static void scrollOn(View view) {
        if (view == null) {
            return;
        }
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollOn(group.getChildAt(i));
            }
        }
    }

    /** The URL and text of the page a web view on screen shows, or null. */
    public String[] webPage() {
        View root = window();
        if (root != null) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (webPages.containsKey(view)) {
                    return webPages.get(view);
                }
            }
        }
        return null;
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
            // For another app (a share, a browser, a gallery): kept, not opened.
            outside = intent;
            outsideFrom = current();
            outsideRequest = requestCode;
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
        View popup = topPopup();
        if (popup != null) {
            return popup;
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity activity = current();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    /** The root of a pop-up window (a drop-down list, say) that is showing, or null. */
    private static View topPopup() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field viewsField = global.getDeclaredField("mViews");
            java.lang.reflect.Field paramsField = global.getDeclaredField("mParams");
            viewsField.setAccessible(true);
            paramsField.setAccessible(true);
            List<?> views = (List<?>) viewsField.get(instance);
            List<?> params = (List<?>) paramsField.get(instance);
            for (int i = views.size() - 1; i >= 0; i--) {
                int type = ((android.view.WindowManager.LayoutParams) params.get(i)).type;
                View root = (View) views.get(i);
                if (type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW && root.isShown()) {
                    return root;
                }
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return null;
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
        View item = itemReadingTouches(view);
        if (item != null) {
            View listening = clickListenerUpTo(view, item);
            touch(listening != null ? listening : item);
            return settle();
        }
        View clickable = clickableOf(view);
        if (clickable == null) {
            // A text shown twice (a heading and a row): the finger goes to the one that reacts.
            List<View> views = new ArrayList<>();
            collect(window(), views);
            for (View other : views) {
                if (other instanceof TextView && target.equalsIgnoreCase(String.valueOf(((TextView) other).getText()).trim())
                        && clickableOf(other) != null) {
                    view = other;
                    clickable = clickableOf(other);
                    break;
                }
            }
        }
        View pressed = clickable != null ? clickable : view;
        if (pressed.isEnabled() && !touch(view, pressed)) {
            pressed.performClick();
        }
        return settle();
    }

    /**
     * Where a click alone is not what a finger does, the finger itself: an item of an AdapterView
     * (a drop-down list) is clicked as its list does; a view whose own class reads touches (onTouchEvent outside the framework) gets the touch.
     * False when a plain click is the finger's whole effect. A disabled view takes no tap at all.
     */
    private static boolean touch(View view, View pressed) {
        View child = view;
        while (child.getParent() instanceof View) {
            View parent = (View) child.getParent();
            if (parent instanceof android.widget.AdapterView && !(parent instanceof android.widget.Spinner)) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return true;
            }
            child = parent;
        }
        if (readsTouches(pressed.getClass())) {
            downAndUp(pressed, pressed.getWidth() / 2f, pressed.getHeight() / 2f);
            return true;
        }
        return false;
    }

    private static void downAndUp(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static boolean readsTouches(Class<?> type) {
        for (Class<?> c = type; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onTouchEvent", android.view.MotionEvent.class);
                return true;
            } catch (NoSuchMethodException e) {
                // not in this class
            }
        }
        return false;
    }

    private static View clickableOf(View view) {
        View clickable = view;
        while (clickable != null && !clickable.isClickable()) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        return clickable;
    }

    /**
     * The list item holding the view when its list reads its items' touches itself (item touch
     * listeners), which a click alone does not reach; else null.
     */
    private static View itemReadingTouches(View view) {
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                try {
                    java.lang.reflect.Field listeners = androidx.recyclerview.widget.RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
                    listeners.setAccessible(true);
                    return ((List<?>) listeners.get(v.getParent())).isEmpty() ? null : v;
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The view, or the first view holding it up to the given one, that has a click listener; else null. */
    private static View clickListenerUpTo(View view, View upTo) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                return v;
            }
            if (v == upTo) {
                break;
            }
        }
        return null;
    }

    /**
     * A finger's short touch at the middle of the view, handed to the list holding it (so a button
     * floating over the list, which a finger would aim past, does not take it).
     */
    private static void touch(View view) {
        View list = view;
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        downAndUp(list, at[0] - listAt[0] + view.getWidth() / 2f, at[1] - listAt[1] + view.getHeight() / 2f);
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

    /** A finger's swipe up: the biggest view on screen that can scroll further down scrolls by most of its height. */
    public Phone scroll() {
        View root = window();
        List<View> views = new ArrayList<>();
        if (root != null) {
            collect(root, views);
        }
        View scrolled = null;
        for (View view : views) {
            if (view.canScrollVertically(1) && view.getGlobalVisibleRect(new android.graphics.Rect())
                    && (scrolled == null || view.getHeight() > scrolled.getHeight())) {
                scrolled = view;
            }
        }
        if (scrolled != null) {
            scrolled.scrollBy(0, scrolled.getHeight() * 3 / 4);
        }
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
        // NAME#n: the n-th view (from 1) with that id name or text, e.g. the second row's switch.
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(target);
        if (nth.matches()) {
            int n = Integer.parseInt(nth.group(2));
            for (View view : views) {
                if ((nth.group(1).equals(idName(view)) || view instanceof TextView
                        && nth.group(1).equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) && --n == 0) {
                    return view;
                }
            }
        }
        // Where a name is found more than once (a page of a pager off screen, say), the one on
        // screen comes first.
        View offScreen = null;
        for (View view : views) {
            if (target.equals(idName(view))) {
                if (view.getGlobalVisibleRect(new android.graphics.Rect())) {
                    return view;
                }
                offScreen = offScreen != null ? offScreen : view;
            }
        }
        if (offScreen != null) {
            return offScreen;
        }
        // A text: one a finger can act on (it or a parent is clickable) beats a mere label, one on
        // screen beats one off it.
        View best = null;
        int bestScore = -1;
        for (View view : views) {
            if (view instanceof TextView && target.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
                int score = (clickableOf(view) != null ? 2 : 0) + (view.getGlobalVisibleRect(new android.graphics.Rect()) ? 1 : 0);
                if (score > bestScore) {
                    best = view;
                    bestScore = score;
                }
            }
        }
        if (best != null) {
            return best;
        }
        for (View view : views) {
            // An empty field by its hint, spaces left out (one word on the start command's line).
            if (view instanceof TextView && ((TextView) view).getHint() != null
                    && target.replace(" ", "").equalsIgnoreCase(((TextView) view).getHint().toString().replace(" ", ""))) {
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

    /** The intent the app last handed to another app, while the user is there; else null. */
    public Intent outside() {
        return outside;
    }

    /**
     * Answers the app's last request to another app for a file (a gallery asked for an image, say)
     * with this file, as if the user had chosen it there.
     */
    public Phone pick(String path) {
        if (outside == null || outsideRequest < 0 || outsideFrom != current()) {
            throw new IllegalStateException("the app asks no other app for a file now\n" + describe());
        }
        Intent request = outside;
        outside = null;
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(path).getAbsoluteFile())));
        return settle();
    }

    public String lastToast() {
        return lastToast;
    }

    /** What a user sees: the activity, a dialog if one shows, the texts, and what can be tapped or typed into. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("screen: ").append(activity == null ? "(none)" : activity.getClass().getName());
        if (topPopup() != null) {
            out.append(" + pop-up");
        } else if (topDialog() != null) {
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
                } else if (view instanceof TextView && ((TextView) view).getHint() != null && ((TextView) view).getHint().length() > 0) {
                    out.append(view.isClickable() ? "  tap [" + id + "] " : "  ").append('(')
                            .append(((TextView) view).getHint().toString().trim().replace('\n', ' ')).append(")\n");
                } else if (webPages.containsKey(view)) {
                    String[] page = webPages.get(view);
                    out.append("  web page ").append(page[0]).append(": ").append(page[1]).append('\n');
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
