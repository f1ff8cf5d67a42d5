/*
 * Runs a memory game: the player picks numbers, letters or fruits and a bubble count, memorizes
 * where the items sit on a grid of circular buttons, then taps the hidden cells in order within a
 * time limit. A ViewFlipper holds the screens, and settings.getCurrentView() records which one is
 * shown so that onStop can save it and onResume can rebuild it. startGame resets the round and
 * draws the memorize board, onMemorizeDone swaps in the hidden answer board, and the tap and tick
 * callbacks end the round through finishRound or showFailure. Scores and statistics go to
 * background tasks through TaskExecutor, and delayed Handler messages poll for the results before
 * the stats screens are shown.
 */
package com.belrorex.memospeed.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.belrorex.memospeed.R;
import com.belrorex.memospeed.custom.StopwatchView;
import com.belrorex.memospeed.database.GridPosition;
import com.belrorex.memospeed.database.LevelTables;
import com.belrorex.memospeed.database.StatsDatabase;
import com.belrorex.memospeed.service.GameUtils;
import com.belrorex.memospeed.service.ServerSync;
import com.belrorex.memospeed.service.TaskExecutor;
import com.belrorex.memospeed.sound.MusicPlayer;
import com.belrorex.memospeed.sound.SoundEffects;
import com.belrorex.memospeed.sound.SoundManager;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Gestionnaire principal du jeu.
 */
public class GameActivity extends ShareActivity {
    /**
     * Child indexes used here: 0 menu, 1 count picker, 2 memorize, 3 answer, 4 failure, 5 wait
     * after a success, 6 stats, 7 review, 8 progress chart, 9 attempt wait, 10 attempt stats. View
     * 20 is not a child; it marks an open dialog.
     */
    private ViewFlipper viewFlipper;
    private LayoutInflater inflater;
    /**
     * Poll counter for the stats waits, set to 0 just before each wait's first message is
     * scheduled.
     */
    int step;
    private Button hideButton;
    AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    public static boolean deviceInfoPending = false;
    public static boolean scorePending = false;
    private StopwatchView memorizeTimer;
    private StopwatchView answerTimer;
    private StopwatchView resultTimer;
    private ProgressBar progressBar;
    private String[] fruitNames;
    private String[] letterNames;
    /**
     * Circle centers of the grid. buildGrid fills this lazily and startGame resets it to null, so
     * each round lays the grid out again with that round's radius.
     */
    private List positions;
    boolean playerSyncRequested;
    /**
     * Both handlers are polled with what = 2; the first serves the attempt statistics wait, the
     * second the wait after a successful round.
     */
    private Handler attemptStatsWaitHandler = new AttemptStatsWaitHandler(this);
    private Handler statsWaitHandler = new StatsWaitHandler(this);
    private SoundManager soundLoader;
    MusicPlayer musicPlayer;
    private MusicTask musicTask;
    /**
     * Holds the saved preferences as well as the live round state (variant, cell contents, tap
     * order, chrono, current view) that the boards and tap handlers share.
     */
    GamePreferences settings;
    private Handler handler;
    private LinearLayout adContainer;
    private AdView adView;
    private ArrayAdapter positionAdapter;
    String[] languageCodes;

    /**
     * Wraps the round's figures in a SaveRecordTask for TaskExecutor. showStats passes full
     * figures, while showFailure passes zeros except the attempt count, and a null history.
     */
    private Runnable buildSaveRecordTask(int gameKey, long best, long communityAverage, long communityBest,
                                    long communityAttempts, long attempts, long successes, long averageSuccess,
                                    long[] history) {
        return new SaveRecordTask(this, gameKey, best, communityAverage, communityBest,
                communityAttempts, attempts, successes, averageSuccess, history);
    }

    /**
     * Used by startGame when the bubble area has no measured width yet; the task receives the
     * board layout it must draw on.
     */
    private Runnable buildLayoutWaitTask(RelativeLayout boardLayout) {
        return new LayoutWaitTask(this, boardLayout);
    }

