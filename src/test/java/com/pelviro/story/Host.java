/*
 * Drives the app through Robolectric as the Android system would. Activity controllers are kept in
 * stack, with the last one on top. Every tap helper waits out the app's tap gap, clicks, and then
 * calls follow to launch what the app started. follow and services turn recorded activity and
 * service starts into real controllers. settle idles the main looper until the app's requests are
 * done and the server is quiet, then destroys finishing activities and resumes the new top. stack
 * and service are static and shared across tests, so serve must run before each test and close
 * after it.
 */
package com.pelviro.story;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.core.UI;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import apistub.ApiServer;

/**
 * Plays the host's part for tests and the start: it serves the API stand-in, launches the activities
 * that the app starts (Robolectric only records them), pauses the one below, destroys the ones that
 * finish and resumes the one that comes back on top, and idles the main looper while the server
 * answers.
 */
public final class Host {

    /**
     * Controllers of the open activities in launch order, the last on top; only launch adds to it,
     * and settle and close remove from it.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The running StoryService, or null; services creates it for the first command and clears it
     * when the service stops itself, and close also clears it.
     */
    private static ServiceController<StoryService> service;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the API stand-in (once per JVM) on fresh state. */
    public static void serve() {
        // An empty stack makes the next launch the task root.
        stack.clear();
        ApiServer.start();
        // reset runs every time, because start keeps one server across tests.
        ApiServer.reset();
        // Every voice URL plays as a three-second clip, as a device's media would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Leaves the app: the story stops as the notification's close would and the playback service goes;
     * the activities that are still open close (the root resets the app's state).
     */
    public static void close() {
        // The story stops before the service is destroyed, so playback does not run on into the
        // next test.
        if (service != null) {
            service.get().stopStory();
            service.destroy();
            service = null;
        }
        // Closes activities from the top down, as a task unwinds.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        // Runs what the destroys posted before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher to the home screen: agrees to the terms, signs in and skips sex and grade. */
    public static Activity home() {
        launch(XTCAppActivity.class);
        click(R.id.btn_confirm);
        click(R.id.skip);
        click(R.id.skip);
        return current();
    }

    /** From home, taps the home list's cell of the book with this name (its cover opens); returns the top activity. */
    public static Activity book(String name) {
        home();
        RecyclerView list = current().findViewById(R.id.recyclerView);
        // Visits every adapter position, scrolling it into view and idling so its row is bound;
        // only laid-out rows are children of the list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int j = 0; j < list.getChildCount(); j++) {
                // A row can hold two book cells; child 1 of each cell is its title, compared after
                // trim, and isShown skips a cell hidden in that row.
                for (int id : new int[]{R.id.layout_book1, R.id.layout_book2}) {
                    ViewGroup cell = list.getChildAt(j).findViewById(id);
                    if (cell != null && cell.isShown() && name.equals(((TextView) cell.getChildAt(1)).getText().toString().trim())) {
                        tapGap();
                        cell.performClick();
                        // follow launches the cover the click started and returns it.
                        return follow();
                    }
                }
            }
        }
        // Fails after every position has been tried with no shown cell bearing the title.
        throw new AssertionError("no book " + name);
    }

    /** As home(), but with the watch's sign-in host installed, which answers with a code: the account is authorised. */
    public static Activity signedIn() {
        // Builds the sign-in host as an installed package whose metaData names its auth centre
        // version and activity.
        android.content.pm.PackageInfo host = new android.content.pm.PackageInfo();
        host.packageName = "com.brirevan.setting";
        host.applicationInfo = new android.content.pm.ApplicationInfo();
        host.applicationInfo.packageName = host.packageName;
        host.applicationInfo.metaData = new android.os.Bundle();
        host.applicationInfo.metaData.putInt("com.brirevan.auth.center.version", 1);
        host.applicationInfo.metaData.putString("com.brirevan.auth.center.activity", "com.brirevan.setting.AuthActivity");
        shadowOf(app().getPackageManager()).installPackage(host);
        launch(XTCAppActivity.class);
        tapGap();
        current().findViewById(R.id.btn_confirm).performClick();
        settle();
        shadowOf(app()).getNextStartedActivity();   // the host's sign-in screen, which answers:
        // The host's answer is a SendAuth.Resp written into a Bundle and delivered as the extras
        // of a new launch of the entry activity, as the answer comes back on a device.
        com.brirevan.authapi.communication.SendAuth.Resp resp = new com.brirevan.authapi.communication.SendAuth.Resp();
        resp.errorCode = "000001";
        resp.code = "host-code";
        android.os.Bundle answer = new android.os.Bundle();
        resp.toBundle(answer);
        launch(XTCAppActivity.class, new Intent(app(), XTCAppActivity.class).putExtras(answer));
        click(R.id.skip);
        click(R.id.skip);
        return current();
    }

    /** The latest dialog of this class that is showing, or null. */
    public static <T extends android.app.Dialog> T dialog(Class<T> cls) {
        // Scans from the newest shown dialog back; isShowing skips dialogs dismissed since they
        // were shown.
        List<android.app.Dialog> all = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (cls.isInstance(all.get(i)) && all.get(i).isShowing()) {
                return cls.cast(all.get(i));
            }
        }
        return null;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // Only the first root activity is the task's root; a later one sits on top of it.
        shadowOf(c.get()).setIsTaskRoot(stack.isEmpty());
        // The activity below is paused before the new one runs its lifecycle, as on a device.
        if (!stack.isEmpty()) {
            top().pause();
        }
        stack.add(c);
        // setup runs create, start, postCreate, resume and visible in turn.
        c.setup();
        // Lets the new activity's first requests finish and closes any activity that finished at
        // once.
        settle();
        return c.get();
    }

