/*
 * Draws a circular color picker and turns drags on it into an ARGB color kept in the inner
 * MyColor. The outer ring sets hue from the touch angle. The inner ring maps its angle onto
 * saturation and brightness. The filled center shows the result with a check mark. onMeasure sizes
 * every radius from the smaller view side and registers the touch listener. ACTION_DOWN picks a
 * ring by distance from the center, ACTION_MOVE edits the color and redraws, and lifting a touch
 * that began on the center returns the color as the result of the hosting Activity.
 */
package ru.telrodex.ipcifry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.SweepGradient;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TColorDialog extends View implements View.OnTouchListener {

    /**
     * Ring radii, stroke width and marker radius, all filled by set_radiuses from the view size.
     */
    private float rad_color;
    private float rad_satur;
    private float rad_alpha;
    private float rad_center;
    private float line_width;
    private float rad_select;

    /**
     * 0 means no ring is grabbed; ACTION_DOWN sets a SEL_* value and ACTION_UP clears it.
     */
    private int select_mode;
    public static final int SEL_COLOR = 1;
    public static final int SEL_SATUR = 2;
    public static final int SEL_ALPHA = 3;
    private static final int SEL_CENTER = 4;

    private MyColor my_color;

    private Point display;
    private int circle_size;

    private Context context = null;

    /**
     * For a 1000 px view: hue ring radius 440, saturation ring 340, inner ring 240, center 180,
     * stroke 80 and marker radius 64, so the hue ring covers 400 to 480 px from the center.
     */
    private void set_radiuses(float size) {
        rad_color   = 0.44f*size;
        rad_satur   = 0.34f*size;
        rad_alpha   = 0.24f*size;
        rad_center  = 0.18f*size;
        line_width  = 0.08f*size;
        rad_select  = 0.8f*line_width;
    }

    /**
     * The context is kept because ACTION_UP casts it to Activity to deliver the result, so the
     * view must live in an Activity.
     */
    public TColorDialog(Context cntx, int initial_color) {
        super(cntx);
        context = cntx;
        my_color = new MyColor(initial_color);
        select_mode = 0;
        circle_size = 0;
        display = new Point(0,0);
    }

    public int get_color_value() {
        return my_color.get_color();
    }

    public void set_color_value(int set_color) {
        my_color.set_color(set_color); invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Both rings are laid out within the smaller of width and height, so the picker stays round.
    display.set(getMeasuredWidth(), getMeasuredHeight());

    circle_size = Math.min(display.x, display.y);

    set_radiuses(circle_size);

    // The listener is attached here, so touches are handled only after the first measure pass.
    this.setOnTouchListener(this);
    invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division, so for odd sizes the center falls half a pixel to the left or top.
        int  centerX = display.x/2;
        int  centerY = display.y/2;

        Paint pa = new Paint(Paint.ANTI_ALIAS_FLAG);
        pa.setStyle(Paint.Style.STROKE);
        pa.setStrokeWidth(line_width);
        // SweepGradient starts at the positive x axis and runs clockwise on screen, so red sits at
        // 0°, green at 120° and blue at 240°, matching HSV hue degrees.
        int[] gradient_colors = {0xFFFF0000,  0xFF00FF00, 0xFF0000FF, 0xFFFF0000};
        SweepGradient  lg = new SweepGradient(centerX, centerY, gradient_colors, null);
        pa.setShader(lg);
        canvas.drawColor(Color.BLACK);
        canvas.drawCircle(centerX, centerY, rad_color, pa);

        Paint pa2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pa2.setStyle(Paint.Style.FILL_AND_STROKE);
        // The hue marker sits at angle hue on the same clockwise screen angle, so it covers the
        // ring color it represents; it is painted in that pure hue.
        pa2.setColor(Color.HSVToColor(new float[]{my_color.get_hue(), 1, 1}));
        canvas.drawCircle((float)(centerX + rad_color* Math.cos(Math.toRadians(my_color.get_hue()))),
                (float)(centerY + rad_color * Math.sin(Math.toRadians(my_color.get_hue()))), rad_select, pa2);

        // ----------------------------------------------------------------------------------------
        Paint pa3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pa3.setStyle(Paint.Style.STROKE);
        pa3.setStrokeWidth(line_width);
        // Five evenly spaced stops: black at 0°, the pure hue at 90°, white at 180°, mid gray at
        // 270° and black again at 360°, matching the mapping in select_satur.
        int[] gradient_satur = new int[]{Color.HSVToColor(new float[]{my_color.get_hue(), 1, 0}), Color.HSVToColor(new float[]{my_color.get_hue(), 1, 1}), Color.HSVToColor(new float[]{my_color.get_hue(), 0, 1}),Color.HSVToColor(new float[]{my_color.get_hue(), 0, 0.5f}), Color.HSVToColor(new float[]{my_color.get_hue(), 1, 0}) };
        SweepGradient sg = new SweepGradient(centerX, centerY, gradient_satur, null);
        pa3.setShader(sg);
        canvas.drawCircle(centerX, centerY, rad_satur, pa3);

        Paint pa4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pa4.setStyle(Paint.Style.FILL_AND_STROKE);
        // The saturation marker uses the current saturation at full brightness, so its fill does
        // not show brightness.
        pa4.setColor(Color.HSVToColor(new float[]{my_color.get_hue(), my_color.get_satur(), 1}));
        Log.d("iplus32", "satur ;brightness  = " + String.valueOf(my_color.get_satur())+"; "+String.valueOf(my_color.get_brightness()));
        // Inverts select_satur: saturation 1 with brightness 0.5 gives 45°, brightness 1 with
        // saturation 0.5 gives 135°, and saturation 0 with brightness 0.5 gives 270°. A color on
        // none of these edges leaves the marker at 0°.
        float angle = 0;
        if(my_color.get_satur() == 0) {
            angle = 180 + 180 * (1-my_color.get_brightness());
        }
        if(my_color.get_satur() == 1) {
            angle = 90*my_color.get_brightness();
        }
        // Tested last, but where conditions overlap they agree: s=1,v=1 gives 90° both ways and
        // s=0,v=1 gives 180° both ways.
        if(my_color.get_brightness() == 1) {
            angle = 90 + 90*(1-my_color.get_satur());
        }
        canvas.drawCircle((float)(centerX + rad_satur*Math.cos(Math.toRadians(angle))),
                (float)(centerY + rad_satur*Math.sin(Math.toRadians(angle))), rad_select, pa4);
        // ----------------------------------------------------------------------------------------

        // CENTER_COLOR
        Paint pa_center = new Paint(Paint.ANTI_ALIAS_FLAG);
        pa_center.setStyle(Paint.Style.FILL_AND_STROKE);
        // The swatch keeps the color's alpha; the white outline uses the default hairline stroke.
        pa_center.setColor(my_color.get_color());
        canvas.drawCircle(centerX, centerY, rad_center, pa_center);
        pa_center.setStyle(Paint.Style.STROKE);
        pa_center.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, rad_center, pa_center);

        Paint pa_OK = new Paint(Paint.ANTI_ALIAS_FLAG);
        pa_OK.setStyle(Paint.Style.STROKE);
        pa_OK.setStrokeWidth(line_width/5);
        // The check mark is the opaque RGB inverse of the color, so it stays visible on any
        // swatch. It runs from (-2d, 0) down to (0, 2d) and up to (3d, -2d), with d one sixth of
        // the center radius.
        pa_OK.setColor(my_color.get_inversion_color());
        Path path = new Path();
        float d = rad_center/6;
        path.moveTo(centerX -2*d, centerY);
        path.lineTo(centerX, centerY + 2*d);
        path.lineTo(centerX + 2*d + d, centerY - 2*d);
        canvas.drawPath(path, pa_OK);


    }

    @Override
    public boolean onTouch(View view,MotionEvent event) {
        int  centerX = display.x/2;
        int  centerY = display.y/2;

        float deltax = event.getX() - centerX;
        float deltay = event.getY() - centerY;

        float distance = (float) Math.sqrt(deltax*deltax + deltay*deltay);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tests run from the inner ring outward, so each later match overrides an earlier
                // one. For a 1000 px view a touch 350 px from the center passes the inner-ring
                // test (≥176) and the saturation test (≥308) but not the hue test (≥408), so it
                // grabs saturation.
                if(distance < rad_center) select_mode = SEL_CENTER;
                if(distance >= rad_alpha - rad_select) select_mode = SEL_ALPHA;
                if(distance >= rad_satur - rad_select/2) select_mode = SEL_SATUR;
                if(distance >= rad_color - rad_select/2) select_mode = SEL_COLOR;
                Log.d("iplus32",  "select_mode = " + String.valueOf(select_mode));
                break;

            case MotionEvent.ACTION_UP:
                // Only a gesture that started on the center ends the Activity; the color goes back
                // as an int extra named "color".
                if(select_mode == SEL_CENTER) { // Center tapped - return the selected color
                    Activity a = (Activity)context;
                    Intent intent = new Intent();
                    intent.putExtra("color", my_color.get_color());
                    a.setResult(Activity.RESULT_OK, intent);
                    a.finish();
                }
                // Reset so the next gesture must pick its ring again on ACTION_DOWN.
                select_mode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the hue and saturation rings react to dragging; every other mode falls
                // through to the break.
                switch (select_mode) {
                    case SEL_COLOR:
                        select_colorness(get_angle(deltax, deltay));
                        invalidate();
                        return true;
                    case SEL_SATUR:
                        select_satur(get_angle(deltax, deltay));
                        invalidate();
                        return true;
                }
                break;
        }

        // Redraws after down and up as well, and always returns true so this view keeps receiving
        // the rest of the gesture.
        invalidate();
        return true;
    }

    private void select_alpha(float angle) {
        my_color.set_alpha( 255 - (int)(angle/360*255));
    }

    private float get_angle(float deltax, float deltay) {

        // atan yields -90° to 90°, adding 180° covers the left half, and the loops wrap into 0 to
        // 360. For example dx=-1, dy=-1 gives 45+180=225°, and dx=1, dy=-1 gives -45, wrapped to
        // 315°.
        float angle = (float) Math.toDegrees(Math.atan(deltax != 0 ? deltay / deltax : 0));
        if(deltax < 0) angle += 180;
        while (angle < 0) {
            angle += 360;
        }
        while (angle > 360) {
            angle -= 360;
        }
        Log.d("iplus32",  "angle = " + String.valueOf(angle));
        return angle;
    }

    private void select_colorness(float angle) {
        my_color.set_hue(angle);
    }

    /**
     * Three arcs: 0 to 90° raise brightness at full saturation (45° gives v=0.5), 90 to 180° drain
     * saturation at full brightness (135° gives s=0.5), and 180 to 360° dim white to black (270°
     * gives v=0.5).
     */
    private void select_satur(float angle) {
        if (angle < 90) {
            my_color.set_satur(1.0f);
            my_color.set_brightness(angle / 90);
        } else if (angle >= 90 && angle < 180) {
            my_color.set_satur(1.0f - (angle - 90) / 90);
            my_color.set_brightness(1.0f);
        } else {
            my_color.set_satur(0.0f);
            my_color.set_brightness(1.0f - (angle - 180) / 180);
        }
    }

    //
    // MyColor
    //
    class MyColor {
        /**
         * Hue, saturation and brightness live in HSV, while alpha is kept apart because colorToHSV
         * does not carry it.
         */
        float [] HSV = new float[3];
        int alpha;

        public void set_color(int color) {alpha = Color.alpha(color); Color.colorToHSV(color, HSV);}

        public MyColor(int color) {
            set_color(color);
        }

        private void set_alpha(int a) {alpha = a;}
        private void set_satur(float s) {HSV[1] = s;}
        private void set_brightness(float v) {HSV[2] = v;}
        private void set_hue(float h) {HSV[0] = h;}

        /**
         * Recombines the separate alpha with HSV, so edits to either part show up in the next
         * call.
         */
        public int get_color() {return Color.HSVToColor(alpha, HSV);}
        public int get_alpha(){return alpha;}
        public float get_hue() {return HSV[0];}
        public float get_satur() {return HSV[1];}
        public float get_brightness() {return HSV[2];}

        /**
         * Inverts each RGB channel of the current color; the alpha is dropped, so the result is
         * always opaque.
         */
        public int get_inversion_color() {
            int RGB = get_color();
            return Color.rgb(255-Color.red(RGB),255-Color.green(RGB),255-Color.blue(RGB));
        }
    }
}
