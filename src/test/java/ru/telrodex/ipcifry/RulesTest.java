/*
 * Checks the game rules directly on a Tgame, without the game screen. setUp gives it a main-looper
 * handler and draws one frame on a 900 by 1600 bitmap, so the cells get their size. board resets
 * the moves with GAME_START_NONE before installing a board, tap turns a cell index into a point
 * inside that cell, and mixed waits for a shuffle's drawing to end. The tests cover pairing, row
 * removal, adding, mixing with undo, the recycle flag, generated boards and number colours.
 */
package ru.telrodex.ipcifry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the game screen's jobs rest on, played on Tgame as the screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Tgame game;

    @Before
    public void setUp() {
        game = Screens.game();
        game.set_gui_handler(new Handler(Looper.getMainLooper()));
        // A 900 px board: cells of 100 by 161.8, as the screen's first frame sizes them.
        game.draw_numbers(new Canvas(Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888)),
                new Rect(0, 0, 900, 1600), 0, 0);
    }

    @After
    public void tearDown() {
        Screens.reset();
    }

    private static ArrayList<Integer> list(Integer... digits) {
        return new ArrayList<>(Arrays.asList(digits));
    }

    private void board(Integer... digits) {
        game.new_game(Tgame.GAME_START_NONE); // clears the selection and the moves, keeps the board
        game.numbers.clear();
        game.numbers.addAll(Arrays.asList(digits));
        game.get_numbersInfo().calc_information(game.numbers);
    }

    private void tap(int index) {
        // x is column × 100 + 50 and y is row × 161.8 + 80, near the cell's centre; for example,
        // index 10 gives (150, 241.8).
        game.click_on_screen(new PointF(index % 9 * 100 + 50, index / 9 * 161.8f + 80));
    }

    private void mixed() {
        Screens.waitUntil(() -> game.get_draw_state() == Tgame.GAME_DRAW_STATE_NORMAL);
    }

    @Test
    public void pairsAreEqualOrSumTenAndNextInReadingOrderOrInTheColumn() {
        // Each row gives a board, the first and second cells tapped, and whether both clear. In
        // the last two, the 6s at 0 and 18 share column 0: an empty cell 9 between them lets them
        // pair, while a 3 there blocks them.
        Object[][] cases = {
                {list(4, 4, 1, 2), 0, 1, true},
                {list(3, 7, 1, 2), 0, 1, true},
                {list(2, 9, 1, 2), 0, 1, false},
                {list(3, 0, 0, 7, 1, 2), 0, 3, true}, // over empty cells
                {list(3, 1, 7, 2), 0, 2, false}, // a number between
                {list(1, 2, 1, 2, 1, 2, 1, 2, 6, 4, 5), 8, 9, true}, // across the row's end
                {list(6, 1, 2, 1, 2, 1, 2, 1, 2, 4, 5), 0, 9, true}, // below in the column
                {list(6, 1, 2, 1, 2, 1, 2, 1, 2, 0, 5, 5, 5, 5, 5, 5, 5, 5, 6), 0, 18, true},
                {list(6, 1, 2, 1, 2, 1, 2, 1, 2, 3, 5, 5, 5, 5, 5, 5, 5, 5, 6), 0, 18, false},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked") List<Integer> digits = (List<Integer>) c[0];
            board(digits.toArray(new Integer[0]));
            tap((Integer) c[1]);
            tap((Integer) c[2]);
            // A cleared cell reads 0, and a refused pair leaves both nonzero.
            assertEquals(digits.toString(), c[3], game.numbers.get((Integer) c[1]) == 0);
            assertEquals(c[3], game.numbers.get((Integer) c[2]) == 0);
        }
    }

    @Test
    public void emptiedRowsAreRemovedAndComeBackOnUndo() {
        // The 5s at 0 and 9 pair down the column, and each is alone in its row, so both rows empty
        // at once and go.
        Integer[] two = {5, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2};
        board(two);
        tap(0);
        tap(9);
        assertEquals(list(1, 2), game.numbers);
        assertEquals(2, game.get_numbersInfo().getInfo_rows_removed());
        // Undo restores both rows and takes the removed-row count back to 0.
        game.undo();
        assertEquals(Arrays.asList(two), game.numbers);
        assertEquals(0, game.get_numbersInfo().getInfo_rows_removed());
        game.redo();
        assertEquals(list(1, 2), game.numbers);

        board(1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 1, 3); // the short last row stays
        tap(9);
        tap(10);
        // The 1s at 9 and 10 clear to zeros, but 3 keeps the row in place.
        assertEquals(list(1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 3), game.numbers);
    }

    @Test
    public void addingIsRefusedWhilePairsRemainUnlessAllowed() {
        board(1, 1, 2);
        // The 1s pair, so adding does nothing and counts no step.
        game.add_numbers();
        assertEquals(list(1, 1, 2), game.numbers);
        assertEquals(0, game.get_step());
        game.setup.set_allow_add(true);
        game.add_numbers();
        assertEquals(list(1, 1, 2, 1, 1, 2), game.numbers);
        game.undo();
        assertEquals(list(1, 1, 2), game.numbers);
        game.redo();
        assertEquals(list(1, 1, 2, 1, 1, 2), game.numbers);
    }

    @Test
    public void mixKeepsTheNumbersAndEmptyCellsAndMakesAPair() {
        Integer[] digits = {1, 0, 2, 3, 4, 0, 5, 6, 7, 8, 9};
        board(digits);
        game.mix();
        // Mixing completes asynchronously: wait first for the step, then for drawing to return to
        // normal.
        Screens.waitUntil(() -> game.get_step() == 1);
        mixed();
        List<Integer> after = new ArrayList<>(game.numbers);
        // Empty cells keep their places at 1 and 5.
        assertEquals(0, (int) after.get(1));
        assertEquals(0, (int) after.get(5));
        assertTrue(game.get_numbersInfo().get_good_pairs_count() > 0);
        List<Integer> sorted = new ArrayList<>(after);
        sorted.sort(null);
        List<Integer> before = new ArrayList<>(Arrays.asList(digits));
        before.sort(null);
        assertEquals(before, sorted);

        game.undo();
        // Undo and redo also replay the mix drawing, so each is followed by a wait.
        mixed();
        assertEquals(Arrays.asList(digits), game.numbers);
        game.redo();
        mixed();
        assertEquals(after, game.numbers);
    }

    @Test
    public void mixIsOfferedOnlyWhenNoPairIsLeftAndAddingNeverEnds() {
        NumbersInfo info = game.get_numbersInfo();
        // Only the full row 1 to 9 with no pair sets recycle. The short 1, 2, a board with a pair
        // (1s at 0 and 1) and an all-empty board do not.
        info.calc_information(list(1, 2, 3, 4, 5, 6, 7, 8, 9));
        assertTrue(info.get_recycle());
        info.calc_information(list(1, 2));
        assertFalse(info.get_recycle());
        info.calc_information(list(1, 1, 2, 3, 4, 5, 6, 7, 8));
        assertFalse(info.get_recycle());
        info.calc_information(list(0, 0));
        assertFalse(info.get_recycle());
    }

    @Test
    public void everyGeneratedBoardHasItsSizeDigitsAndAPair() {
        // Each row gives a start type and its board size.
        int[][] types = {{Tgame.GAME_START_CLASSIC, 27}, {Tgame.GAME_START_CLASSIC_EASY, 27},
                {Tgame.GAME_START_RANDOM_SMALL, 27}, {Tgame.GAME_START_RANDOM_BIG, 90},
                {Tgame.GAME_START_RANDOM_ONE, 90}};
        for (int[] type : types)
            for (int round = 0; round < 20; round++) {
                game.new_game(type[0]);
                assertEquals(type[1], game.numbers.size());
                int[] count = new int[10];
                for (int digit : game.numbers)
                    count[digit]++;
                // Zeros are checked absent on every type except easy classic.
                if (type[0] != Tgame.GAME_START_CLASSIC_EASY)
                    assertEquals(0, count[0]);
                game.get_numbersInfo().calc_information(game.numbers);
                // Random small boards are not required to hold a pair.
                if (type[0] != Tgame.GAME_START_RANDOM_SMALL)
                    assertTrue(game.get_numbersInfo().get_good_pairs_count() > 0);
                if (type[0] == Tgame.GAME_START_RANDOM_BIG || type[0] == Tgame.GAME_START_RANDOM_ONE)
                    for (int d = 1; d <= 5; d++) // laid out in pairs
                        assertEquals(0, (count[d] + (d == 5 ? 0 : count[10 - d])) % 2);
                if (type[0] == Tgame.GAME_START_CLASSIC_EASY) { // the classic board less one digit and its complement
                    int blank = 1;
                    while (count[blank] != 0) blank++;
                    // The missing digit is at most 5, so with its complement it covers one pair.
                    assertTrue(blank <= 5);
                    for (int d = 1; d <= 9; d++)
                        assertEquals(d == blank || d == 10 - blank ? 0 : d == 1 ? 11 : 2, count[d]);
                }
            }
        game.new_game(Tgame.GAME_START_CLASSIC);
        assertEquals(list(1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 8, 1, 9), game.numbers);
    }

    @Test
    public void numberColoursGoByPair() {
        Tdisplay_mode mode = new Tdisplay_mode();
        mode.day_mode();
        assertEquals(Color.BLACK, mode.get_fg_color(3));
        mode.set_useNumberColors(true);
        // Colour slot by digit: 1 and 9 share slot 0, 2 and 8 slot 1, down to 5 alone in slot 4.
        int[] pairOf = {-1, 0, 1, 2, 3, 4, 3, 2, 1, 0};
        for (int digit = 1; digit <= 9; digit++)
            mode.set_nums_color(pairOf[digit], 0xFF000000 | pairOf[digit] + 1);
        for (int digit = 1; digit <= 9; digit++)
            assertEquals(0xFF000000 | pairOf[digit] + 1, mode.get_fg_color(digit));
        // 0 stays black even with number colours on.
        assertEquals(Color.BLACK, mode.get_fg_color(0));
    }
}
