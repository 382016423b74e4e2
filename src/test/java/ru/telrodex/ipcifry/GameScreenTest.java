/*
 * Plays the New game and game screens end to end under Robolectric, mostly through the Game
 * helper. Tests force known positions with Game.board and reach the game through the same taps and
 * drags a player makes. They then assert on Tgame's numbers and step count, NumbersInfo
 * statistics, rendered pixels, played sounds and activity results. tearDown calls Screens.reset
 * after each test.
 */
package ru.telrodex.ipcifry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The New game screen and the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    /**
     * List.equals compares element by element, so this can be asserted directly against
     * game.numbers.
     */
    private static List<Integer> list(Integer... digits) {
        return new ArrayList<>(Arrays.asList(digits));
    }

    @Test
    public void eachGameTypeBuildsItsBoardAndOpensTheGame() {
        MainMenuActivity menu = Screens.launch();
        NewGameActivity newGame = Screens.firstRun(menu);
        // Each row holds a button id, the result code and start type it must produce, and the
        // board size: 27 for both classic types and random min, 90 for random max and one move.
        int[][] types = {{R.id.btn_new_game_classic, 1, 27}, {R.id.btn_classic_small, 5, 27},
                {R.id.btn_new_game_random_min, 2, 27}, {R.id.btn_new_game_random_numbers_max, 3, 90},
                {R.id.btn_new_game_one_move, 4, 90}};
        for (int[] type : types) {
            // Back is refused here, since a type must be picked before the screen closes.
            newGame.onBackPressed();
            assertFalse(newGame.isFinishing());
            Screens.click(newGame, type[0]);
            assertEquals(type[1], shadowOf(newGame).getResultCode());
            Screens.returned(menu, newGame);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
            Tgame game = Tgame.get(menu);
            assertEquals(type[1], game.get_game_start_type());
            assertEquals(type[2], game.numbers.size());
            assertEquals(Tgame.GAME_STATE_CONTINUE_GAME, game.get_game_state());
            // Back in the menu, a new game replaces this one after the question.
            Screens.click(menu, R.id.btn_new_game);
            menu.new_game_question.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.idle();
            // The positive answer reopens New game, so the next row starts from a fresh screen.
            newGame = Screens.opened(menu, NewGameActivity.class);
        }
        // Help from this screen is started plainly, not for a result, with tip 1 and topic
        // new_game_types.
        Screens.click(newGame, R.id.iv_new_game_help);
        Intent help = shadowOf(newGame).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(1, help.getIntExtra("tip", 0));
        assertEquals("new_game_types", help.getStringExtra("topic"));
    }

    @Test
    public void theBoardIsDrawnInNineColumnsInTheModeColours() {
        Game g = new Game(R.id.btn_new_game_classic);
        // The 3 px delta absorbs integer rounding; for example, a 1000 px area gives 111 px cells.
        assertEquals(g.surf.drawThread.rect_numbers.width() / 9, g.cell(0).width(), 3);
        Bitmap frame = g.frame();
        // The classic board starts with 1 in cell 0, so that cell has black ink until board puts 0
        // there.
        assertTrue(inked(frame, g.cell(0), Color.BLACK) > 10);
        g.board(0, 2, 3, 4, 5, 6, 7, 8, 9);
        frame = g.frame();
        assertEquals(0, inked(frame, g.cell(0), Color.BLACK));
        assertTrue(inked(frame, g.cell(1), Color.BLACK) > 10);
    }

    /** Pixels of the given colour inside the cell, its box left out. */
    static int inked(Bitmap frame, Rect cell, int color) {
        // Starting 3 px in from each edge leaves the cell's border out; a cell 6 px wide or less
        // counts nothing.
        int count = 0;
        for (int x = cell.left + 3; x < cell.right - 3; x++)
            for (int y = cell.top + 3; y < cell.bottom - 3; y++)
                if (frame.getPixel(x, y) == color)
                    count++;
        return count;
    }

    @Test
    public void tappingAPairClearsItAndRemovesEmptyRows() {
        Game g = new Game(R.id.btn_new_game_classic);
        g.board(5, 5, 0, 0, 0, 0, 0, 0, 0, 1, 2, 8, 3);
        g.tapCell(0);
        g.tapCell(1);
        // The 5s clear and leave row 0 all zeros, so the row goes and 1, 2, 8, 3 move up to index
        // 0.
        assertEquals(list(1, 2, 8, 3), g.game.numbers);
        g.tapCell(0);
        g.tapCell(1); // 1 and 2 are no pair: 2 becomes the selection
        g.tapCell(2);
        // 2 and 8 sum to ten, but 1 and 3 keep the row, so the zeros stay in place.
        assertEquals(list(1, 0, 0, 3), g.game.numbers);
        // Two moves, four numbers cleared and the one row removed earlier.
        assertEquals(2, g.game.get_step());
        assertEquals(4, g.game.get_numbersInfo().getInfo_numbers_removed());
        assertEquals(1, g.game.get_numbersInfo().getInfo_rows_removed());
    }

    @Test
    public void addCopiesTheNumbersLeftOnlyWhenNoPairOrAllowed() {
        Game g = new Game(R.id.btn_new_game_classic);
        g.press(Game.ADD);
        // The classic board still has pairs, so Add does nothing.
        assertEquals(27, g.game.numbers.size());
        g.board(1, 0, 2, 3);
        g.press(Game.ADD);
        // 1, 0, 2, 3 has no pair, so Add appends the nonzero numbers in order; the 0 is not
        // copied.
        assertEquals(list(1, 0, 2, 3, 1, 2, 3), g.game.numbers);
        assertEquals(1, ((List<?>) g.field(g.game, "messages")).size());
        assertEquals(1, g.game.get_numbersInfo().getInfo_press_add_button());
        // With allow_add on, Add goes ahead even though the two 1s pair.
        g.game.setup.set_allow_add(true);
        g.board(1, 1);
        g.press(Game.ADD);
        assertEquals(list(1, 1, 1, 1), g.game.numbers);
    }

    @Test
    public void hintShowsThePairsInTurnThenSaysNoneIsLeft() {
        Game g = new Game(R.id.btn_new_game_classic);
        // There are two pairs: the adjacent 1s at 0 and 1, and the 2s at 2 and 9, which meet in
        // reading order over six empty cells. Each press of Hint moves to the next pair.
        g.board(1, 1, 2, 0, 0, 0, 0, 0, 0, 2);
        Thelps helps = (Thelps) g.field(g.game, "helps");
        g.press(Game.HINT);
        assertEquals(0, helps.pos1);
        assertEquals(1, helps.pos2);
        g.press(Game.HINT);
        assertEquals(2, helps.pos1);
        assertEquals(9, helps.pos2);
        assertTrue(g.played(R.raw.hint_sound));
        assertEquals(2, g.game.get_numbersInfo().getInfo_press_help_button());
        g.board(1, 2);
        // 1 and 2 are no pair, so a hint finds nothing and plays the no-moves sound.
        g.game.show_hint();
        assertTrue(g.played(R.raw.no_moves_sound));
    }

    @Test
    public void undoAndRedoStepThroughTheRecordedMoves() {
        Game g = new Game(R.id.btn_new_game_classic);
        // 4 and 6 sum to ten; clearing them empties row 0, which is removed, leaving only 7.
        g.board(4, 6, 0, 0, 0, 0, 0, 0, 0, 7);
        g.tapCell(0);
        g.tapCell(1);
        assertEquals(list(7), g.game.numbers);
        g.press(Game.UNDO);
        assertEquals(list(4, 6, 0, 0, 0, 0, 0, 0, 0, 7), g.game.numbers);
        g.press(Game.UNDO); // nothing before the first move
        assertEquals(0, g.game.get_step());
        // Redo replays the move, and each button counted one press.
        g.press(Game.REDO);
        assertEquals(list(7), g.game.numbers);
        assertEquals(1, g.game.get_step());
        assertEquals(1, g.game.get_numbersInfo().getInfo_press_undo_button());
        assertEquals(1, g.game.get_numbersInfo().getInfo_press_redo_button());
    }

    @Test
    public void mixReplacesAddWhenOnlyShufflingCanGoOn() {
        Game g = new Game(R.id.btn_new_game_classic);
        // One full row of 1 to 9 holds no pair, which sets recycle.
        g.board(1, 2, 3, 4, 5, 6, 7, 8, 9);
        g.frames();
        assertTrue(g.game.get_numbersInfo().get_recycle());
        g.press(Game.ADD); // hidden: the tap reaches Mix only
        g.press(Game.MIX);
        // Mixing is done only when drawing is back to normal and the mix counts as step 1.
        Screens.waitUntil(() -> g.game.get_draw_state() == Tgame.GAME_DRAW_STATE_NORMAL && g.game.get_step() == 1);
        List<Integer> mixed = new ArrayList<>(g.game.numbers);
        // The shuffle must change the order, keep the same digits and leave at least one pair.
        assertNotEquals(list(1, 2, 3, 4, 5, 6, 7, 8, 9), mixed);
        mixed.sort(null);
        assertEquals(list(1, 2, 3, 4, 5, 6, 7, 8, 9), mixed);
        assertTrue(g.game.get_numbersInfo().get_good_pairs_count() > 0);
        assertTrue(g.played(R.raw.mix_sound));
    }

    @Test
    public void menuButtonReturnsAndExitNeedsTwoPresses() {
        Game g = new Game(R.id.btn_new_game_classic);
        // A smaller screen, as when the phone turns: the buttons move up with the bar, same size.
        g.surf.layout(0, 0, g.surf.getWidth(), g.surf.getHeight() - 100);
        Rect bar = g.surf.drawThread.rect_bottom_bar;
        // The bar's bottom follows the new height, and each button's bottom must equal it.
        Screens.waitUntil(() -> bar.bottom == g.surf.getHeight());
        g.frames();
        for (IP_button button : g.surf.drawThread.buttons)
            assertEquals(bar.bottom, button.get_rect().bottom);
        // Menu finishes the game screen with RESULT_MAIN_MENU, and the menu stays open on its
        // return.
        g.press(Game.MENU);
        assertTrue(g.main.isFinishing());
        assertEquals(MainActivity.RESULT_MAIN_MENU, shadowOf(g.main).getResultCode());
        Screens.returned(g.menu, g.main);
        assertFalse(g.menu.isFinishing());

        Screens.click(g.menu, R.id.btn_continue);
        MainActivity main = Screens.opened(g.menu, MainActivity.class);
        Screens.waitUntil(() -> main.surf.drawThread != null && main.surf.drawThread.buttons.size() == 7);
        Screens.tap(main.surf, main.surf.drawThread.buttons.get(Game.EXIT).get_rect());
        // The first Exit tap only arms it; the second finishes the game screen, and that result
        // finishes the menu too.
        assertFalse(main.isFinishing());
        Screens.tap(main.surf, main.surf.drawThread.buttons.get(Game.EXIT).get_rect());
        assertTrue(main.isFinishing());
        Screens.returned(g.menu, main);
        assertTrue(g.menu.isFinishing());
    }

    @Test
    public void infoPanelCyclesItsLineAndShowsTheStartTime() {
        Game g = new Game(R.id.btn_new_game_classic);
        Rect panel = g.surf.drawThread.rect_top_menu;
        NumbersInfo info = g.game.get_numbersInfo();
        // Taps on the left quarter of the top panel step information_index from 0 through 1, 2 and
        // 3, then wrap back to 0.
        for (int expected : new int[] {1, 2, 3, 0}) {
            Screens.tap(g.surf, panel.width() / 4f, panel.exactCenterY());
            assertEquals(expected, (int) (Integer) g.field(info, "information_index"));
        }
        // A tap on the right quarter sets information_time_end more than 4000 ms past now.
        Screens.tap(g.surf, panel.width() * 3 / 4f, panel.exactCenterY());
        assertTrue((Long) g.field(info, "information_time_end") > System.currentTimeMillis() + 4000);
        Screens.waitUntil(() -> info.getInfo_seconds() >= 1);
    }

    @Test
    public void scrollZoomScrollbarAndEdgeHints() {
        // 90 numbers make ten rows, enough to scroll.
        Game g = new Game(R.id.btn_new_game_random_numbers_max);
        g.frames();
        View surf = g.surf;
        Rect field = g.surf.drawThread.rect_numbers_full;
        float x = field.exactCenterX();
        // The first 30 px move only crosses the move threshold; the next, from bottom - 40 to
        // bottom - 160, scrolls 120 px, so top is -120.
        drag(surf, x, field.bottom - 10, field.bottom - 160);
        g.frames();
        float top = g.surf.touch.get_top();
        assertEquals(-120, top, 1);
        for (int i = 0; i < 3; i++) // dragging on stops at the last row
            drag(surf, x, field.bottom - 10, field.top + 10);
        g.frames();
        // This is the lowest top: field height minus rows times the row height, width / 9 ×
        // 1.618034. For instance, 10 rows on a 1080 px field 1500 px high give 1500 - 1941.6 =
        // -441.6.
        float bottom = field.height() - g.game.get_rows() * field.width() / 9f * 1.618034f;
        assertEquals(bottom, g.surf.touch.get_top(), 1);

        // The scrollbar's end points jump to the top and to the bottom.
        Tscrollbar bar = g.surf.scrollbar;
        // points[0] is the upper end point and points[1] the lower one.
        Rect up = (Rect) ((Object[]) g.field(bar, "points"))[0];
        Screens.tap(surf, up);
        Screens.waitUntil(() -> g.surf.touch.get_top() == 0);
        Rect down = (Rect) ((Object[]) g.field(bar, "points"))[1];
        Screens.tap(surf, down);
        Screens.waitUntil(() -> Math.abs(g.surf.touch.get_top() - bottom) < 1);

        // An empty cell of the top row hints the number above it; a tap scrolls to that number.
        Screens.tap(surf, up);
        Screens.waitUntil(() -> g.surf.touch.get_top() == 0);
        Integer[] digits = new Integer[90];
        Arrays.fill(digits, 1);
        for (int i = 9; i < 54; i++)
            digits[i] = i % 9 == 4 ? 0 : 3 + i % 2 * 4;
        g.board(digits);
        Screens.tap(surf, down);
        Screens.waitUntil(() -> g.surf.touch.get_top() < -100);
        g.frames();
        int row = g.game.get_top_row_on_start();
        Thint hint = g.game.get_hint_up(4);
        // The hint for column 4 sits on the empty cell of the top row shown, at index row * 9 + 4.
        assertEquals(row * 9 + 4, hint.get_old_pos());
        assertEquals(4, hint.get_index());
        float before = g.surf.touch.get_top();
        g.tapCell(row * 9 + 4);
        // A tap on the hinted cell scrolls back up, so top grows.
        Screens.waitUntil(() -> g.surf.touch.get_top() > before);

        // Pinching in scales the board down.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        Screens.touch(surf, MotionEvent.ACTION_DOWN, 60, 200);
        // The second finger's pointer index 1 is packed into the action bits, as
        // ACTION_POINTER_DOWN requires.
        surf.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 60, 260));
        // The fingers start 200 px apart (60 and 260) and move to 120 px apart (100 and 220), so
        // the spread shrinks and the scale drops below 1.
        surf.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_MOVE, props, 100, 220));
        assertTrue(g.surf.touch.get_scale() < 1);
    }

    /** A finger pressed at fromY, past the 20 dp that make a move, and lifted at toY. */
    private static void drag(View view, float x, float fromY, float toY) {
        Screens.touch(view, MotionEvent.ACTION_DOWN, x, fromY);
        Screens.touch(view, MotionEvent.ACTION_MOVE, x, fromY - 30);
        Screens.touch(view, MotionEvent.ACTION_MOVE, x, toY);
        Screens.touch(view, MotionEvent.ACTION_UP, x, toY);
    }

    /**
     * Both fingers share y = 200, so only their x gap changes. Precision is 1 on both axes, and
     * meta state, buttons, device, edge flags, source and flags are all 0.
     */
    private static MotionEvent pinch(long now, int action, MotionEvent.PointerProperties[] props, float x0, float x1) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        a.x = x0;
        a.y = 200;
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        b.x = x1;
        b.y = 200;
        return MotionEvent.obtain(now, now, action, 2, props, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void clearingTheLastPairOpensTheWinScreenThenNewGame() {
        Game g = new Game(R.id.btn_new_game_classic);
        // Clearing the only pair empties the board and opens WinActivity with the win sound. Going
        // back returns RESULT_WON, and the menu then opens New game.
        g.board(5, 5);
        g.tapCell(0);
        g.tapCell(1);
        WinActivity win = Screens.opened(g.main, WinActivity.class);
        assertTrue(g.played(R.raw.win_sound));
        Screens.click(win, R.id.btn_win_back);
        Screens.returned(g.main, win);
        assertEquals(MainActivity.RESULT_WON, shadowOf(g.main).getResultCode());
        Screens.returned(g.menu, g.main);
        Screens.opened(g.menu, NewGameActivity.class);
    }

    @Test
    public void boardMovesAndStatisticsComeBackOnTheNextLaunch() {
        Game g = new Game(R.id.btn_new_game_classic);
        // Cells 0 and 9 both hold 1 on the classic board, one above the other, so they clear as a
        // pair.
        g.tapCell(0);
        g.tapCell(9);
        g.press(Game.HINT);
        List<Integer> board = new ArrayList<>(g.game.numbers);
        Screens.click(g.menu, R.id.btn_exit); // leaving the menu leaves the game
        Screens.reset();
        // Polls until the stored g_numbers string decodes to the same board.
        Screens.waitUntil(() -> saved().equals(board));

        MainMenuActivity menu = Screens.launch();
        // With a game in progress, launch opens the game screen directly.
        Screens.opened(menu, MainActivity.class);
        Tgame game = Tgame.get(menu);
        assertEquals(board, game.numbers);
        assertEquals(1, game.get_step());
        assertEquals(1, game.get_numbersInfo().getInfo_press_help_button());
        assertEquals(2, game.get_numbersInfo().getInfo_numbers_removed());
        // The restored moves allow undo, which brings back the 1 at index 0.
        game.undo();
        assertEquals(1, (int) game.numbers.get(0));
    }

    /**
     * Reads g_numbers from the game table's first row, one char per cell, mapping '0' to '9' onto
     * 0 to 9; with no row it returns an empty list.
     */
    private static List<Integer> saved() {
        List<Integer> board = new ArrayList<>();
        try (android.database.Cursor cursor = Tdatabase.get(org.robolectric.RuntimeEnvironment.getApplication())
                .getReadableDatabase().query("game", new String[] {"g_numbers"}, null, null, null, null, null)) {
            if (cursor.moveToFirst())
                for (char c : cursor.getString(0).toCharArray())
                    board.add(c - '0');
        }
        return board;
    }

    @Test
    public void looksAndFeelComeFromTheSettings() {
        android.content.SharedPreferences.Editor prefs = android.preference.PreferenceManager
                .getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit();
        // Display mode 1 with number colours on, slot 0 cyan, background type 2 with picture 0,
        // scrollbar and sounds off, screen kept on.
        prefs.putInt("_display_mode_index", 1)
                .putInt("night_mode_bg_tip", 2).putInt("night_mode_bg_2_img_index", 0)
                .putBoolean("night_mode_useNumberColors", true).putInt("night_mode_numbers_colors0", Color.CYAN)
                .putBoolean("_scrollbar", false).putBoolean("_sounds", false).putBoolean("_block_screen", true)
                .commit();
        Game g = new Game(R.id.btn_new_game_classic);
        Bitmap frame = g.frame();
        assertTrue(inked(frame, g.cell(0), Color.CYAN) > 10); // 1 in the colour of 1 and 9
        assertTrue(inked(frame, g.cell(1), Color.GREEN) > 10); // 2 in the colour of 2 and 8
        Bitmap picture = android.graphics.BitmapFactory.decodeResource(g.main.getResources(), R.drawable.bg_tetrad);
        Rect cell = g.cell(1);
        // The pixel just inside cell 1 equals the picture's first pixel, so the background image
        // shows through the cell.
        assertEquals(picture.getPixel(0, 0), frame.getPixel(cell.left + 3, cell.top + 3));
        assertEquals(null, g.surf.scrollbar);
        // With no scrollbar, the number area spans the full view width.
        assertEquals(g.surf.getWidth(), g.surf.drawThread.rect_numbers.width());
        assertTrue((g.main.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        g.press(Game.HINT);
        // With sounds off, Hint plays nothing.
        assertFalse(g.played(R.raw.hint_sound));
    }

    @Test
    public void theAdBannerStaysHiddenAndTheBoardTakesTheScreen() {
        Game g = new Game(R.id.btn_new_game_classic);
        // The ad view stays GONE, and the surface takes the content view's full height.
        assertEquals(View.GONE, g.main.adView.getVisibility());
        View content = g.main.findViewById(android.R.id.content);
        assertEquals(content.getHeight(), g.surf.getHeight());
    }
}
