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
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import appserver.AppServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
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

    static final String HELP = String.join("\n",
            "commands:",
            "  tap <id>            tap the visible view with that id name",
            "  row <n> [<id>]      tap row n of a list (the first visible list, or the one named); on a spinner, pick item n",
            "  type <id> <text>    put text into a text field",
            "  dialog <answer>     answer the open dialog: positive, negative, neutral, a button's label, an item's number or text",
            "  menu <id>           pick an options-menu item",
            "  location <lat> <lng> give the device a GPS fix there (the seed's offers lie near -33.88 151.22)",
            "  back                press Back",
            "  wait                let the background work (tasks, services, timers) finish",
            "  screen              print the screen again",
            "  shot [<file.png>]   save a screenshot (default screen.png)",
            "  help                this list",
            "  quit                stop");

    /** An activity on the back stack, with the intent that started it. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<Screen>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
    private Application app;
    private int toastsSeen;
    private int startId;

    @Test
    public void run() throws Exception {
        AppServer server = AppServer.start(8765);
        try {
            app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            launch(launcher);
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            prompt();
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                line = line.trim();
                if (line.length() > 0) {
                    try {
                        command(line);
                        settle();
                    } catch (Throwable t) {
                        System.out.println("error: " + t);
                    }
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
        String[] words = line.split("\\s+", 3);
        String verb = words[0];
        if (verb.equals("tap") && words.length > 1) {
            find(words[1]).performClick();
        } else if (verb.equals("row") && words.length > 1) {
            row(Integer.parseInt(words[1]), words.length > 2 ? words[2] : null);
        } else if (verb.equals("type") && words.length > 1) {
            ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
        } else if (verb.equals("dialog") && words.length > 1) {
            answer(line.substring(verb.length()).trim());
        } else if (verb.equals("menu") && words.length > 1) {
            if (!shadowOf(top()).clickMenuItem(app.getResources().getIdentifier(words[1], "id", app.getPackageName()))) {
                System.out.println("no menu item " + words[1]);
            }
        } else if (verb.equals("location") && words.length > 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(words[1]));
            fix.setLongitude(Double.parseDouble(words[2]));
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
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (!follow()) {
                return;
            }
        }
    }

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
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                i.remove();
            }
        }
        return changed;
    }

    private void launch(Intent intent) throws Exception {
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
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            Screen target = null;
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
        services.add(service.create().startCommand(0, ++startId));
    }

    private void waitForBackground() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            settle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !services.isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 50 : 20);
        }
        if (quiet < 3) {
            System.out.println("(still busy after 60 s)");
        }
    }

    // ---- what a person does

    private Activity top() {
        return stack.peek().controller.get();
    }

    /** The latest dialog still showing over the top activity. */
    private Dialog openDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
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

    private AdapterView<?> firstList(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = firstList(((ViewGroup) view).getChildAt(i));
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
            list = dialog == null ? null : firstList(dialog.getWindow().getDecorView());
            if (list == null) {
                list = firstList(top().getWindow().getDecorView());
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
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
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
                    if (answer.equals(String.valueOf(i)) || answer.equalsIgnoreCase(String.valueOf(items.getItemAtPosition(i)))) {
                        clickRow(items, i);
                        return;
                    }
                }
            }
        }
        // any other dialog: its view showing that text
        View view = withText(dialog.getWindow().getDecorView(), answer);
        if (view == null) {
            throw new IllegalArgumentException("the dialog has no " + answer);
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void back() {
        Dialog dialog = openDialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return;
        }
        Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = openDialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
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
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println("  " + (id == null ? "(list)" : id) + ": " + list.getCount() + " rows"
                    + (list instanceof Spinner ? ", showing " + texts(list.getSelectedView()) : ""));
            if (!(list instanceof Spinner)) {
                for (int i = 0; i < list.getCount() && i < 50; i++) {
                    View row = list.getChildAt(i - list.getFirstVisiblePosition());
                    System.out.println("    row " + i + ": " + (row != null ? texts(row) : String.valueOf(list.getItemAtPosition(i))));
                }
            }
            return;
        }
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
