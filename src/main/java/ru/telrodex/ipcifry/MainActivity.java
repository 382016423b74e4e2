/*
 * Hosts the game's drawing surface, either alone or under an ad banner as the app_reklama string
 * resource chooses, and ties the shared game object to the screen's lifecycle. On resume it
 * applies the keep-screen-on setting and starts a timer that adds play time; on pause it cancels
 * that timer and saves the game. The rotate flag is set when state is saved and cleared on resume,
 * so a destroy caused by a configuration change skips the final save and paint clearing. Result
 * codes tell the main menu whether to exit, stay, or open a new game.
 */
package ru.telrodex.ipcifry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    public static final int RESULT_EXIT = 1; // Надо выйти из приложения

    public static final int RESULT_MAIN_MENU = 2;

    // Игра ушла в победу
    public static final int RESULT_WON = 3;

    /**
     * Request code for the win screen; its return is handled in onActivityResult.
     */
    public static final int WINDOW_WIN = 1;

    private static final String TAG = "iplus32";

    public MySurfaceView surf = null;
    /**
     * Set in onSaveInstanceState and cleared in onResume. onDestroy reads it to tell a
     * configuration change apart from leaving the screen.
     */
    boolean rotate = false;
    /**
     * Created anew on each resume, because a cancelled java.util.Timer cannot schedule again, and
     * cancelled on pause.
     */
    Timer timer = null;  // время

    public AdView  adView = null;

    public Tgame game = null;

    /**
     * Stacks the banner above the surface in a vertical layout. The banner wraps its content with
     * weight 0, and the surface, with weight 1, takes the rest of the height. The banner starts
     * GONE, so the surface fills the screen until the listener shows the banner once an ad loads.
     */
    public void reklama()
    {
        Log.d(TAG, "REKLAMA!!!");

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

        AdRequest.Builder builder = new AdRequest.Builder();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams surf_layout = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surf_layout.weight = 1.0f;
        LinearLayout.LayoutParams adView_layout = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        adView_layout.weight = 0.0f;
        adView.setVisibility(View.GONE);

        surf = new MySurfaceView(this);

        layout.addView(adView, adView_layout);
        layout.addView(surf, surf_layout);

        adView.loadAd(builder.build());

        setContentView(layout);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                Log.d(TAG, "REKLAMA LOADED!!!");
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        game = Tgame.get(this);

        // Any resource value other than exactly "yes" shows the surface alone.
        if (getResources().getString(R.string.app_reklama).compareTo("yes")==0)
            reklama();
        else {
            surf = new MySurfaceView(this);
            setContentView(surf);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        rotate = true;
        Log.d(TAG, "MAinActivity - onSaveInstanceState");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "MAinActivity - onDestroy");

        // Only a real exit saves the game and clears the paints. Exceptions here are ignored, so
        // destruction still reaches the ad cleanup.
        if (!rotate) {
            try {
                game.save_in_background();
                game.clear_paints();
            } catch (Exception e) {

            }
        } // if not rotate
        if (adView != null) {
            try {
                adView.destroy();
            } catch(Exception ee) {

            }
        }

    } // onDestroy

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "MAinActivity - onPause");

        IPfunc.block_screen(this, false);
        // Stops the per-second time updates while the screen is not in front.
        timer.cancel();

        game.save_in_background();

        timer = null;
    } // onPause

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "MAinActivity - onResume");
        rotate = false;

        try {
            // The setup decides whether the screen stays on; a failure here is only logged.
            IPfunc.block_screen(this,game.setup.get_block_screen());
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            timer = new Timer();
            // The task runs on a background thread. After one second, and then every second, it
            // adds time only while the draw state is normal.
            timer.schedule(new TimerTask() { // Запускаем таймер

                @Override
                public void run() {

                    try {

                        // Time counts only in the normal draw state, so loading and other states
                        // add nothing. Errors inside the task are ignored.
                        if (game.get_draw_state() == Tgame.GAME_DRAW_STATE_NORMAL) {
                            game.get_numbersInfo().add_time();
                        }
                    } catch(Exception e) {

                    }

                } // run

            }, 1000, 1000); // каждую секунду.
        } catch(Exception e) {

        }

        try {
            if (adView != null) {
                adView.resume();
            }
        } catch(Exception e) {
        }

    } // onResume

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the Win screen ends this screen with RESULT_WON, after which the menu
        // opens the new game screen.
        if (requestCode == WINDOW_WIN) {
            setResult(RESULT_WON);
            finish();

        } // код выхода из окна
    } // onActivityResult

}
