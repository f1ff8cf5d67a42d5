/*
 * Plays whole rounds through GameActivity under Robolectric and checks screens, timers, stored
 * figures and chart values. The helpers tap the same controls a player would. Because cell layout,
 * scoring and saving finish after the click returns, they wait on both the simulated looper clock
 * and the background executors. The @After drain lets leftover tasks finish so that they cannot
 * spill into the next test.
 */
package com.belrorex.memospeed.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.belrorex.memospeed.R;
import com.belrorex.memospeed.Waits;
import com.belrorex.memospeed.database.LevelTables;
import com.belrorex.memospeed.database.StatsDatabase;
import com.belrorex.memospeed.service.GameUtils;
import com.belrorex.memospeed.service.ServerSync;
import com.belrorex.memospeed.service.TaskExecutor;
import com.belrorex.memospeed.sound.MusicPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {
    @After
    public void drain() {
        Waits.drain();
    }

    /**
     * Flipper children as these tests use them: 0 menu, 1 positions choice, 2 board, 3 answer
     * board, 4 failure, 5 after a win, 6 stats, 7 review, 8 chart, 9 and 10 attempt stats.
     */
    static int shown(GameActivity game) {
        return ((ViewFlipper) game.findViewById(R.id.view_flipper)).getDisplayedChild();
    }

    static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Menu, game button, positions picker at the given count, Start; waits for the board. */
    static RelativeLayout start(GameActivity game, int gameButton, int count) {
        game.findViewById(gameButton).performClick();
        assertEquals(1, shown(game));
        ((Spinner) game.findViewById(R.id.Tg)).setSelection(count - 5);
        // The spinner's entry 0 is five positions, so count - 5 picks the entry, e.g. 1 for six;
        // this click must then show child 2.
        game.findViewById(R.id.cu).performClick();
        assertEquals(2, shown(game));
        RelativeLayout board = game.findViewById(R.id.qo);
        // The size listener is added from a background task: it has to be there before the layout.
        Waits.drain();
        // Both the cells and index 4 of the local figures are filled in asynchronously; index 4
        // counts started rounds here, 1 at first and 2 after a replay.
        Waits.until(() -> board.getChildCount() > 0 && game.getSettings().getLocalCurrentPerformance()[4] > 0);
        return board;
    }

    /**
     * Matches on view id, which the game sets to the cell index; it throws rather than returning
     * null, so a missing cell fails right here.
     */
    static View cell(RelativeLayout board, int index) {
        for (int i = 0; i < board.getChildCount(); i++) {
            if (board.getChildAt(i).getId() == index) {
                return board.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + index);
    }

    /** Memorises for two seconds, hides, and taps the answer board in the proposed order. */
    static void hideAndAnswer(GameActivity game) {
        Waits.idle(2000);
        game.findViewById(R.id.ds).performClick();
        assertEquals(3, shown(game));
        // One second on the answer board on top of two memorising, so a win records at least 3000
        // ms.
        Waits.idle(1000);
        for (int index : game.getSettings().getBubbleProposedOrder()) {
            cell((RelativeLayout) game.findViewById(R.id.Lb), index).performClick();
        }
    }

    /** Starts the game; the host leaves the window's visibility unset, so the stopwatches are told. */
    static GameActivity launch() {
        return visible(Robolectric.buildActivity(GameActivity.class).setup()).get();
    }

    public static ActivityController<GameActivity> visible(ActivityController<GameActivity> controller) {
        controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Returns the same controller so callers can still drive pause, stop and resume on it.
        return controller;
    }

    /** Wins a round of the given game; ends on the stats screen. */
    public static void win(GameActivity game, int gameButton, int count) {
        start(game, gameButton, count);
        hideAndAnswer(game);
        // Tapping in proposed order wins, so the flipper passes through child 5 before reaching 6.
        Waits.until(() -> shown(game) == 6);
    }

    static int drawableId(View view) {
        // Resource id the background was inflated from, read through the Robolectric shadow, so
        // colours are compared by resource.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static float musicVolume(GameActivity game) throws Exception {
        // Reflection on MusicPlayer's private player field; renaming that field breaks these tests
        // at run time, not at compile time.
        java.lang.reflect.Field player = MusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return shadowOf((MediaPlayer) player.get(game.musicPlayer)).getLeftVolume();
    }

    @Test
    public void numbersRoundWonInOrderShowsTheStatsAndIsStored() throws Exception {
        GameActivity game = launch();
        // Width is 0 until the board is laid out; start must fill it in.
        assertEquals(0, game.getSettings().getBubbleAreaWidth());
        RelativeLayout board = start(game, R.id.ze, 6);
        assertTrue(game.getSettings().getBubbleAreaWidth() > 0);
        int[] order = game.getSettings().getBubbleProposedOrder();
        assertEquals(6, order.length);
        // For numbers, the cell at order[i] shows i + 1, so the proposed order counts up from 1.
        for (int i = 0; i < order.length; i++) {
            assertEquals("" + (i + 1), ((Button) cell(board, order[i])).getText().toString());
        }
        // Music is silent while memorising and back at full volume once the answer is in.
        assertEquals(0f, musicVolume(game), 0f);
        hideAndAnswer(game);
        assertEquals(5, shown(game));
        assertEquals(1f, musicVolume(game), 0f);
        Waits.until(() -> shown(game) == 6);

        long chrono = game.getSettings().getMyCurrentChrono();
        assertTrue(chrono >= 3000);
        String time = GameUtils.formatTime(chrono);
        // With one player and one round, own last, own best, community average and community best
        // all equal this chrono, and the community count is 1.
        assertEquals("Last chrono: " + time, text(game, R.id.YW));
        assertEquals("Your best chrono: " + time, text(game, R.id.Jb));
        assertEquals("Community average: " + time, text(game, R.id.Kp));
        assertEquals("Community best chrono: " + time, text(game, R.id.qW));
        assertEquals(1, game.getSettings().getCommunityCurrentPerformance()[2]);

        // Saving is background work; without the drain the load could still see the seed row of
        // zeros.
        Waits.drain();
        // Key 106: base 100 plus 6 positions.
        int key = LevelTables.getNumberGameKeys()[6];
        List record = new StatsDatabase(game).loadRecord(key);
        long[] figures = (long[]) record.get(0);
        // Indices 0, 4, 5 and 6 are best, attempts, successes and average success, following the
        // saveRecord order.
        assertEquals(chrono, figures[0]);
        assertEquals(1, figures[4]);
        assertEquals(1, figures[5]);
        assertEquals(chrono, figures[6]);
        assertArrayEquals(new long[] {chrono}, (long[]) record.get(1));

        // The click must start a new round: the attempt index reaches 2 while the loaded history
        // still holds only the first chrono.
        game.findViewById(R.id.Ls).performClick();
        Waits.until(() -> game.getSettings().getLocalCurrentPerformance()[4] == 2);
        assertArrayEquals(new long[] {chrono}, game.getSettings().getLocalPerformancesHistory());
    }

    @Test
    public void lettersRoundShowsDistinctLettersInAlphabeticalOrder() {
        GameActivity game = launch();
        RelativeLayout board = start(game, R.id.GF, 7);
        String[] letters = new String[7];
        int[] order = game.getSettings().getBubbleProposedOrder();
        for (int i = 0; i < order.length; i++) {
            letters[i] = ((Button) cell(board, order[i])).getText().toString();
            // Each letter cell shows one capital from A to Z.
            assertTrue(letters[i].matches("[A-Z]"));
        }
        String[] sorted = letters.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, letters);
        // The sorted comparison alone would allow repeats, so distinctness is asserted separately.
        assertEquals(7, new HashSet<>(Arrays.asList(letters)).size());
        hideAndAnswer(game);
        Waits.until(() -> shown(game) == 6);
        assertEquals("7 letters", text(game, R.id.Sc));
    }

    @Test
    public void fruitsRoundPromptsTheNextFruitAndReviewShowsItsName() {
        GameActivity game = launch();
        RelativeLayout board = start(game, R.id.dx, 5);
        int[] order = game.getSettings().getBubbleProposedOrder();
        HashSet<String> fruits = new HashSet<>();
        for (int index : order) {
            ImageButton bubble = (ImageButton) cell(board, index);
            // Fruit cells are image buttons with bitmaps; their names come from getBubbleContents,
            // indexed by cell.
            assertTrue(bubble.getDrawable() instanceof BitmapDrawable);
            fruits.add(game.getSettings().getBubbleContents()[index]);
        }
        assertEquals(5, fruits.size());
        Waits.idle(1000);
        game.findViewById(R.id.ds).performClick();
        RelativeLayout answers = game.findViewById(R.id.Lb);
        String first = text(game, R.id.Cc);
        // This text must change after each correct tap; the value current at the failure is kept
        // for the review.
        assertTrue(first.length() > 0);
        cell(answers, order[0]).performClick();
        // A correct tap turns the cell's border green.
        assertEquals(R.drawable.bubble_border_green, drawableId(cell(answers, order[0])));
        assertNotEquals(first, text(game, R.id.Cc));
        String expected = text(game, R.id.Cc);
        // Tapping an already answered cell is a wrong tap and ends on child 4.
        cell(answers, order[0]).performClick();
        assertEquals(4, shown(game));
        assertEquals("Wrong position tapped.", text(game, R.id.Ga));

        game.findViewById(R.id.Gu).performClick();
        assertEquals(7, shown(game));
        // The review shows the text that was current when the round failed.
        assertEquals(expected, text(game, R.id.oa));
    }

    @Test
    public void wrongTapFailsAndReviewColoursTheBoard() {
        GameActivity game = launch();
        start(game, R.id.ze, 5);
        Waits.idle(1000);
        game.findViewById(R.id.ds).performClick();
        int[] order = game.getSettings().getBubbleProposedOrder();
        RelativeLayout answers = game.findViewById(R.id.Lb);
        // Answer cells start blank; a correct tap reveals the number.
        assertEquals("", ((Button) cell(answers, order[0])).getText().toString());
        android.widget.ProgressBar bar = game.findViewById(R.id.iL);
        // The bar's max equals the 10000 ms limit for five numbers, and after a second of looper
        // time it has moved at least 1000.
        assertEquals(10000, bar.getMax());
        assertTrue(bar.getProgress() >= 1000);
        assertTrue(text(game, R.id.aS).startsWith("00:01:"));
        cell(answers, order[0]).performClick();
        assertEquals("1", ((Button) cell(answers, order[0])).getText().toString());
        Waits.idle(500);
        // order[2] skips the second cell, so this tap fails the round.
        cell(answers, order[2]).performClick();
        assertEquals(4, shown(game));
        assertEquals("Wrong position tapped.", text(game, R.id.Ga));
        long chrono = game.getSettings().getMyCurrentChrono();

        game.findViewById(R.id.Gu).performClick();
        assertEquals(7, shown(game));
        RelativeLayout review = game.findViewById(R.id.uy);
        // Colours by rank: the correct tap green, the skipped cell that was due orange, the
        // wrongly tapped one red, and the rest plain.
        List<Integer> colours = Arrays.asList(R.drawable.bubble_background_green,
                R.drawable.bubble_background_orange, R.drawable.bubble_background_red,
                R.drawable.bubble_background, R.drawable.bubble_background);
        for (int rank = 0; rank < 5; rank++) {
            // Cells are added in index order, one per grid cell.
            assertEquals(colours.get(rank).intValue(), drawableId(review.getChildAt(order[rank])));
        }
        assertEquals(GameUtils.formatTime(chrono), text(game, R.id.fu));
        // A further second must not move the review time: it stays at the failure chrono.
        Waits.idle(1000);
        assertEquals(GameUtils.formatTime(chrono), text(game, R.id.fu));

        Waits.drain();
        long[] figures = (long[]) new StatsDatabase(game).loadRecord(LevelTables.getNumberGameKeys()[5]).get(0);
        // A failure counts as an attempt (index 4 is 1) but not as a success (index 5 is 0), here
        // on key 105.
        assertEquals(1, figures[4]);
        assertEquals(0, figures[5]);
    }

    @Test
    public void passingTheTimeLimitOnEitherBoardFails() {
        GameActivity game = launch();
        start(game, R.id.ze, 5);
        assertEquals(10000, game.getSettings().getChronoMaxTime());
        // Nine seconds of the 10000 ms leave the board shown; 1200 ms more pass the limit and fail
        // the round.
        Waits.idle(9000);
        assertEquals(2, shown(game));
        Waits.idle(1200);
        assertEquals(4, shown(game));
        assertEquals("You took too long.", text(game, R.id.Ga));

        game.findViewById(R.id.Zm).performClick();
        // The retry must lay out a new board before its timer is checked.
        Waits.until(() -> ((RelativeLayout) game.findViewById(R.id.qo)).getChildCount() > 0);
        // Six seconds memorising plus three answering is 9000 ms, still inside the limit; 1500 ms
        // more pass 10000, so the limit covers both boards together.
        Waits.idle(6000);
        game.findViewById(R.id.ds).performClick();
        Waits.idle(3000);
        assertEquals(3, shown(game));
        Waits.idle(1500);
        assertEquals(4, shown(game));
        assertEquals("You took too long.", text(game, R.id.Ga));
    }

    @Test
    public void timeLimitsGrowWithTheCount() {
        GameActivity game = launch();
        // The board size is set by hand so that every round gets the same dimensions.
        game.getSettings().setBubbleAreaWidth(480);
        game.getSettings().setBubbleAreaHeight(800);
        // At count 8 the limits stand 2 : 3 : 4 for numbers, letters and fruits; fruits at 20
        // allow 140000 ms.
        int[][] cases = {{R.id.ze, 8, 22000}, {R.id.GF, 8, 33000}, {R.id.dx, 8, 44000}, {R.id.dx, 20, 140000}};
        for (int[] round : cases) {
            start(game, round[0], round[1]);
            assertEquals(round[2], game.getSettings().getChronoMaxTime());
            game.onBackPressed();
        }
    }

    @Test
    public void radiusAndGridFollowTheCountAndTheBoardSize() {
        GameActivity game = launch();
        GamePreferences settings = game.getSettings();
        // width, height, count, radius, cells
        int[][] cases = {{500, 800, 5, 83, 12}, {480, 800, 10, 80, 15}, {480, 600, 10, 75, 12},
                {480, 800, 13, 60, 24}, {480, 560, 17, 56, 20}};
        // In every case, cells = floor(width / 2r) × floor(height / 2r). For example, 500 x 800 at
        // radius 83 gives 166 px cells, 3 across and 4 down, so 12 cells; 480 x 560 at 56 gives
        // 112 px cells, 4 by 5, so 20.
        for (int[] round : cases) {
            settings.setBubbleAreaWidth(round[0]);
            settings.setBubbleAreaHeight(round[1]);
            RelativeLayout board = start(game, R.id.ze, round[2]);
            assertEquals(round[3], settings.getRadius());
            assertEquals(round[4], board.getChildCount());
            game.onBackPressed();
        }
        // 500 x 800 with radius 83: 2 px left over across (one before each of the first two
        // columns), 136 px down (28 before the first row, 27 before each next one).
        settings.setBubbleAreaWidth(500);
        settings.setBubbleAreaHeight(800);
        RelativeLayout board = start(game, R.id.ze, 5);
        // Across, 168 = 1 + 166 + 1 and 334 = 168 + 166; rows start at 28 and step by 193 = 166 +
        // 27.
        int[][] margins = {{1, 28}, {168, 28}, {334, 28}, {1, 221}, {1, 414}, {1, 607}, {168, 221}};
        for (int i = 0; i < margins.length; i++) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) board.getChildAt(i).getLayoutParams();
            assertArrayEquals(margins[i], new int[] {params.leftMargin, params.topMargin});
        }
    }

    @Test
    public void winFoldsTheChronoIntoTheStoredFiguresAndKeepsTheLastTenChronos() {
        GameActivity game = launch();
        int key = LevelTables.getNumberGameKeys()[7];
        // Ten chronos are already stored: the win must drop 1000, the oldest, and append its own.
        long[] history = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000};
        // Seed: best 2500, 3 attempts, 3 successes, average success 8000.
        new StatsDatabase(game).saveRecord(key, 2500, 0, 0, 0, 3, 3, 8000, history);
        win(game, R.id.ze, 7);
        long chrono = game.getSettings().getMyCurrentChrono();
        // Every win here takes at least 3000 ms, so the stored 2500 stays the best.
        assertEquals("Your best chrono: 00:02:5", text(game, R.id.Jb));

        Waits.drain();
        List record = new StatsDatabase(game).loadRecord(key);
        long[] figures = (long[]) record.get(0);
        assertEquals(2500, figures[0]);
        assertEquals(4, figures[4]);
        assertEquals(4, figures[5]);
        // Average success refolds as (8000 × 3 + c) / 4 in integer division; c = 4000 gives 7000.
        assertEquals((8000 * 3 + chrono) / 4, figures[6]);
        assertArrayEquals(new long[] {2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, chrono},
                (long[]) record.get(1));
    }

    @Test
    public void withoutCommunityFiguresTheStatsFallBackToLocalOnes() {
        GameActivity game = launch();
        // With no active network no community figures arrive, so the stats use the seeded values
        // instead.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int key = LevelTables.getNumberGameKeys()[8];
        // Seed on key 108: community average 6000 over 9 attempts, community best 2000.
        new StatsDatabase(game).saveRecord(key, 0, 6000, 2000, 9, 0, 0, 0, null);
        win(game, R.id.ze, 8);
        long chrono = game.getSettings().getMyCurrentChrono();
        assertArrayEquals(new long[3], game.getSettings().getCommunityCurrentPerformance());
        // The fallback folds the win in as (6000 × 9 + c) / 10, e.g. 5800 for c = 4000.
        assertEquals("Community average: " + GameUtils.formatTime((6000 * 9 + chrono) / 10), text(game, R.id.Kp));
        // 2000 stays the best, since every win takes at least 3000 ms.
        assertEquals("Community best chrono: 00:02:0", text(game, R.id.qW));
    }

    @Test
    public void progressChartPlotsTheHistoryAndBackReturnsToTheStats() {
        GameActivity game = launch();
        // Key 205, seeded with a two-chrono history.
        new StatsDatabase(game).saveRecord(LevelTables.getLetterGameKeys()[5], 0, 0, 0, 0, 0, 0, 0, new long[] {5000, 4000});
        win(game, R.id.GF, 5);
        game.findViewById(R.id.xU).performClick();
        assertEquals(8, shown(game));
        XYPlot plot = game.findViewById(R.id.fp);
        assertEquals(1, plot.getSeriesSet().size());
        XYSeries series = plot.getSeriesSet().iterator().next();
        assertEquals(3, series.size());
        // Points are 100000 / chrono: 5000 gives 20, 4000 gives 25, and the new win is the third
        // point.
        assertEquals(20.0, series.getY(0).doubleValue(), 1e-9);
        assertEquals(25.0, series.getY(1).doubleValue(), 1e-9);
        assertEquals(100000.0 / game.getSettings().getMyCurrentChrono(), series.getY(2).doubleValue(), 1e-9);

        game.onBackPressed();
        assertEquals(6, shown(game));
        // Child 6 is searched for the view with the text Menu, which must lead back to child 0.
        ArrayList<View> menu = new ArrayList<>();
        ((ViewFlipper) game.findViewById(R.id.view_flipper)).getChildAt(6).findViewsWithText(menu, "Menu", View.FIND_VIEWS_WITH_TEXT);
        menu.get(0).performClick();
        assertEquals(0, shown(game));
    }

    @Test
    public void attemptStatsAfterAFailureShowTheFigures() {
        GameActivity game = launch();
        win(game, R.id.ze, 9);
        long chrono = game.getSettings().getMyCurrentChrono();
        game.findViewById(R.id.Ls).performClick();
        Waits.until(() -> game.getSettings().getLocalCurrentPerformance()[4] == 2);
        Waits.idle(500);
        game.findViewById(R.id.ds).performClick();
        int[] order = game.getSettings().getBubbleProposedOrder();
        // Tapping order[1] first fails the replay at once.
        cell((RelativeLayout) game.findViewById(R.id.Lb), order[1]).performClick();
        assertEquals(4, shown(game));

        game.findViewById(R.id.cm).performClick();
        // Child 9 shows at once and child 10 only later, so the test polls for it.
        assertEquals(9, shown(game));
        assertEquals("9 numbers", text(game, R.id.Ot));
        Waits.until(() -> shown(game) == 10);
        assertEquals("Attempts: 2", text(game, R.id.ug));
        // Two attempts and one success give 50.00 %; both averages are the single winning chrono.
        assertEquals("Success rate: 50.00 %", text(game, R.id.IV));
        assertEquals("Average success: " + GameUtils.formatTime(chrono), text(game, R.id.xY));
        assertEquals("Community average: " + GameUtils.formatTime(chrono), text(game, R.id.mm));

        game.onBackPressed();
        assertEquals(4, shown(game));
    }

    @Test
    public void backKeyStepsBackThroughTheScreens() {
        ActivityController<GameActivity> controller = visible(Robolectric.buildActivity(GameActivity.class).setup());
        GameActivity game = controller.get();
        start(game, R.id.ze, 5);
        game.onBackPressed();
        // 11000 ms passes the five-number limit, so a board timer left running after back would
        // have switched to child 4.
        Waits.idle(11000);
        assertEquals(1, shown(game));
        game.onBackPressed();
        assertEquals(0, shown(game));
        assertTrue(!game.isFinishing());
        game.onBackPressed();
        // A third back, from the menu, finishes the activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void pauseAndResumeBringBackTheScreenButNotARoundInPlay() {
        ActivityController<GameActivity> controller = visible(Robolectric.buildActivity(GameActivity.class).setup());
        GameActivity game = controller.get();
        win(game, R.id.ze, 10);
        String last = text(game, R.id.YW);
        // On the stats screen, a stop and restart keep child 6 and its text.
        controller.pause().stop();
        Waits.drain();
        controller.restart().start().resume();
        assertEquals(6, shown(game));
        assertEquals(last, text(game, R.id.YW));

        start(game, R.id.ze, 5);
        controller.pause().stop();
        Waits.drain();
        controller.restart().start().resume();
        // A round in play is not restored: the menu shows after the same cycle.
        assertEquals(0, shown(game));

        // Paused while the score is out, its answer held back until the app is stopped: the win
        // is counted once, and the figures that came while stopped show on the stats. At 8 the
        // wait also ends while stopped, a second before the return: its stats are not recorded
        // again. At both, the first win's history holds its chrono once, not the 10-position
        // round's saved at an earlier stop.
        for (int count : new int[]{7, 8}) {
            ServerSync.syncPlayerId(game);
            Waits.drain();
            game.goToMenu(null);
            start(game, R.id.ze, count);
            CountDownLatch held = new CountDownLatch(1);
            // A blocking task on the serial executor keeps every later serial task waiting until
            // countDown, which comes only after the stop.
            TaskExecutor.executeSerial(() -> Waits.await(held));
            hideAndAnswer(game);
            assertEquals(5, shown(game));
            controller.pause().stop();
            held.countDown();
            // drainSerial leaves the looper still, so only serial work completes while the
            // activity is stopped.
            Waits.drainSerial();
            // Index 1 is the community best, compared with the text shown after resume.
            long best = game.getSettings().getCommunityCurrentPerformance()[1];
            assertTrue(best > 0);
            if (count == 8) {
                Waits.idle(1000);
                Waits.drain();
            }
            controller.restart().start().resume();
            // At 7 the stats wait is still on child 5 at resume; at 8 child 6 is already showing.
            assertEquals(count == 7 ? 5 : 6, shown(game));
            Waits.until(() -> shown(game) == 6);
            assertEquals("Community best chrono: " + GameUtils.formatTime(best), text(game, R.id.qW));
            Waits.idle(2000);
            Waits.drain();
            // Keys 107 and 108 were unused before, so a success count of 1, both locally and
            // stored, shows the win was counted once.
            assertEquals(1, game.getSettings().getLocalCurrentPerformance()[5]);
            List record = new StatsDatabase(game).loadRecord(LevelTables.getNumberGameKeys()[count]);
            assertEquals(1, ((long[]) record.get(0))[5]);
            assertArrayEquals(new long[]{game.getSettings().getMyCurrentChrono()}, (long[]) record.get(1));
        }
    }
}