    /** Launches every activity that the app has started since, as Android would; returns the top one. */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        settle();
        Intent next;
        // Takes the recorded starts in order; an activity launched here may start another, which
        // the same loop picks up.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            // An intent without a component names no class to build, so it is skipped.
            if (next.getComponent() == null) {
                continue;
            }
            try {
                // Passes the intent itself, so extras such as bookId reach the activity.
                launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return stack.isEmpty() ? null : top().get();
    }

    /**
     * Runs StoryService on the commands that the app sent it, as Android would, and launches what
     * they start; a service that stopped itself goes before the next command. Returns the running service, or null.
     */
    public static StoryService services() {
        // Launches pending activities first, so they exist before any command runs.
        follow();
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            stopped();
            // Only the first command after none is running builds a service; later commands reach
            // the same instance through withIntent.
            if (service == null) {
                service = Robolectric.buildService(StoryService.class, i).create();
            }
            // Every command is sent with no flags and start id 1.
            service.withIntent(i).startCommand(0, 1);
            follow();
        }
        // Checked once more so a stop by the last command is seen.
        stopped();
        return service == null ? null : service.get();
    }

    /** A service that stopped itself is destroyed at once; the next command creates a new one. */
    private static void stopped() {
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
    }

    /** Lets this much time pass on the main looper (a clip plays 3 s), then runs what the app started. */
    public static void idle(long ms) {
        // Only looper time moves here, not real time; services then runs any commands and launches
        // that the app sent meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        services();
    }

    /** Whether the app sent this request (waits a while for it, on a busy machine) and has had its answer. */
    public static boolean sent(String request) {
        // Up to 20 settle rounds, each at least about 100 ms of real time, before it returns
        // false.
        for (int i = 0; i < 20; i++) {
            settle();
            // Searches the text of the whole request list, so request may be any part of one
            // entry.
            if (ApiServer.requests().toString().contains(request)) {
                // One more settle so the answer to the matched request is handled before the
                // caller checks its effects.
                settle();
                return true;
            }
        }
        return false;
    }

    /** Closes the top screen, as the back key would. */
    public static void back() {
        // finish only marks the activity; settle then pauses, stops and destroys it and resumes
        // the one below.
        current().finish();
        settle();
    }

    /**
     * Taps row i of the list on screen (its view with the given id, if one is given) and lets the app
     * answer; returns the row.
     */
    public static View row(int i, int... id) {
        RecyclerView list = find(RecyclerView.class);
        // Scrolls and idles so position i is bound; findViewHolderForAdapterPosition gives null
        // for a row that is not laid out, and this line then throws.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        tapGap();
        (id.length > 0 ? row.findViewById(id[0]) : row).performClick();
        follow();
        return row;
    }

    /** Answers the question on the player screen with choice i of its panel (R.id.text_answer or R.id.img_answer). */
    public static void choose(int panel, int i) {
        tapGap();
        ((ViewGroup) current().findViewById(panel)).getChildAt(i).performClick();
        // services, not only follow, so any command the answer sends to StoryService runs too.
        services();
    }

    /** Clicks the view with this id in a dialog and lets the app answer. */
    public static void press(Dialog dialog, int id) {
        tapGap();
        dialog.findViewById(id).performClick();
        follow();
    }

    /** The activity on top. */
    public static Activity current() {
        // Null when no activity is open; the helpers that call into it need a launched app.
        return stack.isEmpty() ? null : top().get();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Idles the main looper until no request of the app is running (the loading keys that HttpClient
     * sets are gone) and the server has been quiet for a while; closes finished activities.
     */
    public static void settle() {
        // seen holds the request count from the previous round; -1 makes the first round never
        // count as quiet.
        int seen = -1;
        // Stops after 4 quiet rounds in a row, at least about 100 ms with the 25 ms sleeps, or
        // after 400 rounds, about 10 s; it never fails either way.
        for (int quiet = 0, i = 0; quiet < 4 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int n = ApiServer.requests().size();
            // A round is quiet when no new request reached the server and no load key is set, and
            // any change resets the count. Example: counts 5, 6, 6, 6, 6, 6 give quiet 0, 0, 1, 2,
            // 3, 4 and stop.
            quiet = n == seen && loading().isEmpty() ? quiet + 1 : 0;
            seen = n;
            try {
                // The sleep gives real time to the server thread and to work off the main looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        boolean changed = false;
        // Scans from the top, so removing at i leaves the lower indexes valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                // i equals the new size only when the removed activity was the top one, which is
                // then paused before it stops.
                if (i == stack.size()) {
                    c.pause();
                    changed = true;
                }
                c.stop().destroy();
            }
        }
        // The activity now on top is resumed only when the top changed, and the looper is idled so
        // its resume work runs.
        if (changed && !stack.isEmpty()) {
            top().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads UI's private static loadKeys by reflection on every call, so the live set is seen; a
     * missing field fails the test with an AssertionError.
     */
    private static Set<?> loading() {
        try {
            Field keys = UI.class.getDeclaredField("loadKeys");
            keys.setAccessible(true);
            return (Set<?>) keys.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app takes a tap again: CUtils.click takes one tap per 500 ms of real time. */
    public static void tapGap() {
        try {
            // 520 ms leaves 20 ms beyond the 500 ms window, in real time, because looper idling
            // does not move that clock.
            Thread.sleep(520);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks the view with this id on the top activity and lets the app answer. */
    public static void click(int id) {
        View v = current().findViewById(id);
        if (v == null) {
            // Names the missing view by its resource entry name.
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id));
        }
        tapGap();
        v.performClick();
        follow();
    }

    /** Taps the middle of the shown text on the top screen, as a finger would, and lets the app answer. */
    public static void tap(String text) {
        View root = current().getWindow().getDecorView();
        View v = shown(root, text);
        if (v == null) {
            throw new AssertionError("no text " + text);
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view in window coordinates; the touch goes to the decor view, so the
        // app's own touch handling picks the view under it, as with a finger.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        tapGap();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down in event time.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        follow();
    }

    private static View shown(View v, String text) {
        // Depth-first; a view that is not VISIBLE ends the search below it, so text in a hidden
        // parent is never matched, and the whole text must be equal.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = shown(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The first view of this class on the top activity's screen, or null. */
    public static <T extends View> T find(Class<T> cls) {
        // Depth-first, in child order; the decor view itself counts, and the first match wins.
        return find(current().getWindow().getDecorView(), cls);
    }

    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Writes what the top activity's screen shows to a PNG file. */
    public static void screenshot(File file) throws IOException {
        View v = current().getWindow().getDecorView();
        // Needs a laid-out decor view, because createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts shown on the top activity's screen, one line each. */
    public static String texts() {
        StringBuilder b = new StringBuilder();
        texts(current().getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // A pre-order walk: a parent's text comes before its children's, hidden subtrees and empty
        // texts add nothing, and each text ends with a newline, so assertions compare against
        // lines ending in \n.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), b);
            }
        }
    }
}
