package com.dorbeza.djstudiodemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.dorbeza.djstudio.service.TurnTableService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the device's part for the app under Robolectric: creates the real TurnTableService and
 * binds it, launches the activities and services the app starts, hands results back, destroys
 * the service once it is stopped and unbound, and lets posted work and background tasks run.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ArrayList<Integer> requestCodes = new ArrayList<>();
    public ServiceController<TurnTableService> service;
    private boolean stopRequested;
    private Bitmap frame;
    /** What the last tap opened outside the app (e.g. a web page). */
    public final ArrayList<Intent> elsewhere = new ArrayList<>();

    public Host() {
        // Any file plays under Robolectric's MediaPlayer, as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The media provider stand-in, at the authority Android gives its own.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // As on a device, unbinding does not report the service as disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    public TurnTableService service() {
        if (service == null) {
            service = Robolectric.buildService(TurnTableService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, TurnTableService.class), service.get().onBind(null));
        }
        return service.get();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        service();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        stack.add(c);
        requestCodes.add(-1);
        settle(50);
        return c.get();
    }

    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Runs the main looper for about ms of simulated time, letting background threads finish. */
    public void settle(long ms) {
        for (long t = 0; t <= ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            hostStep();
            drawFrame();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The display's part: draws the shown screen, as each frame on a device does. */
    private void drawFrame() {
        Activity a = current();
        if (a == null) return;
        View root = a.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }

    private void hostStep() {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null) {
            if (isTurnTableService(started)) {
                service();
                service.withIntent(started).startCommand(0, 1);
                stopRequested = false;
            }
            started = shadowOf(app).getNextStartedService();
        }
        for (Intent stopped = shadowOf(app).getNextStoppedService(); stopped != null; stopped = shadowOf(app).getNextStoppedService()) {
            if (isTurnTableService(stopped)) stopRequested = true;
        }
        // A screen started by one that finishes is created, resumed and connected before the
        // finished one stops. A finished screen leaves the back stack: the nearest live screen
        // below takes its result and, if the finished one was on top, is resumed.
        while (true) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next, stack.isEmpty() ? null : stack.get(stack.size() - 1).get());
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            int i = stack.size() - 1;
            while (i >= 0 && !stack.get(i).get().isFinishing()) i--;
            if (i < 0) break;
            Activity a = stack.get(i).get();
            ActivityController<? extends Activity> gone = stack.remove(i);
            int code = requestCodes.remove(i);
            if (a.isResumed()) gone.pause();
            ActivityController<? extends Activity> below = null;
            for (int j = i - 1; below == null && j >= 0; j--) if (!stack.get(j).get().isFinishing()) below = stack.get(j);
            if (below != null && code != -1) {
                shadowOf(below.get()).receiveResult(a.getIntent().setComponent(a.getComponentName()),
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (below != null && i == stack.size()) below.resume();
            gone.stop().destroy();
        }
        // A stopped service goes once no screen is bound to it.
        if (stopRequested && service != null && shadowOf(app).getBoundServiceConnections().isEmpty()) {
            service.destroy();
            service = null;
            stopRequested = false;
        }
    }

    private static boolean isTurnTableService(Intent intent) {
        return intent.getComponent() != null && TurnTableService.class.getName().equals(intent.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity from) {
        if (intent.getComponent() == null) { // e.g. a web page: nothing to show here
            elsewhere.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // CLEAR_TOP first closes the last screen of that class and those above it.
            int top = -1;
            for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) top = i;
            }
            for (int i = stack.size() - 1; top >= 0 && i >= top; i--) {
                if (stack.get(i).get().isFinishing()) continue;
                stack.get(i).get().finish();
                requestCodes.remove(i);
                stack.remove(i).pause().stop().destroy();
            }
            if (from != null && from.isResumed()) stack.get(indexOf(from)).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
            stack.add(c);
            requestCodes.add(intent.hasExtra("requestCode") ? intent.getIntExtra("requestCode", 0) : -1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private int indexOf(Activity a) {
        for (int i = 0; i < stack.size(); i++) if (stack.get(i).get() == a) return i;
        return -1;
    }

    /**
     * Taps a dialog button, a popup or options menu item, a drop-down entry, or a view, named by its
     * text or its id name; a list row is tapped as an item. "long:name" long-presses a list row, "name@XxY"
     * touches the view at pixel X,Y, and "name=text" types text into it.
     */
    public void tap(String name) {
        elsewhere.clear();
        if ("back".equals(name)) { // the Back key, pressed and released on the shown window
            Dialog d = ShadowDialog.getLatestDialog();
            Window.Callback w = d != null && d.isShowing() ? d : current();
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle(200);
            return;
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup != null && shadowOf(popup).isShowing() ? item(popup.getMenu(), name) : null;
        if (item != null) {
            popup.dismiss();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            settle(200);
            return;
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button b = ((AlertDialog) d).getButton(which);
                if (b != null && name.contentEquals(b.getText())) {
                    b.performClick();
                    settle(2000);
                    return;
                }
            }
        }
        boolean hold = name.startsWith("long:");
        String[] typed = name.substring(hold ? 5 : 0).split("=", 2), at = typed[0].split("@");
        View root = current().getWindow().getDecorView();
        View v = find(root, at[0]);
        AbsListView rows = list(root);
        for (int p = 0; v == null && rows != null && p < rows.getCount(); p++) {
            rows.setSelection(p); // scrolls, as a person would, until the row shows
            settle(20);
            v = find(root, at[0]);
        }
        // A finger on a view reaches it or its nearest clickable parent, or the list row it is in.
        View target = v;
        while (target != null && (hold || !target.isClickable()) && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) target = (View) target.getParent();
        AdapterView<?> list = target != null && target.getParent() instanceof AdapterView ? (AdapterView<?>) target.getParent() : null;
        ActionMenuView bar = v == null ? first(current().getWindow().getDecorView(), ActionMenuView.class) : null;
        Spinner spinner = v == null ? first(current().getWindow().getDecorView(), Spinner.class) : null;
        int entry = -1;
        for (int i = 0; spinner != null && i < spinner.getCount(); i++) if (name.equals(String.valueOf(spinner.getItemAtPosition(i)))) entry = i;
        item = bar != null ? item(bar.getMenu(), name) : null;
        if (item != null) {
            bar.getMenu().performIdentifierAction(item.getItemId(), 0);
        } else if (entry >= 0) {
            spinner.setSelection(entry);
        } else if (v == null) {
            throw new IllegalArgumentException("Nothing to tap named " + name);
        } else if (typed.length > 1) {
            if (v instanceof SearchView) ((SearchView) v).setQuery(typed[1], true);
            else ((TextView) v).setText(typed[1]);
        } else if (at.length > 1) {
            long t = SystemClock.uptimeMillis();
            float x = Float.parseFloat(at[1].split("x")[0]), y = Float.parseFloat(at[1].split("x")[1]);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        } else if (list != null && (hold || !target.isClickable())) {
            int position = list.getPositionForView(target);
            if (hold) list.getOnItemLongClickListener().onItemLongClick(list, target, position, list.getItemIdAtPosition(position));
            else list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            (target.isClickable() ? target : v).performClick();
        }
        settle(200);
    }

    /** The first view of a class, e.g. the action bar's menu (overflow items included) or a drop-down. */
    private static <T> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    public View find(View root, String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id != 0 && root.findViewById(id) != null) return root.findViewById(id);
        if (root instanceof TextView && name.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), name);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static AbsListView list(View v) {
        if (v instanceof AbsListView && v.isShown()) return (AbsListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** The shown activity, or dialog, with its visible texts; "(on)" follows a checked button. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Intent i : elsewhere) sb.append("opened outside the app: ").append(i.getAction()).append(' ').append(i.getData()).append('\n');
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("dialog:");
            texts(d.getWindow().getDecorView(), sb);
            sb.append('\n');
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; popup != null && shadowOf(popup).isShowing() && i < popup.getMenu().size(); i++) {
            sb.append(i == 0 ? "popup menu:" : "").append(" [").append(popup.getMenu().getItem(i).getTitle()).append(']');
            if (i == popup.getMenu().size() - 1) sb.append('\n');
        }
        Activity a = current();
        sb.append(a == null ? "no activity" : a.getClass().getSimpleName()).append(':');
        if (a != null) texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) sb.append("(on)");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
