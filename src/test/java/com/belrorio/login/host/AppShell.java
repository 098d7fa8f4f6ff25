/*
 * Drives the app by hand from typed commands inside Robolectric. run reads one line at a time and
 * passes it to command, which acts on the top activity or its open dialog; after each command,
 * settle and follow create the activities and services the app asked for, and print writes the
 * visible views, list rows, map markers, new toasts and the open dialog. The back stack of Screens
 * and the list of running services are the state these methods share; find, tap, row, answer and
 * markers always look at the top screen and its newest showing dialog. waitForBackground stands in
 * for a person waiting, by moving the main clock and polling the task pool, the services and
 * timers.
 */
package com.belrorio.login.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import appserver.AppServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The host: runs the app under Robolectric for a person who types commands on standard input
 * (./run-app). It starts the replacement server on the port config.xml names, launches the
 * manifest's launcher activity, and from then on creates only what the app's own intents start:
 * the activities (a back stack honouring CLEAR_TOP, results and finish) and the services.
 * After each command it prints the screen. Not a test: JUnitCore merely runs its one method
 * inside Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShell {

    /**
     * The text the help command prints; each verb listed here has a branch in command.
     */
    static final String HELP = String.join("\n",
            "commands:",
            "  tap <id|text> [<n>] tap the visible view with that id name, else the n-th (default first) showing that text",
            "  row <n> [<id>]      tap row n of a list (the first visible list, or the one named); on a spinner, pick item n",
            "  type <id> <text>    put text into a text field",
            "  rate <id> <stars>   set the stars of a rating bar",
            "  pull <id>           pull a list down to refresh it",
            "  marker <n>          tap marker n of the map shown (a map lists its markers)",
            "  dialog <answer>     answer the open dialog: positive, negative, neutral, a button's label, an item's number or text",
            "  menu <id>           pick an options-menu item",
            "  location <lat> <lng> give the device a GPS fix there (the seed's offers lie near -33.88 151.22)",
            "  location off|on     switch the device's location providers off or on",
            "  back                press Back",
            "  wait                let the background work (tasks, services, timers) finish, and 5 s pass",
            "  screen              print the screen again",
            "  shot [<file.png>]   save a screenshot (default screen.png)",
            "  help                this list",
            "  quit                stop");

    /** An activity on the back stack, with the intent that started it. */
    private static final class Screen {
        /**
         * A Screen is created already resumed by setup(); resumed turns false when a newer
         * activity covers it and it is stopped, and only then are restart() and resume() needed to
         * bring it back.
         */
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }

    /**
     * The head of the deque is the top activity, because push and peek both work on the head.
     */
    private final Deque<Screen> stack = new ArrayDeque<Screen>();
    /**
     * Services created from the app's start requests; each one stays here until it stops itself,
     * and waitForBackground counts the app as busy while any remain.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
    private Application app;
    /**
     * The number of toasts already reported, so that print only mentions new ones.
     */
    private int toastsSeen;
    /**
     * Increases by one for each service start, so the first start gets id 1.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        // Native graphics set up their JNI class cache (JniConstants) racily on first use: when
        // ImageLoader's threads get there first and together, the JVM aborts ("Class not found:
        // java/nio/FloatBuffer"); so the main thread gets there first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        AppServer server = AppServer.start(8765);
        try {
            app = RuntimeEnvironment.getApplication();
            // a phone of the app's day has a device id (its IMEI), which push registration sends
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
            // The manifest's launcher activity, found the way the platform would find it when the
            // app is opened.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            launch(launcher);
            // Settling before the first print also follows any screen the launcher activity starts
            // at once, for example a redirect on startup.
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            prompt();
            String line;
            // The loop ends at end of input or on "quit".
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                line = line.trim();
                if (line.length() > 0) {
                    try {
                        command(line);
                        settle();
                    } catch (Throwable t) {
                        System.out.println("error: " + t);
                    }
                    // Once the last activity has finished, nothing is left to print or command.
                    if (stack.isEmpty()) {
                        System.out.println("(the app has closed)");
                        break;
                    }
                    print();
                }
                prompt();
            }
        } finally {
            server.stop();
        }
    }

    private void command(String line) throws Exception {
        // The limit of 3 keeps everything after the second word as one piece, so "type comment
        // good coffee" sets the text "good coffee"; tap and dialog use the whole rest of the line
        // for the same reason.
        String[] words = line.split("\\s+", 3);
        String verb = words[0];
        if (verb.equals("tap") && words.length > 1) {
            tap(line.substring(verb.length()).trim());
        } else if (verb.equals("row") && words.length > 1) {
            row(Integer.parseInt(words[1]), words.length > 2 ? words[2] : null);
        } else if (verb.equals("type") && words.length > 1) {
            ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
        } else if (verb.equals("rate") && words.length > 2) {
            RatingBar stars = (RatingBar) find(words[1]);
            if (stars.isIndicator()) {
                System.out.println("the stars of " + words[1] + " are read-only");
            } else {
                stars.setRating(Float.parseFloat(words[2]));
            }
        } else if (verb.equals("pull") && words.length > 1) {
            pull(find(words[1]));
        } else if (verb.equals("marker") && words.length > 1) {
            // The labels are not needed here, so markers gets a throwaway list.
            List<Runnable> taps = markers(new ArrayList<String>());
            int marker = Integer.parseInt(words[1]);
            if (marker < 0 || marker >= taps.size()) {
                throw new IllegalArgumentException("the map shows " + taps.size() + " markers");
            }
            taps.get(marker).run();
        } else if (verb.equals("dialog") && words.length > 1) {
            answer(line.substring(verb.length()).trim());
        } else if (verb.equals("menu") && words.length > 1) {
            // The id is looked up by name in the app's package; an unknown name resolves to 0,
            // matches no item, and is reported.
            if (!shadowOf(top()).clickMenuItem(app.getResources().getIdentifier(words[1], "id", app.getPackageName()))) {
                System.out.println("no menu item " + words[1]);
            }
        } else if (verb.equals("location") && words.length == 2 && words[1].matches("off|on")) {
            ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, words[1].equals("on"));
            location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, words[1].equals("on"));
        } else if (verb.equals("location") && words.length > 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(words[1]));
            fix.setLongitude(Double.parseDouble(words[2]));
            // The fix is stamped with the current time, so code that compares a fix's age against
            // the clock sees it as fresh.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        } else if (verb.equals("back")) {
            back();
        } else if (verb.equals("wait")) {
            waitForBackground();
        } else if (verb.equals("shot")) {
            shot(words.length > 1 ? words[1] : "screen.png");
        } else if (verb.equals("help")) {
            System.out.println(HELP);
        } else if (!verb.equals("screen")) {
            System.out.println("unknown command (type help)");
        }
    }

    // ---- the activities and services the app starts

    /** Runs what is due on the main thread and follows what it started, until nothing changes. */
    private void settle() throws Exception {
        // Each round moves the main clock forward by 10 ms and then follows what that time
        // started. It stops as soon as a round changes nothing, and after at most 50 rounds, so
        // screens that keep starting each other cannot hang the session.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (!follow()) {
                return;
            }
        }
    }

    /**
     * Reports whether anything changed. The order is: launch the newly requested activities first,
     * then remove the finishing ones, then start the requested services, then drop the services
     * that stopped themselves. A result goes only to the screen directly below a finishing top
     * screen.
     */
    private boolean follow() throws Exception {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            launch(intent);
            changed = true;
        }
        for (Iterator<Screen> i = stack.iterator(); i.hasNext(); ) {
            Screen screen = i.next();
            if (screen.controller.get().isFinishing()) {
                // Whether the screen was on top must be read before it is removed, because
                // afterwards peek returns the screen below.
                boolean wasTop = screen == stack.peek();
                i.remove();
                close(screen);
                Screen below = stack.peek();
                if (wasTop && below != null) {
                    try {
                        shadowOf(below.controller.get()).receiveResult(screen.intent,
                                shadowOf(screen.controller.get()).getResultCode(),
                                shadowOf(screen.controller.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without startActivityForResult
                    }
                    // The screen below was stopped when it was covered, so it goes through restart
                    // and resume, as it would when it comes back to the front.
                    if (!below.resumed) {
                        below.controller.restart().resume();
                        below.resumed = true;
                    }
                }
                changed = true;
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        for (Iterator<ServiceController<? extends Service>> i = services.iterator(); i.hasNext(); ) {
            ServiceController<? extends Service> service = i.next();
            // A service that called stopSelf is destroyed and forgotten, which lets
            // waitForBackground see it as done.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                i.remove();
            }
        }
        return changed;
    }

    private void launch(Intent intent) throws Exception {
        // An implicit intent is resolved to an activity of this app; if it resolves only to
        // another app, or not at all, it is reported as leaving the app and not followed.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                component = new ComponentName(app.getPackageName(), info.activityInfo.name);
            }
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(leaves the app: " + intent + ")");
            return;
        }
        app.getPackageManager().getActivityInfo(component, 0); // only what the manifest declares
        // Only classes the manifest declares get this far, because getActivityInfo throws for an
        // undeclared component.
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            Screen target = null;
            // The deque iterates from the top down, so the match found is the topmost instance of
            // that activity.
            for (Screen screen : stack) {
                if (screen.controller.get().getClass() == type) {
                    target = screen;
                    break;
                }
            }
            // standard launch mode: the activities above and the old instance itself go
            while (target != null && !stack.isEmpty()) {
                Screen screen = stack.pop();
                close(screen);
                if (screen == target) {
                    break;
                }
            }
        }
        Screen below = stack.peek();
        // The screen below is paused before the new activity is set up and stopped only
        // afterwards, which is the order the platform uses when one activity covers another.
        if (below != null && below.resumed) {
            below.controller.pause();
        }
        stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent));
        if (below != null && below.resumed) {
            below.controller.stop();
            below.resumed = false;
        }
    }

    private static void close(Screen screen) {
        // A screen that is already stopped skips pause and stop and is only destroyed.
        if (screen.resumed) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
    }

    private void startService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info != null) {
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(no service in the app for " + intent + ")");
            return;
        }
        app.getPackageManager().getServiceInfo(component, 0); // only what the manifest declares
        Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent);
        // The service is created and then given one start command with no flags and the next start
        // id.
        services.add(service.create().startCommand(0, ++startId));
    }

    /**
     * Lets the background work finish (tasks, services, java.util.Timer tasks due) and the main
     * thread's clock move on by 5 s while it is idle, as a person's wait does, so that delayed
     * work (a dialog's timeout, the Back counter's reset) runs.
     */
    private void waitForBackground() throws Exception {
        // The loop needs three checks in a row with no work and an idle main looper. As long as
        // nothing is working and less than 5000 ms of main-thread time has passed, each round
        // moves the main clock forward 100 ms and resets that count. For example, with nothing
        // running at all, the call makes 50 steps of 100 ms and then three quiet checks 20 ms
        // apart. The limit is 60 s of real time.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        int passed = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            settle();
            // Tasks that are active or queued in the shared AsyncTask pool, services that are
            // still running, and timer tasks waiting to run all count as work.
            boolean working = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !services.isEmpty() || timerDue();
            if (!working && passed < 5000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                passed += 100;
                quiet = 0;
                continue;
            }
            boolean busy = working || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            // While the app is busy, the real-time sleep gives background threads time to make
            // progress; while it is quiet, the shorter sleep only spaces out the three checks.
            Thread.sleep(busy ? 50 : 20);
        }
        if (quiet < 3) {
            System.out.println("(still busy after 60 s)");
        }
    }

    /**
     * True while an app's java.util.Timer waits to run a task (the lists' search runs 3 s after the
     * last key); the replacement server's own timer is a daemon.
     */
    private static boolean timerDue() {
        // Any thread of the Timer class that is not a daemon and is in a timed wait counts as a
        // task waiting to run.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread") && !thread.isDaemon()
                    && thread.getState() == Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    // ---- what a person does

    private Activity top() {
        // Callers only run while the stack holds a screen, because run ends the session as soon as
        // the stack is empty.
        return stack.peek().controller.get();
    }

    /** The latest dialog still showing over the top activity. */
    private Dialog openDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The search runs from the newest dialog to the oldest. Each dialog's context is unwrapped
        // down to its activity, so that only a showing dialog owned by the top activity counts.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && owner == top()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The visible view with that id name, in the open dialog first, then in the activity. */
    private View find(String name) {
        Dialog dialog = openDialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), name);
        if (view == null) {
            view = find(top().getWindow().getDecorView(), name);
        }
        if (view == null) {
            throw new IllegalArgumentException("no visible view " + name);
        }
        return view;
    }

    /**
     * A depth-first search that skips hidden subtrees. A plain name also matches a framework id,
     * so "button1" finds android:button1.
     */
    private View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        String id = idName(view);
        if (id != null && (id.equals(name) || id.equals("android:" + name))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with that id name, else the n-th visible view showing that text ("text [n]"). */
    private void tap(String target) {
        // The id is tried first and the text only if no id matches. "tap Sign in 2" taps the
        // second view showing "Sign in". "tap 3" is a single word, so it looks for the text "3"
        // rather than the third of something.
        try {
            find(target).performClick();
            return;
        } catch (IllegalArgumentException noSuchId) {
            // then by its text
        }
        String[] parts = target.split("\\s+");
        int nth = 1;
        if (parts.length > 1 && parts[parts.length - 1].matches("\\d+")) {
            nth = Integer.parseInt(parts[parts.length - 1]);
            target = target.substring(0, target.lastIndexOf(' ')).trim();
        }
        // Matches in the open dialog come before matches in the activity, so the dialog's views
        // are numbered first.
        List<View> found = new ArrayList<View>();
        Dialog dialog = openDialog();
        if (dialog != null) {
            withText(dialog.getWindow().getDecorView(), target, found);
        }
        withText(top().getWindow().getDecorView(), target, found);
        if (nth < 1 || nth > found.size()) {
            throw new IllegalArgumentException("no visible view " + target + (nth > 1 ? " " + nth : ""));
        }
        found.get(nth - 1).performClick();
    }

    /** The first visible view of that type, in the order of the view tree. */
    private static <T extends View> T first(View view, Class<T> type) {
        // Returns null when the view itself is hidden, so nothing inside a hidden container can be
        // chosen.
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void row(int position, String name) {
        AdapterView<?> list;
        if (name != null) {
            list = (AdapterView<?>) find(name);
        } else {
            Dialog dialog = openDialog();
            list = dialog == null ? null : first(dialog.getWindow().getDecorView(), AdapterView.class);
            if (list == null) {
                list = first(top().getWindow().getDecorView(), AdapterView.class);
            }
        }
        if (list == null) {
            throw new IllegalArgumentException("no visible list");
        }
        clickRow(list, position);
    }

    private static void clickRow(AdapterView<?> list, int position) {
        if (position < 0 || position >= list.getCount()) {
            throw new IllegalArgumentException("the list has " + list.getCount() + " rows");
        }
        if (list instanceof Spinner) {
            list.setSelection(position);
            return;
        }
        // Child views exist only for the rows on screen, so the index is offset by the first
        // visible position. A row that is off screen gets a view built from the adapter, which is
        // not attached to the list.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        // The item click carries the row's view, its position and its adapter id, as a real tap
        // does.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private void answer(String answer) {
        Dialog dialog = openDialog();
        if (dialog == null) {
            throw new IllegalStateException("no dialog is open");
        }
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
            String[] names = {"positive", "negative", "neutral"};
            // A button matches by its role name or by its label, ignoring case, and only if it is
            // shown. Buttons are tried before list items.
            for (int i = 0; i < which.length; i++) {
                Button button = alert.getButton(which[i]);
                if (button != null && button.isShown()
                        && (answer.equalsIgnoreCase(names[i]) || answer.equalsIgnoreCase(button.getText().toString()))) {
                    button.performClick();
                    return;
                }
            }
            ListView items = alert.getListView();
            if (items != null && items.getAdapter() != null) {
                for (int i = 0; i < items.getCount(); i++) {
                    // "0" picks the first item; otherwise the answer is compared, ignoring case,
                    // with each item's string form.
                    if (answer.equals(String.valueOf(i)) || answer.equalsIgnoreCase(String.valueOf(items.getItemAtPosition(i)))) {
                        clickRow(items, i);
                        return;
                    }
                }
            }
        }
        // any other dialog: its view showing that text
        List<View> views = new ArrayList<View>();
        // When neither a button nor an item matches, the first visible text view in the dialog
        // showing the answer is clicked; this is also the only path for a dialog that is not an
        // AlertDialog.
        withText(dialog.getWindow().getDecorView(), answer, views);
        if (views.isEmpty()) {
            throw new IllegalArgumentException("the dialog has no " + answer);
        }
        views.get(0).performClick();
    }

    /** Adds the visible text views showing that text, in the order of the view tree. */
    private static void withText(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                withText(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** A finger's drag down the view from its top, as a pull to refresh. */
    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The drag covers 300 dp: at density 1.5 that is 450 px. It starts at y = 1, moves in 10
        // steps 20 ms apart, and lifts at 220 ms.
        float distance = 300 * view.getResources().getDisplayMetrics().density;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, x, 1 + distance * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, 1 + distance, 0));
    }

    /**
     * The markers of the map shown, with their labels: those of a Maps v2 map fragment, tapped as
     * the map hands a tap on; those of a Maps v1 map's overlays, tapped by a touch on the marker.
     */
    private List<Runnable> markers(List<String> labels) {
        List<Runnable> taps = new ArrayList<Runnable>();
        // Markers of map fragments come first and overlay markers after them, so the numbering
        // print shows is the numbering the marker command uses.
        if (top() instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) top()).getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
                if (fragment instanceof SupportMapFragment && fragment.getView() != null && fragment.getView().isShown()) {
                    final GoogleMap map = ((SupportMapFragment) fragment).getMap();
                    for (final Marker marker : map.getMarkers()) {
                        labels.add(marker.getSnippet() + " at " + marker.getPosition().latitude + " " + marker.getPosition().longitude);
                        taps.add(new Runnable() {
                            public void run() {
                                map.clickMarker(marker);
                            }
                        });
                    }
                }
            }
        }
        final MapView map = first(top().getWindow().getDecorView(), MapView.class);
        for (Overlay overlay : map == null ? new ArrayList<Overlay>() : map.getOverlays()) {
            if (overlay instanceof ItemizedOverlay) {
                for (int i = 0; i < ((ItemizedOverlay<?>) overlay).size(); i++) {
                    final OverlayItem item = ((ItemizedOverlay<?>) overlay).getItem(i);
                    labels.add(item.getTitle() + " | " + item.getSnippet());
                    taps.add(new Runnable() {
                        public void run() {
                            // The touch lands 2 px above the item's point, which keeps it inside
                            // the marker's image for markers drawn upward from their point.
                            Point at = map.getProjection().toPixels(item.getPoint(), null);
                            long now = SystemClock.uptimeMillis();
                            map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 2, 0));
                            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
                        }
                    });
                }
            }
        }
        return taps;
    }

    private void back() {
        Dialog dialog = openDialog();
        if (dialog != null) {
            // An open dialog takes the Back press, and the activity does not see it.
            dialog.onBackPressed();
            return;
        }
        Activity activity = top();
        // A full key press, down then up, goes to the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // The bitmap is at least 1×1, because Bitmap.createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = openDialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            // The dialog is drawn centred over the activity, where a dialog window would normally
            // appear.
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("saved " + new File(file).getAbsolutePath()
                + ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) ? "" : " (legacy graphics draw nothing into it)"));
    }

    // ---- what the screen shows

    private static void prompt() {
        System.out.print("> ");
        System.out.flush();
    }

    private void print() {
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView());
        List<String> markers = new ArrayList<String>();
        markers(markers);
        if (!markers.isEmpty()) {
            System.out.println("  map: " + markers.size() + " markers");
            // At most 50 markers are printed; the count above them covers all of them.
            for (int i = 0; i < markers.size() && i < 50; i++) {
                System.out.println("    marker " + i + ": " + markers.get(i));
            }
        }
        // Only the latest new toast is quoted, and the earlier new ones are only counted. Two new
        // toasts print the second with "(and 1 before it)".
        if (ShadowToast.shownToastCount() > toastsSeen) {
            int count = ShadowToast.shownToastCount() - toastsSeen;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + (count > 1 ? " (and " + (count - 1) + " before it)" : ""));
            toastsSeen = ShadowToast.shownToastCount();
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("dialog:");
            dump(dialog.getWindow().getDecorView());
        }
    }

    private void dump(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        // A list prints its row count and up to 50 rows and is not descended into; a spinner
        // prints only its selected view.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println("  " + (id == null ? "(list)" : id) + ": " + list.getCount() + " rows"
                    + (list instanceof Spinner ? ", showing " + texts(list.getSelectedView()) : ""));
            if (!(list instanceof Spinner)) {
                for (int i = 0; i < list.getCount() && i < 50; i++) {
                    // A row that is on screen prints the texts of its view; any other row prints
                    // its adapter item's string form.
                    View row = list.getChildAt(i - list.getFirstVisiblePosition());
                    System.out.println("    row " + i + ": " + (row != null ? texts(row) : String.valueOf(list.getItemAtPosition(i))));
                }
            }
            return;
        }
        // Only views with an id name that are text views or clickable are printed, with a checkbox
        // mark for compound buttons.
        if (id != null && (view instanceof TextView || view.isClickable())) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + id + " (" + view.getClass().getSimpleName() + ")" + text + checked);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String texts(View view) {
        // A null or hidden view contributes nothing. Non-empty texts are joined with " | ", so a
        // row showing "Coffee" and "2 days" gives "Coffee | 2 days".
        if (view == null || !view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }

    private String idName(View view) {
        // Views without an id, and ids without a resource name (such as generated ones, for which
        // the lookup throws), give null. Framework ids get an "android:" prefix, so find and tap
        // can tell them apart from the app's own ids.
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            String name = app.getResources().getResourceEntryName(view.getId());
            return "android".equals(app.getResources().getResourcePackageName(view.getId())) ? "android:" + name : name;
        } catch (RuntimeException unnamed) {
            return null;
        }
    }
}
