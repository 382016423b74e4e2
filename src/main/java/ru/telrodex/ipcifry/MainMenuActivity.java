/*
 * Main menu that opens the game, help, setup and new-game screens and, on first creation, decides
 * which of them to open by itself. Screen launches go through gui_handler, which is created on the
 * main thread, so the loader thread can request them as messages. onActivityResult chains the
 * screens: help for a new player leads to new game, a finished new-game choice builds the game and
 * opens it, and a won game reopens new game. The rotate flag keeps a configuration change from
 * stopping the game.
 */
package ru.telrodex.ipcifry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MainMenuActivity extends AppCompatActivity {

    public static final String TAG = "iplus32";

    /**
     * Each value is both a gui_handler message and the request code of the screen it starts.
     */
    public static final int WINDOW_GAME = 1;
    public static final int WINDOW_SETUP = 2;
    public static final int WINDOW_HELP = 3;
    public static final int WINDOW_NEW_GAME=4;
    public static final int WINDOW_HELP_AND_NEW_GAME = 5;

    Button btn_continue = null;
    Button btn_new_game = null;
    Button btn_setup = null;
    Button btn_help = null;
    Button btn_exit = null;

    AlertDialog new_game_question = null;

    /**
     * Set true whenever any screen started from here returns.
     */
    public static boolean show_menu = false; // Готово к отображению.

    Tgame game = null; // Все для игры

    /**
     * Handler() with no looper argument binds to the thread that creates it, here the main thread.
     * This lets handleMessage start activities even when the message comes from the loader thread.
     */
    Handler gui_handler = null; // Один поток, одна очередь.

    // Информация об окне
    private boolean rotate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Log.d(TAG, "MAIN_MENU_CREATE!");

        btn_continue = (Button) findViewById(R.id.btn_continue);
        btn_new_game = (Button) findViewById(R.id.btn_new_game);
        btn_setup = (Button) findViewById(R.id.btn_setup);
        btn_help = (Button) findViewById(R.id.btn_help);
        btn_exit = (Button) findViewById(R.id.btn_exit);

        gui_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                Log.d(TAG, "LOOPER_GUI_HANDLER_MAIN_MENU: "+String.valueOf(msg.what));
                Intent intent;

                switch (msg.what) {

                    // Opens the game screen. Its result code decides in onActivityResult whether
                    // the menu closes, stays, or reopens new game.
                    case WINDOW_GAME:
                        intent = new Intent(MainMenuActivity.this, MainActivity.class);
                        startActivityForResult(intent, WINDOW_GAME);
                        break;

                    // First-run path: a help screen whose return is chained to the new-game
                    // screen.
                    case WINDOW_HELP_AND_NEW_GAME:
                        intent = new Intent(MainMenuActivity.this, HelpActivity.class);
                        startActivityForResult(intent, WINDOW_HELP_AND_NEW_GAME);
                        break;

                    case WINDOW_HELP:
                        intent = new Intent(MainMenuActivity.this, HelpActivity.class);
                        startActivityForResult(intent, WINDOW_HELP);
                        break;

                    // Resets the game before a new one is chosen: new game to select, normal draw
                    // state, no numbers, and the empty game saved.
                    case WINDOW_NEW_GAME:
                        if (game != null) {
                            Log.d(TAG, "MEW GAME!!!!");
                            game.set_game_state(Tgame.GAME_STATE_SELECT_NEW_GAME);
                            game.set_draw_state(Tgame.GAME_DRAW_STATE_NORMAL);
                            game.numbers.clear();
                            game.save_game();
                        }

                        intent = new Intent(MainMenuActivity.this, NewGameActivity.class);
                        startActivityForResult(intent, WINDOW_NEW_GAME);

                        break;

                } // switch

            } // handleMessage

        };

        btn_exit.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            } // onClick
        }); // btn

        btn_help.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                gui_handler.sendEmptyMessage(WINDOW_HELP); // translate message
            } // onClick
        }); // btn

        // Setup opens directly rather than through the handler. Settings are reloaded when it
        // returns.
        btn_setup.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, SetupActivity.class);
                startActivityForResult(intent, WINDOW_SETUP);
            } // onClick
        }); // btn

        btn_new_game.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (game == null) return; // the loader thread has not got the game yet

                // A game in progress is only replaced after the user confirms.
                if (game.get_game_state() == Tgame.GAME_STATE_CONTINUE_GAME)
                    show_question_new_game(); // запустить с вопросом
                else
                    gui_handler.sendEmptyMessage(WINDOW_NEW_GAME); // translate message
            } // onClick
        }); // btn

        btn_continue.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (game == null) return; // the loader thread has not got the game yet
                // Continue works only while a game is in progress; otherwise a short toast is
                // shown.
                if (game.get_game_state() != Tgame.GAME_STATE_CONTINUE_GAME) {
                    Toast.makeText(MainMenuActivity.this, R.string.game_not_started, Toast.LENGTH_SHORT).show();
                    return; // Игра и так не начата.
                }

                gui_handler.sendEmptyMessage(WINDOW_GAME); // translate message
            } // onClick
        }); // btn

        // Все для игры
        if (savedInstanceState == null) {
            // Runs only on a fresh creation: a background thread gets the game, waits for it to
            // finish loading, and decides which screen opens first. A recreated menu just gets the
            // game again and opens nothing by itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    game = Tgame.get(MainMenuActivity.this);

                    // Подождем, пока закончится сохранение или загрузка. The state is read once per
                    // check, so a change from NONE to LOADING between two reads cannot end the wait.
                    int draw_state;
                    while ((draw_state = game.get_draw_state()) == Tgame.GAME_DRAW_STATE_LOADING || draw_state == Tgame.GAME_DRAW_STATE_NONE) {
                        // Polls every 100 ms; an interrupt ends the wait early.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    // Вычисляем количество оставшихся живых.

                    game.get_numbersInfo().calc_information(game.numbers);


                    // A game with no live numbers left cannot be continued, so it is marked for a
                    // new game.
                    if (game.get_numbersInfo().get_live_numbers() == 0)
                        game.set_game_state(Tgame.GAME_STATE_SELECT_NEW_GAME);


                    // A first run shows help and then, through onActivityResult, the new-game
                    // screen; the setup is saved right after that message is queued. Otherwise the
                    // game state chooses between new game and game.
                    if (game.setup.is_first_run()) {

                        gui_handler.sendEmptyMessage(WINDOW_HELP_AND_NEW_GAME);
                        game.setup.save(MainMenuActivity.this);

                    } else {

                        if (game.get_game_state() == Tgame.GAME_STATE_SELECT_NEW_GAME)
                            gui_handler.sendEmptyMessage(WINDOW_NEW_GAME);
                        else
                            gui_handler.sendEmptyMessage(WINDOW_GAME);
                    }

                }
            }).start();
        } else
            game = Tgame.get(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        rotate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        rotate = false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Only a real exit stops the game and drops the static Tgame link. After a configuration
        // change both are kept for the recreated menu.
        if (!rotate) {
            try {
                game.stop_game();
            } catch(Exception e) {

            }

            Tgame.link = null;
        }

    } // onDestroy

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        show_menu = true;

        switch(requestCode) {
            case WINDOW_GAME:
                switch(resultCode)
                {
                    case MainActivity.RESULT_EXIT:
                        finish();
                        break;
                    case MainActivity.RESULT_MAIN_MENU:
                        // ничего не делаем. Оставляем это окно.
                        break;
                    case MainActivity.RESULT_WON:
                        // Переоткрываем окно новой игры.
                        gui_handler.sendEmptyMessage(WINDOW_NEW_GAME);
                        break;
                } // switch
                break; // WINDOW_GAME

            case WINDOW_HELP_AND_NEW_GAME:
                gui_handler.sendEmptyMessage(WINDOW_NEW_GAME);
                break;

            case WINDOW_NEW_GAME:

                // The new-game screen's result code is passed to new_game, and the built game is
                // then opened.
                game.new_game(resultCode); // построили игру

                gui_handler.sendEmptyMessage(WINDOW_GAME);

                break; // WINDOW_NEW_GAME

            case WINDOW_SETUP:
                game.setup.load(this); // Загрузить новые настройки.
                break;
        } // switch
    } // onActivityResult

    /**
     * Asks before replacing a game in progress and does not open a second dialog while one is
     * showing. Yes sends WINDOW_NEW_GAME and the dialog closes as AlertDialog buttons do. No
     * dismisses it and clears the field. Either way a later call builds a fresh dialog, because a
     * dismissed dialog no longer reports isShowing.
     */
    public void show_question_new_game() {
        if (new_game_question != null)
            if (new_game_question.isShowing())
                return;
        // Создем AlertDialog.Builder с помощью класса Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Задаем заголовок окна
        builder.setTitle(R.string.new_game);

        // Добавляем сообщение задающее вопрос
        builder.setMessage(R.string.question_new_game);

        // Задаем текст кнопки "Нет", слушатель нажатий
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // закрываем окно, чтобы на экране больше не появлялось
                new_game_question.dismiss();
                new_game_question = null;
            }
        });

        // Задаем текст кнопки "Да", слушатель нажатий
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gui_handler.sendEmptyMessage(WINDOW_NEW_GAME);
            }
        });

        // Создаем AlertDialog и связывем его с билдером
        new_game_question = builder.create();

        // Показываем Alert
        new_game_question.show();
    }

}
