/*
 * Holds the app's settings and layout values, loads them from and saves them to the default shared
 * preferences, and derives digit cell and font sizes from the screen width. Scale and left
 * position live in one of two Tgeometria objects, one for portrait and one for any other
 * orientation, picked on each call from the current configuration, so the same getter can return
 * different values after rotation. set_screen_size must run before the number and font fields hold
 * real values, and set_touch copies the current scale and left into a Ttouch once. Two display
 * modes, day and night, are kept and chosen by index.
 */
package ru.telrodex.ipcifry;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;

public class Tsetup {
    private boolean _transparent_panels = false;

    private Context context;
    private boolean _can_scale = true;

    private Tgeometria geo = null;
    private Tgeometria geo_land = null;

    private Ttouch touch;

    // screen size
    public Point screen;

    public Point number_size;
    public int number_font_size;
    public float number_font_width;
    public float number_font_height;

    // drawing position
    public int drawing_left;
    public int drawing_top;

    public float drawing_scale; // current scale

    private boolean _allow_add; // разрешить добавление цифр

    private boolean _sounds = true;
    private float _sound_volume = 0.2f;
    private boolean _vibration = true;

    private boolean _block_screen = true;

    private int _display_mode_index = 1;
    private boolean _first_run;

    private Tdisplay_mode[] _display_modes;

    /**
     * Values stored in _hint_action and persisted under its key; both init and load default to
     * MOVE.
     */
    public static final int HINT_ACTION_NONE = 0;
    public static final int HINT_ACTION_MOVE = 1;
    public static final int HINT_ACTION_CLICK = 2;
    private int _hint_action;

    private boolean _hint_delay;
    private boolean _scrollbar;
    private boolean _scrollbar_read_only;

    public Tsetup(Context context) {
        this.context = context;
        init(context);
    }

    /**
     * Fills in defaults so the object is usable before load; load later overwrites the persisted
     * fields.
     */
    private void init(Context context) {

        _first_run = false;

        // screen size
        screen = new Point(0, 0);

        number_size = new Point(0, 0);

        number_font_size = 1;

        number_font_width = 1;

        // drawing position
        drawing_left = 0;
        drawing_top = 0;

        drawing_scale = 1.0f; // current scale

        _allow_add = false;

        _sounds = true;
        _sound_volume = 0.2f;
        _vibration = true;

        _block_screen = true;

        _hint_action = Tsetup.HINT_ACTION_MOVE;

        _display_mode_index = 1;

        geo = new Tgeometria("vert");
        geo_land = new Tgeometria("hor");

        _hint_delay = true;
        _scrollbar = true;
        _scrollbar_read_only = true;

        _transparent_panels = false;

        _can_scale = true;

        // Index 0 is set up as the day mode and 1 as the night mode; active_mode and the persisted
        // index select between them.
        _display_modes = new Tdisplay_mode[2];
        _display_modes[0] = new Tdisplay_mode();
        _display_modes[1] = new Tdisplay_mode();

        _display_modes[0].day_mode();
        _display_modes[1].night_mode();
    }

    public Tdisplay_mode active_mode() {
        return _display_modes[_display_mode_index];
    }

    public float get_scale() {
        return current_geometria().get_scale();
    }

    public void set_scale(float v) {
        current_geometria().set_scale(v);
    }

    // Set screen size
    public void set_screen_size(Point screen) {
        // The caller's Point is kept by reference, so later changes to it show up in screen.
        this.screen = screen;

        // A digit cell is a ninth of the screen width less 2 px wide and 1.5 times that ninth less
        // 2 high, both times the current scale; the ninth uses integer division, so 1080 px at
        // scale 1 gives 118 × 178 and 1000 px gives 109 × 164.
        number_size.set(
                (int) (((screen.x / 9) - 2) * get_scale()),
                (int) ((screen.x / 9 * 1.5 - 2) * get_scale())
        );
        calculate_font();
    }

    public void calculate_font() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        int font_size = 1;
        float width = 0;

        // Grows the text size one step at a time until the advance of a '0' reaches 60% of the
        // cell width, then backs off one step; with a cell width of 0 the loop never runs and the
        // size ends as 0.
        while (width < number_size.x * .6) {
            font_size++;
            paint.setTextSize(font_size);
            width = paint.measureText("0");
        }

        int font_size_ret = font_size - 1;
        paint.setTextSize(font_size_ret);
        width = paint.measureText("0");

        Rect bounds = new Rect();
        paint.getTextBounds("0", 0, 1, bounds);

        number_font_size = font_size_ret;
        number_font_width = width;

        Log.d("iplus32", "number_font_width = width " + String.valueOf(number_font_width));

