package ru.telrodex.ipcifry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Plays the part of Android's activity manager and of the player's finger in tests. */
final class Screens {

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private static final Map<Activity, Intent> requests = new HashMap<>();

    /** Closes what is open. The game and its database are static and would outlive the test. */
    static void reset() {
        for (ActivityController<?> controller : controllers.values())
            try { controller.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        controllers.clear();
        requests.clear();
        sleep(300); // saves in the background end before the next test's database
        Tgame.link = null;
        Tdatabase.base = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the app's other threads post their messages, until cond holds. */
    static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            sleep(10);
        }
    }

    /** The app times itself by the wall clock, which SystemClock.sleep does not move. */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        requests.put(controller.get(), intent);
        return controller.get();
    }

    static ActivityController<?> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** The game as its own thread has loaded it. */
    static Tgame game() {
        Tgame game = Tgame.get(RuntimeEnvironment.getApplication());
        waitUntil(() -> game.get_draw_state() == Tgame.GAME_DRAW_STATE_NORMAL);
        return game;
    }

    static MainMenuActivity launch() {
        return start(MainMenuActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** A first launch: the menu opens Help, and New game when Help is closed. */
    static NewGameActivity firstRun(MainMenuActivity menu) {
        HelpActivity help = opened(menu, HelpActivity.class);
        click(help, R.id.help_btn_close);
        returned(menu, help);
        return opened(menu, NewGameActivity.class);
    }

    /** Waits for parent to open a screen, checks its class and opens it. */
    static <T extends Activity> T opened(Activity parent, Class<T> type) {
        IntentForResult[] next = new IntentForResult[1];
        waitUntil(() -> (next[0] = shadowOf(parent).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        return start(type, next[0].intent);
    }

    /** Hands a finished screen's result to the screen that opened it, as Android does. */
    static void returned(Activity parent, Activity child) {
        assertNotNull(parent);
        if (!child.isFinishing())
            throw new AssertionError(child.getClass().getSimpleName() + " is still open");
        ActivityController<?> controller = controllers.remove(child);
        controller.pause().stop().destroy();
        shadowOf(parent).receiveResult(requests.remove(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    static void tap(View view, Rect rect) {
        tap(view, rect.exactCenterX(), rect.exactCenterY());
    }
}
