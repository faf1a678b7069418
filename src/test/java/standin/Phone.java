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

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final ScheduledThreadPoolExecutor background = new ScheduledThreadPoolExecutor(4);
    private String lastToast;
    /** Web views and the page each shows: the URL and the page's text. */
    private final java.util.Map<android.webkit.WebView, String[]> webPages = new java.util.WeakHashMap<>();
    private Intent lastSent;
    private Activity lastSentFrom;
    private int lastSentRequest = -1;

    /** The phone of the test before, whose screens are closed when a new one starts. */
    private static Phone last;

    public Phone() {
        // The tests share one process: the screens a test before left open would still take the
        // app's events (EventBus) and run their timers, so they are closed first.
        if (last != null) {
            last.close();
            freshProcess();
        }
        last = this;
        BackgroundExecutor.setExecutor(background);
        // A device has an ANDROID_ID; the app sends its headers only when there is one.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin0phone0id");
    }

    /**
     * Robolectric gives each test a new Application, but the app's singletons (AndroidAnnotations
     * beans, "instance_") live on in the shared process and would keep the old Application, its
     * settings and the old user's token. As a new process would, this drops them (and lets go of
     * their EventBus subscriptions and the request interceptors they added to static OkHttp
     * builders); they are made again, for the new Application, when next asked for. The load
     * balancer service stays: the Application itself makes it before any phone starts, and it
     * holds no user state.
     */
    private static void freshProcess() {
        try {
            String anchor = "eu/tellatro/core/CoreApplication_.class";
            java.net.URL url = Phone.class.getClassLoader().getResource(anchor);
            if (url == null || !"file".equals(url.getProtocol())) {
                return;
            }
            File classes = new File(url.toURI().getPath().substring(0, url.toURI().getPath().length() - anchor.length()));
            List<File> files = new ArrayList<>();
            listClasses(classes, files);
            for (File file : files) {
                String name = classes.toURI().relativize(file.toURI()).getPath().replace('/', '.').replaceAll("\\.class$", "");
                if (name.endsWith("LoadBalancerServerService_")) {
                    continue;
                }
                Class<?> type = Class.forName(name, false, Phone.class.getClassLoader());
                java.lang.reflect.Field field;
                try {
                    field = type.getDeclaredField("instance_");
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object bean = field.get(null);
                if (bean == null) {
                    continue;
                }
                if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(bean)) {
                    org.greenrobot.eventbus.EventBus.getDefault().unregister(bean);
                }
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (java.lang.reflect.Field builder : c.getDeclaredFields()) {
                        if (java.lang.reflect.Modifier.isStatic(builder.getModifiers()) && builder.getType() == okhttp3.OkHttpClient.Builder.class) {
                            builder.setAccessible(true);
                            ((okhttp3.OkHttpClient.Builder) builder.get(null)).interceptors().clear();
                        }
                    }
                }
                field.set(null, null);
            }
        } catch (ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void listClasses(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listClasses(child, out);
                } else if (child.getName().endsWith("_.class")) {
                    out.add(child);
                }
            }
        }
    }

    /** Closes every screen this phone has open, as when the app's task is removed, and stops its background work. */
    public void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.pop().controller;
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that cannot close cleanly is dropped all the same
            }
        }
        background.shutdownNow();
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
            changed |= loadWebPages();
            scrollOn(window());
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
        // Robolectric hands started activities back newest first; they open in the order started.
        Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
        ShadowActivity.IntentForResult next;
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
            lastSent = intent;
            lastSentFrom = current();
            lastSentRequest = requestCode;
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
            if (shown.get(i).isShowing()) {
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
     * Where a click alone is not what a finger does, the finger itself: an item of a list that
     * watches touches on its items (RecyclerView.OnItemTouchListener) gets a touch down and up
     * through the list; an item of an AdapterView (a drop-down list) is clicked as its list does; a
     * view whose own class reads touches (onTouchEvent outside the framework) gets the touch.
     * False when a plain click is the finger's whole effect. A disabled view takes no tap at all.
     */
    private static boolean touch(View view, View pressed) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        View child = view;
        while (child.getParent() instanceof View) {
            View parent = (View) child.getParent();
            x += child.getLeft() - parent.getScrollX();
            y += child.getTop() - parent.getScrollY();
            if (parent instanceof android.widget.AdapterView && !(parent instanceof android.widget.Spinner)) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return true;
            }
            if (parent instanceof androidx.recyclerview.widget.RecyclerView && watchesItemTouches(parent)) {
                downAndUp(parent, x, y);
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

    private static boolean watchesItemTouches(View list) {
        try {
            java.lang.reflect.Field field = androidx.recyclerview.widget.RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
            field.setAccessible(true);
            return !((List<?>) field.get(list)).isEmpty();
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static View clickableOf(View view) {
        View clickable = view;
        while (clickable != null && !clickable.isClickable()) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        return clickable;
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
        for (View view : views) {
            if (view instanceof TextView && target.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
                if (view.getGlobalVisibleRect(new android.graphics.Rect())) {
                    return view;
                }
                offScreen = offScreen != null ? offScreen : view;
            }
        }
        if (offScreen != null) {
            return offScreen;
        }
        // An empty field by the hint it shows.
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().length() == 0
                    && target.equalsIgnoreCase(String.valueOf(((TextView) view).getHint()).trim())) {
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

    /**
     * Answers the app's last request to another app for a file (a gallery asked for an image, say)
     * with this file, as if the user had chosen it there.
     */
    public Phone pick(String path) {
        if (lastSent == null || lastSentRequest < 0 || lastSentFrom != current()) {
            throw new IllegalStateException("the app asks no other app for a file now\n" + describe());
        }
        Intent request = lastSent;
        lastSent = null;
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(path).getAbsoluteFile())));
        return settle();
    }

    /** The last intent the app sent to another app (a share, a browser, a chooser), or null. */
    public Intent lastSent() {
        return lastSent;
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
                } else if (view.isClickable() && id != null) {
                    out.append("  tap [").append(id).append("]\n");
                }
            }
        }
        if (lastSent != null) {
            Intent inner = lastSent.getParcelableExtra(Intent.EXTRA_INTENT);
            out.append("  sent to another app: ").append(lastSent.getAction())
                    .append(inner != null ? " " + inner.getAction() + " " + inner.getType() : "").append('\n');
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
