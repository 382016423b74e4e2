/*
 * Holds an integer x,y pair and moves curr_rect linearly between rect_from and rect_to.
 */
package ru.telrodex.ipcifry;

import android.graphics.Rect;

public class MixerPoint {

    public int x;
    public int y;

    public Rect rect_from;
    public Rect rect_to;
    public Rect curr_rect;

    private void init() {
        x = 0;
        y = 0;

        rect_from = new Rect(0, 0, 0, 0);
        rect_to = new Rect(0, 0, 0, 0);
        curr_rect = new Rect(0, 0, 0, 0);
    }

    public MixerPoint() {
        init();
    }

    public MixerPoint(int x, int y) {
        init();

        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * f of 0 gives rect_from and 1 gives rect_to; with a left edge going from 0 to 100, f of 0.25
     * gives 25. Each edge is truncated toward zero, and an f outside 0..1 extrapolates past the
     * two rects.
     */
    public void set_progress(float f) {
        curr_rect.left = (int)(rect_from.left + (rect_to.left - rect_from.left)*f);
        curr_rect.top = (int)(rect_from.top + (rect_to.top - rect_from.top)*f);
        curr_rect.right = (int)(rect_from.right + (rect_to.right - rect_from.right)*f);
        curr_rect.bottom = (int)(rect_from.bottom + (rect_to.bottom - rect_from.bottom)*f);
    }

}
