/*
 * Drives the game screen for tests, from launch to a board ready for input. The constructor goes
 * through the first run and the New game screen to an open MainActivity. It then waits for the
 * draw thread's seven buttons and a sized first cell, so that later taps land on laid-out rects.
 * board forces a position and recomputes what depends on it. cell, tapCell and press turn board
 * indexes and button slots into screen taps, while frame, played and field read back pixels,
 * sounds and private state.
 */
package ru.telrodex.ipcifry;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import device.ShadowScreenSurfaceView;

/** The game screen as a player reaches it: first run, Help closed, a game type picked. */
final class Game {
    /**
     * Slots in drawThread.buttons as press reads them; the constructor waits for exactly these
     * seven.
     */
    static final int ADD = 0, HINT = 1, UNDO = 2, REDO = 3, MENU = 4, EXIT = 5, MIX = 6;

    final MainMenuActivity menu;
    final MainActivity main;
    final MySurfaceView surf;
    final Tgame game;

    Game(int typeButton) {
        menu = Screens.launch();
        NewGameActivity newGame = Screens.firstRun(menu);
        Screens.click(newGame, typeButton);
        Screens.returned(menu, newGame);
        main = Screens.opened(menu, MainActivity.class);
        surf = main.surf;
        game = main.game;
        // A zero cell width would make cell() return an empty rect, so taps must wait for the
        // first frame.
        Screens.waitUntil(() -> surf.drawThread != null && surf.drawThread.buttons.size() == 7
                && game.get_cell_rect(0).width() > 0);
    }

    /** Lays out a board as if play had led to it. */
    void board(Integer... digits) {
        game.numbers.clear();
        game.numbers.addAll(Arrays.asList(digits));
        game.get_numbersInfo().calc_information(game.numbers);
        surf.drawThread.change_buttons_state();
        frames();
    }

    void frames() {
        Screens.sleep(150);
        Screens.idle();
    }

    Rect cell(int index) {
        Rect rect = game.get_cell_rect(index);
        // get_top is 0 at rest and negative once the board scrolls up, so offsetting by it turns
        // board coordinates into view coordinates.
        rect.offset(0, (int) surf.touch.get_top());
        return rect;
    }

    void tapCell(int index) {
        Screens.tap(surf, cell(index));
    }

    void press(int button) {
        Screens.tap(surf, surf.drawThread.buttons.get(button).get_rect());
    }

    Bitmap frame() {
        frames();
        return ((ShadowScreenSurfaceView) Shadow.extract(surf)).frame();
    }

    boolean played(int sound) {
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(game.soundLib, "soundPool"));
        return pool.wasResourcePlayed(sound);
    }

    Object field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }
}
