package ru.telrodex.ipcifry;

import android.content.Context;
import android.widget.ImageView;

/**
 * Switches an ImageView between its enabled and disabled background images.
 */
public class TimageButton { //управляет отображением и доступностью кнопки на экране

    private boolean enabled; //текущая доступность кнопки
    private int image_disable_id; //ID изображения кнопки если она неактивна
    private int[] image_enable_id; //ID изображения кнопки если она активна; могут быть различны
    private Context context;
    public int curr_id; //ID текущего изображения кнопки
    public ImageView image;

    public TimageButton(Context new_context, ImageView new_image, int new_image_enable_id, int new_image_disable_id, int new_image_enable_alt_id) {
        this.context = new_context;
        this.image = new_image;
        // Entry 1 falls back to entry 0 unless an alternative id greater than 0 is given.
        // `set_enable` uses only entry 0.
        this.image_enable_id = new int[2];
        this.image_enable_id[0] = new_image_enable_id;
        this.image_enable_id[1] = new_image_enable_id;
        if (new_image_enable_alt_id > 0) this.image_enable_id[1] = new_image_enable_alt_id;
        this.image_disable_id = new_image_disable_id;
        this.curr_id = this.image_enable_id[0];
        this.image.setBackgroundResource(this.image_enable_id[0]);
    }

    public void set_enable(boolean new_enable) { //устанавливает доступность данной кнопки

        this.enabled = new_enable;

        if (this.enabled) {

            // `curr_id` tracks the shown image, so the background is reset only when it actually
            // changes.
            if (this.curr_id != this.image_enable_id[0])
                this.image.setBackgroundResource(this.image_enable_id[0]);
            this.curr_id = this.image_enable_id[0];

        } else {
            if (this.curr_id != this.image_disable_id)
                this.image.setBackgroundResource(this.image_disable_id);
            this.curr_id = this.image_disable_id;
        }


    }

    public boolean get_enable() {
        return this.enabled;
    }

}
