/*
 * Follows the app from launch through each screen that opens on its own, printing each screen's
 * visible texts and pages and saving its picture as a PNG. After each screen, the loop waits up to
 * three seconds for it to start another; a started screen becomes the next one shown, and no start
 * ends the loop.
 */
package ru.telrodex.ipcifry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import device.ShadowScreenSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as Android's launcher does, and follows each screen that it opens
 * by itself, printing the screen's texts and saving its picture under target/screens/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        while (true) {
            show(screen);
            IntentForResult next = null;
            // The looper is run every 20 ms so that starts posted by the app's threads can happen
            // within the three seconds.
            long end = System.currentTimeMillis() + 3000;
            while (next == null && System.currentTimeMillis() < end) {
                Screens.idle();
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivityForResult();
            }
            if (next == null)
                break;
            // The class name in the started intent is loaded by reflection and must be an
            // Activity.
            screen = Screens.start(Class.forName(next.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), next.intent);
        }
        // Closes the screens and clears the static game and database.
        Screens.reset();
    }

    static void show(Activity screen) throws Exception {
        Thread.sleep(500); // the game's drawing thread needs a few frames
        Screens.idle();
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = screen.getWindow().getDecorView();
        print(root);
        // Draws the whole window into a bitmap of its size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        root.draw(canvas);
        // The game draws into its SurfaceView's own bitmap, not the view tree, so that frame is
        // pasted over the window picture at the view's position.
        if (screen instanceof MainActivity) {
            MySurfaceView surf = ((MainActivity) screen).surf;
            Bitmap frame = ((ShadowScreenSurfaceView) Shadow.extract(surf)).frame();
            int[] at = new int[2];
            surf.getLocationInWindow(at);
            // frame is null until the game has drawn once.
            if (frame != null)
                canvas.drawBitmap(frame, at[0], at[1], null);
        }
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens/ if needed before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void print(View view) {
        // Gone or invisible views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof WebView)
            System.out.println("   page: " + shadowOf((WebView) view).getLastLoadedUrl());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
