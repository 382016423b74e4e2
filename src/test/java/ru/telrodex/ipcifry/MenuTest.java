/*
 * Checks what the menu does on launch and from each of its buttons. Activities are driven through
 * Screens helpers, and each step is judged by the activity it opens, toasts, dialog buttons and
 * the shared Tgame. withGame sets up the usual precondition: first run done, a classic game picked
 * and its screen open. One test writes rows straight into the game table to choose the starting
 * screen. Another drives the menu's lifecycle by hand through an ActivityController.
 */
package ru.telrodex.ipcifry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    /** Leaves the menu with a game in progress, its game screen opened. */
    private static MainMenuActivity withGame() {
        MainMenuActivity menu = Screens.launch();
        NewGameActivity newGame = Screens.firstRun(menu);
        Screens.click(newGame, R.id.btn_new_game_classic);
        Screens.returned(menu, newGame);
        Screens.opened(menu, MainActivity.class);
        return menu;
    }

    @Test
    public void firstLaunchShowsHelpThenNewGame() {
        MainMenuActivity menu = Screens.launch();
        Screens.firstRun(menu);
        // The true default comes back only if the key is missing, so false proves the first run
        // wrote it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("_first_run", true));
    }

    /** Later launches open the screen that the saved game calls for. */
    @Test
    public void launchOpensTheScreenForTheSavedState() {
        // Each row is a g_state and g_numbers to store, or null for none. Only state 2 with
        // numbers left opens the game; state 1, a state 2 board of zeros and no row open New game.
        String[][] saved = {{"2", "1200"}, {"1", "12"}, {"2", "000"}, {null, null}};
        Class<?>[] expected = {MainActivity.class, NewGameActivity.class, NewGameActivity.class, NewGameActivity.class};
        for (int i = 0; i < saved.length; i++) {
            // Clearing the first-run flag keeps Help out of the way, so only the saved state
            // decides.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("_first_run", false).commit();
            if (saved[i][0] != null) {
                ContentValues values = new ContentValues();
                values.put("g_state", Integer.valueOf(saved[i][0]));
                values.put("g_numbers", saved[i][1]);
                values.put("g_curr_step", 0);
                values.put("g_last_step", 0);
                values.put("g_row_top", 0);
                Tdatabase.get(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("game", null, values);
            }
            MainMenuActivity menu = Screens.launch();
            Screens.opened(menu, expected[i].asSubclass(android.app.Activity.class));
            // Resetting and emptying the table makes each case start with no saved game.
            Screens.reset();
            Tdatabase.get(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("game", null, null);
        }
    }

    @Test
    public void continueIsRefusedUntilAGameIsInProgress() {
        MainMenuActivity menu = Screens.launch();
        NewGameActivity newGame = Screens.firstRun(menu);
        // With no game yet, Continue shows the game_not_started toast and starts nothing.
        Screens.click(menu, R.id.btn_continue);
        assertEquals(menu.getString(R.string.game_not_started), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        Screens.click(newGame, R.id.btn_new_game_classic);
        Screens.returned(menu, newGame);
        Screens.opened(menu, MainActivity.class);
        Screens.click(menu, R.id.btn_continue);
        Screens.opened(menu, MainActivity.class);
    }

    @Test
    public void newGameAsksFirstWhenAGameIsInProgress() {
        MainMenuActivity menu = withGame();
        Tgame game = Tgame.get(menu);
        Screens.click(menu, R.id.btn_new_game);
        assertTrue(menu.new_game_question.isShowing());
        // Answering no starts nothing and leaves the 27-number game in progress.
        menu.new_game_question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        assertEquals(27, game.numbers.size());
        assertEquals(Tgame.GAME_STATE_CONTINUE_GAME, game.get_game_state());

        Screens.click(menu, R.id.btn_new_game);
        // Answering yes clears the board, sets the select-new-game state and opens New game.
        menu.new_game_question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Screens.opened(menu, NewGameActivity.class);
        assertEquals(0, game.numbers.size());
        assertEquals(Tgame.GAME_STATE_SELECT_NEW_GAME, game.get_game_state());
        Tgame.link = null; // the next launch reads what was saved
        assertEquals(Tgame.GAME_STATE_SELECT_NEW_GAME, Screens.game().get_game_state());
    }

    @Test
    public void setupOpensTheSettingsAndReloadsThemOnReturn() {
        MainMenuActivity menu = Screens.launch();
        Screens.opened(menu, HelpActivity.class);
        Tgame game = Tgame.get(menu);
        Screens.click(menu, R.id.btn_setup);
        SetupActivity setup = Screens.opened(menu, SetupActivity.class);
        ((CheckBox) setup.findViewById(R.id.check_allow_add)).setChecked(true);
        Screens.click(setup, R.id.btn_ok);
        assertFalse(game.setup.get_allow_add());
        Screens.returned(menu, setup);
        assertTrue(game.setup.get_allow_add());
    }

    @Test
    public void helpOpensTheHelpScreen() {
        MainMenuActivity menu = Screens.launch();
        Screens.opened(menu, HelpActivity.class);
        Screens.click(menu, R.id.btn_help);
        Screens.opened(menu, HelpActivity.class);
    }

    @Test
    public void exitClosesTheApp() {
        MainMenuActivity menu = Screens.launch();
        HelpActivity help = Screens.opened(menu, HelpActivity.class);
        Tgame game = Tgame.get(menu);
        // Help covers the menu: Android stops it and saves its state, and restarts it on return.
        ActivityController<?> controller = Screens.controller(menu);
        // The menu has its state saved while stopped, and it must still handle Help's result and
        // then Exit after restart and resume.
        controller.pause().stop().saveInstanceState(new Bundle());
        Screens.click(help, R.id.help_btn_close);
        controller.restart();
        Screens.returned(menu, help);
        controller.resume();
        Screens.click(menu, R.id.btn_exit);
        assertTrue(menu.isFinishing());
        // A real exit stops the game's thread and lets the game go.
        controller.pause().stop().destroy();
        assertNull(Tgame.link);
        // Tgame runs as a thread, which must end once the menu is destroyed.
        Screens.waitUntil(() -> !game.isAlive());
    }
}
