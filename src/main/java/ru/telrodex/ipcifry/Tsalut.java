/*
 * Animates fireworks on a canvas. A launcher thread from start_salut adds rockets through EAdd at
 * a fixed pause. Each Draw call advances every rocket along a path computed from its own launch
 * time and plots it. When a rocket ends, it spawns child rockets chosen by its Mode and is
 * removed. The rocket list is shared between threads and guarded by this object's lock in Draw,
 * EAdd and stop_salut. stop_salut requires start_salut to have run first.
 */
package ru.telrodex.ipcifry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class Tsalut {
    /**
     * Size of the drawing area in pixels; both the constructor and Draw overwrite it, and Plot
     * uses it to flip y and to clip.
     */
    public float FWidth=1680,
            FHeight=1050;
    /**
     * Applied in draw as g·t², with t in seconds.
     */
    public final float g = 9.81f;
    /**
     * Multiplier that turns degrees into radians in EAdd.
     */
    public final float Rad = (float) (Math.PI / 180.0f);

    class Trocket {
        private double X0, Y0; //Координаты точки вылета
        private double x, y; //текущие координаты ракеты
        private double V, Len;
        private double Alpha;
        private float VCosA, VSinA;
        /**
         * Kill selects the ending rule in draw and Len is that rule's limit. Mode selects what
         * spawns when the rocket ends; values other than 0, 1, 2, 10 and 11 spawn nothing.
         */
        private int Kill;
        private int Mode;
        private boolean kill_flag = false;
        private int color;
        private long start_time = 0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Milliseconds since EAdd stamped start_time, returned as a float so draw's division by
         * 1000 yields fractional seconds.
         */
        public float get_t() { //returns time lived for current object
            return System.currentTimeMillis() - this.start_time;
        }

        public void Plot(float x, float y, Canvas FCanvas) {
            // Physics y grows upward from the bottom while screen y grows downward, so y is
            // mirrored; points outside the area are not drawn.
            y = FHeight - y;
            Log.d(TAG, "DRAW ROKET BEFORE (x,y) = " + String.valueOf(x) + ", " + String.valueOf(y));
            if ((x > 0) && (y > 0) && (x < FWidth ) && (y < FHeight)) {
                paint.setColor(this.color);
                FCanvas.drawCircle(x, y, 5, paint);
                }
        }

        public void draw(Canvas canvas) {
            if (this.kill_flag) return;

            // The previous position is kept so both points can be plotted and the Kill 0 test can
            // measure the drop since the last frame.
            double _x = this.x;
            double _y = this.y;

            float _t = this.get_t() / 1000;

            Log.d(TAG, "DRAW BEFORE (x,y) = " + String.valueOf(x) + ", " + String.valueOf(y));
            // Position is recomputed from the launch time rather than stepped, so it does not
            // depend on frame rate. Example: V 200 at 90° and t of 1 s give y = 200 − 9.81 ≈ 190.
            this.x = X0 + VCosA * _t;
            this.y = (float) Y0 + VSinA * _t - g * _t * _t;
            Log.d(TAG, "DRAW after (x,y) = " + String.valueOf(x) + ", " + String.valueOf(y));

            Plot((int) x, (int) y, canvas);
            Plot((int) _x, (int) _y, canvas);

            //затухание ракеты
            if (Kill == 2) {
                // Darkens each channel by Len per frame, floored at 0. For example, (255,127,255)
                // with Len 5 becomes (250,122,250) after one frame, and the rocket ends once all
                // three reach 0.
                int R = Color.red(this.color);
                int G = Color.green(this.color);
                int B = Color.blue(this.color);

                this.color = Color.rgb((R > this.Len ? R - (int)this.Len : 0),
                        (G > this.Len ? G - (int)this.Len : 0), (B > this.Len ? B - (int)this.Len : 0));


            }

            boolean ShouldBeKilled = false;

                // Kill 0 ends when the rocket drops more than `Len` pixels since the previous
                // frame. Kill 1 ends after `Len` ms of age. Kill 2 ends when the colour has faded
                // to black. Any rocket ends below y = 0.
                if (((_y - this.y) > this.Len) && (Kill == 0)) ShouldBeKilled = true;
                else if ((this.get_t() > this.Len) && (Kill == 1)) ShouldBeKilled = true;
                else if ((this.color == Color.BLACK) && (Kill == 2)) ShouldBeKilled = true;
                else if (this.y < 0) ShouldBeKilled = true;

                if (ShouldBeKilled) { //запуск ракеты завершен, рождение новых ракет
                    int _color;

                    // Children start at the last position. Mode 0 gives 49 blue ones whose Kill 1
                    // limit is under 2 ms, so each bursts almost at once into 10 yellow. Mode 1
                    // gives 50 pink ones that only fade. Mode 2 gives 50 purple ones that each
                    // burst into 3 cyan.
                    switch (this.Mode) {
                        case 0:
                            _color = Color.rgb(0, 0, 255);
                            for (int _ = 1; _ < 50; _++)
                                EAdd(this.x, this.y,
                                        Math.random() * 50, Math.random() * 2.0, Math.random() * 360,
                                        1, _color, 10);
                            break;

                        case 1:
                            _color = Color.rgb(255, 127, 255);
                            for (int _ = 1; _ <= 50; _++)
                                EAdd(this.x + Math.random() * 32 - Math.random() * 32,
                                        this.y + Math.random() * 48 - Math.random() * 16,
                                        Math.random() * 10, Math.random() * 4 + 4, Math.random() * 360,
                                        2, _color, -1);

                            break;
                        case 2:
                            _color = Color.rgb(127, 0, 255);
                            for (int _ = 1; _ <= 50; _++)
                                EAdd(this.x, this.y,
                                        Math.random() * 50, Math.random() * 4 + 6, Math.random() * 360,
                                        2, _color, 11);
                            break;
                        case 10:
                            for (int _ = 1; _ <= 10; _++)
                                EAdd(this.x, this.y,
                                        Math.random() * 10, Math.random() * 16 + 16, Math.random() * 360,
                                        2, Color.rgb(255, 255, 0), -1);
                            break;
                        case 11:
                            for (int _ = 1; _ <= 3; _++)
                                EAdd(this.x, this.y,
                                        Math.random() * 10, Math.random() * 16 + 16, Math.random() * 360,
                                        2, Color.rgb(0, 255, 255), -1);
                            break;
                    }

                    // The rocket is only flagged here; Draw removes it after this call returns.
                    this.kill_flag = true;
                }
            }
        }

    // The launcher thread adds while the drawing thread draws, so its users lock this object.
    public ArrayList<Trocket> rockets = new ArrayList<Trocket>();

    public Thread start_rockets = null;
    /**
     * Every pause ms the thread adds guns rockets from the bottom centre, aimed 75 to 105 degrees
     * with speed 150 to 200, Kill 0 and a random burst Mode of 0, 1 or 2.
     */
    public void start_salut(final int guns, final int pause) {
        start_rockets = new Thread(new Runnable() {
            @Override
            public void run() {
                while(!Thread.currentThread().isInterrupted()) {
                    for (int gun = 0; gun < guns; gun++)
                        EAdd(FWidth / 2, 0.0,
                        150.0 + Math.random() * 50, Math.random() * 10, Math.random() * 30 + 75, 0, Color.rgb(0, 255, 255), (int) (Math.random() * 3));
                    // An interrupt during the sleep clears the thread's interrupt flag, so the
                    // break is what ends the loop.
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        start_rockets.start();
    }

    /**
     * Holds the same lock as Draw and EAdd while clearing the list; start_rockets must be set,
     * which start_salut ensures.
     */
    public synchronized void stop_salut() {
        start_rockets.interrupt();
        start_rockets = null;
        rockets.clear();
    }

    public Tsalut(Rect rect) {
        FWidth = rect.width();
        FHeight = rect.height();
    }

    private static final String TAG = "iplus32";

    public synchronized void Draw(Canvas canvas, Rect rect) {
        // Thread.interrupted also clears the calling thread's interrupt flag; if the flag was set,
        // this frame is skipped.
        if (Thread.interrupted()) return;
        FWidth = rect.width();
        FHeight = rect.height();

        // Walking backward means removing the current rocket never shifts indices still to visit.
        // Children appended during draw land past the start index, so they first move on the next
        // frame.
        for (int _ = rockets.size() - 1; _ >= 0 ; _--) { //цикл в обратную сторону!
            Trocket rocket = rockets.get(_);
            rocket.draw(canvas);
            if (rocket.kill_flag == true) rockets.remove(rocket);
        }

    }

    /**
     * iX and iY are the start point, iV the speed, iAlpha the angle in degrees, and iLen the limit
     * used by the kill mode.
     */
    public synchronized void EAdd(double iX, double iY, double iV, double iLen, double iAlpha, int iKill, int iColor, int iMode) {

        // инициализация полей ракеты itP

        Trocket itP = new Trocket();

        itP.X0 = iX;
        itP.Y0 = iY;
        itP.x = iX;
        itP.y = iY;

        // The angle is converted once and the speed split into horizontal and vertical parts, so
        // draw needs no trigonometry per frame.
        itP.Alpha = iAlpha * Rad;
        itP.V = iV;

        itP.VSinA = (float) iV * (float) Math.sin(itP.Alpha);
        itP.VCosA = (float) iV * (float) Math.cos(itP.Alpha);

        itP.Len = iLen;
        itP.Kill = iKill;
        itP.color = iColor;
        itP.Mode = iMode;

        // This timestamp starts the rocket's trajectory clock, which get_t measures from.
        itP.start_time = System.currentTimeMillis();

        // Calls from a rocket's draw arrive while Draw already holds the lock; Java monitors are
        // reentrant, so the nested call proceeds.
        rockets.add(itP);

    }


}
