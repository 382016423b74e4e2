/*
 * Settings screen that copies a Tsetup loaded from storage into checkboxes, radio groups and a
 * volume slider, and writes them back and saves only when OK is pressed; Cancel finishes with
 * RESULT_CANCELED and keeps nothing. A SoundPool plays the hint sound at the slider volume when
 * the user releases the slider and is released in onDestroy. Editing a display mode opens
 * DisplayModeActivity with the checked mode packed into the intent, and a successful result is
 * unpacked back into that mode inside setup, so it is persisted only by a later OK.
 */
package ru.telrodex.ipcifry;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SetupActivity extends Activity {

    private Tsetup setup;

    private CheckBox check_sound;
    private CheckBox check_vibration;
    private CheckBox check_block_screen;
    private CheckBox check_scrollbar;
    private CheckBox check_scrollbar_read_only;
    private CheckBox check_transparent_panels;
    private CheckBox check_can_scale;
    private CheckBox check_hint_delay;
    private CheckBox check_allow_add;

    /**
     * Request code for DisplayModeActivity, matched in onActivityResult.
     */
    public static final int ACTIVITY_DISPLAY_MODE = 1;

    /**
     * Indexed the same way as the stored hint action (0 to 2) and display mode index (0 to 1).
     */
    private RadioButton actions[];
    private RadioButton display_modes[];

    private SeekBar seekBar_volume;
    private TextView view_sound_proc;
    private SoundPool soundPool;
    /**
     * Id returned by SoundPool.load, 0 until load_sound runs.
     */
    private int sounds_id;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // Loaded before any control is filled, since each control's initial state comes from it.
        setup = new Tsetup(this);
        setup.load(this);

        check_sound = (CheckBox)findViewById(R.id.check_sounds);
        check_vibration = (CheckBox)findViewById(R.id.check_vibration);
        check_block_screen = (CheckBox)findViewById(R.id.check_block_screen);
        check_scrollbar = (CheckBox)findViewById(R.id.check_show_scrollbar);
        check_scrollbar_read_only = (CheckBox)findViewById(R.id.check_scroll_read_only);
        check_transparent_panels = (CheckBox)findViewById(R.id.check_transparent_panels);
        check_can_scale = (CheckBox)findViewById(R.id.check_scale);
        check_hint_delay = (CheckBox)findViewById(R.id.check_hints_delay);
        check_allow_add = (CheckBox)findViewById(R.id.check_allow_add);

        seekBar_volume = (SeekBar)findViewById(R.id.sound_value_seek_bar);
        view_sound_proc = (TextView)findViewById(R.id.sound_value_proc);

        actions = new RadioButton[3];
        actions[0] = (RadioButton)findViewById(R.id.radio_action_0);
        actions[1] = (RadioButton)findViewById(R.id.radio_action_1);
        actions[2] = (RadioButton)findViewById(R.id.radio_action_2);

        display_modes = new RadioButton[2];
        display_modes[0] = (RadioButton)findViewById(R.id.radio_dm_0);
        display_modes[1] = (RadioButton)findViewById(R.id.radio_dm_1);

        // load from setup

        check_sound.setChecked(setup.get_sounds());

        // soundPool stays null until load_sound runs; the listener's null check covers that
        // window.
        soundPool = null;
        sounds_id = 0;


        seekBar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs 0 to 100 and is shown as a percentage.
                view_sound_proc.setText(String.valueOf(progress) + "%");
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if (soundPool != null) {
                    // Same progress / 100 factor for both channels, e.g. 40 gives 0.4 left and
                    // right, with priority 1, no loop and normal rate.
                    soundPool.play(sounds_id, (float)seekBar.getProgress() / 100.0f, (float)seekBar.getProgress() / 100.0f, 1, 0, 1);
                }
            }
        });

        // Stored volume is a 0 to 1 float, so 0.75 becomes progress 75; the listener is attached
        // first so the label follows when this changes the progress.
        seekBar_volume.setProgress((int)(setup.get_sound_volume() * 100f));

        load_sound();

        check_vibration.setChecked(setup.get_vibration());
        check_block_screen.setChecked(setup.get_block_screen());
        check_scrollbar.setChecked(setup.get_scrollbar());
        check_scrollbar_read_only.setChecked(setup.get_scrollbar_read_only());
        check_transparent_panels.setChecked(setup.is_transparent_panels());
        check_can_scale.setChecked(setup.is_can_scale());
        check_hint_delay.setChecked(setup.get_hint_delay());
        check_allow_add.setChecked(setup.get_allow_add());

        // Stored indexes must be 0 to 2 and 0 to 1; any other value throws
        // ArrayIndexOutOfBoundsException here.
        actions[setup.get_hint_action()].setChecked(true);

        display_modes[setup.get_display_mode_index()].setChecked(true);

        // init controls

        TextView edit_label = (TextView)findViewById(R.id.edit_label);
        edit_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupActivity.this, DisplayModeActivity.class);

                // Only the checked display mode is packed, so the editor receives whichever mode
                // is selected at tap time, even if that choice is not yet saved.
                for(int pos = 0; pos < display_modes.length; pos++){
                    if (display_modes[pos].isChecked()) {
                        setup.get_display_mode(pos).put_to_intent(intent);
                    }
                }

                SetupActivity.this.startActivityForResult(intent, ACTIVITY_DISPLAY_MODE);
            }
        });

        Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupActivity.this.setResult(Activity.RESULT_CANCELED);
                SetupActivity.this.finish();
            }
        });

        Button btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save in setup
                setup.set_sounds(check_sound.isChecked());
                setup.set_vibration(check_vibration.isChecked());
                setup.set_block_screen(check_block_screen.isChecked());
                setup.set_scrollbar(check_scrollbar.isChecked());
                setup.set_scrollbar_read_only(check_scrollbar_read_only.isChecked());
                setup.set_transparent_panels(check_transparent_panels.isChecked());
                setup.set_can_scale(check_can_scale.isChecked());
                setup.set_hint_delay(check_hint_delay.isChecked());
                setup.set_allow_add(check_allow_add.isChecked());
                // progress / 100, so 75 becomes 0.75, the inverse of the conversion used when
                // loading.
                setup.set_sound_volume((float)seekBar_volume.getProgress() / 100f);

                // Copies the index of the checked radio; if none is checked the stored value is
                // left unchanged.
                for(int pos = 0; pos < 3; pos++){
                    if (actions[pos].isChecked())
                        setup.set_hint_action(pos);
                }

                for(int pos = 0; pos < 2; pos++){
                    if (display_modes[pos].isChecked()) {
                        setup.set_display_mode_index(pos);
                    }
                }

                // Only point where changes, including display modes edited in DisplayModeActivity,
                // are written.
                setup.save(SetupActivity.this);

                SetupActivity.this.setResult(Activity.RESULT_OK);
                SetupActivity.this.finish();
            }
        });
    }

    private void load_sound(){
        // AudioAttributes and SoundPool.Builder exist from API 21; older devices use the
        // deprecated constructor on the music stream, and both allow 6 simultaneous streams.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(6)
                    .build();
        }
        else
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);

        sounds_id = soundPool.load(this, R.raw.hint_sound, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native sound resources held by the pool.
        soundPool.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code or a code other than RESULT_OK leave the modes
        // untouched; exceptions while reading the intent are caught and discarded, so the screen
        // stays open.
        if (requestCode == ACTIVITY_DISPLAY_MODE){
            if (resultCode == Activity.RESULT_OK){
                for(int pos = 0; pos < display_modes.length; pos++){
                    try {
                        if (display_modes[pos].isChecked()) {
                            setup.get_display_mode(pos).get_from_intent(data);
                        }
                    }
                    catch(Exception e){
                    }
                }
            }
        }
    }
}
