/*
 * Tracks one scroll coordinate that follows a finger drag, optional hard limits with a soft
 * overshoot band, an inertial coast after release and timed animated moves. move_start,
 * move_continue and move_end feed the finger samples. get_value turns them into the current
 * position. After release, get_value also commits the position into current_value and moves the
 * coast and any MoverTime forward, so it has to be polled repeatedly, for example each frame.
 */
package ru.telrodex.ipcifry;

import android.util.Log;

import java.util.ArrayList;

public class Taxis {

    /**
     * Limits are stored as TuseValue pairs of an enable flag and a value; both start disabled at
     * 0.
     */
    private TuseValue<Float> min_value = new TuseValue<Float>(false, 0.0f);
    private TuseValue<Float> max_value =  new TuseValue<Float>(false, 0.0f);

    private float current_value = 0.0f;
    /**
     * Width of the overshoot band past a limit during a drag; 0 disables it.
     */
    private float soft_snap = 0.0f;
    private boolean enabled = true;

    private boolean finger_down = false;
    private float finger_start_value = 0.0f;
    private float finger_curr_value = 0.0f;
    /**
     * Multiplier from the last finger step to the coast distance, which also serves as the coast
     * duration in milliseconds.
     */
    private float inertion = 0.0f;
    private long finger_time_up = 0L;

    /**
     * Every drag sample since move_start; it is kept after release, because the coast reads its
     * last two entries.
     */
    public ArrayList<Float> finger_positions = new ArrayList<>();
    public float last_touch_position = 0.0f;
    private float click_value = 0.0f;

    /**
     * Interpolates linearly from start_value to end_value over duration_time milliseconds,
     * starting when it is constructed.
     */
    public class MoverTime {
        public float start_value = 0;
        public float end_value = 0;
        private long start_time = 0;
        private int duration_time = 0;

        public MoverTime(float start, float end, int duration) {
            start_value = start;
            end_value = end;
            start_time = System.currentTimeMillis();
            duration_time = duration;
            Log.d("iplus32", "MOVERTIME");
            Log.d("iplus32", "start_value = " + String.valueOf(start_value));
            Log.d("iplus32", "end_value = " + String.valueOf(end_value));
        }

        // 0.0 ... 1.0
        public float get_progress(){
            // A zero duration finishes at once, so get_value jumps straight to end_value.
            if(duration_time == 0) return 1.0f;
            return Math.min(((float)(System.currentTimeMillis() - start_time))/duration_time, 1.0f);
        }

        public float get_value(){
            return start_value + (end_value - start_value)*get_progress();
        }
    }

    public void clear_moverTimer(){moverTime = null;}
    private MoverTime moverTime = null;

    public Taxis(float src_value) {
        set_value_src(src_value);
    }


    public void set_value_src(float value) {
        current_value = value;
    }
    public float get_value_src(){return current_value;}


    public boolean is_enabled(){return enabled;}
    public void set_enabled(boolean set) {enabled = set;}

    public void set_min_value(boolean enable, float value) { min_value.set(enable, value); }
    public void set_max_value(boolean enabled, float value) {max_value.set(enabled, value); }
    public float get_max_value() {return max_value.get_value();}

    //----
    public void set_soft_value(float value) {soft_snap = value; }

    //----- inertion
    public void set_inertion(float value){
        inertion = value;
    }

    public float get_inertion() {return inertion;}

    public boolean is_finger_down(){return finger_down;}