        // The measured advance is only logged; the stored width and height come from the tight
        // bounds of the '0' glyph.
        number_font_width = bounds.width();
        Log.d("iplus32", "number_font_width = bonds.width() " + String.valueOf(number_font_width));
        number_font_height = bounds.height();
    }

    /**
     * Each key falls back to a default when absent, so on a first install _first_run reads as
     * true. The geometries read the same preferences, while the display modes load through the
     * context themselves.
     */
    public void load(Context context) {
        Log.d("iplus32", "setup load");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        _first_run = prefs.getBoolean("_first_run", true);

        _allow_add = prefs.getBoolean("_allow_add", false);
        _block_screen = prefs.getBoolean("_block_screen", true);

        _sounds = prefs.getBoolean("_sounds", true);
        _sound_volume = prefs.getFloat("_sound_volume", 0.2f);
        _vibration = prefs.getBoolean("_vibration", true);

        _hint_delay = prefs.getBoolean("_hint_delay", true);
        _scrollbar = prefs.getBoolean("_scrollbar", true);
        _scrollbar_read_only = prefs.getBoolean("_scrollbar_read_only", false);

        _transparent_panels = prefs.getBoolean("_transparent_panels", false);

        _can_scale = prefs.getBoolean("_can_scale", true);

        _hint_action = prefs.getInt("_hint_action", Tsetup.HINT_ACTION_MOVE);
        _display_mode_index = prefs.getInt("_display_mode_index", 0);

        geo.load(prefs);
        geo_land.load(prefs);

        _display_modes[0].load(context);
        _display_modes[1].load(context);
    }

    public void save(Context context) {
        Log.d("iplus32", "setup save");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("_first_run", _first_run);

        editor.putBoolean("_allow_add", _allow_add);
        editor.putBoolean("_block_screen", _block_screen);

        editor.putBoolean("_sounds", _sounds);
        editor.putFloat("_sound_volume", _sound_volume);

        editor.putBoolean("_vibration", _vibration);

        editor.putBoolean("_hint_delay", _hint_delay);
        editor.putBoolean("_scrollbar", _scrollbar);
        editor.putBoolean("_scrollbar_read_only", _scrollbar_read_only);

        editor.putBoolean("_transparent_panels", _transparent_panels);

        editor.putBoolean("_can_scale", _can_scale);

        editor.putInt("_display_mode_index", _display_mode_index);

        editor.putInt("_hint_action", _hint_action);

        geo.save(editor);
        geo_land.save(editor);

        // commit writes synchronously, before the display modes save their own values.
        editor.commit();

        _display_modes[0].save(context);
        _display_modes[1].save(context);
    }

    public boolean is_can_scale() {
        return _can_scale;
    }

    public void set_can_scale(boolean value) {
        _can_scale = value;
    }

    public boolean get_allow_add() {
        return _allow_add;
    }

    public void set_allow_add(boolean value) {
        _allow_add = value;
    }

    public int get_position_left() {
        return current_geometria().get_position_left();
    }

    /**
     * Only portrait uses geo; landscape and any other orientation value use geo_land.
     */
    public Tgeometria current_geometria() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return geo;
        } else {
            return geo_land;
        }
    }

    public int get_text_width() {
        // Same ninth of the screen as the cell width in set_screen_size, scaled, but without the 2
        // px margin.
        return (int) ((screen.x / 9) * get_scale());
    }

    public void set_touch(Ttouch touch) {
        // Pushes the current geometry's scale and left offset into the touch handler; later
        // set_scale or set_position_left calls here are not forwarded to it.
        this.touch = touch;
        this.touch.set_scale(get_scale());
        this.touch.set_left(get_position_left());
    }

    public void set_position_left(int value) {
        current_geometria().set_position_left(value);
    }

    public Ttouch get_touch() {
        return touch;
    }

    public boolean get_sounds() {
        return _sounds;
    }

    public boolean get_vibration() {
        return _vibration;
    }

    public boolean get_block_screen() {
        return _block_screen;
    }

    public int get_display_mode_index() {
        return _display_mode_index;
    }

    public void set_display_mode_index(int value) {
        _display_mode_index = value;
    }

    public int get_hint_action() {
        return _hint_action;
    }

    public void set_hint_action(int value) {
        _hint_action = value;
    }

    public void set_sounds(boolean value) {
        _sounds = value;
    }

    public void set_vibration(boolean value) {
        _vibration = value;
    }

    public void set_block_screen(boolean value) {
        _block_screen = value;
    }

    public Tdisplay_mode get_display_mode(int index) {
        // Out-of-range indexes return null instead of throwing; set_display_mode ignores them the
        // same way.
        if (index < 0) return null;
        if (index >= _display_modes.length) return null;

        return _display_modes[index];
    }

    public void set_display_mode(int index, Tdisplay_mode value) {
        if (index < 0) return;
        if (index >= _display_modes.length) return;

        _display_modes[index] = value;
    }

    public Rect get_display_rect() {
        return new Rect(0,0, screen.x, screen.y);
    }

    public boolean get_scrollbar() {
        return _scrollbar;
    }

    public void set_scrollbar(boolean value) {
        _scrollbar = value;
    }

    public boolean get_scrollbar_read_only() {
        return _scrollbar_read_only;
    }

    public void set_scrollbar_read_only(boolean value) {
        _scrollbar_read_only = value;
    }

    public boolean get_hint_delay() {
        return _hint_delay;
    }

    public void set_hint_delay(boolean value) {
        _hint_delay = value;
    }

    public float get_sound_volume() {
        return _sound_volume;
    }

    public void set_sound_volume(float value) {
        _sound_volume = value;
    }

    public boolean is_first_run() {
        // One-shot: returns true only on the first call after load read a true flag, then clears
        // the flag in memory so the next save stores false.
        if (_first_run) {
            _first_run = false;
            return true;
        }
        return _first_run;
    }

    public boolean is_transparent_panels() {
        return _transparent_panels;
    }

    public void set_transparent_panels(boolean value) {
        _transparent_panels = value;
    }
}
