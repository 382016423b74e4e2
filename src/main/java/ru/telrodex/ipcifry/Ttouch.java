/*
 * Turns touch events into pan, pinch-zoom and click gestures over two Taxis objects holding the x
 * and y position, plus a scale clamped between enabled limits. onTouchEvent is fed each
 * MotionEvent: a press inside the optional enabled rectangle starts a gesture, single-finger moves
 * past a dp threshold drag both axes, a second finger switches to scaling around the midpoint, and
 * the release classifies untouched presses as short or long clicks by held time. Results are read
 * back through get_last_action, get_left, get_top and get_scale. A background Tzoom_fit thread can
 * animate position and scale, and each incoming event stops it first.
 */
package ru.telrodex.ipcifry;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

public class Ttouch {
    private static final String TAG = "iplus32";
    /**
     * Press duration in milliseconds at or above which a release without drag or pinch counts as
     * LA_CLICK_LONG.
     */
    public static final int LONG_CLICK_TIME = 2000;

    private float scale = 1.0f;
    private Taxis axis_x = null;
    private Taxis axis_y = null;

    /**
     * Bounds for pinch scaling; each applies only while its enabled flag is set, and the
     * constructor enables 0.1 to 1.0.
     */
    private TuseValue<Float> max_scale = null;
    private TuseValue<Float> min_scale = null;

    private boolean _enable = true;

    public boolean can_scale = true;

    private Rect rect_enabled = null;
    private int motion_event = 0;
    private int last_action = 0;

    /**
     * Distance in pixels a single finger must travel before the press becomes a drag; set to 20 dp
     * in the constructor.
     */
    private float distanse_to_move = 0;

    private boolean moved = false;

    private Context context = null;

    private Tzoom_fit zoom_fit_thread = null;

    private float prev_x = 0;
    private float prev_y = 0;
    private float prev_distanse_scale = 0;
    /**
     * Scale when the second finger went down; each pinch move scales from this base rather than
     * from the previous frame.
     */
    private float old_scale = 0;
    private boolean scaling = false;

    private boolean start_action = false;
    private long start_action_time = 0;

    public Ttouch(Context context, float _left, float _top) {
        this.context = context;
        last_action = LA_NONE;
        motion_event = 1;
        distanse_to_move = dp_to_px(20);

        axis_x = new Taxis(_left);
        axis_y = new Taxis(_top);
        min_scale = new TuseValue<Float>(true, 0.1f);
        max_scale = new TuseValue<Float>(true, 1.0f);
    }

    public void set_rect_enable(Rect rect) {
        rect_enabled = rect;
    }

    public Rect get_rect_enable() {
        // Returns a copy, so changing it leaves the active area alone.
        return new Rect(rect_enabled);
    }

    public Taxis get_axis_x() {
        return axis_x;
    }

    public Taxis get_axis_y() {
        return axis_y;
    }

    // Getters
    public float get_scale() {
        return scale;
    }

    public float get_left() {
        return axis_x.get_value();
    }

    public float get_top() {
        return axis_y.get_value();
    }

    // Setters
    public void set_scale(float scale) {
        this.scale = scale;
    }

    public void set_left(float left) {
        axis_x.set_value_src(left);
    }

    public void set_top(Float top) {
        axis_y.set_value_src(top);
    }

