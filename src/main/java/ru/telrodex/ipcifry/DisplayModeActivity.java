/*
 * Edits one display mode held in a Tdisplay_mode: background type and colors, gradient style,
 * built-in image, digit and hint colors, hint visibility and per-number colors. The settings
 * arrive in the launching intent or, after recreation, in the saved bundle; every control writes
 * straight into display_mode and repaints its swatches. Color and image choices run in separate
 * activities launched with startActivityForResult, and onActivityResult routes each result back by
 * its request code. OK and Cancel both return the settings in the result intent, told apart only
 * by result code.
 */
package ru.telrodex.ipcifry;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;

public class DisplayModeActivity extends Activity {
    /**
     * The single copy of all edited settings; every listener reads and writes it, and it is
     * written to the result intent on exit and to the bundle on save.
     */
    private Tdisplay_mode display_mode;
    /**
     * Request codes for startActivityForResult. onActivityResult tells results apart only by
     * these, so they must stay distinct. The gradient style is picked in an in-place dialog, so it
     * has none.
     */
    private static final int COLOR_DIALOG_FG = 2;
    private static final int COLOR_DIALOG_NUM_19 = 4;
    private static final int COLOR_DIALOG_NUM_28 = 5;
    private static final int COLOR_DIALOG_NUM_37 = 6;
    private static final int COLOR_DIALOG_NUM_46 = 7;
    private static final int COLOR_DIALOG_NUM_5  = 8;
    private static final int COLOR_DIALOG_HINT_COLOR = 3;
    public static final int COLOR_DIALOG_BG = 11;
    private static final int BG_GRADIENT_1  = 12;
    private static final int BG_GRADIENT_2  = 13;
    private static final int BG_BUILT_IN_IMAGE =14;
    /**
     * The five per-number color buttons; index i always edits get_num_color(i), in the same order
     * in set_nums_color_action, show_fonts and onActivityResult.
     */
    private Button[] num_colors;
    //
    RadioButton radio_bg_single_color = null;
    /**
     * The three radios stand for background types 0 (solid color), 1 (gradient) and 2 (built-in
     * image) in display_mode.
     */
    RadioButton radio_bg_gradient     = null;
    RadioButton radio_bg_built_in     = null;
    /**
     * Only the panel of the selected background type is visible, and show_buttons_color paints
     * only visible panels.
     */
    private LinearLayout ll_single_color = null;
    private Button btn_bg_single_color   = null;
    private LinearLayout ll_gradient    = null;
    private Button btn_bg_gradient_1    = null;
    private Button btn_bg_gradient_2    = null;
    private Button btn_bg_gradient_style= null;
    /**
     * Indexed by the gradient type, which is the position picked in the style dialog, so the order
     * must match gradient_types there: picking "left to right" stores 1 and shows arrow_right.
     */
    private final int[] gradient_styles = {R.drawable.arrow_down, R.drawable.arrow_right, R.drawable.arrow_expand};
    private LinearLayout ll_built_in    = null;
    private Button btn_bg_built_in      = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_mode);
        Log.d("iplus32", "onCreate()");
        // The model must exist before either loader runs and before any listener below reads it.
        display_mode = new Tdisplay_mode();
        // A fresh start reads the caller's extras; a recreation reads the bundle so edits made
        // before a rotation are kept.
        if(savedInstanceState == null) {
            display_mode.get_from_intent(getIntent());
        }else{
            display_mode.get_from_bundle(savedInstanceState);
        }

        num_colors = new Button[5];
        num_colors[0] = (Button)findViewById(R.id.colors_19);
        num_colors[1] = (Button)findViewById(R.id.colors_28);
        num_colors[2] = (Button)findViewById(R.id.colors_37);
        num_colors[3] = (Button)findViewById(R.id.colors_46);
        num_colors[4] = (Button)findViewById(R.id.colors_5);
        set_nums_color_action();

        // bottom buttons
        Button btn = (Button)findViewById(R.id.dm_btn_ok);
        // OK returns the edited settings with RESULT_OK.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                display_mode.put_to_intent(intent);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        btn = (Button)findViewById(R.id.dm_btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                display_mode.put_to_intent(intent);
                // Cancel also sends the edited settings; the caller can tell the two exits apart
                // only by RESULT_CANCELED.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // Display mode lvl
        TextView tv = (TextView)findViewById(R.id.dm_title_text);
        // The title comes from the R.string field whose name is get_name(); if no field has that
        // name, NoSuchFieldException is printed and the layout's own title text stays.
        try {
            String str = display_mode.get_name();
            Field field = R.string.class.getField(str);
            // The field is static, so getInt ignores the object passed to it and returns the
            // resource id.
            int int_resource = field.getInt(this.getResources());
            tv.setText(int_resource);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        }

        // Background color
        Button btn_select_bg_color = (Button)findViewById(R.id.dm_btn_bg_color);
        btn_select_bg_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
                intent.putExtra("color", display_mode.get_bg_color());
                startActivityForResult(intent, COLOR_DIALOG_BG);
            }
        });
        // Clearing the label leaves the button as a plain swatch of the background color.
        btn_select_bg_color.setText("");
        btn_select_bg_color.setBackgroundColor(display_mode.get_bg_color());

        radio_bg_single_color = (RadioButton)findViewById(R.id.radio_bg_solid_color);
        radio_bg_gradient     = (RadioButton)findViewById(R.id.radio_bg_gradient);
        radio_bg_built_in     = (RadioButton)findViewById(R.id.radio_bg_built_in_image);

        ll_single_color       = (LinearLayout)findViewById(R.id.layout_solid_color);
        // The same view as btn_select_bg_color, since both use dm_btn_bg_color; show_buttons_color
        // repaints it through this field.
        btn_bg_single_color   = (Button)findViewById(R.id.dm_btn_bg_color);

        ll_gradient           = (LinearLayout)findViewById(R.id.layout_gradient_color);
        btn_bg_gradient_1     = (Button)findViewById(R.id.btn_bg_gradien_color1);
        btn_bg_gradient_2     = (Button)findViewById(R.id.btn_bg_gradien_color2);
        btn_bg_gradient_style = (Button)findViewById(R.id.btn_bg_gradient_style);

        ll_built_in           = (LinearLayout)findViewById(R.id.layout_built_in_image);
        btn_bg_built_in       = (Button)findViewById(R.id.btn_bg_built_in_image);

        // Reads all three radios instead of the changed button and its flag, so visibility and the
        // stored bg type come out the same whichever radio event arrives first.
        CompoundButton.OnCheckedChangeListener chk_listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ll_single_color.setVisibility(radio_bg_single_color.isChecked() ? View.VISIBLE : View.GONE);
                ll_gradient.setVisibility    (radio_bg_gradient.isChecked() ? View.VISIBLE : View.GONE);
                ll_built_in.setVisibility    (radio_bg_built_in.isChecked() ? View.VISIBLE : View.GONE);

                if(radio_bg_single_color.isChecked()) display_mode.set_bg_type(0);
                if(radio_bg_gradient.isChecked())     display_mode.set_bg_type(1);
                if(radio_bg_built_in.isChecked())     display_mode.set_bg_type(2);
                // Runs after the visibility changes because show_buttons_color paints only panels
                // that are now visible.
                show_buttons_color();
            }
        };
        // Registered before the setChecked calls below, so the state changes those calls make run
        // the listener and set panel visibility and swatches.
        radio_bg_single_color.setOnCheckedChangeListener(chk_listener);
        radio_bg_gradient.setOnCheckedChangeListener(chk_listener);
        radio_bg_built_in.setOnCheckedChangeListener(chk_listener);

        // Exactly one of these is true for types 0 to 2; for type 1 the gradient radio is checked
        // and the other two are unchecked.
        radio_bg_single_color.setChecked(display_mode.get_bg_type() == 0);
        radio_bg_gradient.setChecked(display_mode.get_bg_type() == 1);
        radio_bg_built_in.setChecked(display_mode.get_bg_type() == 2);

        btn_bg_gradient_1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The current color opens the dialog, and the request code tells onActivityResult
                // which gradient color to replace.
                select_color(display_mode.get_bg_1_color1(), BG_GRADIENT_1);
            }
        });
        btn_bg_gradient_2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                select_color(display_mode.get_bg_1_color2(), BG_GRADIENT_2);
            }
        });
        btn_bg_gradient_style.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The order must match gradient_styles, since the picked position is stored
                // unchanged as the gradient type.
                final String[] gradient_types = {
                        getResources().getString(R.string.up_to_down),
                        getResources().getString(R.string.left_to_right),
                        getResources().getString(R.string.from_center_to_outside)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayModeActivity.this);
                builder.setTitle(R.string.select_gradient_style);
                builder.setItems(gradient_types, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's position, 0 to 2.
                        display_mode.set_bg_1_grad_type(which);
                        show_buttons_color();
                    }
                });
                builder.show();
            }
        });
        btn_bg_built_in.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayModeActivity.this, Built_in_images_selector_Activity.class);
                // The selector shows this array and returns a position in it, which later indexes
                // get_bg_2_images() in show_buttons_color.
                intent.putExtra("images", display_mode.get_bg_2_images());
                intent.putExtra("image_index", display_mode.get_bg_2_img_index());
                // The result comes back as "image_index" under BG_BUILT_IN_IMAGE.
                startActivityForResult(intent, BG_BUILT_IN_IMAGE);
            }
        });

        // Hints visibility
        SeekBar sb = (SeekBar)findViewById(R.id.dm_seekbar);
        // The hint visibility is a percentage from 0 to 100.
        sb.setMax(100);
        // setProgress clamps to the range 0..100, so an out-of-range stored value shows as 0 or
        // 100.
        sb.setProgress(display_mode.get_hint_visible());
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The model is updated first so show_fonts draws the hint swatch with the new
                // alpha.
                display_mode.set_hint_visible(progress);
                TextView tv = (TextView)findViewById(R.id.dm_hint_visibility_proc);
                tv.setText(String.valueOf(progress) + "%");
                show_fonts();
            }
        });
        // The listener was set after setProgress, so the initial value never passed through it;
        // these lines store the clamped value and fill the label. A stored 150 becomes 100 and is
        // written back as 100.
        display_mode.set_hint_visible(sb.getProgress());
        tv = (TextView)findViewById(R.id.dm_hint_visibility_proc);
        tv.setText(String.valueOf(sb.getProgress()) + "%");

        // Выбор цвета цыфр
        Button btn_number_colors = (Button)findViewById(R.id.number_colors);
        Button btn_hint_colors   = (Button)findViewById(R.id.hint_colors);
        btn_number_colors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
                intent.putExtra("color", display_mode.get_fg_color());
                // The chosen color comes back through onActivityResult under COLOR_DIALOG_FG; the
                // show_fonts call below repaints with the color held before the dialog opened.
                startActivityForResult(intent, COLOR_DIALOG_FG);
                show_fonts();
            }
        });
        btn_hint_colors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
                intent.putExtra("color", display_mode.get_hint_color());
                startActivityForResult(intent, COLOR_DIALOG_HINT_COLOR);
                show_fonts();
            }
        });
        // Usage colors
        final CheckBox chk = (CheckBox)findViewById(R.id.dm_check_use_colors);
        chk.setChecked(display_mode.is_useNumberColors());
        chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When number colors are off, show_fonts hides the per-number panel with
                // INVISIBLE.
                display_mode.set_useNumberColors(chk.isChecked());
                show_fonts();
            }
        });
        // Paints all swatches once the model is loaded and every listener is set.
        show_fonts();
    }

    /**
     * Wires each of the five number buttons to open the color dialog with its current color under
     * its own request code; onActivityResult maps the code back to the same index, for example
     * COLOR_DIALOG_NUM_37 to index 2.
     */
    private void set_nums_color_action()
    {
        num_colors[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
                intent.putExtra("color", display_mode.get_num_color(0));
                startActivityForResult(intent, COLOR_DIALOG_NUM_19);
            }
        });
        num_colors[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
                intent.putExtra("color", display_mode.get_num_color(1));
                startActivityForResult(intent, COLOR_DIALOG_NUM_28);
            }
        });
        num_colors[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
                intent.putExtra("color", display_mode.get_num_color(2));
                startActivityForResult(intent, COLOR_DIALOG_NUM_37);
            }
        });
        num_colors[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
                intent.putExtra("color", display_mode.get_num_color(3));
                startActivityForResult(intent, COLOR_DIALOG_NUM_46);
            }
        });
        num_colors[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
                intent.putExtra("color", display_mode.get_num_color(4));
                startActivityForResult(intent, COLOR_DIALOG_NUM_5);
            }
        });
    }

    /**
     * Repaints the background swatches of whichever panels are visible, so it depends on
     * visibility already set by the radio listener.
     */
    private void show_buttons_color()
    {
        if(ll_single_color.getVisibility() == View.VISIBLE)
        {
            btn_bg_single_color.setBackgroundColor(display_mode.get_bg_color());
        }
        if(ll_gradient.getVisibility() == View.VISIBLE)
        {
            btn_bg_gradient_1.setBackgroundColor(display_mode.get_bg_1_color1());
            btn_bg_gradient_2.setBackgroundColor(display_mode.get_bg_1_color2());
            // The stored gradient type selects the arrow drawable shown on the style button.
            btn_bg_gradient_style.setBackgroundResource(gradient_styles[display_mode.get_bg_1_grad_type()]);
        }
        if(ll_built_in.getVisibility() == View.VISIBLE)
        {
            // The button shows the built-in image at the stored index of the image array.
            btn_bg_built_in.setBackgroundResource(display_mode.get_bg_2_images()[display_mode.get_bg_2_img_index()]);
        }
    }

    /**
     * Repaints the digit, hint and per-number swatches from display_mode; any exception is printed
     * and ends the repaint early, leaving the remaining swatches as they were.
     */
    private void show_fonts()
    {
        try {
            Button nc = (Button) findViewById(R.id.number_colors);
            Button hc = (Button) findViewById(R.id.hint_colors);
            nc.setBackgroundColor(display_mode.get_fg_color());
            hc.setBackgroundColor(display_mode.get_hint_color());
            // View.setAlpha exists only from API 11, so older devices show the hint swatch fully
            // opaque.
            if (Build.VERSION.SDK_INT >= 11)
                hc.setAlpha((float) display_mode.get_hint_visible() / 100.0f);
            nc.setText("");
            hc.setText("");

            LinearLayout ll = (LinearLayout) findViewById(R.id.dm_use_colors_panel);
            if (display_mode.is_useNumberColors())
                ll.setVisibility(View.VISIBLE);
            else
                ll.setVisibility(View.INVISIBLE);
            // Five matches the size of num_colors and the indices 0 to 4 used by get_num_color.
            for (int i = 0; i < 5; i++) {
                num_colors[i].setBackgroundColor(display_mode.get_num_color(i));
                num_colors[i].setText("");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with get_from_bundle in onCreate, which reads this state back after recreation.
        display_mode.put_to_bundle(outState);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("iplus32", "onActivityResult()");

        // With RESULT_OK but a null data intent, getIntExtra throws; the catch prints it and no
        // setting changes.
        try {
            switch (requestCode) {
                case COLOR_DIALOG_FG:
                    if(resultCode == RESULT_OK) {
                        display_mode.set_fg_color(data.getIntExtra("color", display_mode.get_fg_color()));
                        show_fonts();
                    }
                    break;
                case COLOR_DIALOG_HINT_COLOR:
                    if(resultCode == RESULT_OK) {
                        display_mode.set_hint_color(data.getIntExtra("color", display_mode.get_hint_color()));
                        show_fonts();
                    }
                    break;
                case COLOR_DIALOG_NUM_19:
                    if (resultCode == RESULT_OK) {
                        display_mode.set_nums_color(0, data.getIntExtra("color", display_mode.get_num_color(0)));
                        show_fonts();
                    }
                    break;
                case COLOR_DIALOG_NUM_28:
                    if (resultCode == RESULT_OK) {
                        display_mode.set_nums_color(1, data.getIntExtra("color", display_mode.get_num_color(1)));
                        show_fonts();
                    }
                    break;
                case COLOR_DIALOG_NUM_37:
                    if (resultCode == RESULT_OK) {
                        display_mode.set_nums_color(2, data.getIntExtra("color", display_mode.get_num_color(2)));
                        show_fonts();
                    }
                    break;
                case COLOR_DIALOG_NUM_46:
                    if (resultCode == RESULT_OK) {
                        display_mode.set_nums_color(3, data.getIntExtra("color", display_mode.get_num_color(3)));
                        show_fonts();
                    }
                    break;
                case COLOR_DIALOG_NUM_5:
                    if (resultCode == RESULT_OK) {
                        display_mode.set_nums_color(4, data.getIntExtra("color", display_mode.get_num_color(4)));
                        show_fonts();
                    }
                    break;
                case COLOR_DIALOG_BG:
                    if (resultCode == RESULT_OK) {
                        display_mode.set_bg_color(data.getIntExtra("color", display_mode.get_bg_color()));
                        // show_fonts does not paint the background button, so it is repainted here
                        // directly.
                        Button btn_select_bg_color = (Button)findViewById(R.id.dm_btn_bg_color);
                        btn_select_bg_color.setBackgroundColor(display_mode.get_bg_color());
                        show_fonts();
                    }
                    break;
                case BG_GRADIENT_1:
                    if (resultCode == RESULT_OK) {
                        display_mode.set_bg_1_color1(data.getIntExtra("color", display_mode.get_bg_1_color1()));
                        // The gradient swatches are painted only by show_buttons_color, not by
                        // show_fonts.
                        show_buttons_color();
                    }
                    break;
                case BG_GRADIENT_2:
                    if (resultCode == RESULT_OK) {
                        display_mode.set_bg_1_color2(data.getIntExtra("color", display_mode.get_bg_1_color2()));
                        show_buttons_color();
                    }
                    break;
                case BG_BUILT_IN_IMAGE:
                    if (resultCode == RESULT_OK) {
                        // The returned grid position becomes the built-in image index used to pick
                        // the button's image.
                        display_mode.set_bg_2_img_index(data.getIntExtra("image_index",display_mode.get_bg_2_img_index()));
                        show_buttons_color();
                    }
                    break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("iplus32", "onResume()");
        // Repaints on every return to the foreground, including after a result from a child
        // activity.
        show_fonts();
    }

    /**
     * Opens the color dialog with init_value preselected; request_code decides which setting
     * onActivityResult updates with the returned "color".
     */
    private void select_color(int init_value, int request_code)
    {
        Intent intent = new Intent(DisplayModeActivity.this, ColorDialogActivity.class);
        intent.putExtra("color", init_value);
        startActivityForResult(intent, request_code);
    }
}
