/*
 * Runs the game's drawing surface and routes touches to it. When the surface appears, it starts a
 * DrawThread and a helper thread that polls every 100 ms until the game reaches a drawable state.
 * The helper then posts a message so the handler builds the touch handlers for the map, bottom
 * buttons, information panel and optional scrollbar. Touches go to the map, buttons and panel in
 * that order, and the first whose onTouchEvent returns true takes them; otherwise the scrollbar,
 * if any, gets them. On destruction the draw thread is stopped and joined, and the poller is
 * interrupted.
 */
package ru.telrodex.ipcifry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public static final String TAG = "iplus32";

    /**
     * Replaced by a new thread on every surfaceCreated; null before the first one.
     */
    public DrawThread drawThread;

    /**
     * All touch handlers stay null until LOOPER_TOUCH_CREATE is handled, and onTouchEvent ignores
     * input until then.
     */
    public Ttouch touch = null;
    public Ttouch touch_scrollbar = null;
    public Ttouch touch_buttons = null;
    public Ttouch touch_information_panel = null;
    public Tscrollbar scrollbar = null;


    public MySurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);

        // Handler() binds to the looper of the thread constructing the view, so every message
        // below, including those posted from the poller thread, runs on that thread.
        surface_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case LOOPER_TOUCH_CREATE:
                        // A re-created surface sends the create message again; the handlers
                        // already built are kept, so only the first message creates them.
                        if (touch != null) {
                            break;
                        }

                        touch = new Ttouch(getContext(), drawThread.game.setup.get_position_left(), 0);
                        touch.set_rect_enable(drawThread.rect_numbers_full);            //можно тапать только в пределах карты

                        //по вертикали нужно всегда быть под кнопками
                        touch.get_axis_y().set_max_value(true, 0);
                        // The 50 dp soft value is converted to pixels for the current display
                        // density.
                        touch.get_axis_y().set_soft_value(IPfunc.convertDpToPixel(50, getContext()));

                        //элементы нижней панели
                        touch_buttons = new Ttouch(getContext(), 0, 0);
                        touch_buttons.set_rect_enable(drawThread.rect_bottom_bar);

                        // The game receives this same handler, so code holding it can post the
                        // codes handled in this switch.
                        drawThread.game.set_gui_handler(surface_handler);

                        drawThread.game.setup.set_touch(touch);

                        // The scrollbar's touch handler exists only when setup enables the
                        // scrollbar; in read-only mode it is created but disabled.
                        if (drawThread.game.setup.get_scrollbar()) {
                            touch_scrollbar = new Ttouch(getContext(), 0, 0);
                            touch_scrollbar.can_scale = false;
                            touch_scrollbar.set_rect_enable(drawThread.rect_scroll_bar);
                            touch_scrollbar.set_enable(!drawThread.game.setup.get_scrollbar_read_only());
                            scrollbar = new Tscrollbar(drawThread.game.setup.active_mode().get_fg_color(), touch_scrollbar);
                        }

                        touch_information_panel = new Ttouch(getContext(), 0, 0);

                        touch_information_panel.set_rect_enable(drawThread.rect_top_menu);

                        // Panel information is calculated once here, after all handlers exist.
                        drawThread.game.get_numbersInfo().calc_information(drawThread.game.numbers);

                        break;
                    case LOOPER_UPDATE_BUTTONS_STATE:
                        drawThread.change_buttons_state();
                        break;

                    case LOOPER_WIN_STATE:
                        drawThread.game.soundLib.play_sound(SoundLib.SOUND_WIN);
                        // The win screen is opened for a result with request code WINDOW_WIN; the
                        // cast requires the view's context to be an Activity.
                        Intent intent = new Intent(getContext(), WinActivity.class);
                        ((Activity) getContext()).startActivityForResult(intent, MainActivity.WINDOW_WIN);
                        break;

                }
            }
        };
    }

    /**
     * Message codes carried in Message.what for surface_handler.
     */
    public static final int LOOPER_TOUCH_CREATE = 1;
    public static final int LOOPER_UPDATE_BUTTONS_STATE = 2;
    public static final int LOOPER_WIN_STATE = 3;

    public Handler surface_handler = null;
    public Thread touch_creator = null;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // A new DrawThread is built each time, because a Java thread that has finished cannot be
        // started again.
        drawThread = new DrawThread(getHolder(), this);
        drawThread.setRunning(true);
        drawThread.start();


        //ожидаем создания структур в game, после чего создаём обработчики касаний
        touch_creator = new Thread(new Runnable() {
            @Override
            public void run() {

                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Normal, win, mix and mix-before states count as ready; any other state, or a
                    // missing thread or game, means another 100 ms wait.
                    if (drawThread != null && drawThread.game != null &&
                            (drawThread.game.get_draw_state() == Tgame.GAME_DRAW_STATE_NORMAL ||
                                    drawThread.game.get_draw_state() == Tgame.GAME_DRAW_STATE_WIN ||
                                    drawThread.game.get_draw_state() == Tgame.GAME_DRAW_STATE_MIX ||
                                    drawThread.game.get_draw_state() == Tgame.GAME_DRAW_STATE_MIX_BEFORE
                            )
                            ) {


                        // Creation is posted rather than done here so the handlers are built on
                        // the handler's thread; the break then ends the poller after one message.
                        surface_handler.sendEmptyMessage(LOOPER_TOUCH_CREATE);

                        break;

                    }
                }
            }
        });

        touch_creator.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;

        drawThread.setRunning(false);
        // Join is retried until it completes and interruptions are swallowed, so the draw thread
        // has fully stopped before the surface is released.
        while (retry)
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException interruptedException) {
            }

        // Stops the poller if it is still waiting for a drawable state.
        if (touch_creator!= null)
            touch_creator.interrupt();
        touch_creator = null;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returns false until the create message has run, and until a re-created surface's
        // DrawThread has its game, so events are not consumed.
        if (touch == null || touch_buttons == null || drawThread.game == null) {
            return false;
        }

        // Input is handled only in the normal and win draw states; in other states events are
        // consumed and ignored.
        if (drawThread.game.get_draw_state() == Tgame.GAME_DRAW_STATE_NORMAL || drawThread.game.get_draw_state() == Tgame.GAME_DRAW_STATE_WIN ) {

            // The map handler sees each event first; the other handlers get it only when it
            // returns false.
            if (touch.onTouchEvent(event)) {
                if (touch.get_last_action() == Ttouch.LA_CLICK) {

                    if (drawThread.game.get_draw_state() == Tgame.GAME_DRAW_STATE_WIN) {
                        Intent intent = new Intent(getContext(), WinActivity.class);
                        ((Activity) getContext()).startActivityForResult(intent, MainActivity.WINDOW_WIN);
                    } else {
                        if (drawThread.game.get_draw_state() == Tgame.GAME_DRAW_STATE_NORMAL) {
                            // The click is made relative to rect_numbers; a click at (150, 300)
                            // with the rect's left 20 and top 100 reaches the game as (130, 200).
                            if (drawThread.rect_numbers.contains((int) touch.get_axis_x().get_click_value(), (int) touch.get_axis_y().get_click_value()))
                                drawThread.game.click_on_screen(new PointF(touch.get_axis_x().get_click_value() - drawThread.rect_numbers.left, touch.get_axis_y().get_click_value() - drawThread.rect_numbers.top));
                        }

                    }

                } else {
                    // Any action other than a click copies the current scale and horizontal
                    // offset into the geometry.
                    drawThread.game.setup.current_geometria().set_scale(touch.get_scale());
                    drawThread.game.setup.current_geometria().set_position_left((int) touch.get_left());
                }
                // Button state is refreshed after every gesture the map handler accepts, click or
                // not.
                drawThread.change_buttons_state();

            } else if (touch_buttons.onTouchEvent(event)) {
                if (touch_buttons.get_last_action() == Ttouch.LA_CLICK) {
                    //делаем действие и перерисовываем кнопки
                    for (int i = 0; i < drawThread.buttons.size(); i++) {
                        IP_button but = drawThread.buttons.get(i);
                        if (but.get_rect().contains((int) touch_buttons.get_axis_x().get_click_value(), (int) touch_buttons.get_axis_y().get_click_value()))
                            but.click();
                    }
                    drawThread.change_buttons_state();
                }
            } else if (touch_information_panel.onTouchEvent(event)) {
                if (touch_information_panel.get_last_action() == Ttouch.LA_CLICK) {

                    // The top menu is split in half; with width 600, x below 300 cycles the
                    // information index and x from 300 changes the timer.
                    if (touch_information_panel.get_axis_x().get_click_value() < drawThread.rect_top_menu.width() / 2)
                        drawThread.game.get_numbersInfo().change_information_index();
                    else
                        drawThread.game.get_numbersInfo().change_timer();
                }
            }
            else if (touch_scrollbar != null) {
                // The scrollbar gets the event whatever its return value, and its last action
                // decides what follows.
                touch_scrollbar.onTouchEvent(event);
                if (touch_scrollbar.get_last_action() == Ttouch.LA_MOVE) {
                    // Dragging the scrollbar moves the map vertically at once, with duration 0, to
                    // the scrollbar's top value.
                    touch.get_axis_y().move_to(scrollbar.get_top_value(), 0);
                } else if (touch_scrollbar.get_last_action() == Ttouch.LA_CLICK){
                    Point p = new Point((int)touch_scrollbar.get_axis_x().get_click_value(), (int)touch_scrollbar.get_axis_y().get_click_value());
                    if (scrollbar.check_click_on_up_point(p)) {
                        // The up point scrolls so the first cell's bottom sits at the game rect's
                        // centre: centreY 800 and bottom 150 give a target of 650, animated with
                        // duration 200.
                        float pos = drawThread.game.get_cell_rect(0).bottom;
                        pos = drawThread.game.game_rect.centerY() - pos;
                        drawThread.game.setup.get_touch().move_to_y(pos, 200);
                    }
                    if (scrollbar.check_click_on_down_point(p)) {
                        // The down point does the same for the last cell, so numbers must not be
                        // empty here.
                        float pos = drawThread.game.get_cell_rect(drawThread.game.numbers.size() - 1).bottom;
                        pos = drawThread.game.game_rect.centerY() - pos;
                        drawThread.game.setup.get_touch().move_to_y(pos, 200);
                    }
                }
            }
        }


        // True is returned whenever handlers and game exist, even if nothing used the event, so
        // the rest of the gesture keeps arriving.
        return true;
    }
}
