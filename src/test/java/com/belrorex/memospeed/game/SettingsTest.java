/*
 * Robolectric tests drive the settings dialog of a launched GameActivity. They check that its
 * choices change the settings object, the default Locale, the flag bitmap and the on-screen texts,
 * and that those choices survive a relaunch or a stop and restart. Other tests reuse the static
 * helpers openSettings and flag. Because several tests change the process-wide default Locale, the
 * @After hook puts it back to US once the pending waits are drained.
 */
package com.belrorex.memospeed.game;

import static com.belrorex.memospeed.game.RoundTest.launch;
import static com.belrorex.memospeed.game.RoundTest.shown;
import static com.belrorex.memospeed.game.RoundTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.belrorex.memospeed.R;
import com.belrorex.memospeed.Waits;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void drain() {
        Waits.drain();
        // Locale.setDefault is process-wide, so without this reset the language picked by the last
        // test here would leak into every later test.
        Locale.setDefault(Locale.US);
    }

    /**
     * Opens the dialog by clicking the settings button and takes the newest dialog Robolectric
     * recorded. The cast fails if some other kind of dialog was shown last. It also checks that
     * the current view reads 20 while the dialog is open, which later tests compare against.
     */
    static AlertDialog openSettings(GameActivity game) {
        game.findViewById(R.id.settings_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(20, game.getSettings().getCurrentView());
        return dialog;
    }

    /**
     * Gets the resource id that the background bitmap of view vM was created from, so tests
     * compare against R.drawable ids instead of pixels. It throws ClassCastException if that
     * background is not a BitmapDrawable.
     */
    static int flag(GameActivity game) {
        return shadowOf(((BitmapDrawable) game.findViewById(R.id.vM).getBackground()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void settingsCheckBoxesTakeEffectAndPersist() throws Exception {
        GameActivity game = launch();
        AlertDialog dialog = openSettings(game);
        CheckBox sound = dialog.findViewById(R.id.zx);
        CheckBox music = dialog.findViewById(R.id.ky);
        CheckBox onlyMarked = dialog.findViewById(R.id.wa);
        // The starting state is two boxes on and one off, so a single click on each inverts all
        // three.
        assertTrue(sound.isChecked() && music.isChecked() && !onlyMarked.isChecked());
        sound.performClick();
        music.performClick();
        onlyMarked.performClick();
        assertFalse(game.getSettings().isSoundEnabled());
        // A delta of 0 means the music volume must be exactly zero, not merely low.
        assertEquals(0f, RoundTest.musicVolume(game), 0f);
        // Back must both dismiss the dialog and return the current view from 20 to 0.
        game.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(0, game.getSettings().getCurrentView());

        GameActivity again = launch();
        assertFalse(again.getSettings().isSoundEnabled());
        assertFalse(again.getSettings().isBackgroundMusicEnabled());
        assertTrue(again.getSettings().isOnlyMarkedBubbles());
        // A round started with 6 is played to its end, checking that the saved flags still hold
        // during play and that music stays silent through it.
        RelativeLayout board = RoundTest.start(again, R.id.ze, 6);
        assertEquals(6, board.getChildCount());
        RoundTest.hideAndAnswer(again);
        assertEquals(6, ((RelativeLayout) again.findViewById(R.id.Lb)).getChildCount());
        Waits.until(() -> shown(again) == 6);
        assertEquals(0f, RoundTest.musicVolume(again), 0f);
    }

    @Test
    public void okSavesTheDefaultsAndTheNextRestoreUsesThem() {
        // The controller is kept so the same activity can be paused, stopped and restarted later
        // in the test.
        ActivityController<GameActivity> controller = RoundTest.visible(Robolectric.buildActivity(GameActivity.class).setup());
        GameActivity game = controller.get();
        AlertDialog dialog = openSettings(game);
        ((Spinner) dialog.findViewById(R.id.Nu)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.Ty)).setSelection(5);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The dismissal and the saved values are only checked after idling, so the test does not
        // assume they happen inside the click.
        Waits.idle(10);
        assertFalse(dialog.isShowing());
        assertEquals(7, game.getSettings().getDefaultBubbles());
        assertEquals("fr", game.getSettings().getDefaultLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("Nombres", text(game, R.id.ze));
        assertEquals(R.drawable.flag_all_fr, flag(game));

        // A full pause, stop and restart makes the activity restore itself, and the game selector
        // must then show the saved bubble count.
        controller.pause().stop();
        controller.restart().start().resume();
        game.findViewById(R.id.ze).performClick();
        assertEquals("7 positions", ((Spinner) game.findViewById(R.id.Tg)).getSelectedItem());

        dialog = openSettings(game);
        // Reopening shows the saved positions, so the dialog reads its spinners back from the
        // settings rather than starting at 0.
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.Nu)).getSelectedItemPosition());
        assertEquals(5, ((Spinner) dialog.findViewById(R.id.Ty)).getSelectedItemPosition());
        ((Spinner) dialog.findViewById(R.id.Nu)).setSelection(0);
        ((Spinner) dialog.findViewById(R.id.Ty)).setSelection(0);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Waits.idle(10);
        assertEquals(0, game.getSettings().getDefaultBubbles());
        assertNull(game.getSettings().getDefaultLanguage());
    }

    @Test
    public void settingsImageButtonsCloseTheDialogAndOpenShareAndStorePages() {
        GameActivity game = launch();
        AlertDialog dialog = openSettings(game);
        dialog.findViewById(R.id.kL).performClick();
        assertFalse(dialog.isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(share.findViewById(R.id.share_twitter) != null);

        dialog = openSettings(game);
        dialog.findViewById(R.id.fy).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes the intent it returns, so each later check only sees the
        // intent started by its own click.
        assertEquals("market://details?id=com.belrorex.memospeed",
                shadowOf(game).getNextStartedActivity().getData().toString());

        dialog = openSettings(game);
        dialog.findViewById(R.id.hw).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://search?q=pub:Sample Studio", shadowOf(game).getNextStartedActivity().getData().toString());
    }

    @Test
    public void eachLanguageEntrySetsLocaleFlagAndTexts() {
        GameActivity game = launch();
        // The four arrays are parallel and indexed together; for example, i = 4 pairs entry jm
        // with "fr", flag_all_fr and "Nombres". They must keep the same length and order.
        int[] entries = {R.id.ZH, R.id.by, R.id.Qp, R.id.rN, R.id.jm, R.id.Kc, R.id.qy, R.id.Mi, R.id.mY, R.id.oc, R.id.Dn, R.id.zu};
        String[] codes = {"en", "zh", "pt", "de", "fr", "es", "it", "ru", "pl", "ja", "tr", "ko"};
        int[] flags = {R.drawable.flag_all_us, R.drawable.flag_all_cn, R.drawable.flag_all_br, R.drawable.flag_all_de,
                R.drawable.flag_all_fr, R.drawable.flag_all_es, R.drawable.flag_all_it, R.drawable.flag_all_ru,
                R.drawable.flag_all_pl, R.drawable.flag_all_jp, R.drawable.flag_all_tr, R.drawable.flag_all_kr};
        String[] numbers = {"Numbers", "数字", "Números", "Zahlen", "Nombres", "Números", "Numeri", "Числа", "Liczby", "数字", "Sayılar", "숫자"};
        for (int i = 0; i < entries.length; i++) {
            // The dialog is reopened through vM on each pass because choosing an entry closes it.
            game.findViewById(R.id.vM).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(20, game.getSettings().getCurrentView());
            dialog.findViewById(entries[i]).performClick();
            assertFalse(dialog.isShowing());
            // The choice must reach Locale.getDefault, not only the activity's resources.
            assertEquals(codes[i], Locale.getDefault().getLanguage());
            assertEquals(flags[i], flag(game));
            assertEquals(numbers[i], text(game, R.id.ze));
        }
    }

    @Test
    public void savedDefaultLanguageIsAppliedAtTheNextStart() {
        GameActivity game = launch();
        // The default is written straight through the settings object, skipping the dialog, so
        // only persistence and the reading at start-up are tested.
        game.getSettings().setDefaultLanguage("de");
        GameActivity next = launch();
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals(R.drawable.flag_all_de, flag(next));
        assertEquals("Buchstaben", text(next, R.id.GF));
    }
}