    private float distance(Point p1, Point p2) {
        return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
    }

    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
    }

    private float dp_to_px(int dp) {
        // Standard dp conversion with 160 dpi as the baseline: 20 dp at 320 dpi gives 40 px.
        return (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Values of last_action; MOUSE_DOWN marks a press not yet classified.
     */
    public static final int LA_NONE = 0;
    public static final int LA_CLICK = 1;
    public static final int LA_MOVE = 2;
    public static final int LA_CLICK_LONG = 3;
    public static final int LA_SCALING = 4;
    public static final int LA_MOUSE_DOWN = 5;


    public int get_last_action() {
        return last_action;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!_enable) {
            return false;
        }

        // clear timers
        axis_x.clear_moverTimer();
        axis_y.clear_moverTimer();

        int event_x = (int) event.getX();
        int event_y = (int) event.getY();

        // interrupt scale & fit
        try {
            if (zoom_fit_thread != null) {
                zoom_fit_thread.interrupt();
                // Waits for its last write, so the values below are not overwritten afterwards.
                zoom_fit_thread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        motion_event = event.getAction();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                last_action = LA_NONE;
                // A press outside the enabled rectangle is refused and does not start a gesture.
                if (rect_enabled != null) {
                    if (!rect_enabled.contains(event_x, event_y))
                    {
                        return false;
                    }
                }

                prev_x = event_x;
                prev_y = event_y;

                moved = false;

                start_action = true;
                start_action_time = System.currentTimeMillis();

                last_action = LA_MOUSE_DOWN;
            }
            break;
            case MotionEvent.ACTION_UP:
            {
                if (!start_action) {
                    return false;
                }
                prev_distanse_scale = 0;

                // Only a press with no drag and no pinch becomes a click; otherwise last_action
                // keeps whatever the moves left in it.
                if (!moved && !scaling) {
                    // проверим на долгое нажатие: когда двигали, то не проверяем
                    if (System.currentTimeMillis() - start_action_time >= LONG_CLICK_TIME) {
                        last_action = LA_CLICK_LONG;
                    } else {
                        last_action = LA_CLICK;
                    }

                }

                scaling = false;

                axis_x.move_end(event_x);
                axis_y.move_end(event_y);

                start_action = false;

                return true;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (!start_action) {
                    return false;
                }
                if (event.getPointerCount() == 1) {
                    // Lifting one finger of a pinch continues as a drag with the remaining finger,
                    // restarting the reference point there so the position does not jump.
                    if (scaling) {
                        moved = true;
                        prev_x = event_x;
                        prev_y = event_y;

                        scaling = false;
                    }

                    // Until the finger has travelled distanse_to_move from the press point, moves
                    // are consumed without panning; e.g. 30 px against a 40 px threshold does
                    // nothing.
                    if (!moved) {
                        Point p = new Point(event_x, event_y);


                        float distance_pixels = distance(p, new Point((int) prev_x, (int) prev_y));

                        if (distance_pixels < distanse_to_move) {
                            return true;
                        }
                        moved = true;
                        axis_x.move_start(event_x);
                        axis_y.move_start(event_y);
                    }

                    if (!moved && !scaling) {

                        if (System.currentTimeMillis() - start_action_time >= LONG_CLICK_TIME) {
                            last_action = LA_CLICK_LONG;
                        }
                    }

                    prev_x = event_x;
                    prev_y = event_y;

                    axis_x.move_continue(event_x);
                    axis_y.move_continue(event_y);

                    last_action = LA_MOVE;

                } else {

                    scaling = true;

                    PointF pf1 = new PointF();
                    PointF pf2 = new PointF();
                    pf1.x = event.getX(0);
                    pf1.y = event.getY(0);
                    pf2.x = event.getX(1);
                    pf2.y = event.getY(1);
                    float new_diagonal = distance(pf1, pf2);
                    // The spread is recorded when the second finger lands and reset on release, so
                    // d compares the spread now with the spread then; if it is still 0, the
                    // current spread is taken as the base.
                    if (prev_distanse_scale == 0) {
                        prev_distanse_scale = new_diagonal;
                    }
                    float d;
                    // If both fingers sit on one point the spread stays 0, and d is forced to 1
                    // instead of dividing by zero.
                    if (prev_distanse_scale == 0) {
                        d = 1;
                    } else {
                        d = new_diagonal / prev_distanse_scale;
                    }

                    // This local holds the scale before this move, used below to rescale
                    // positions, while the field of the same name keeps the pinch-start scale.
                    float old_scale = scale;

                    if (can_scale) {
                        // New scale is the pinch-start scale times the spread ratio, cut to two
                        // decimals and then clamped: 0.5 with a spread going from 200 to 300 gives
                        // 0.75, while 0.8 × 1.5 = 1.2 is clamped to 1.0.
                        float new_scale = (int) (this.old_scale * d * 100) / 100.0f;
                        if (min_scale.is_enabled()) {
                            new_scale = Math.max(new_scale, min_scale.get_value());
                        }
                        if (max_scale.is_enabled()) {
                            new_scale = Math.min(new_scale, max_scale.get_value());
                        }
                        scale = new_scale;
                    }

                    // zoom around the center between the two fingers
                    PointF pc = new PointF();
                    pc.x = (event.getX(0) + event.getX(1)) / 2;
                    pc.y = (event.getY(0) + event.getY(1)) / 2;

                    // Keeps the content point under the finger midpoint fixed while scaling:
                    // position 0 with midpoint 100 and a 1.5× step becomes 100 − 100 × 1.5 = −50.
                    if (axis_x.is_enabled()) {
                        axis_x.set_value_src(pc.x - (pc.x - axis_x.get_value()) * scale / old_scale);
                    }
                    if (axis_y.is_enabled()) {
                        axis_y.set_value_src(pc.y - (pc.y - axis_y.get_value()) * scale / old_scale);
                    }


                    // Then pans by how far the midpoint moved since the last event, so two fingers
                    // can drag and zoom at once.
                    if (axis_x.is_enabled()) {
                        axis_x.set_value_src(axis_x.get_value() + pc.x - prev_x);
                    }
                    if (axis_y.is_enabled()) {
                        axis_y.set_value_src(axis_y.get_value() + pc.y - prev_y);
                    }

                    prev_x = pc.x;
                    prev_y = pc.y;

                    if (axis_x.is_enabled()) {
                        axis_x.move_end(prev_x);
                    }
                    if (axis_y.is_enabled()) {
                        axis_y.move_end(prev_y);
                    }


                    last_action = LA_SCALING;
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (!start_action) {
                    return false;
                }
                // 2 finger
                scaling = true;
                // Records the base scale, spread and midpoint that the following pinch moves
                // measure from.
                old_scale = scale;
                PointF pf1 = new PointF();
                PointF pf2 = new PointF();
                pf1.x = event.getX(0);
                pf1.y = event.getY(0);
                pf2.x = event.getX(1);
                pf2.y = event.getY(1);
                prev_distanse_scale = distance(pf1, pf2);

                PointF pc = new PointF();
                pc.x = (event.getX(0) + event.getX(1)) / 2;
                pc.y = (event.getY(0) + event.getY(1)) / 2;

                prev_x = pc.x;
                prev_y = pc.y;

            }
            break;
            default:{

            }
        } // switch



        return true;
    }

    public boolean is_enable() {
        return _enable;
    }

    public void set_enable(boolean _enable) {
        this._enable = _enable;
    }

    public class Tfinger {
        private Point point_from = new Point(0, 0);
        private Point point_curr = new Point(0, 0);
        private Point point_last = new Point(0, 0);
        private int ID = 0;

        public Tfinger() {
        }

        public Tfinger(int _id, float _x, float _y) {
            point_from = new Point((int) _x, (int) _y);
            point_curr = new Point((int) _x, (int) _y);
            point_last = new Point((int) _x, (int) _y);
            ID = _id;
        }

        public int get_ID() {
            return ID;
        }
    }

    /**
     * Animates left and top linearly from their current values to center, and scale to 0.95, over
     * TIME_TO_END ms, writing about once per millisecond through the outer setters; halfway
     * through, a scale starting at 0.5 is at 0.725.
     */
    public class Tzoom_fit extends Thread {


        public int TIME_TO_END = 500;
        public PointF center = null;

        public Tzoom_fit(PointF _center) {
            center = new PointF(_center.x, _center.y);
        }

        @Override
        public void run() {
            super.run();


            Log.d(TAG, "start_zoom_fit");

            PointF start = new PointF(get_left(), get_top());
            PointF stop = new PointF(center.x, center.y);
            float scl1 = get_scale();
            float scl2 = 0.95f;
            long time_start = System.currentTimeMillis();
            // When interrupted it stops where it is; only reaching the time limit snaps to the
            // exact end values.
            while (!isInterrupted()) {
                long dif = System.currentTimeMillis() - time_start;
                if (dif >= TIME_TO_END) {
                    set_left(stop.x);
                    set_top(stop.y);
                    set_scale(scl2);
                    break;
                }
                // sleep clears the interrupted flag when it throws, so the loop has to break here
                // instead of relying on the while test.
                try {
                    sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                float pers = (float) (System.currentTimeMillis() - time_start) / TIME_TO_END;
                pers = Math.min(pers, 1.0f);

                set_left(start.x + (stop.x - start.x) * pers);
                set_top(start.y + (stop.y - start.y) * pers);
                set_scale((scl2 - scl1) * pers + scl1);


            }

            Log.d(TAG, "end_zoom_fit");
        }
    }

    /**
     * Interrupts a running animation without waiting for it, then starts a new one from the
     * current values.
     */
    public void zoom_fit(PointF center) {
        if (zoom_fit_thread != null) {
            zoom_fit_thread.interrupt();
            zoom_fit_thread = null;
        }
        zoom_fit_thread = new Tzoom_fit(center);
        zoom_fit_thread.start();
    }

    public void move_to_y(float value, int time) {
        axis_y.move_to(value, time);
    }
}