    /**
     * Builds the answer board over the same grid as the memorize board. Item cells get the hidden
     * board image and empty cells the plain bubble, and each button keeps its cell index as its
     * view id so taps can be checked against the expected order.
     */
    private void placeAnswerButtons(RelativeLayout boardLayout, long memorizeElapsed) {
        int diameter = 2 * settings.getRadius();
        GridPosition position;
        List buttons = new ArrayList(), imageButtons = new ArrayList();
        RelativeLayout.LayoutParams layoutParams;

        // When positions is already set, as after drawMemorizeBoard in the same round, this call
        // reuses it and the radius argument does not change the layout.
        buildGrid(settings.getBubbleAreaWidth(), settings.getBubbleAreaHeight(), settings.getRadius());
        // Variant 2 uses image buttons; the other variants use text buttons that stay blank until
        // tapped.
        if (2 == settings.getGameVariant()) {
            for (int index = 0; index < positions.size(); index++) {
                // With the only-marked option on, empty cells are left out, so the board then
                // holds just the item cells.
                if (!settings.isOnlyMarkedBubbles() || !"".equals(settings.getBubbleContents()[index])) {
                    position = (GridPosition) positions.get(index);
                    layoutParams = new RelativeLayout.LayoutParams(diameter, diameter);
                    layoutParams.setMargins(position.getX() - settings.getRadius(),
                        position.getY() - settings.getRadius(), 0, 0);
                    ImageButton imageButton = new ImageButton(boardLayout.getContext());
                    // The view id is the cell index; onImageTapped compares it with the expected
                    // cell.
                    imageButton.setId(index);
                    imageButton.setLayoutParams(layoutParams);
                    imageButton.setAdjustViewBounds(true);
                    if (!"".equals(settings.getBubbleContents()[index])) {
                        // The hidden image is decoded for each button and its corners are rounded
                        // to the circle's radius.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hidden_board);
                        imageButton.setBackgroundDrawable(new BitmapDrawable(getResources(), GameUtils.roundCorners(bitmap, settings.getRadius())));
                    } else {
                        imageButton.setBackgroundResource(R.drawable.bubble_background);
                    }
                    imageButton.invalidate();
                    boardLayout.addView(imageButton);
                    imageButtons.add(imageButton);
                }
            }
        } else {
            for (int index = 0; index < positions.size(); index++) {
                if (!settings.isOnlyMarkedBubbles() || !"".equals(settings.getBubbleContents()[index])) {
                    position = (GridPosition) positions.get(index);
                    layoutParams = new RelativeLayout.LayoutParams(diameter, diameter);
                    layoutParams.setMargins(position.getX() - settings.getRadius(),
                            position.getY() - settings.getRadius(), 0, 0);
                    Button button = new Button(boardLayout.getContext());
                    button.setId(index);
                    button.setTextAppearance(this, R.style.LetterStyle);
                    button.setLayoutParams(layoutParams);
                    if (!"".equals(settings.getBubbleContents()[index])) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hidden_board);
                        button.setBackgroundDrawable(new BitmapDrawable(getResources(), GameUtils.roundCorners(bitmap, settings.getRadius())));
                    } else {
                        button.setBackgroundResource(R.drawable.bubble_background);
                    }
                    button.invalidate();
                    boardLayout.addView(button);
                    buttons.add(button);
                }
            }
        }
        // The answer chrono continues from the memorize time: a base of now minus the memorize
        // duration makes the stopwatch read that duration at once. For example, 4 s spent
        // memorizing shows 4 s when the answer board appears.
        long base = SystemClock.elapsedRealtime() - memorizeElapsed;
        answerTimer.setBase(base);
        if (2 == settings.getGameVariant()) {
            ((TextView) findViewById(R.id.Cc)).setText(settings.nextFruitText());
            Iterator imgIt = imageButtons.iterator();
            while(imgIt.hasNext()){
                ImageButton imageButton = (ImageButton) imgIt.next();
                imageButton.setOnClickListener(new ImageButtonClickListener(this, imageButton));
            }
        } else {
            Iterator btnIt = buttons.iterator();
            while(btnIt.hasNext()){
                Button button = (Button) btnIt.next();
                button.setOnClickListener(new ButtonClickListener(this, button));
            }
        }
        // The bar counts milliseconds up to the round's limit and starts already filled by the
        // memorize time, because both phases share one time budget.
        progressBar = (ProgressBar) findViewById(R.id.iL);
        progressBar.setMax((int) settings.getChronoMaxTime());
        progressBar.setProgress((int) (SystemClock.elapsedRealtime() - answerTimer.getBase()));
        answerTimer.setListener(new AnswerTickListener(this));
        answerTimer.setVisibility(View.VISIBLE);
        answerTimer.start();
    }

    /**
     * Computes and shows the stats screen for a won round: the player's best, the community
     * average and best, and, when recordPerformance is true, an updated local history that is
     * saved through a background task. onBackPressed and onResume call it with false to redraw it
     * without recording the round again.
     */
    void showStats(boolean recordPerformance) {
        long userBest, communityAvg, communityBest, userSuccessCount, userTotalAttempts,
                userAvgAttempt, communityTotalAttempts;
        // Slots read here: [0] best, [1] to [3] cached community average, best and attempts, [4]
        // attempts, [5] successes, [6] average success time.
        long[] progress = settings.getLocalCurrentPerformance();

        // The stored best counts only when it is set and not worse. With a stored 9500 ms and a
        // chrono of 8700 ms, userBest becomes 8700; a stored 0 means there is no best yet, so the
        // chrono is used.
        if (0L != progress[0] && progress[0] <= settings.getMyCurrentChrono()) {
            userBest = progress[0];
        } else {
            userBest = settings.getMyCurrentChrono();
        }
        // Each community figure prefers the server array (average, best, attempts) and falls back
        // to the locally cached copy when the server value is 0.
        communityAvg = settings.getCommunityCurrentPerformance()[0];
        if (0L == communityAvg) {
            communityAvg = settings.getLocalCurrentPerformance()[1];
        }
        communityBest = settings.getCommunityCurrentPerformance()[1];
        if (0L == communityBest) {
            communityBest = settings.getLocalCurrentPerformance()[2];
        }
        communityTotalAttempts = settings.getCommunityCurrentPerformance()[2];
        if (0L == communityTotalAttempts) {
            communityTotalAttempts = settings.getLocalCurrentPerformance()[3];
        }
        userTotalAttempts = settings.getLocalCurrentPerformance()[4];
        userSuccessCount = settings.getLocalCurrentPerformance()[5];

        // Running mean that adds this chrono to the average of the earlier successes; the success
        // count is expected to include this round already. With an average of 12000 ms over 2
        // earlier successes (count now 3) and a chrono of 9000 ms: (12000*2 + 9000)/3 = 11000.
        userAvgAttempt = (long) Math.floor((progress[6] * (userSuccessCount - 1L) +
                settings.getMyCurrentChrono()) / userSuccessCount );

        if (recordPerformance) {
            long[] oldHistory = settings.getLocalPerformancesHistory();
            long[] history;
            // Keeps at most the last 10 chronos, oldest first. From a full history of 10, skip = 1
            // drops old[0], so history[0..8] = old[1..9] and history[9] is this chrono. From 3
            // entries, the new array has 4 and copies old[0..2] unchanged.
            if (oldHistory != null && oldHistory.length > 0) {
                history = new long[Math.min(oldHistory.length + 1, 10)];
                history[history.length - 1] = settings.getMyCurrentChrono();
                int skip = 0;
                if (oldHistory.length >= 10) {
                    skip = 1;
                }
                for (int i = history.length - 2; i >= 0; i--) {
                    history[i] = oldHistory[i + skip];
                }
            } else {
                history = new long[]{settings.getMyCurrentChrono()};
            }
            settings.setLocalPerformancesHistory(history);
        }
        // This test reads the raw server attempts, not the fallback. With no server figures, the
        // local community average is extended by this chrono as one more attempt: an average of
        // 10000 over 4 attempts and a chrono of 15000 give (40000 + 15000)/5 = 11000. A better
        // user best also replaces the community best.
        if (settings.getCommunityCurrentPerformance()[2] == 0L) {
            communityAvg = (long) Math.floor((communityAvg * communityTotalAttempts +
                    settings.getMyCurrentChrono()) / (communityTotalAttempts + 1L));
            if (0L != userBest && userBest < communityBest) {
                communityBest = userBest;
            }
        }
        TextView scoreTitle = (TextView) findViewById(R.id.Sc);
        String gameCategory = "";
        // Variant 0 gives numbers, 1 letters and anything else fruits; the word goes into the
        // title together with the bubble count.
        if (0 == settings.getGameVariant()) {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_numbers_lower_case);
        } else if (1 == settings.getGameVariant()) {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_letters_lower_case);
        } else {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_fruits_lower_case);
        }
        scoreTitle.setText(getResources().getString(R.string.ms_text_var_quantity_category,
                settings.getNumberBubbles(), gameCategory));
        TextView disclosedText = (TextView) findViewById(R.id.wi);
        // Blinks the disclosed message: alpha goes from 0 to 1 in 50 ms after a 20 ms offset, then
        // reverses and repeats without end.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(50);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        disclosedText.startAnimation(animation);
        ((TextView) findViewById(R.id.YW)).setText(getResources().getString(R.string.ms_text_var_last_chrono,
                GameUtils.formatTime(settings.getMyCurrentChrono())));
        ((TextView) findViewById(R.id.Jb)).setText(getResources().getString(R.string.ms_text_var_user_best_chrono,
                GameUtils.formatTime(userBest)));
        ((TextView) findViewById(R.id.Kp)).setText(getResources().getString(R.string.ms_text_var_community_average,
                GameUtils.formatTime(communityAvg)));
        ((TextView) findViewById(R.id.qW)).setText(getResources().getString(R.string.ms_text_var_community_best_chrono,
                GameUtils.formatTime(communityBest)));
        viewFlipper.setDisplayedChild(6);
        if (recordPerformance) {
            // Values are handed to buildSaveRecordTask by position. The history is read after the
            // update above, so it includes this chrono.
            TaskExecutor.execute(buildSaveRecordTask(settings.getGameKey(),
                    userBest, communityAvg, communityBest, communityTotalAttempts, userTotalAttempts, userSuccessCount, userAvgAttempt,
                    settings.getLocalPerformancesHistory()));
            GamePreferences.getDevId(this);
            GamePreferences.showRatePromptIfDue(this);
        }
    }

    /**
     * Spreads the pixels left over after fitting whole diameters along one side into gaps, one
     * pixel per slot in turn. With length 250 and radius 20, 250 % 40 = 10 and 6 divisions give 7
     * slots. The first pass adds 1 to all 7 slots and the second adds 1 to slots 0..2, which
     * returns [2,2,2,1,1,1,1]. A zero remainder returns all zeros.
     */
    private int[] distributeCounts(int length, int radius, int divisions) {
        int remainder = length % (2 * radius);
        int[] counts = new int[divisions + 1];
        int slot;
        // Each pass restarts at slot 0, so an earlier gap is never more than one pixel wider than
        // a later one. Slot k is the gap before circle k; the last slot is the space after the
        // final circle, and buildGrid does not read it.
        while (0 < remainder) {
            slot = 0;
            while (slot <= divisions && 0 < remainder){
                counts[slot] = counts[slot] + 1;
                remainder--;
                slot++;
            }
        }
        return counts;
    }

    /**
     * Fills positions once with the centers of a columns-by-rows grid of circles that fits
     * maxWidth by maxHeight; later calls return at once until startGame sets positions to null.
     * Cells are added as the top row left to right, then the left column downward from row 1, then
     * each remaining column top to bottom. A cell's index in positions is its button id and its
     * index into the bubble contents.
     */
    private void buildGrid(int maxWidth, int maxHeight, int radius) {
        if (positions == null) {
            positions = new ArrayList();
            // Whole circles per side: a 480 px wide area with radius 56 fits 480/112 = 4 columns.
            int xmax = maxWidth / (2 * radius);
            int ymax = maxHeight / (2 * radius);
            int[] xdist = distributeCounts(maxWidth, radius, xmax);
            int[] ydist = distributeCounts(maxHeight, radius, ymax);
            // The first center sits one gap plus a radius in from the edge, and each next center
            // adds that slot's gap plus a diameter. Gaps of 2 and 2 with radius 20 give x = 22,
            // then 22 + 2 + 40 = 64.
            int x = xdist[0] + radius;
            int y = ydist[0] + radius;
            GridPosition position = new GridPosition(x, y);
            positions.add(position);
            int index = 1;
            while(index < xmax){
                x += xdist[index] + 2 * radius;
                position = new GridPosition(x, y);
                positions.add(position);
                index++;
            }
            // x returns to the first column before walking down the left column.
            x = xdist[0] + radius;
            index = 1;
            while(index < ymax){
                y += ydist[index] + 2 * radius;
                position = new GridPosition(x, y);
                positions.add(position);
                index++;
            }
            x = xdist[0] + radius;
            index = 1;
            // Remaining cells go column by column, so the total comes to columns times rows, e.g.
            // 4 by 5 gives 20 cells.
            while(index < xmax){
                x += xdist[index] + 2 * radius;
                // y restarts at the top row for each column, and the inner loop starts at row 1
                // because row 0 of this column was added above.
                y = ydist[0] + radius;
                int index2 = 1;
                while(index2 < ymax){
                    y += ydist[index2] + 2 * radius;
                    position = new GridPosition(x, y);
                    positions.add(position);
                    index2++;
                }
                index++;
            }
        }
    }

    /**
     * Picks a bubble radius from the area size and the count, lays out the grid, puts the items in
     * random cells, stores the contents and the tap order in settings, draws the visible board and
     * starts the memorize stopwatch. placeAnswerButtons, drawAnswerBoard and the tap handlers
     * later read what it stores.
     */
    void drawMemorizeBoard(RelativeLayout boardLayout) {
        int radius = 0;
        // Width here is the shorter side and height the longer one, so the radius does not depend
        // on orientation; buildGrid below still uses the real width and height.
        int boardWidth = Math.min(settings.getBubbleAreaWidth(), settings.getBubbleAreaHeight());
        int boardHeight = Math.max(settings.getBubbleAreaWidth(), settings.getBubbleAreaHeight());
        // Over 12 bubbles the target is four circles across the shorter side, since h/4 - max(0,
        // h/4 - w/4) is min(h/4, w/4), halved to give a radius. Over 16 bubbles, if five diameters
        // exceed the long side, the long side is split in five instead. For 480 by 560 with 20
        // bubbles: radius 60, and 60*10 = 600 > 560, so the radius becomes min(112, 120)/2 = 56
        // and the grid is 4 by 5.
        if (settings.getNumberBubbles() > 12) {
            radius = (boardHeight / 4 - Math.max(0, (boardHeight / 4) - (boardWidth / 4))) / 2;
            if (settings.getNumberBubbles() > 16 && radius * 10 > boardHeight) {
                radius = (boardHeight / 5 - Math.max(0, (boardHeight / 5) - (boardWidth / 4))) / 2;
            }
        } else {
            // Up to 12 bubbles the target is three circles across; over 9 bubbles, if four
            // diameters exceed the long side, the long side is split in four.
            radius = (boardHeight / 3 - Math.max(0, (boardHeight / 3) - (boardWidth / 3))) / 2;
            if (settings.getNumberBubbles() > 9 && radius * 8 > boardHeight) {
                radius = (boardHeight / 4 - Math.max(0, (boardHeight / 4) - (boardWidth / 3))) / 2;
            }
        }
        // Stored so that the answer and review boards, which are built later from settings, use
        // the same size.
        settings.setRadius(radius);

        buildGrid(settings.getBubbleAreaWidth(), settings.getBubbleAreaHeight(), radius);
        // Every cell starts empty and only the picked cells get text; an empty string marks a cell
        // with no item for the whole round.
        String[] contents = new String[positions.size()];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = "";
        }

        // indexes[i] is the cell of the i-th item. It becomes the proposed order below, so
        // the i-th correct tap must hit cell indexes[i].
        int[] indexes = GameUtils.pickRandom(positions.size(), settings.getNumberBubbles());
        int i;

        // Numbers: the i-th picked cell shows i+1, so tapping in ascending order follows the
        // proposed order.
        if (0 == settings.getGameVariant()) {
            for (i = 0; i < indexes.length; i++) {
                contents[indexes[i]] = "" + (i + 1);
            }
        } else if (1 == settings.getGameVariant()) {
            // Letters: the random letters are sorted, so the i-th cell in the order holds the i-th
            // letter alphabetically.
            int[] itemIndexes = GameUtils.pickRandom(letterNames.length, settings.getNumberBubbles());
            String[] letters = new String[settings.getNumberBubbles()];
            for (i = 0; i < settings.getNumberBubbles(); i++) {
                letters[i] = letterNames[itemIndexes[i]];
            }
            Arrays.sort(letters);
            for (i = 0; i < indexes.length; i++) {
                contents[indexes[i]] = letters[i];
            }
        } else {
            // Fruits: each cell stores its fruit's index as text, which names the drawable
            // f<index>. The names list keeps the same order as indexes, so fruits[i] names the
            // item in cell indexes[i].
            int[] itemIndexes = GameUtils.pickRandom(fruitNames.length, settings.getNumberBubbles());
            for (i = 0; i < indexes.length; i++) {
                contents[indexes[i]] = "" + itemIndexes[i];
            }
            String[] fruits = new String[settings.getNumberBubbles()];
            for (i = 0; i < settings.getNumberBubbles(); i++) {
                fruits[i] = fruitNames[itemIndexes[i]];
            }
            settings.setFruitList(fruits);
        }
        settings.setBubbleContents(contents);
        settings.setBubbleProposedOrder(indexes);

        int diameter = radius * 2;
        RelativeLayout.LayoutParams params;

        int limit = positions.size();
        GridPosition position;

        // Fruit cells show their image inside a black border; empty cells get no image.
        if (2 == settings.getGameVariant()) {
            for (i = 0; i < limit; i++) {
                if (settings.isOnlyMarkedBubbles() && "".equals(contents[i])) {
                    continue;
                }
                position = (GridPosition) positions.get(i);
                params = new RelativeLayout.LayoutParams(diameter, diameter);
                params.setMargins(position.getX() - radius, position.getY() - radius, 0, 0);
                ImageButton imageButton = new ImageButton(boardLayout.getContext());
                imageButton.setId(i);
                if (!"".equals(contents[i])) {
                    // getIdentifier looks the drawable up by name at run time, so an f<index>
                    // drawable must exist for each fruit index.
                    int fruitId = getResources().getIdentifier("f" + contents[i], "drawable", getPackageName());
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), fruitId);
                    imageButton.setImageBitmap(GameUtils.roundCorners(bitmap, radius));
                }
                imageButton.setLayoutParams(params);
                imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int buttonPadding = getResources().getDimensionPixelSize(R.dimen.image_button_padding);
                imageButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                imageButton.setBackgroundResource(R.drawable.bubble_border_black);
                imageButton.invalidate();
                boardLayout.addView(imageButton);
            }
        } else {
            for (i = 0; i < limit; i++) {
                if (settings.isOnlyMarkedBubbles() && "".equals(contents[i])) {
                    continue;
                }
                position = (GridPosition) positions.get(i);
                params = new RelativeLayout.LayoutParams(diameter, diameter);
                params.setMargins(position.getX() - radius, position.getY() - radius, 0, 0);
                Button button = new Button(boardLayout.getContext());
                button.setId(i);
                button.setText(contents[i]);
                button.setTextAppearance(this, R.style.LetterStyle);
                button.setLayoutParams(params);
                button.setBackgroundResource(R.drawable.bubble_background);
                button.invalidate();
                boardLayout.addView(button);
            }
        }
        // Memorize time starts only once the board has been drawn.
        memorizeTimer.setBase(SystemClock.elapsedRealtime());
        memorizeTimer.setListener(new MemorizeTickListener(this));
        memorizeTimer.setVisibility(View.VISIBLE);
        memorizeTimer.start();
        hideButton.setEnabled(true);
    }

    /**
     * Shows the failure screen with the stored game-over text and records the attempt through the
     * save task, with zeroed figures and no history. freshFailure is false when the screen is
     * redrawn after back or resume, which skips the fail sound; the record task runs on every
     * call.
     */
    private void showFailure(boolean freshFailure) {

        ((TextView)findViewById(R.id.Ga)).setText(settings.getGameOverText());

        viewFlipper.setDisplayedChild(4);
        if (freshFailure) {
            // Sound off plays at volume 0 rather than skipping the call.
            SoundEffects.failSound.play(settings.isSoundEnabled() ? 1f : 0);
        }
        // Music, muted by startGame during play, returns to full volume.
        if (settings.isBackgroundMusicEnabled()) {
            musicPlayer.setVolume(1f);
        }
        TaskExecutor.execute(buildSaveRecordTask(settings.getGameKey(), 0, 0, 0, 0,
                settings.getLocalCurrentPerformance()[4], 0, 0, null));
    }

    /**
     * Draws the review board from the stored round. Item cells are revealed and colored by how far
     * the player got: red for the wrongly tapped cell, green for items found, orange for the item
     * expected next, and neutral for the rest. No listeners are attached, so the board is display
     * only.
     */
    private void drawAnswerBoard(RelativeLayout boardLayout) {
        int diameter = 2 * settings.getRadius();
        buildGrid(settings.getBubbleAreaWidth(), settings.getBubbleAreaHeight(), settings.getRadius());
        GridPosition position;
        // Visits cells in the same order and with the same only-marked rule as the other boards,
        // so the layouts match.
        for (int i = 0; i < positions.size(); i++) {
            if (settings.isOnlyMarkedBubbles() && "".equals(settings.getBubbleContents()[i])) {
                continue;
            }
            int answerIndex;
            position = (GridPosition) positions.get(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(diameter, diameter);
            params.setMargins(position.getX() - settings.getRadius(), position.getY() - settings.getRadius(), 0, 0);
            // answerIndex is the cell's place in the tap order, or -1 for a cell that holds no
            // item.
            answerIndex = GameUtils.indexOf(i, settings.getBubbleProposedOrder());
            if (2 == settings.getGameVariant()) {
                ImageButton imageButton = new ImageButton(boardLayout.getContext());
                imageButton.setLayoutParams(params);
                if (-1 != answerIndex) {
                    final int fruitId = getResources().getIdentifier("f" + settings.getBubbleContents()[i], "drawable", getPackageName());
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), fruitId);
                    imageButton.setImageBitmap(GameUtils.roundCorners(bitmap, settings.getRadius()));
                    imageButton.setAdjustViewBounds(true);

                    // The red check comes first, so a wrong tap on an item cell shows red rather
                    // than its progress color.
                    if (i == settings.getRedIndex()) {
                        imageButton.setBackgroundResource(R.drawable.bubble_border_red);
                    } else if (answerIndex < settings.getDisclosedIndex()) {
                        imageButton.setBackgroundResource(R.drawable.bubble_border_green);
                    } else if (answerIndex == settings.getDisclosedIndex()) {
                        imageButton.setBackgroundResource(R.drawable.bubble_border_orange);
                    } else {
                        imageButton.setBackgroundResource(R.drawable.bubble_border_black);
                    }
                } else {
                    if (i == settings.getRedIndex()) {
                        imageButton.setBackgroundResource(R.drawable.bubble_background_red);
                    } else {
                        imageButton.setBackgroundResource(R.drawable.bubble_background);
                    }
                }
                imageButton.invalidate();
                boardLayout.addView(imageButton);
            } else {
                Button button = new Button(boardLayout.getContext());
                button.setLayoutParams(params);
                if (-1 != answerIndex) {
                    button.setText(settings.getBubbleContents()[i]);
                    button.setTextAppearance(this, R.style.LetterStyle);

                    if (i == settings.getRedIndex()) {
                        button.setBackgroundResource(R.drawable.bubble_background_red);
                    } else if (answerIndex < settings.getDisclosedIndex()) {
                        button.setBackgroundResource(R.drawable.bubble_background_green);
                    } else if (answerIndex == settings.getDisclosedIndex()) {
                        button.setBackgroundResource(R.drawable.bubble_background_orange);
                    } else {
                        button.setBackgroundResource(R.drawable.bubble_background);
                    }
                } else {
                    // An empty cell is shown red only when the wrong tap hit a cell with no item.
                    if (i == settings.getRedIndex()) {
                        button.setBackgroundResource(R.drawable.bubble_background_red);
                    } else {
                        button.setBackgroundResource(R.drawable.bubble_background);
                    }
                }
                button.invalidate();
                boardLayout.addView(button);
            }
        }
        // A base of now minus the chrono makes the stopwatch read the final chrono; it is not
        // started here.
        long base = SystemClock.elapsedRealtime() - settings.getMyCurrentChrono();
        resultTimer = (StopwatchView) findViewById(R.id.fu);
        resultTimer.setBase(base);
        resultTimer.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.oa)).setText(settings.getCurrentFruitText());
    }

    /**
     * Chooses a flag drawable by comparing the code with languageCodes. Index 1 ("en"), the null
     * index 0 and any code not listed keep the default US flag.
     */
    private void setFlagForLanguage(String languageCode) {
        ImageView flag = (ImageView) findViewById(R.id.vM);
        String flagName = "flag_all_us";
        if ((languageCodes[2]).equals(languageCode)) {
            flagName = "flag_all_cn";
        } else if ((languageCodes[3]).equals(languageCode)) {
            flagName = "flag_all_br";
        } else if ((languageCodes[4]).equals(languageCode)) {
            flagName = "flag_all_de";
        } else if ((languageCodes[5]).equals(languageCode)) {
            flagName = "flag_all_fr";
        } else if ((languageCodes[6]).equals(languageCode)) {
            flagName = "flag_all_es";
        } else if ((languageCodes[7]).equals(languageCode)) {
            flagName = "flag_all_it";
        } else if ((languageCodes[8]).equals(languageCode)) {
            flagName = "flag_all_ru";
        } else if ((languageCodes[9]).equals(languageCode)) {
            flagName = "flag_all_pl";
        } else if ((languageCodes[10]).equals(languageCode)) {
            flagName = "flag_all_jp";
        } else if ((languageCodes[11]).equals(languageCode)) {
            flagName = "flag_all_tr";
        } else if ((languageCodes[12]).equals(languageCode)) {
            flagName = "flag_all_kr";
        }
        int flagId = getResources().getIdentifier(flagName, "drawable", getPackageName());
        Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), flagId);
        flag.setBackgroundDrawable(new BitmapDrawable(getResources(), flagBitmap));
    }

    /**
     * The spinner lists counts upward from LevelTables.MIN_POSITIONS, so the entry index is the
     * count minus that minimum.
     */
    private void showPositionPicker() {
        ((Spinner) findViewById(R.id.Tg)).setSelection(settings.getNumberBubbles() - LevelTables.MIN_POSITIONS);
        viewFlipper.setDisplayedChild(1);
    }

    /**
     * Started by startGame next to the board drawing, on the non-serial executor.
     */
    private Runnable createPerformanceLoadTask() {
        return new PerformanceLoadTask(this);
    }

    /**
     * The result timer is hidden first and drawAnswerBoard makes it visible again once the board
     * is drawn; child 7 is the review screen.
     */
    private void showReview() {
        viewFlipper.setDisplayedChild(7);
        resultTimer = (StopwatchView) findViewById(R.id.fu);
        resultTimer.setVisibility(View.INVISIBLE);
        RelativeLayout boardDisplay = (RelativeLayout) findViewById(R.id.uy);
        boardDisplay.removeAllViews();
        drawAnswerBoard(boardDisplay);
    }

    /**
     * Plots the stored chrono history as a speed score, one point per round in history order, on
     * child 8.
     */
    private void showProgressChart() {
        XYPlot plot = (XYPlot) findViewById(R.id.fp);
        plot.clear();
        long[] perfHistory = settings.getLocalPerformancesHistory();
        // Without a history the series is empty, but the chart is still drawn and shown.
        Number[] seriesValues = new Number[0];
        if (perfHistory != null) {
            seriesValues = new Number[perfHistory.length];
            for (int i = 0; i < perfHistory.length; i++) {
                // The score is 100 divided by the chrono in seconds: 8000 ms gives 1/8 * 100 =
                // 12.5, so faster rounds plot higher.
                seriesValues[i] = 1 / ((double) perfHistory[i] / 1000.0d) * 100;
            }
        }

        String seriesTitle = "";
        if (0 == settings.getGameVariant()) {
            seriesTitle = seriesTitle + getResources().getString(R.string.ms_text_const_numbers_lower_case);
        } else if (1 == settings.getGameVariant()) {
            seriesTitle = seriesTitle + getResources().getString(R.string.ms_text_const_letters_lower_case);
        } else if (2 == settings.getGameVariant()) {
            seriesTitle = seriesTitle + getResources().getString(R.string.ms_text_const_fruits_lower_case);
        }
        plot.setDomainLabel(getResources().getString(R.string.ms_text_var_ordering_quantity));
        // Y_VALS_ONLY makes each point's x value its index in the history.
        SimpleXYSeries series1 = new SimpleXYSeries(Arrays.asList(seriesValues),
                SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
        LineAndPointFormatter series1Format = new LineAndPointFormatter();
        plot.addSeries(series1, series1Format);

        // One domain step per round, with labels formatted as whole numbers.
        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1.0);
        //Utiliser des valeurs entieres pour l'axe horizontal
        DecimalFormat decimalFormat = new DecimalFormat("#");
        plot.setDomainValueFormat(decimalFormat);

        plot.setTicksPerRangeLabel(3);
        plot.getGraphWidget().setDomainLabelOrientation(-45);

        //Display titles on the plot
        plot.setTitle(getResources().getString(R.string.ms_text_const_performance_progress_title, settings.getNumberBubbles(), seriesTitle));

        //Display titles on the plot axis
        plot.setRangeLabel(getResources().getString(R.string.ms_text_const_performance_progress_range_label));

        //Display the plot
        plot.redraw();
        viewFlipper.setDisplayedChild(8);
    }

    /**
     * step is reset before the first message so the wait handler starts from its first step.
     * The message with what = 2 is delivered 100 ms later.
     */
    private void showAttemptStatsWait() {
        TextView waitTitle = (TextView) findViewById(R.id.Ot);
        String gameCategory = "";
        if (0 == settings.getGameVariant()) {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_numbers_lower_case);
        } else if (1 == settings.getGameVariant()) {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_letters_lower_case);
        } else {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_fruits_lower_case);
        }
        waitTitle.setText(getResources().getString(R.string.ms_text_var_quantity_category, settings.getNumberBubbles(), gameCategory));
        // Child 9 is the waiting screen; its title names the count and the category.
        viewFlipper.setDisplayedChild(9);
        TaskExecutor.executeSerial(new SendScoreTask(this));

        step = 0;
        Message poll = Message.obtain(attemptStatsWaitHandler, 2);
        attemptStatsWaitHandler.sendMessageDelayed(poll, 100);
    }

    /**
     * Shows the player's attempt count, success rate and average success time for this count and
     * variant, next to the community average or its local fallback.
     */
    final void showAttemptStats() {
        TextView title = (TextView) findViewById(R.id.zd);
        String gameCategory = "";
        if (0 == settings.getGameVariant()) {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_numbers_lower_case);
        } else if (1 == settings.getGameVariant()) {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_letters_lower_case);
        } else {
            gameCategory = gameCategory + getResources().getString(R.string.ms_text_const_fruits_lower_case);
        }
        title.setText(getResources().getString(R.string.ms_text_var_quantity_category, settings.getNumberBubbles(), gameCategory));

        long numAttempts = settings.getLocalCurrentPerformance()[4];
        long successCount = settings.getLocalCurrentPerformance()[5];
        long avgDuration = settings.getLocalCurrentPerformance()[6];
        // Rate in percent: 3 successes over 12 attempts give 25.0.
        double successRate = 100 * (Double.valueOf(successCount) / Double.valueOf(numAttempts));
        long communityAvg = settings.getCommunityCurrentPerformance()[0];
        if (communityAvg == 0) {
            communityAvg = settings.getLocalCurrentPerformance()[1];
        }

        ((TextView) findViewById(R.id.ug)).setText(getResources().getString(R.string.ms_text_var_number_attempts,
                numAttempts));
        ((TextView) findViewById(R.id.IV)).setText(getResources().getString(R.string.ms_text_var_success_rate,
                GameUtils.formatPercent(successRate)));
        ((TextView) findViewById(R.id.xY)).setText(getResources().getString(R.string.ms_text_var_average_success,
                GameUtils.formatTime(avgDuration)));
        ((TextView) findViewById(R.id.mm)).setText(getResources().getString(R.string.ms_text_var_community_average,
                GameUtils.formatTime(communityAvg)));
        viewFlipper.setDisplayedChild(10);
    }

    /**
     * Runs after the last right tap: shows the waiting screen, restores music, sends the timed
     * score, counts the success, then schedules the first poll of statsWaitHandler.
     */
    private void finishRound() {
        viewFlipper.setDisplayedChild(5);
        if (settings.isBackgroundMusicEnabled()) {
            musicPlayer.setVolume(1f);
        }
        sendScoreWithTime();
        long[] performance = settings.getLocalCurrentPerformance();
        // Slot 5 is the success count that showStats divides by.
        performance[5]++;

        step = 0;
        // The one-shot player sync is re-armed for the wait started below, and step is reset so
        // that wait starts from its first poll.
        playerSyncRequested = false;
        // The first poll arrives 100 ms after the score send has been queued.
        Message poll = Message.obtain(statsWaitHandler, 2);
        statsWaitHandler.sendMessageDelayed(poll, 100);
    }

    final void sendScoreWithTime() {
        TaskExecutor.executeSerial(new SendScoreWithTimeTask(this));
    }

    private void clearRegistration() {
        TaskExecutor.executeSerial(new ClearRegistrationTask(this));
    }

    /**
     * Creates the music player and loads each effect into static fields of SoundEffects, which the
     * handlers here play; onDestroy releases the loader.
     */
    private void initSounds() {
        soundLoader = new SoundManager(this);
        musicPlayer = soundLoader.createMusic(R.raw.welcome, this);
        SoundEffects.beepSound = soundLoader.loadSound("beep.mp3");
        SoundEffects.greenSound = soundLoader.loadSound("green.wav");
        SoundEffects.redSound = soundLoader.loadSound("red.mp3");
        SoundEffects.proudSound = soundLoader.loadSound("proud.mp3");
        SoundEffects.timeoutSound = soundLoader.loadSound("timeout.mp3");
        SoundEffects.failSound = soundLoader.loadSound("fail.mp3");
        SoundEffects.buttonSound = soundLoader.loadSound("button.mp3");
    }

    /**
     * Re-reads the labels set here from resources after a locale change, rebuilds the count
     * spinner's adapter so its entries use the new language, and reloads the fruit names.
     */
    private void applyStrings() {
        ((TextView) findViewById(R.id.vw)).setText(getResources().getString(R.string.ms_text_const_introduction));
        ((Button) findViewById(R.id.dx)).setText(getResources().getString(R.string.ms_text_const_fruits));
        ((Button) findViewById(R.id.GF)).setText(getResources().getString(R.string.ms_text_const_letters));
        ((Button) findViewById(R.id.ze)).setText(getResources().getString(R.string.ms_text_const_numbers));
        Spinner positionSpinner = (Spinner) findViewById(R.id.Tg);
        positionSpinner.setPrompt(getResources().getString(R.string.position_prompt));
        // startGame parses the count from the selected entry, so each entry's text must begin with
        // the number.
        positionAdapter = new ArrayAdapter(this, R.layout.position_drop_down, getResources().getStringArray(R.array.position_arrays));
        positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        positionSpinner.setAdapter(positionAdapter);

        ((TextView) findViewById(R.id.Rn)).setText(getResources().getString(R.string.ms_text_const_number_positions));
        ((Button) findViewById(R.id.cu)).setText(getResources().getString(R.string.ms_text_const_start));
        ((Button) findViewById(R.id.Gu)).setText(getResources().getString(R.string.ms_text_const_review));
        ((Button) findViewById(R.id.cm)).setText(getResources().getString(R.string.ms_text_const_progress));
        ((Button) findViewById(R.id.Zm)).setText(getResources().getString(R.string.ms_text_const_replay));

        ((TextView) findViewById(R.id.Ql)).setText(getResources().getString(R.string.ms_text_const_fantastic));
        ((TextView) findViewById(R.id.cD)).setText(getResources().getString(R.string.ms_text_const_waiting_records));
        ((TextView) findViewById(R.id.wi)).setText(getResources().getString(R.string.ms_text_const_successfully_disclosed));
        ((Button) findViewById(R.id.tr)).setText(getResources().getString(R.string.ms_text_const_review));
        ((Button) findViewById(R.id.xU)).setText(getResources().getString(R.string.ms_text_const_progress));
        ((Button) findViewById(R.id.un)).setText(getResources().getString(R.string.ms_text_const_share));
        ((Button) findViewById(R.id.wn)).setText(getResources().getString(R.string.ms_text_const_share));
        ((Button) findViewById(R.id.wk)).setText(getResources().getString(R.string.ms_text_const_share));
        ((Button) findViewById(R.id.tq)).setText(getResources().getString(R.string.ms_text_const_share));

        ((TextView) findViewById(R.id.Zv)).setText(getResources().getString(R.string.ms_text_const_disclosed_circles_color));
        ((TextView) findViewById(R.id.HE)).setText(getResources().getString(R.string.ms_text_const_attempt_unsuccessful));
        ((TextView) findViewById(R.id.kl)).setText(getResources().getString(R.string.ms_text_const_attempt_unsuccessful));
        ((TextView) findViewById(R.id.rq)).setText(getResources().getString(R.string.ms_text_const_attempt_unsuccessful));
        ((Button) findViewById(R.id.Ls)).setText(getResources().getString(R.string.ms_text_const_replay));
        ((Button) findViewById(R.id.Wh)).setText(getResources().getString(R.string.ms_text_const_replay));
        ((Button) findViewById(R.id.pr)).setText(getResources().getString(R.string.ms_text_const_replay));
        ((Button) findViewById(R.id.Yv)).setText(getResources().getString(R.string.ms_text_const_replay));
        loadFruitNames();
    }

    /**
     * Order matters: index k must name the image drawable f<k>, because drawMemorizeBoard stores
     * the index as the cell content and takes the name at that same index.
     */
    private void loadFruitNames() {
        fruitNames = new String[]{getResources().getString(R.string.ms_text_const_fruit_orange),
                getResources().getString(R.string.ms_text_const_fruit_mango),
                getResources().getString(R.string.ms_text_const_fruit_guava),
                getResources().getString(R.string.ms_text_const_fruit_tomato),
                getResources().getString(R.string.ms_text_const_fruit_tangerine),
                getResources().getString(R.string.ms_text_const_fruit_jackfruit),
                getResources().getString(R.string.ms_text_const_fruit_avocado),
                getResources().getString(R.string.ms_text_const_fruit_apple),
                getResources().getString(R.string.ms_text_const_fruit_strawberry),
                getResources().getString(R.string.ms_text_const_fruit_grape),
                getResources().getString(R.string.ms_text_const_fruit_redcurrant),
                getResources().getString(R.string.ms_text_const_fruit_plum),
                getResources().getString(R.string.ms_text_const_fruit_lemon),
                getResources().getString(R.string.ms_text_const_fruit_papaya),
                getResources().getString(R.string.ms_text_const_fruit_watermelon),
                getResources().getString(R.string.ms_text_const_fruit_pineapple),
                getResources().getString(R.string.ms_text_const_fruit_pear),
                getResources().getString(R.string.ms_text_const_fruit_uglifruit),
                getResources().getString(R.string.ms_text_const_fruit_nut),
                getResources().getString(R.string.ms_text_const_fruit_grapefruit),
                getResources().getString(R.string.ms_text_const_fruit_eggplant),
                getResources().getString(R.string.ms_text_const_fruit_carambola),
                getResources().getString(R.string.ms_text_const_fruit_banana),
                getResources().getString(R.string.ms_text_const_fruit_coconut),
                getResources().getString(R.string.ms_text_const_fruit_melon),
                getResources().getString(R.string.ms_text_const_fruit_olive),
                getResources().getString(R.string.ms_text_const_fruit_paprika),
                getResources().getString(R.string.ms_text_const_fruit_nectarine),
                getResources().getString(R.string.ms_text_const_fruit_kiwi),
                getResources().getString(R.string.ms_text_const_fruit_apricot),
                getResources().getString(R.string.ms_text_const_fruit_breadfruit),
                getResources().getString(R.string.ms_text_const_fruit_cherimoya),
                getResources().getString(R.string.ms_text_const_fruit_zucchini),
                getResources().getString(R.string.ms_text_const_fruit_passionfruit),
                getResources().getString(R.string.ms_text_const_fruit_raspberry),
                getResources().getString(R.string.ms_text_const_fruit_pomegranate)};
    }

    /**
     * Saves a screenshot to the media store and passes the returned content path to the inherited
     * shareImage.
     */
    public void captureAndShare(View view) {
        Bitmap bmp = GameUtils.captureScreen(this);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "title", null);
        shareImage(path);
    }

    /**
     * Variant 1 selects letters, and view 1 is the count picker; startFruits and startNumbers do
     * the same with variants 2 and 0.
     */
    public void startLetters(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        settings.setGameVariant(1);
        settings.setCurrentView(1);
        showPositionPicker();
    }

    public void openAppStore(View view) {
        GamePreferences.openAppStorePage(this);
    }

    public void openProgressChart(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        settings.setCurrentView(8);
        showProgressChart();
    }

    public void shareWhatsApp(View view) {
        shareToWhatsApp(view, getString(R.string.share_prefilled_text), "");
    }

    public void shareFacebook(View view) {
        shareToFacebook(view, getString(R.string.share_prefilled_caption), "");
    }

    /**
     * Opens the full-screen settings dialog on the shared builder, with an OK button whose
     * SettingsSaveListener reads the two spinners. Touching outside or pressing back does not
     * cancel it, and current view 20 lets onBackPressed and onResume treat it as an open dialog.
     */
    public void openSettings(View view) {
        View settingsView = inflater.inflate(R.layout.settings, null);
        dialogBuilder.setView(settingsView);
        Spinner bubbleSpinner = (Spinner) settingsView.findViewById(R.id.Nu);
        Spinner languageSpinner = (Spinner) settingsView.findViewById(R.id.Ty);
        dialogBuilder.setNeutralButton("OK",new SettingsSaveListener(this,languageSpinner, bubbleSpinner));
        dialog = dialogBuilder.create();
        LinearLayout dialogLayout = (LinearLayout) settingsView.findViewById(R.id.px);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The minimum size is set to the screen size so that the dialog fills the screen.
        dialogLayout.setMinimumHeight(point.y);
        dialogLayout.setMinimumWidth(point.x);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        CheckBox soundCheck = (CheckBox) settingsView.findViewById(R.id.zx);
        CheckBox musicCheck = (CheckBox) settingsView.findViewById(R.id.ky);
        CheckBox showAll = (CheckBox) settingsView.findViewById(R.id.wa);
        soundCheck.setChecked(settings.isSoundEnabled());
        musicCheck.setChecked(settings.isBackgroundMusicEnabled());
        showAll.setChecked(settings.isOnlyMarkedBubbles());
        if (0 != settings.getDefaultBubbles()) {
            // 0 means no saved default. Spinner entry 0 is "no default", so entry k stands for k + 4
            // positions.
            bubbleSpinner.setSelection(settings.getDefaultBubbles() - 4);
        }
        // Index 0 of languageCodes is null, so the search starts at 1, and spinner entry k is
        // selected for languageCodes[k].
        if (null != settings.getDefaultLanguage()) {
            for (int defLang = 1; defLang < languageCodes.length; defLang++) {
                if (settings.getDefaultLanguage().equals(languageCodes[defLang])) {
                    languageSpinner.setSelection(defLang);
                    break;
                }
            }
        }
        ImageView shareButton = (ImageView) settingsView.findViewById(R.id.kL);
        ImageView appStoreButton = (ImageView) settingsView.findViewById(R.id.fy);
        ImageView developerStoreButton = (ImageView) settingsView.findViewById(R.id.hw);
        shareButton.setOnClickListener(new ShareDialogClickListener(this));
        appStoreButton.setOnClickListener(new AppStoreClickListener(this));
        developerStoreButton.setOnClickListener(new DeveloperStoreClickListener(this));
        settings.setCurrentView(20);
    }

    /**
     * Reuses the shared builder: setView and setNeutralButton replace whatever openSettings or
     * openLanguages set on it earlier.
     */
    public void openShareDialog(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        View shareView = inflater.inflate(R.layout.share, null);
        dialogBuilder.setView(shareView);
        dialogBuilder.setNeutralButton("OK",new DialogDismissListener(this));
        AlertDialog dialog1 = dialogBuilder.create();
        LinearLayout dialogLayout = (LinearLayout) shareView.findViewById(R.id.rl);
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        dialogLayout.setMinimumHeight(point.y);
        dialogLayout.setMinimumWidth(point.x);
        dialog1.setCancelable(false);
        dialog1.show();
    }

    /**
     * Moves the progress bar to the time since the answer base, which includes memorize time. Once
     * that passes chronoMaxTime, it ends the round as a timeout failure.
     */
    public void onAnswerTimeout() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - answerTimer.getBase();
        progressBar.setProgress((int) elapsed);
        if (elapsed > settings.getChronoMaxTime()) {
            answerTimer.stop();
            SoundEffects.timeoutSound.play(settings.isSoundEnabled() ? 1f : 0);
            // The recorded chrono is the full elapsed time, already past the limit.
            settings.setMyCurrentChrono(SystemClock.elapsedRealtime() - answerTimer.getBase());
            settings.setGameOverText(getResources().getString(R.string.ms_text_const_took_too_long));
            settings.setCurrentView(4);
            showFailure(true);
        }
    }

    /**
     * Checks a tap on the answer board. The button id is its cell index, and a tap is right only
     * when it equals settings.getCurrentBubbleOrder(). A right tap reveals the cell's text and
     * advances disclosedIndex, and the round is won when that reaches the item count. A wrong tap
     * stops the chrono, marks the cell for the review board and shows the failure screen.
     */
    public void onButtonTapped(Button button) {
        if (button.getId() == settings.getCurrentBubbleOrder()) {
            button.setBackgroundResource(R.drawable.bubble_background);
            button.setText(settings.getBubbleContents()[settings.getCurrentBubbleOrder()]);
            button.setTextAppearance(this, R.style.LetterStyle);
            // disclosedIndex counts the items found so far; drawAnswerBoard colors found items
            // green and the next one orange from it.
            settings.setDisclosedIndex(settings.getDisclosedIndex() + 1);
            // With 8 items, the round ends on the 8th right tap, when disclosedIndex becomes 8.
            if (settings.getDisclosedIndex() == settings.getBubbleProposedOrder().length) {
                answerTimer.stop();
                settings.setMyCurrentChrono(SystemClock.elapsedRealtime() - answerTimer.getBase());
                settings.setCurrentView(5);
                SoundEffects.proudSound.play(!settings.isSoundEnabled() ? 0 : 1f);
                finishRound();
            } else {
                SoundEffects.greenSound.play(!settings.isSoundEnabled() ? 0 : 1f);
            }
        } else {
            answerTimer.stop();
            SoundEffects.redSound.play(!settings.isSoundEnabled() ? 0 : 1f);
            settings.setMyCurrentChrono(SystemClock.elapsedRealtime() - answerTimer.getBase());
            // The red index is the tapped cell's id; drawAnswerBoard paints that cell red.
            settings.setRedIndex(button.getId());
            settings.setGameOverText(getResources().getString(R.string.ms_text_const_wrong_position_taped));
            settings.setCurrentView(4);
            showFailure(true);
        }
    }

    /**
     * Same checks as onButtonTapped, for the fruit board; a right tap also decodes the fruit image
     * into the button and shows the next fruit name to find.
     */
    public void onImageTapped(ImageButton imageButton) {
        if (imageButton.getId() == settings.getCurrentBubbleOrder()) {
            int fruitId = getResources().getIdentifier("f" + settings.getBubbleContents()[settings.getCurrentBubbleOrder()], "drawable", getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), fruitId);
            imageButton.setImageBitmap(GameUtils.roundCorners(bitmap, settings.getRadius()));
            imageButton.setBackgroundResource(R.drawable.bubble_border_green);
            settings.setDisclosedIndex(settings.getDisclosedIndex() + 1);
            if (settings.getDisclosedIndex() == settings.getBubbleProposedOrder().length) {
                answerTimer.stop();
                settings.setMyCurrentChrono(SystemClock.elapsedRealtime() - answerTimer.getBase());
                settings.setCurrentView(5);
                SoundEffects.proudSound.play(!settings.isSoundEnabled() ? 0 : 1f);
                finishRound();
            } else {
                SoundEffects.greenSound.play(!settings.isSoundEnabled() ? 0 : 1f);
                ((TextView) findViewById(R.id.Cc)).setText(settings.nextFruitText());
            }
        } else {
            answerTimer.stop();
            SoundEffects.redSound.play(!settings.isSoundEnabled() ? 0 : 1f);
            settings.setMyCurrentChrono(SystemClock.elapsedRealtime() - answerTimer.getBase());
            settings.setRedIndex(imageButton.getId());
            settings.setGameOverText(getResources().getString(R.string.ms_text_const_wrong_position_taped));
            settings.setCurrentView(4);
            showFailure(true);
        }
    }


    /**
     * The memorize phase shares the same chronoMaxTime; if it runs out before the player hides the
     * board, the round fails as a timeout.
     */
    public void onMemorizeTimeout() {
        long now = SystemClock.elapsedRealtime();
        if (now - memorizeTimer.getBase() > settings.getChronoMaxTime()) {
            memorizeTimer.stop();
            SoundEffects.timeoutSound.play(settings.isSoundEnabled() ? 1f : 0);
            settings.setMyCurrentChrono(SystemClock.elapsedRealtime() - memorizeTimer.getBase());
            settings.setGameOverText(getResources().getString(R.string.ms_text_const_took_too_long));
            settings.setCurrentView(4);
            showFailure(true);
        }
    }

    /**
     * Locale.setDefault changes the process-wide default and updateConfiguration applies the
     * locale to this activity's resources; the views themselves are refreshed only through
     * setFlagForLanguage and applyStrings.
     */
    public void setLanguage(String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
        setFlagForLanguage(languageCode);
        applyStrings();
    }

    /**
     * Starts a round from the count picker. It mutes music, reads the count, resets the round
     * state, sets the time limit and game key for the variant, draws the memorize board or defers
     * it until the area is measured, and loads the stored figures in the background.
     */
    public void startGame(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);

        if (settings.isBackgroundMusicEnabled()) {
            musicPlayer.setVolume(0);
        }
        Spinner positionSpinner = (Spinner) findViewById(R.id.Tg);
        // The count is the first token of the selected entry, split at a space or at the other
        // listed delimiter characters.
        StringTokenizer strTok = new StringTokenizer((String) positionSpinner.getSelectedItem(), " \u201a\u4e2a\u3064");
        String token1 = strTok.nextToken();
        settings.setNumberBubbles(Integer.valueOf(token1).intValue());
        settings.setDisclosedIndex(0);
        settings.setRedIndex(-1);
        // Fresh zeroed arrays of 3 and 7 slots, the sizes that showStats and showAttemptStats
        // index into.
        settings.setCommunityCurrentPerformance(new long[3]);
        settings.setLocalCurrentPerformance(new long[7]);
        settings.setCurrentFruitText("");
        // Forces buildGrid to lay the grid out again with this round's radius.
        positions = null;
        ((TextView) findViewById(R.id.Cc)).setText("");
        settings.setCurrentView(2);
        viewFlipper.setDisplayedChild(settings.getCurrentView());
        memorizeTimer = (StopwatchView) findViewById(R.id.lm);
        memorizeTimer.setVisibility(View.INVISIBLE);
        hideButton = (Button) findViewById(R.id.ds);
        TextView memMsg = (TextView) findViewById(R.id.nx);
        TextView positionMsg = (TextView) findViewById(R.id.kC);
        if (0 == settings.getGameVariant()) {
            hideButton.setText(getResources().getText(R.string.ms_text_var_hide_numbers));
            memMsg.setText(getResources().getText(R.string.ms_text_var_memorize_position_numbers));
            positionMsg.setText(getResources().getText(R.string.ms_text_var_tap_hidden_numbers));
            // The limit grows by 4 s for each bubble past 5: 5 numbers give 10 s and 10 give 30 s.
            // Letters add 6 s per bubble to 15 s and fruits add 8 s to 20 s, giving 45 s and 60 s
            // at 10 bubbles.
            settings.setChronoMaxTime(10000 + (settings.getNumberBubbles() - 5) * 4000);
            // The game key tables are indexed directly by the bubble count.
            settings.setGameKey(LevelTables.getNumberGameKeys()[settings.getNumberBubbles()]);
        } else if (1 == settings.getGameVariant()) {
            hideButton.setText(getResources().getText(R.string.ms_text_var_hide_letters));
            memMsg.setText(getResources().getText(R.string.ms_text_var_memorize_position_letters));
            positionMsg.setText(getResources().getText(R.string.ms_text_var_tap_alphabetical_order));
            settings.setChronoMaxTime(15000 + (settings.getNumberBubbles() - 5) * 6000);
            settings.setGameKey(LevelTables.getLetterGameKeys()[settings.getNumberBubbles()]);
        } else {
            hideButton.setText(getResources().getText(R.string.ms_text_var_hide_fruits));
            memMsg.setText(getResources().getText(R.string.ms_text_var_memorize_position_fruits));
            positionMsg.setText(getResources().getText(R.string.ms_text_var_tap_name_order));
            settings.setChronoMaxTime(20000 + (settings.getNumberBubbles() - 5) * 8000);
            settings.setGameKey(LevelTables.getFruitGameKeys()[settings.getNumberBubbles()]);
        }
        // Stays disabled until drawMemorizeBoard finishes, so the board cannot be hidden before it
        // is drawn and timed.
        hideButton.setEnabled(false);
        RelativeLayout boardDisplay = (RelativeLayout) findViewById(R.id.qo);
        boardDisplay.removeAllViews();
        // A width of 0 means the bubble area has not been measured yet, so drawing is left to the
        // task from buildLayoutWaitTask.
        if (settings.getBubbleAreaWidth() == 0) {
            TaskExecutor.execute(buildLayoutWaitTask(boardDisplay));
        } else {
            drawMemorizeBoard(boardDisplay);
        }
        TaskExecutor.execute(createPerformanceLoadTask());
    }

    /**
     * Opens the attempt statistics wait (view 9), which sends the score and polls for the figures.
     */
    public void startCountdown(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        settings.setCurrentView(9);
        showAttemptStatsWait();
    }

    public GamePreferences getSettings() {
        return settings;
    }

    /**
     * Ends the memorize phase: stops its stopwatch, switches to the answer screen and builds the
     * hidden board, carrying the memorize duration into the answer chrono.
     */
    public void onMemorizeDone(View view) {
        memorizeTimer.stop();
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        // Measured before the screen switch, so the answer chrono picks up where memorizing
        // stopped.
        long memorizeElapsed = SystemClock.elapsedRealtime() - memorizeTimer.getBase();
        settings.setCurrentView(3);
        viewFlipper.setDisplayedChild(settings.getCurrentView());
        answerTimer = (StopwatchView) findViewById(R.id.aS);
        answerTimer.setVisibility(View.INVISIBLE);
        RelativeLayout answerBoard = (RelativeLayout) findViewById(R.id.Lb);
        answerBoard.removeAllViews();
        placeAnswerButtons(answerBoard, memorizeElapsed);
    }

    public void shareGooglePlus(View view) {
        shareToGooglePlus(view, LevelTables.shareLink, getString(R.string.share_prefilled_text),
            defaultAction);
    }

    public void openReview(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        settings.setCurrentView(7);
        showReview();
    }

    public void startFruits(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        settings.setGameVariant(2);
        settings.setCurrentView(1);
        showPositionPicker();
    }

    public void goToMenu(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        settings.setCurrentView(0);
        viewFlipper.setDisplayedChild(settings.getCurrentView());
    }

    public void shareTwitter(View view) {
        shareToTwitter(view, getString(R.string.share_prefilled_text), "", true);
    }

    public void startNumbers(View view) {
        SoundEffects.buttonSound.play(settings.isSoundEnabled() ? 1f : 0);
        settings.setGameVariant(0);
        settings.setCurrentView(1);
        showPositionPicker();
    }

    /**
     * Back depends on the current view. From a dialog (20) it dismisses the dialog and returns to
     * the menu, and from the attempt wait or stats (9, 10) it shows the failure screen without
     * sound. From the chart (8) it redraws the stats without recording, from other views above 1
     * it stops a running stopwatch and returns to the picker, and from the picker it goes to the
     * menu. On the menu the system handles it.
     */
    @Override
    public void onBackPressed() {
        if (settings.getCurrentView() == 20) {
            settings.setCurrentView(0);
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (settings.getCurrentView() != 10 && settings.getCurrentView() != 9) {
            if (settings.getCurrentView() == 8) {
                settings.setCurrentView(6);
                showStats(false);
            } else if (settings.getCurrentView() > 1) {
                if (memorizeTimer != null && settings.getCurrentView() == 2) {
                    memorizeTimer.stop();
                }
                if (answerTimer != null && settings.getCurrentView() == 3) {
                    answerTimer.stop();
                }
                settings.setCurrentView(1);
                showPositionPicker();
            } else if (settings.getCurrentView() == 1) {
                settings.setCurrentView(0);
                viewFlipper.setDisplayedChild(0);
            } else {
                super.onBackPressed();
            }
        } else {
            settings.setCurrentView(4);
            showFailure(false);
        }
    }

    /**
     * requestWindowFeature must come before setContentView. Then this builds the database helper,
     * loads the preferences into settings, loads the sounds, and creates the shared dialog builder
     * and the ads.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GamePreferences.applyLogoGradient(this, (TextView) findViewById(R.id.zI), R.dimen.memospeed_title_size);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        ServerSync.dbHelper = new StatsDatabase(this);
        inflater = LayoutInflater.from(this);
        SharedPreferences prefs = this.getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        settings = new GamePreferences(prefs, this);
        settings.loadSettings();
        initSounds();
        // Created in onCreate, so it is bound to the main thread's looper; it is handed to
        // refreshAds.
        handler = new Handler();
        // Shared by openSettings and openShareDialog until openLanguages replaces it with an
        // unthemed builder.
        dialogBuilder = new AlertDialog.Builder(this, R.style.MSDialogTheme);
        adContainer = (LinearLayout) findViewById(R.id.adMobView);

        // refreshAds may add an AdView to the container; it is picked up afterwards so that the
        // lifecycle methods can pause, resume and destroy it.
        ServerSync.refreshAds(this, handler, adContainer, adView);
        if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) instanceof AdView) {
            adView = (AdView) adContainer.getChildAt(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Releases the sound loader, the music and the ad; an exception from destroying the ad is
     * ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        soundLoader.release();
        // musicTask is created in onStart, which Android always runs before onResume, onPause and
        // onDestroy.
        musicTask.releaseMusic();
        if (adView != null) {
            adContainer.removeAllViews();
            adView.removeAllViews();
            try {
                adView.destroy();
            } catch (Exception e) {
            }
        }
        ServerSync.recycleImages(adContainer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu item R.id.pm is consumed with no action.
        if (id == R.id.pm) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the music and the ad and clears the registration on the serial executor; an error
     * from pausing the ad is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        musicTask.pauseMusic();
        clearRegistration();
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores the state saved by onStop and redraws the screen named by the current view. The
     * in-memory community figures and history are captured before restoreState, so that view 5 can
     * keep results that arrived while the activity was stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        musicTask.resumeMusic();
        long[] communityInMemory = settings.getCommunityCurrentPerformance();
        long[] historyInMemory = settings.getLocalPerformancesHistory();
        // View 6 before restoring means the stats were reached while stopped, although the saved
        // state still names view 5.
        boolean statsShownWhileStopped = settings.getCurrentView() == 6;
        settings.restoreState();
        if (settings.getCurrentView() == 1) {
            showPositionPicker();
        } else if (settings.getCurrentView() == 7) {
            showReview();
        } else if (settings.getCurrentView() == 4) {
            showFailure(false);
        } else if (settings.getCurrentView() == 5 && statsShownWhileStopped) {
            // The wait ended while stopped and recorded the stats then: they are only shown again,
            // with the figures and the history (this chrono included) held before restoreState.
            settings.setCommunityCurrentPerformance(communityInMemory);
            settings.setLocalPerformancesHistory(historyInMemory);
            settings.setCurrentView(6);
            showStats(false);
        } else if (settings.getCurrentView() == 5) {
            // The round was counted and its score sent before the pause: only the wait for the
            // figures goes on, restarted if no poll is pending. Figures that arrived while stopped
            // are in the array held before restoreState, not in the saved one.
            if (communityInMemory != null) {
                settings.setCommunityCurrentPerformance(communityInMemory);
            }
            viewFlipper.setDisplayedChild(5);
            // Prevents a second poll chain while one is still queued.
            if (!statsWaitHandler.hasMessages(2)) {
                statsWaitHandler.sendEmptyMessage(2);
            }
        } else if (settings.getCurrentView() == 6) {
            showStats(false);
        } else if (settings.getCurrentView() == 8) {
            showProgressChart();
        } else if (settings.getCurrentView() == 9) {
            showAttemptStatsWait();
        } else if (settings.getCurrentView() == 10) {
            showAttemptStats();
        } else if (settings.getCurrentView() != 20) {
            settings.setCurrentView(0);
            viewFlipper.setDisplayedChild(0);
        }
        // Once the intro has been seen, the current ad view is destroyed and the field cleared
        // before refreshAds runs again.
        if (settings.isIntroSeen()) {
            adContainer.removeAllViews();
            if (adView != null) {
                adView.removeAllViews();
                adView.destroy();
                adView = null;
            }
            ServerSync.refreshAds(this, handler, adContainer, adView);
        }

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Prepares the letter pool, the language table, the locale and the count spinner, then starts
     * a new music task on every start; onResume, onPause and onDestroy use the task created here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GamePreferences.sendDeviceInfoOnce(this);
        letterNames = new String[]{"A", "B", "C", "D", "E", "F",
                "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V",
                "W", "X", "Y", "Z"};

        // Index 0 is null. openSettings matches saved languages from index 1, and
        // setFlagForLanguage reads indexes 2 to 12.
        languageCodes = new String[]{null, "en", "zh", "pt", "de",
        "fr", "es", "it", "ru", "pl", "ja", "tr", "ko"};

        ServerSync.getVersionCode(this);
        settings.setPendingRestore(false);

        if (ServerSync.dbHelper == null) {
            ServerSync.dbHelper = new StatsDatabase(this);
        }
        // A saved language that differs from the current locale is applied and every text reloaded
        // through applyStrings; otherwise only the flag, the fruit names and the count spinner are
        // set up for the current locale.
        if (settings.getDefaultLanguage() != null &&
                !settings.getDefaultLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
            Locale locale = new Locale(settings.getDefaultLanguage());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
            setFlagForLanguage(settings.getDefaultLanguage());
            applyStrings();
        } else {
            setFlagForLanguage(getResources().getConfiguration().locale.getLanguage());
            loadFruitNames();
            Spinner positionSpinner = (Spinner) findViewById(R.id.Tg);
            positionSpinner.setPrompt(getResources().getString(R.string.position_prompt));
            positionAdapter = new ArrayAdapter(this, R.layout.position_drop_down,
                    getResources().getStringArray(R.array.position_arrays));
            positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            positionSpinner.setAdapter(positionAdapter);
        }

        musicTask = new MusicTask(this);
        musicTask.execute();
    }

    /**
     * A round in progress (view 2 or 3) is abandoned: its stopwatch stops and the view is set to
     * the menu before saveState, so resuming does not return to a half-played board.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Arrays.asList(new Integer[]{2, 3}).contains(settings.getCurrentView())) {
            if (memorizeTimer != null && settings.getCurrentView() == 2) {
                memorizeTimer.stop();
            }

            if (answerTimer != null && settings.getCurrentView() == 3) {
                answerTimer.stop();
            }

            settings.setCurrentView(0);
        }
        // Saves the current view and round state that onResume reads back through restoreState.
        settings.saveState();
    }

    /**
     * Replaces dialogBuilder with a new builder that lacks the dialog theme, so later openSettings
     * and openShareDialog calls build from this one. Each row gets the listener for its language,
     * and view 20 marks the dialog as open for onBackPressed.
     */
    public void openLanguages(View view) {
        View languageView = inflater.inflate(R.layout.languages, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(languageView);
        dialog = dialogBuilder.create();
        LinearLayout dialogLayout = (LinearLayout) languageView.findViewById(R.id.zn);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Slightly smaller than the screen: 20 px less in height and 10 px less in width.
        dialogLayout.setMinimumHeight(point.y-20);
        dialogLayout.setMinimumWidth(point.x-10);
        dialog.show();

        ((LinearLayout) languageView.findViewById(R.id.ZH)).setOnClickListener(new EnglishChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.rN)).setOnClickListener(new GermanChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.jm)).setOnClickListener(new FrenchChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.Kc)).setOnClickListener(new SpanishChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.Qp)).setOnClickListener(new PortugueseChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.qy)).setOnClickListener(new ItalianChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.Mi)).setOnClickListener(new RussianChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.mY)).setOnClickListener(new PolishChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.by)).setOnClickListener(new ChineseChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.oc)).setOnClickListener(new JapaneseChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.Dn)).setOnClickListener(new TurkishChoiceListener(this));
        ((LinearLayout) languageView.findViewById(R.id.zu)).setOnClickListener(new KoreanChoiceListener(this));
        settings.setCurrentView(20);
    }

    public void openDeveloperStore(View view) {
        GamePreferences.openDeveloperStore(this);
    }

    /**
     * Handles the settings checkboxes by view id. The music volume changes at once, while the
     * sound and only-marked options take effect at the next sound played or board drawn.
     */
    public void onOptionChanged(View view) {
        boolean enabled = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.zx:
                settings.setSoundEnabled(enabled);
                break;
            case R.id.ky:
                settings.setBackgroundMusicEnabled(enabled);
                musicPlayer.setVolume(enabled ? 1f : 0);
                break;
            case R.id.wa:
                settings.setOnlyMarkedBubbles(enabled);
                break;
        }
    }
}
