/*
 * Draws a bitmap button on a Canvas, passes taps to Runnable actions and lets the button be
 * dragged. The supplied images are kept as given. A second image pair is rebuilt to the button's
 * rectangle whenever the size or image changes, either by scaling or by cropping from the top-left
 * corner. The enabled flag picks which image of that pair is drawn, and both click actions check
 * it. Dragging needs this call order: start_to_drag, then move_drag_and_drop for each move, then
 * stop_to_drag; while the drag lasts, drawing uses a separate moving rectangle and the button
 * shakes.
 */
package ru.telrodex.ipcifry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

public class IP_button {

    public static final String TAG = "iplus32";

    public static final int STATE_NONE = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_EDIT = 2;

    public void set_visible(boolean value)
    {
        _visible = value;
    }

    // ################  PRIVATE  #######################
    private int _state = STATE_NONE;
    /**
     * Position and size on the canvas. It starts empty, so nothing is drawn and no image is sized
     * until set_size gives it a width and height.
     */
    private Rect _rect = null;
    /**
     * Where the button is drawn while dragging. It keeps _rect's size and is re-centred on the
     * touch point.
     */
    private Rect _rect_move = null;

    /**
     * Images as supplied. The pair in _dest_bitmap is the one actually drawn, sized to _rect.
     */
    private IP_images _src_bitmap = null;
    private IP_images _dest_bitmap = null;

    private boolean _streight = true; // растягивание изображения.
    private Runnable _action_click = null;
    private Runnable _action_click_long = null;
    private boolean _enable = true;
    private boolean _visible = true;
    private boolean _enable_move = false;
    private boolean _crasy_button = false; // Режим, когда кнопка "нервно" трясется
    private int _crasy_button_distance = 10; // Сила тряски в процентах от ее размера.

    /**
     * True between start_to_drag and stop_to_drag. move_drag_and_drop does nothing outside that
     * span.
     */
    private boolean is_mouse_down = false;
    private Point d_move_point = null;

    /**
     * Begins a drag only if moving is enabled and the button is visible. It copies _rect and
     * centres the copy on the point, so a 100x60 button touched at (300,200) gets left 250 and top
     * 170. It also turns on the shaking.
     */
    public boolean start_to_drag(Point point)
    {
        if ( ! _enable_move)
            return false;
        if ( ! _visible)
            return false;
        is_mouse_down = true;
        _crasy_button = true;

        _rect_move = new Rect(_rect);
        _rect_move.offsetTo(point.x - _rect_move.width() / 2, point.y - _rect_move.height() / 2);

        return true;
    }

    /**
     * Ends the drag and stops the shaking. The moving rectangle is re-centred on the last point,
     * but is_mouse_down is now false, so IP_draw goes back to drawing at _rect.
     */
    public boolean stop_to_drag(Point point)
    {
        if ( ! _enable_move)
            return false;
        is_mouse_down = false;
        _crasy_button = false;

        _rect_move = new Rect(_rect);
        _rect_move.offsetTo(point.x - _rect_move.width() / 2, point.y - _rect_move.height() / 2);
        return true;
    }

    public boolean move_drag_and_drop(Point point)
    {
        if ( ! is_mouse_down)
            return false;

        _rect_move.offsetTo(point.x - _rect_move.width() / 2, point.y - _rect_move.height() / 2);
        return true;
    }

    public boolean is_enable() {
        return _enable;
    }

    public void set_enable(boolean f) {
        _enable = f;
    }

    public class IP_images {
        public Bitmap bitmap = null;
        public Bitmap bitmap_disable = null;

        public IP_images(Bitmap b1, Bitmap b2) {
            update_images(b1,b2);
        }
        /**
         * Both source bitmaps must be non-null; update_images ensures this by filling in a missing
         * disabled image.
         */
        public IP_images(IP_images src) {
            bitmap               = Bitmap.createBitmap(src.bitmap);
            bitmap_disable  = Bitmap.createBitmap(src.bitmap_disable);
        }

        /**
         * A null disabled image is derived from the enabled one as a hue-0 recolour, so b1 must
         * not be null.
         */
        public void update_images(Bitmap b1, Bitmap b2) {
            bitmap               = b1;
            bitmap_disable  = b2;
            if (bitmap_disable == null) {
                // hue recycles what it is given, so it gets a copy and the enabled image stays.
                bitmap_disable = IPfunc.hue(bitmap.copy(bitmap.getConfig(), false), 0.0f);
            }

        }
    }

    /**
     * Keeps left and top and moves the right and bottom edges, then rebuilds the drawn images for
     * the new size.
     */
    public void set_size(int w, int h) {
        _rect.right = _rect.left+w;
        _rect.bottom = _rect.top+h;
        Log.d(TAG, "SET_SIZE = "+_rect);
        update_destonation_images();
    }
    /**
     * Moves the button horizontally and keeps its width. The drawn images are not rebuilt because
     * the size does not change.
     */
    public void set_left(int left) {
        _rect.set(left, _rect.top, left+_rect.width(), _rect.bottom);
    }
    public void set_top(int top) {
        _rect.set(_rect.left, top, _rect.right, top+_rect.height());
    }

