/*
 * Draws a vertical rounded scrollbar with round end buttons and a thumb whose size and position
 * reflect a scrolled list, and ties it to the y axis of a shared Ttouch so the thumb can be
 * dragged. draw has to run before get_top_value or the hit tests, because it stores the track and
 * thumb rectangles, the total content height and the end button areas that they read. draw also
 * sets the y axis limits to the range the thumb center can take and, while no finger is down,
 * moves the axis to the thumb center.
 */
package ru.telrodex.ipcifry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class Tscrollbar {
    public static final String TAG = "iplus32";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int _fg_color = Color.BLACK;
    private RectF rect_line = new RectF(0, 0, 0, 0);
    private RectF rect_line_dest = new RectF(0, 0, 0, 0);
    private float all_numbers_height = 0;
    private Ttouch touch = null;

    /**
     * Hit areas of the top and bottom end buttons, squares as wide as the bar, filled in by draw.
     */
    private Rect points[] = {
            new Rect(), // UP
            new Rect() // Down
    };

    public Tscrollbar(int fg_color, Ttouch touch) {
        this._fg_color = fg_color;
        this.touch = touch;
    }

    public void draw(Canvas canvas, Rect rect, float top, float all_numbers_height, float draw_height) {
        this.all_numbers_height = all_numbers_height;

        RectF scroolbar_rect = new RectF(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1);

        // End buttons are circles as wide as the bar, drawn an eighth of the width smaller so a
        // gap remains inside the outline.
        float point_radius = scroolbar_rect.width() / 2;
        float point_ksize = 8;
        float line_offset = scroolbar_rect.width() / point_ksize;

        Paint paint = new Paint();
        paint.setColor(_fg_color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(scroolbar_rect, scroolbar_rect.width() / 2, scroolbar_rect.width() / 2, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawCircle(scroolbar_rect.left + (point_radius), scroolbar_rect.top + (point_radius), (point_radius - line_offset), paint);
        canvas.drawCircle(scroolbar_rect.left + (point_radius), scroolbar_rect.bottom - (point_radius), (point_radius - line_offset), paint);

        // points
        points[0].set(
                (int)(scroolbar_rect.left + (point_radius) - point_radius),
                (int)(scroolbar_rect.top + (point_radius) - point_radius),
                (int)(scroolbar_rect.left + (point_radius) + point_radius),
                (int)(scroolbar_rect.top + (point_radius) + point_radius)
        );
        points[1].set(
                (int)(scroolbar_rect.left + (point_radius) - point_radius),
                (int)(scroolbar_rect.bottom - (point_radius) - point_radius),
                (int)(scroolbar_rect.left + (point_radius) + point_radius),
                (int)(scroolbar_rect.bottom - (point_radius) + point_radius)
        );

        // area of the scroller line between the two points
        RectF line_rect = new RectF(
                rect.left + line_offset,
                rect.top + (point_radius*2),
                rect.right - line_offset,
                rect.bottom - (point_radius*2)
        );

        // compute scroller size
        float view_heigh_percent = Math.min(draw_height / all_numbers_height, 1);
        // Thumb height is the visible share of the content times the track height, capped at the
        // full track; e.g. 500 of 2000 on a 400 px track gives 100 px.
        float view_scroller_heigh = view_heigh_percent * line_rect.height();

        // compute top position
        float top_percent = Math.max(0,-top / all_numbers_height);
        // With top at -1000 of 2000 the thumb sits 0.5 × 400 = 200 px below the track top;
        // positive top values clamp to 0.
        float top_line_position = top_percent * line_rect.height();

        RectF rect_line_dest_tmp = new RectF(line_rect.left, line_rect.top, line_rect.right, line_rect.top + view_scroller_heigh);
        rect_line_dest_tmp.offset(0, top_line_position);

        // set old value by new
        rect_line.set(line_rect);
        rect_line_dest.set(rect_line_dest_tmp);

        canvas.drawRoundRect(rect_line_dest_tmp, rect_line_dest_tmp.width() / 2, rect_line_dest_tmp.width() / 2, paint);

        // The y axis limits are the range of the thumb center: half a thumb inside each end of the
        // track.
        touch.get_axis_y().set_min_value(true, rect_line.top + rect_line_dest.height() / 2);
        touch.get_axis_y().set_max_value(true, rect_line.bottom - rect_line_dest.height() / 2);

        // The axis is synced to the drawn thumb only while not dragging, so a drag keeps following
        // the finger and a new drag starts from the thumb.
        if (!touch.get_axis_y().is_finger_down()) {
            touch.get_axis_y().set_value_src(rect_line_dest.centerY());
        }
    }

    public float get_top_value() {
        // Reverses draw: the axis value is taken as the thumb center, turned into the thumb top
        // offset in the track, scaled from track pixels to content units and negated; with the
        // numbers above, a center at track top + 250 gives 200 × 5 = 1000 and so -1000. A
        // zero-height track skips the scaling.
        float pos = touch.get_axis_y().get_value() - rect_line.top - rect_line_dest.height()/2;
        float res = rect_line.height() != 0 ? pos * (all_numbers_height / rect_line.height()) : pos;
        return -res;
    }

    public boolean check_click_on_up_point(Point point) {
        return points[0].contains(point.x, point.y);
    }

    public boolean check_click_on_down_point(Point point) {
        return points[1].contains(point.x, point.y);
    }

}//class
