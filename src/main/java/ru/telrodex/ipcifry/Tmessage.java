/*
 * Shows a short message in a rounded box near the bottom of the game field. The constructor sizes
 * the text and box from the field size. It computes a start position below the field and an end
 * position above its bottom edge, then sets STATE_ACTIVE. Each draw call slides the box from start
 * to end over move_time, then holds it there while its alpha fades over hide_period. After that
 * the state becomes STATE_ENDED and draw paints nothing; callers poll get_state to drop finished
 * messages.
 */
package ru.telrodex.ipcifry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class Tmessage { //класс описывает в игровом поле сообщение игроку

    private RectF start_rect; //координаты вне экрана, с которых начинается появление сообщения
    private RectF end_rect; //координаты, в которых сообщение полность продемонстрировано

    private int state; //stste from STATE_PREPARE, STATE_ACTIVE, STATE_ENDED
    private String text; //сообщение игроку

    private int radius;
    private int fg_color, bg_color;
    private long start_time; //время воспроизведения текущего/последнего сообщения

    private Paint paint_fg;
    private Paint paint_bg;
    private Paint paint_text;


    private Context context;

    public static final String TAG = "iplus32";
    public static final int STATE_PREPARE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_ENDED = 2;

    private int move_time; //продолжительность анимации появления сообщения в мс
    private int hide_period; //продолжительность анимации исчезновения сообщения в мс

    public Tmessage(String new_text, Point size, int new_fg_color, int new_bg_color, Context new_context) {
        this.context = new_context;

        this.state = STATE_PREPARE; //inactive state
        // The corner radius is a tenth of the field's shorter side, e.g. 108 for a 1080 by 1920
        // field.
        this.radius = Math.min(size.x, size.y) / 10;
        this.fg_color = new_fg_color;
        this.bg_color = new_bg_color;
        this.move_time = 500;
        this.hide_period = 2000;
        this.start_time = System.currentTimeMillis();

        this.text = new_text;

        this.paint_fg = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint_fg.setStyle(Paint.Style.STROKE);
        this.paint_fg.setColor(this.fg_color);

        this.paint_bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint_bg.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint_bg.setColor(this.bg_color);

        this.paint_text = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint_text.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint_text.setColor(this.fg_color);

        // The font is chosen to fit a box half the shorter side wide and at most 25 dp high.
        Rect parent_rec = new Rect(0, 0, (int) (Math.min(size.x, size.y) * 0.5), (int) (Math.min(size.x, size.y) * 0.5));
        parent_rec.bottom = Math.min(parent_rec.bottom, IPfunc.convertDpToPixel(25, this.context));

        this.paint_text.setTextSize(IPfunc.calculate_font(parent_rec, this.text));

        Rect text_bound = new Rect();
        this.paint_text.getTextBounds(text, 0, text.length(), text_bound);

        // The box is 1.4 times the text width and twice its height. Example: text bounds of 200 by
        // 40 on a 1080 by 1920 field give a 280 by 80 box, so end_rect spans 400 to 680 across and
        // 1680 to 1760 down, while start_rect spans 2000 to 2080, below the field.
        Rect rect = new Rect(0, 0, Math.abs(text_bound.width()), Math.abs(text_bound.height()));
        rect.right *= 1.4f;
        rect.bottom *= 2.0f;

        this.end_rect = new RectF((int) (size.x / 2.0f - rect.width() / 2f), //end_rect конечное положение сообщения в нижней части экрана
                (int) (size.y - rect.height() * 3f),
                (int) (size.x / 2f + rect.width() / 2f),
                (int) (size.y - rect.height() * 2f));

        this.start_rect = new RectF((int) (size.x / 2.0f - rect.width() / 2f), //start_rect начальное положение сообщения ниже края экрана
                (int) (size.y + rect.height() * 1f),
                (int) (size.x / 2f + rect.width() / 2f),
                (int) (size.y + rect.height() * 2f));

        // The clock is read again after layout, so the animation is timed from the end of
        // construction.
        this.start_time = System.currentTimeMillis();
        this.state = STATE_ACTIVE;

    }

    public void draw(Canvas canvas) {
        if (this.state != STATE_ACTIVE) return;

        // A message lives for move_time plus hide_period in total, 2500 ms with the defaults.
        if (System.currentTimeMillis() - this.start_time > this.move_time + this.hide_period) {
            this.state = STATE_ENDED;
            return;
        }

        if (System.currentTimeMillis() - this.start_time > this.move_time) { //draw only float text
            // Alpha falls linearly from 255 to 0 across hide_period. Example: 1500 ms after start
            // is 1000 ms into the fade, giving 255 × 0.5 = 127.
            int text_alpha = (int) (255.0f * Math.max(0.0f, 1.0f - ((float) (System.currentTimeMillis() - this.start_time - this.move_time)) / this.hide_period));

            this.paint_bg.setAlpha(text_alpha);
            this.paint_fg.setAlpha(text_alpha);
            this.paint_text.setAlpha(text_alpha);
            // The fill is painted first, then the stroke outline over it.
            canvas.drawRoundRect(this.end_rect, this.radius, this.radius, this.paint_bg);
            canvas.drawRoundRect(this.end_rect, this.radius, this.radius, this.paint_fg);

            Rect text_bound = new Rect();
            this.paint_text.getTextBounds(text, 0, text.length(), text_bound);
            // Text bounds are measured from the baseline origin, so subtracting their centre puts
            // the text's visible centre on the box centre.
            canvas.drawText(text, (int) (this.end_rect.centerX() - text_bound.centerX()), (int) (this.end_rect.centerY() - text_bound.centerY()), paint_text);

        } else { // animation
            // Alpha is reset to opaque for the slide phase.
            this.paint_bg.setAlpha(255);
            this.paint_fg.setAlpha(255);
            this.paint_text.setAlpha(255);
            // len is the slide fraction from 0 to 1, and each edge of c_rect is interpolated
            // between start_rect and end_rect by it; e.g. 250 ms in gives 0.5, halfway.
            float len = Math.min(1.0f, ((float) (System.currentTimeMillis() - this.start_time)) / this.move_time);

            RectF c_rect = new RectF(this.start_rect.left + (this.end_rect.left - this.start_rect.left) * len,
                    this.start_rect.top + (this.end_rect.top - this.start_rect.top) * len,
                    this.start_rect.right +(this.end_rect.right - this.start_rect.right) * len,
                    this.start_rect.bottom + (this.end_rect.bottom - this.start_rect.bottom) * len);

            canvas.drawRoundRect(c_rect, this.radius, this.radius, this.paint_bg);
            canvas.drawRoundRect(c_rect, this.radius, this.radius, this.paint_fg);

            Rect text_bound = new Rect();
            this.paint_text.getTextBounds(text, 0, text.length(), text_bound);
            canvas.drawText(text, (int) (c_rect.centerX() - text_bound.centerX()), (int) (c_rect.centerY() - text_bound.centerY()), paint_text);

            }

        }

    public int get_state() {
        return this.state;
    }

}