    /**
     * Returns a copy, so editing the result does not move the button.
     */
    public Rect get_rect() {
        return new Rect(_rect);
    }
    public int get_left() {
        return (_rect.left);
    }
    public int get_top() {
        return (_rect.top);
    }
    public int get_width() {return (_rect.width()); }
    public int get_height() {return (_rect.height()); }

    // ##############  PUBLIC  ##########################
    public IP_button(Bitmap bitmap, Bitmap bitmap_disable, Runnable action_click) {
        // Создаем кнопку, реагируемую на нажатие.
        _state = STATE_NORMAL;
        _rect = new Rect(0, 0, 0, 0);
        _rect_move = new Rect(0, 0, 0 ,0);
        _streight = true;
        _action_click = action_click;
        _enable = true;
        set_button_image(bitmap, bitmap_disable);
    }

    /**
     * _src_bitmap is created on the first call only; each call rebuilds the drawn images from it.
     */
    public void set_button_image(Bitmap b1, Bitmap b2) {
        if (_src_bitmap == null)
            _src_bitmap = new IP_images(b1, b2);
        update_destonation_images(); // Изменилось изображение, нужно бы пересоздать buffer.
    }

    public void update_destonation_images() {
        Bitmap bb1, bb2;

        // The first call copies the source images, so an image can be drawn even before the button
        // has a size. With a zero width or height the method stops after this step.
        if (_dest_bitmap == null)
            _dest_bitmap = new IP_images(_src_bitmap);

        if (_rect.width() == 0)
            return;
        if (_rect.height() == 0)
            return;

        if (_streight) {

            // Stretches the whole source to exactly the button's size.
            bb1 = Bitmap.createScaledBitmap(_src_bitmap.bitmap, _rect.width(), _rect.height(), false);
            bb2 = Bitmap.createScaledBitmap(_src_bitmap.bitmap_disable, _rect.width(), _rect.height(), false);

        } else {

            // Takes the top-left width x height region without scaling. Bitmap.createBitmap throws
            // if that region reaches past the source's edges.
            bb1 = Bitmap.createBitmap(_src_bitmap.bitmap, 0, 0, _rect.width(), _rect.height());
            bb2 = Bitmap.createBitmap(_src_bitmap.bitmap_disable, 0, 0, _rect.width(), _rect.height());

        }

        // Both images arrive non-null here, so update_images does not derive a disabled copy.
        _dest_bitmap.update_images(bb1, bb2);

    }

    /**
     * Runs the click action only when the button is enabled and visible. With no action set it
     * does nothing.
     */
    public void click() // Кнопка нажалась.
    {
        if ( ! _enable)
            return;
        if (!_visible)
            return;
        if (_action_click != null)
            _action_click.run();
    }

    /**
     * Checks only the enabled flag before running the long-click action.
     */
    public void click_long() {
        if ( ! _enable)
            return;
        if (_action_click_long != null)
            _action_click_long.run();
    }

    public void set_action_click(Runnable action) {
        _action_click = action;
    }

    public void set_action_click_long(Runnable action) {
        _action_click_long = action;
    }

    /**
     * Picks from the sized pair: the normal image when enabled, the disabled image otherwise.
     */
    public Bitmap get_current_bitmap() {
        Bitmap r = null;
        IP_images bm = _dest_bitmap;

        if (_enable) {
            r = bm.bitmap;
        }
        if (! _enable) {
            r = bm.bitmap_disable;
        }

        return (r);
    }

    public void IP_draw(Canvas canvas) {
        int ofs_y = 0, ofs_x = 0;

        // Рисуем нашу кнопку
        if (_rect.width() == 0)
            return;
        if (_rect.height() == 0)
            return;
        if (!_visible)
            return;

        Bitmap img = get_current_bitmap();

        // Random jitter of up to _crasy_button_distance percent of each side. A 200-pixel-wide
        // button at 10 gives (200*10)/100 = 20, so ofs_x is 0 to 19, and its sign flips when a
        // random draw is even.
        if (_crasy_button) {
            ofs_x = (int) (Math.random() * ( (_rect.width() * _crasy_button_distance) / 100));
            ofs_y = (int) (Math.random() * ((_rect.height() * _crasy_button_distance) / 100));

            if (((int) (Math.random() * 1000.0d)) % 2 == 0)
                ofs_x = - ofs_x;
            if (((int) (Math.random() * 1000.0d)) % 2 == 0)
                ofs_y = - ofs_y;

        }

        // While dragging, the button is drawn at the moving rectangle. The bitmap is placed by its
        // top-left corner and is not scaled here.
        Rect rect = new Rect(is_mouse_down ? _rect_move : _rect);
        canvas.drawBitmap(img, rect.left + ofs_x, rect.top + ofs_y, null);

    } // IP_draw

}
