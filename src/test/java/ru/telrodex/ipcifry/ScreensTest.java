/*
 * Drives the settings, display mode, colour picker, picture selector, help and win screens under
 * Robolectric and checks what each shows and returns. Most tests start screens through Screens,
 * wait for a screen to open its child with Screens.opened, play the child's part by setting a
 * result and finishing it, then pass that result back with Screens.returned, in that order. Saved
 * settings link the tests: a screen reads what an earlier Tsetup.save wrote, and a fresh
 * Tsetup.load proves what the screen wrote. The last two tests call Tperiod_mess and Tsetup
 * directly, with no screen.
 */
package ru.telrodex.ipcifry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings, display mode, colour, picture, help and win screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs after every test: Screens.reset closes the screens Screens started and clears the
     * static game and database, so no test sees another's state.
     */
    @After
    public void tearDown() {
        Screens.reset();
    }

    /**
     * Throws ClassCastException if the id is not a TextView; the text is turned into a String so
     * assertEquals compares it with a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * CompoundButton covers both the CheckBox and the RadioButton ids these tests check.
     */
    private static boolean checked(Activity activity, int id) {
        return ((android.widget.CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void settingsShowSaveOrKeepTheStoredOnes() {
        // Stores settings that differ from the defaults first, so every check on the new screen
        // must come from storage: sounds off, volume 0.4, hint action 2, display mode 1.
        Tsetup stored = new Tsetup(RuntimeEnvironment.getApplication());
        stored.set_sounds(false);
        stored.set_sound_volume(0.4f);
        stored.set_hint_action(2);
        stored.set_display_mode_index(1);
        stored.save(RuntimeEnvironment.getApplication());

        SetupActivity setup = Screens.start(SetupActivity.class, new Intent());
        assertFalse(checked(setup, R.id.check_sounds));
        assertTrue(checked(setup, R.id.radio_action_2));
        assertTrue(checked(setup, R.id.radio_dm_1));
        // Volume 0.4 is shown as a percentage, "40%".
        assertEquals("40%", text(setup, R.id.sound_value_proc));
        SeekBar volume = setup.findViewById(R.id.sound_value_seek_bar);
        // The label changes at once with the bar; progress 70 later becomes volume 0.7.
        volume.setProgress(70);
        assertEquals("70%", text(setup, R.id.sound_value_proc));
        ((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(volume, "mOnSeekBarChangeListener"))
                .onStopTrackingTouch(volume); // the finger leaves the bar: the sound at that volume
        // The stop-touch listener played the hint sound at the new volume; the SoundPool shadow
        // recorded it with left volume 0.7, that is progress 70 of 100.
        assertEquals(0.7f, shadowOf((android.media.SoundPool) ReflectionHelpers.getField(setup, "soundPool"))
                .getResourcePlaybacks(R.raw.hint_sound).get(0).leftVolume, 0.001);

        // The display mode editor opens on the checked mode; its result is taken back on OK only.
        Screens.click(setup, R.id.edit_label);
        // Waits until the setup screen starts the editor and fails if it is another screen.
        DisplayModeActivity editor = Screens.opened(setup, DisplayModeActivity.class);
        // Display mode 1, checked in storage, reaches the editor as "night_mode".
        assertEquals("night_mode", editor.getIntent().getStringExtra("_name"));
        ((CheckBox) editor.findViewById(R.id.dm_check_use_colors)).setChecked(true);
        Screens.click(editor, R.id.dm_btn_ok);
        // Without returned the editor's OK result never reaches the setup screen, and the check on
        // number colours below would fail.
        Screens.returned(setup, editor);
        ((CheckBox) setup.findViewById(R.id.check_sounds)).setChecked(true);
        // OK both saves and sets RESULT_OK.
        Screens.click(setup, R.id.btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // A fresh Tsetup loaded from storage shows the values were written, not only held by the
        // screen.
        Tsetup saved = new Tsetup(setup);
        saved.load(setup);
        assertTrue(saved.get_sounds());
        assertEquals(0.7f, saved.get_sound_volume(), 0.001);
        // The editor's change to display mode 1 was saved with the rest of the settings.
        assertTrue(saved.get_display_mode(1).is_useNumberColors());

        // Starts again from the saved settings, where sounds are on; Cancel must leave storage
        // alone, so sounds still read true.
        SetupActivity again = Screens.start(SetupActivity.class, new Intent());
        ((CheckBox) again.findViewById(R.id.check_sounds)).setChecked(false);
        Screens.click(again, R.id.btn_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        saved.load(again);
        assertTrue(saved.get_sounds());
    }

    @Test
    public void displayModeEditorEditsAndReturnsTheMode() {
        // The night mode preset goes into the intent as the setup screen sends it, including the
        // "_name" extra.
        Tdisplay_mode mode = new Tdisplay_mode();
        mode.night_mode();
        Intent intent = new Intent();
        mode.put_to_intent(intent);
        DisplayModeActivity editor = Screens.start(DisplayModeActivity.class, intent);
        // The title is the mode's display string, not its internal name.
        assertEquals(editor.getString(R.string.night_mode), text(editor, R.id.dm_title_text));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_solid_color).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layout_gradient_color).getVisibility());
        // With number colours off their panel is INVISIBLE, hidden but still taking its space in
        // the layout.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.dm_use_colors_panel).getVisibility());

        // The background colour comes from the colour picker.
        assertEquals(Color.BLACK, pick(editor, R.id.dm_btn_bg_color, Color.BLUE));
        // pick gives back black, the colour the editor sent for night mode's background; after the
        // picker returns, the button shows blue.
        assertEquals(Color.BLUE, ((ColorDrawable) editor.findViewById(R.id.dm_btn_bg_color).getBackground()).getColor());

        // Gradient: its panel, its second colour, its style from the dialog.
        ((RadioButton) editor.findViewById(R.id.radio_bg_gradient)).setChecked(true);
        // Checking gradient swaps the panels at once: solid gone, gradient visible.
        assertEquals(View.GONE, editor.findViewById(R.id.layout_solid_color).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_gradient_color).getVisibility());
        pick(editor, R.id.btn_bg_gradien_color2, Color.RED);
        Screens.click(editor, R.id.btn_bg_gradient_style);
        // The style list is the latest dialog; clicking item 2 picks style 2, read back as
        // get_bg_1_grad_type.
        AlertDialog styles = (AlertDialog) ShadowDialog.getLatestDialog();
        styles.getListView().performItemClick(null, 2, 2);
        // Runs the work that the click posts to the looper before the next step.
        Screens.idle();

        // Picture: the selector gets the pictures and the current index, and gives back another.
        ((RadioButton) editor.findViewById(R.id.radio_bg_built_in_image)).setChecked(true);
        Screens.click(editor, R.id.btn_bg_built_in_image);
        // The selector gets all 26 built-in pictures in its intent.
        Built_in_images_selector_Activity selector = Screens.opened(editor, Built_in_images_selector_Activity.class);
        assertEquals(26, selector.getIntent().getIntArrayExtra("images").length);
        // Plays the selector's part: result index 3, then finish, so returned sees it finishing.
        selector.setResult(Activity.RESULT_OK, new Intent().putExtra("image_index", 3));
        selector.finish();
        Screens.returned(editor, selector);

        ((CheckBox) editor.findViewById(R.id.dm_check_use_colors)).setChecked(true);
        // Turning number colours on shows their panel.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.dm_use_colors_panel).getVisibility());
        // The colors_37 button sets the colour read back as get_num_color(2).
        pick(editor, R.id.colors_37, Color.CYAN);
        ((SeekBar) editor.findViewById(R.id.dm_seekbar)).setProgress(50);
        // Progress 50 shows "50%" and comes back as hint visibility 50.
        assertEquals("50%", text(editor, R.id.dm_hint_visibility_proc));

        Screens.click(editor, R.id.dm_btn_ok);
        // OK packs the edited mode into the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Tdisplay_mode result = new Tdisplay_mode();
        result.get_from_intent(shadowOf(editor).getResultIntent());
        // The name is kept, so the setup screen knows which mode to replace.
        assertEquals("night_mode", result.get_name());
        assertEquals(Color.BLUE, result.get_bg_color());
        assertEquals(Color.RED, result.get_bg_1_color2());
        assertEquals(2, result.get_bg_1_grad_type());
        // The picture radio, checked last, gives background type 2, while the gradient's colour
        // and style set before it are kept as well.
        assertEquals(2, result.get_bg_type());
        assertEquals(3, result.get_bg_2_img_index());
        assertEquals(Color.CYAN, result.get_num_color(2));
        assertEquals(50, result.get_hint_visible());

        // Same intent again: Cancel sets RESULT_CANCELED.
        DisplayModeActivity cancelled = Screens.start(DisplayModeActivity.class, intent);
        Screens.click(cancelled, R.id.dm_btn_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    /** Picks a colour through the colour picker that the button opens; gives the colour it started with. */
    private static int pick(DisplayModeActivity editor, int button, int color) {
        // The button opens the picker; opened waits for it and checks its class.
        Screens.click(editor, button);
        ColorDialogActivity picker = Screens.opened(editor, ColorDialogActivity.class);
        picker.setResult(Activity.RESULT_OK, new Intent().putExtra("color", color));
        picker.finish();
        Screens.returned(editor, picker);
        // The picker's intent still holds the colour the editor sent, so it can be read after the
        // picker is closed.
        return picker.getIntent().getIntExtra("color", 0);
    }

    /**
     * Places the touch by polar coordinates around the view's centre: angle in degrees, radius in
     * pixels, and y grows downward. For angle 240 and radius r, x is width/2 - 0.5r and y is
     * height/2 - 0.866r, up and left of the centre.
     */
    private static void touch(View view, int action, double angle, float radius) {
        float x = view.getWidth() / 2f + radius * (float) Math.cos(Math.toRadians(angle));
        float y = view.getHeight() / 2f + radius * (float) Math.sin(Math.toRadians(angle));
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down, move and up at one point, so handlers that read either the down or the move event both
     * see it.
     */
    private static void drag(View view, double angle, float radius) {
        touch(view, MotionEvent.ACTION_DOWN, angle, radius);
        touch(view, MotionEvent.ACTION_MOVE, angle, radius);
        touch(view, MotionEvent.ACTION_UP, angle, radius);
    }

    @Test
    public void colourPickerRingsSetTheColourAndTheCentreReturnsIt() {
        // Built directly rather than through Screens, so reset does not close it; the test
        // destroys it at the end.
        ActivityController<ColorDialogActivity> controller = Robolectric.buildActivity(ColorDialogActivity.class,
                new Intent().putExtra("color", Color.RED)).setup();
        ColorDialogActivity picker = controller.get();
        // The rings scale with the shorter side: the hue ring is touched at 0.44 of it, the
        // saturation ring at 0.34.
        float size = Math.min(picker.colorDialog.getWidth(), picker.colorDialog.getHeight());
        drag(picker.colorDialog, 240, 0.44f * size); // hue ring: blue
        assertEquals(Color.BLUE, picker.colorDialog.get_color_value());
        controller.recreate(); // turning the device keeps the colour
        picker = controller.get();
        assertEquals(Color.BLUE, picker.colorDialog.get_color_value());
        drag(picker.colorDialog, 45, 0.34f * size); // saturation ring: full colour, half bright
        assertEquals(Color.HSVToColor(new float[] {240, 1, 0.5f}), picker.colorDialog.get_color_value());
        // Radius 0 touches the centre, which closes the picker with the current colour.
        touch(picker.colorDialog, MotionEvent.ACTION_DOWN, 0, 0);
        touch(picker.colorDialog, MotionEvent.ACTION_UP, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries HSV 240, 1, 0.5.
        assertEquals(Color.HSVToColor(new float[] {240, 1, 0.5f}), shadowOf(picker).getResultIntent().getIntExtra("color", 0));
        controller.destroy();
    }

    /** The saturation ring: a quarter of full colour darkening, a quarter to white, a half to black. */
    @Test
    public void saturationRingAnglesGiveSaturationAndBrightness() {
        ActivityController<ColorDialogActivity> controller = Robolectric.buildActivity(ColorDialogActivity.class,
                new Intent().putExtra("color", Color.RED)).setup();
        // Starts from red, as the picker test above does.
        TColorDialog dialog = controller.get().colorDialog;
        float radius = 0.34f * Math.min(dialog.getWidth(), dialog.getHeight());
        // Each row is angle, expected saturation, expected brightness; each must match within
        // 0.02.
        float[][] cases = {{45, 1, 0.5f}, {135, 0.5f, 1}, {225, 0, 0.75f}};
        for (float[] c : cases) {
            drag(dialog, c[0], radius);
            float[] hsv = new float[3];
            Color.colorToHSV(dialog.get_color_value(), hsv);
            assertEquals(c[1], hsv[1], 0.02);
            assertEquals(c[2], hsv[2], 0.02);
        }
        controller.destroy();
    }

    @Test
    public void pictureSelectorMarksTheCurrentAndReturnsTheTapped() {
        // The picture list comes from a new display mode, the same source the editor passes on.
        int[] images = new Tdisplay_mode().get_bg_2_images();
        // Index 2 is the picture currently in use.
        Intent intent = new Intent().putExtra("images", images).putExtra("image_index", 2);
        Built_in_images_selector_Activity selector = Screens.start(Built_in_images_selector_Activity.class, intent);
        GridView grid = selector.findViewById(R.id.grid_selector);
        assertEquals(26, grid.getAdapter().getCount());
        View current = grid.getAdapter().getView(2, null, grid);
        View other = grid.getAdapter().getView(3, null, grid);
        // The current picture has a gray background, the others a transparent one.
        assertEquals(Color.GRAY, ((ColorDrawable) current.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) other.getBackground()).getColor());
        // Position 5 is what the selector returns; the view passed is only handed on to the click
        // listener.
        grid.performItemClick(other, 5, 0);
        assertTrue(selector.isFinishing());
        assertEquals(5, shadowOf(selector).getResultIntent().getIntExtra("image_index", -1));

        // Brought back from its saved state, as after Android ended the app, it still shows the grid.
        Bundle state = new Bundle();
        // Saves the state of a fresh selector with the same intent.
        Robolectric.buildActivity(Built_in_images_selector_Activity.class, intent).setup().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Round-trips the Bundle through a Parcel, as Android does when it ends the app, so
        // everything in it must be parcelable.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader of the app's classes lets the Bundle read back objects of those
        // classes.
        state.setClassLoader(Build_in_images_adapter.class.getClassLoader());
        // setup(state) rebuilds the screen from the saved state.
        grid = Robolectric.buildActivity(Built_in_images_selector_Activity.class, intent).setup(state).get()
                .findViewById(R.id.grid_selector);
        // The restored grid still marks index 2 in gray.
        assertEquals(Color.GRAY, ((ColorDrawable) grid.getAdapter().getView(2, null, grid).getBackground()).getColor());
    }

    @Test
    public void helpShowsThePageAndTopicAsked() {
        HelpActivity help = Screens.start(HelpActivity.class, new Intent());
        WebView web = help.findViewById(R.id.web_view);
        // With no extras Help opens the rules page.
        assertEquals("file:///android_asset/help_rules.html", shadowOf(web).getLastLoadedUrl());
        Screens.click(help, R.id.help_btn_use_program);
        assertEquals("file:///android_asset/help_program_use.html", shadowOf(web).getLastLoadedUrl());
        Screens.click(help, R.id.help_btn_rules);
        assertEquals("file:///android_asset/help_rules.html", shadowOf(web).getLastLoadedUrl());
        Screens.click(help, R.id.help_btn_close);
        assertTrue(help.isFinishing());

        // Tip 1 selects the program use page, and the topic is appended as the page anchor.
        help = Screens.start(HelpActivity.class, new Intent().putExtra("tip", 1).putExtra("topic", "new_game_types"));
        web = help.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/help_program_use.html#new_game_types", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void winScreenShowsTheStatisticsFadingIn() {
        // Waits until the game's own thread has loaded the game, so its statistics can be changed.
        Tgame game = Screens.game();
        NumbersInfo info = game.get_numbersInfo();
        // 400 calls make 400 seconds, shown below as 00:06:40.
        for (int i = 0; i < 400; i++)
            info.add_time();
        info.add_button_click_add();
        info.add_button_click_undo();
        info.add_helps_click();
        info.add_helps_click();
        info.add_numbers_removed(26);
        info.add_rows_removed(3);
        WinActivity win = Screens.start(WinActivity.class, new Intent());
        assertEquals(win.getString(R.string.all_time) + " 00:06:40", text(win, R.id.all_time));
        assertEquals(win.getString(R.string.start_time) + " " + info.getInfo_start_time(), text(win, R.id.time_start_view));
        assertTrue(text(win, R.id.info_press_add_button).endsWith(" 1"));
        assertTrue(text(win, R.id.info_press_hint_button).endsWith(" 2"));
        // The undo click is counted on the back button line; redo stays 0.
        assertTrue(text(win, R.id.info_press_back_button).endsWith(" 1"));
        assertTrue(text(win, R.id.info_press_redo_button).endsWith(" 0"));
        assertTrue(text(win, R.id.info_numbers_removed).endsWith(" 26"));
        assertTrue(text(win, R.id.info_rows_removed).endsWith(" 3"));
        // 400 seconds falls between the 300 and 3600 second thresholds.
        assertEquals("A quick and tidy game.", text(win, R.id.tv_period_text));
        View last = win.findViewById(R.id.tv_period_text);
        // The message starts fully transparent and fades in; waitUntil runs the looper until alpha
        // reaches 1, failing after 20 seconds.
        assertEquals(0f, last.getAlpha(), 0);
        Screens.waitUntil(() -> last.getAlpha() == 1f);
        Screens.click(win, R.id.btn_win_back);
        assertTrue(win.isFinishing());
    }

    @Test
    public void periodMessageIsTheOneOfTheLastThresholdPassed() {
        String[] expected = {"Lightning fast!", "Lightning fast!", "A quick and tidy game.",
                "Over an hour: a true marathon.", "Hours of play: nothing could stop you."};
        // 299 still gets the first message and 300 the second, so a threshold counts once it is
        // reached.
        int[] seconds = {0, 299, 300, 3600, 100000};
        for (int i = 0; i < seconds.length; i++)
            assertEquals(expected[i], new Tperiod_mess(RuntimeEnvironment.getApplication(), seconds[i]).get_message());
    }

    @Test
    public void settingsAndDisplayModesSurviveSaveAndLoad() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Tsetup setup = new Tsetup(app);
        // With nothing saved yet, this is the first run.
        setup.load(app);
        assertTrue(setup.is_first_run());
        // The first call reads true and clears the flag, so the second reads false; after save the
        // cleared flag is stored.
        assertFalse(setup.is_first_run());
        setup.set_allow_add(true);
        setup.set_scrollbar_read_only(true);
        setup.set_sound_volume(0.9f);
        // A negative left position is kept as is.
        setup.set_position_left(-40);
        setup.get_display_mode(0).set_bg_type(1);
        setup.get_display_mode(0).set_bg_1_grad_type(2);
        setup.get_display_mode(1).set_nums_color(4, Color.YELLOW);
        setup.save(app);

        Tsetup loaded = new Tsetup(app);
        loaded.load(app);
        assertFalse(loaded.is_first_run());
        assertTrue(loaded.get_allow_add());
        assertTrue(loaded.get_scrollbar_read_only());
        assertEquals(0.9f, loaded.get_sound_volume(), 0);
        assertEquals(-40, loaded.get_position_left());
        assertEquals(1, loaded.get_display_mode(0).get_bg_type());
        assertEquals(2, loaded.get_display_mode(0).get_bg_1_grad_type());
        assertEquals(Color.YELLOW, loaded.get_display_mode(1).get_num_color(4));
        // Mode 0 keeps blue as number colour 4: setting mode 1's colour did not touch mode 0.
        assertEquals(Color.BLUE, loaded.get_display_mode(0).get_num_color(4));
    }
}