    //------------------ ------------------------------------------------------------------------
    public float get_value() {

        // While dragging, the position is the committed value plus the finger's travel since
        // move_start; current_value is not changed here.
        if(finger_down) {
            float delta = finger_curr_value - finger_start_value;
            float return_value = get_value_src() + delta;

            if (min_value.is_enabled() && return_value < min_value.get_value()) {
                float delta_min = min_value.get_value() - return_value;
                float snapped = Math.max(return_value, min_value.get_value());
                // The overshoot is scaled so it reaches soft_snap when the finger is twice
                // soft_snap past the limit. With min 0, soft_snap 20 and a raw value of -10 it
                // gives -5, and the hard clamp below then bounds the result to the range.
                if(soft_snap != 0) {
                    snapped = min_value.get_value() - soft_snap * Math.min((delta_min / (soft_snap * 2)), 1);
                }
                return_value = Math.max(snapped, return_value);
            }
            if (max_value.is_enabled() && return_value > max_value.get_value()) {
                float delta_max = return_value - max_value.get_value();
                float snapped = Math.min(return_value, max_value.get_value());
                if(soft_snap != 0) {
                    snapped = max_value.get_value() + soft_snap * Math.min((delta_max / (soft_snap * 2)), 1);
                }
                return_value = Math.min(snapped, return_value);
            }
            // The returned value is always inside every enabled limit.
            if(min_value.is_enabled())
                return_value = Math.max(min_value.get_value(), return_value);
            if(max_value.is_enabled())
                return_value = Math.min(max_value.get_value(), return_value);
            return return_value;
        }

        //----------------------------------------------------------------
        if(finger_down == false) {
            // After release the finger fields still hold the drag, so the first call folds it into
            // the value; later calls see a delta of 0.
            float delta = finger_curr_value - finger_start_value;
            float return_value = get_value_src() + delta;

            float delta_position = 0;

            if(finger_positions.size() > 1)
                delta_position = finger_positions.get(finger_positions.size()-1) - finger_positions.get(finger_positions.size()-2);

            // With last samples 100 and 110 and inertion 30, jump is 300. For 300 ms after release
            // the value is last_touch_position plus jump·sin(t/300·π/2), so at 150 ms it adds
            // about 212. After that this branch is skipped and the last committed value stays.
            float jump = delta_position*inertion;

            if(jump != 0) {
                if (System.currentTimeMillis() - finger_time_up <= Math.abs(jump) ) {
                    // ease-out of the inertial jump over |jump| milliseconds
                    jump = (float) Math.sin((float)(Math.min(1,((float)(System.currentTimeMillis() - finger_time_up))/Math.abs(jump))*(Math.PI/2))) * jump;
                    return_value = last_touch_position + jump;
                }
            }

            // An active move overrides the coast. done is read before the value, so the final call
            // returns exactly end_value and then drops the mover.
            if(moverTime != null) {
                boolean done = moverTime.get_progress() == 1;
                return_value = moverTime.get_value();
                if(done) moverTime = null;
            }

            if(min_value.is_enabled()) {
                return_value = Math.max(min_value.get_value(), return_value);
            }

            if(max_value.is_enabled()) {
                return_value = Math.min(max_value.get_value(), return_value);
            }

            // Commits the result, so later calls and the next drag start from here.
            finger_curr_value = 0;
            finger_start_value = 0;
            current_value = return_value;
            return return_value;
        }
        return 0;
    }

    //-----------
    public void move_start(float start_value){
        // Disabled axes ignore new drags; each drag restarts the sample list from its first point.
        if(enabled == false) return;
        finger_down = true;
        finger_start_value = start_value;
        finger_curr_value = start_value;
        finger_positions.clear();
        finger_positions.add(start_value);
    }

    public void move_continue(float continue_value){
        if(finger_down == false) return;
        if(enabled == false) return;
        finger_curr_value = continue_value;
        finger_positions.add(continue_value);
    }

    public void move_end(float end_value){
        // The release point is recorded even when no drag is active or the axis is disabled.
        click_value = end_value;
        if(finger_down == false) return;
        if(enabled == false) return;
        finger_curr_value = end_value;
        finger_down = false;
        finger_time_up = System.currentTimeMillis();
        // The coast in get_value is measured from this clamped release position.
        last_touch_position = get_position_value();
    }

    public float get_click_value(){return click_value;}

    private float get_position_value(){
        float delta = finger_curr_value - finger_start_value;
        float return_value = get_value_src() + delta;

        if(min_value.is_enabled())
            return_value = Math.max(min_value.get_value(), return_value);
        if(max_value.is_enabled())
            return_value = Math.min(max_value.get_value(), return_value);
        return return_value;

    }

    public void move_to(float end_value, int duration_time){
        // Starts from the present position including any uncommitted drag. For example
        // move_to(500, 250) from 100 gives 300 after 125 ms and 500 from 250 ms on.
        moverTime = new MoverTime(get_position_value(), end_value, duration_time);
    }
}
