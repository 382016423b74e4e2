/*
 * Lets the user pick one built-in image from a grid and returns its position to the caller as
 * "image_index". On first start the image ids and current index come from the launching intent;
 * after recreation the whole adapter is restored from the saved bundle.
 */
package ru.telrodex.ipcifry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class Built_in_images_selector_Activity extends AppCompatActivity {
    private GridView grid = null;
    private Build_in_images_adapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_built_in_images_selector_);

        // A null bundle means a fresh start, so the caller's extras are read; otherwise the
        // parceled adapter keeps the images and selection across recreation.
        if (null == savedInstanceState) {
            int[] images      = getIntent().getIntArrayExtra("images");
            int selected_index= getIntent().getIntExtra("image_index", -1);
            adapter = new Build_in_images_adapter(this, images, selected_index);
        } else {
            adapter = savedInstanceState.getParcelable("adapter");
        }

        grid = (GridView)findViewById(R.id.grid_selector);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is updated before finish, and the result carries the tapped grid
                // position, which the caller uses as an index into its own image array.
                adapter.set_select_index(position);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("image_index", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("adapter", adapter);
    }
}
