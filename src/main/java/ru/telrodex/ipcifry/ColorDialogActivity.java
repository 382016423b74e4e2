/*
 * Hosts a TColorDialog as the whole content view, starting from the "color" extra (opaque white
 * 0xFFFFFFFF if absent) or from the value saved before recreation.
 */
package ru.telrodex.ipcifry;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ColorDialogActivity extends AppCompatActivity {
    TColorDialog  colorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color_value;
        if(savedInstanceState != null)
            color_value = savedInstanceState.getInt("color_value");
        else
            color_value = getIntent().getIntExtra("color", 0xFFFFFFFF);
        colorDialog = new TColorDialog(this, color_value);
        setContentView(colorDialog);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the dialog's current value so a rotation keeps the user's choice, not the launch
        // color.
        outState.putInt("color_value", colorDialog.get_color_value());
    }
}
