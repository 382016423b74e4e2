/*
 * Shows an end-of-game statistics screen. onCreate reads counters from the shared Tgame object and
 * writes each one as a label, a space and a value into its own text view. The period message is
 * built only on a fresh start and is otherwise restored from the saved bundle, so recreation keeps
 * the same text. On a fresh start a background thread fades the views in one after another, and
 * onDestroy interrupts and joins that thread.
 */
package ru.telrodex.ipcifry;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class WinActivity extends AppCompatActivity {

    /**
     * Fade thread. It stays null when the activity is recreated from saved state, because no
     * animation runs then, so onDestroy has nothing to stop.
     */
    private Thread th = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win);

        // Every value shown below is read from this one shared game object.
        final Tgame game = Tgame.get(this);

        final TextView time_start_view, info_all_time,
                info_press_add_button, info_press_hint_button,
                info_press_back_button, info_press_redo_button,
                info_rows_removed, info_numbers_removed;

        time_start_view = (TextView) findViewById(R.id.time_start_view);
        info_all_time = (TextView) findViewById(R.id.all_time);
        info_press_add_button = (TextView) findViewById(R.id.info_press_add_button);
        info_press_hint_button = (TextView) findViewById(R.id.info_press_hint_button);
        info_press_back_button = (TextView) findViewById(R.id.info_press_back_button);
        info_press_redo_button = (TextView) findViewById(R.id.info_press_redo_button);
        info_rows_removed = (TextView) findViewById(R.id.info_rows_removed);
        info_numbers_removed = (TextView) findViewById(R.id.info_numbers_removed);

        final TextView advice_text = (TextView) findViewById(R.id.advice_text);

        final TextView tv_period_title = (TextView) findViewById(R.id.tv_period_title);
        final TextView tv_period_text = (TextView) findViewById(R.id.tv_period_text);

        ((Button)findViewById(R.id.btn_win_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        time_start_view.setText(getResources().getString(R.string.start_time) + " " +
                game.get_numbersInfo().getInfo_start_time());

        // Total seconds are turned into display text by IPfunc.seconds_to_time before being
        // appended to the label.
        info_all_time.setText(getString(R.string.all_time) + " "+IPfunc.seconds_to_time(game.get_numbersInfo()
                .getInfo_seconds()));

        info_press_add_button.setText(getString(R.string.amount_of_pressed_of_add_button) + " " +
                String.valueOf(game.get_numbersInfo().getInfo_press_add_button()));

        info_press_hint_button.setText(getString(R.string.amount_of_pressed_of_help_button) + " " +
                String.valueOf(game.get_numbersInfo().getInfo_press_help_button()));

        info_press_back_button.setText(getString(R.string.amount_of_pressed_of_undo_button) + " " +
                String.valueOf(game.get_numbersInfo().getInfo_press_undo_button()));

        info_press_redo_button.setText(getString(R.string.amount_of_pressed_of_redo_button) + " " +
                String.valueOf(game.get_numbersInfo().getInfo_press_redo_button()));

        info_numbers_removed.setText(getString(R.string.amount_numbers_removed) + " " +
                String.valueOf(game.get_numbersInfo().getInfo_numbers_removed()));

        info_rows_removed.setText(getString(R.string.amount_rows_removed) + " " +
                String.valueOf(game.get_numbersInfo().getInfo_rows_removed()));

        // The message is built from the total seconds only once. After recreation it is read back
        // under the key "period_text", which onSaveInstanceState writes, so the text stays the
        // same.
        if(savedInstanceState == null) {
            tv_period_text.setText(new Tperiod_mess(this, game.get_numbersInfo().getInfo_seconds()).get_message());
        }
        else {
            tv_period_text.setText(savedInstanceState.getString("period_text"));
        }

        // The fade runs only on a fresh start. Recreated views are never set to alpha 0, so they
        // appear at once.
        if(savedInstanceState == null) {

            // The order of this list is the order in which the views fade in.
            final ArrayList<TextView> views = new ArrayList<>();

            views.add(time_start_view);
            views.add(info_all_time);
            views.add(info_press_add_button);
            views.add(info_press_hint_button);
            views.add(info_press_back_button);
            views.add(info_press_redo_button);
            views.add(info_rows_removed);
            views.add(info_numbers_removed);
            views.add(tv_period_title);
            views.add(tv_period_text);

            // setAlpha exists only from Honeycomb on. On older devices the views stay fully
            // visible, and the thread still runs its timing loop without any visible effect.
            for (int i = 0; i < views.size(); i++)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    views.get(i).setAlpha(0);

            // Fades the views in one after another
            th = new Thread(new Runnable() {
                private long startTime = System.currentTimeMillis();

                @Override
                public void run() {
                    try {
                        // Waits one second before the first view starts to appear.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    Log.d("numbersgame", "runOnUiThread start");

                    for(int i = 0; i < views.size(); i++){

                        // Checked before each view, so an interrupt from onDestroy stops the
                        // sequence between views.
                        if(Thread.currentThread().isInterrupted())return;

                        long cur_time = System.currentTimeMillis();
                        float alpha = 0.0f;

                        while(alpha < 1.0f){
                            // Alpha rises linearly over 200 ms and is capped at 1, which ends the
                            // loop. For example, 100 ms elapsed gives 0.5. With 50 ms sleeps, each
                            // view gets about five updates, so the ten views take roughly two
                            // seconds.
                            alpha = Math.min(1.0f, (float)(System.currentTimeMillis()-cur_time)/200);

                            // Copied into finals because the anonymous Runnable can capture only
                            // final values, and the loop variables keep changing.
                            final int finalI = i;
                            final float finalAlpha = alpha;

                            // The alpha change is posted to the UI thread, since views may be
                            // touched only there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        views.get(finalI).setAlpha(finalAlpha);
                                }
                            });

                            if(Thread.currentThread().isInterrupted())return;

                            try {
                                // If the thread is interrupted during this sleep, an exception is
                                // thrown and the interrupt flag is cleared. Returning from the
                                // catch is therefore the only way the thread stops at this point.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }

                    }

                    try {
                        // Trailing one-second pause; after it the thread simply ends.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            });


            th.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupt wakes any pending sleep at once, so the join on the UI thread returns quickly
        // instead of waiting out the whole fade.
        if(th != null){
            try {
                th.interrupt();
                th.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        TextView tv_period_text = (TextView) findViewById(R.id.tv_period_text);
        // Saves the displayed period message so that onCreate can restore it rather than build a
        // new one.
        outState.putString("period_text", tv_period_text.getText().toString());
    }
}
