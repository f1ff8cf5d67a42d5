/*
 * Checks the cold start under Robolectric: the splash must show its logo text with a shader on its
 * paint, then, within a second of looper time, start GameActivity and finish itself. GameActivity
 * is then built from the intent the splash sent and must open on flipper child 0 with the expected
 * texts and an image background. The @After drain lets this test's background tasks and looper
 * posts finish before the next test starts.
 */
package com.belrorex.memospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrorex.memospeed.game.GameActivity;
import com.belrorex.memospeed.game.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @After
    public void drain() {
        Waits.drain();
    }

    @Test
    public void splashShowsTheLogoThenOpensTheMainMenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView logo = splash.findViewById(R.id.splash_logo);
        assertEquals("MemoSpeed", logo.getText().toString());
        assertNotNull(logo.getPaint().getShader());

        // Looper time is simulated: if the hand-over were not due within this second,
        // getNextStartedActivity would return null and the next line would throw.
        Waits.idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        assertEquals(0, ((ViewFlipper) game.findViewById(R.id.view_flipper)).getDisplayedChild());
        assertEquals("MemoSpeed", ((TextView) game.findViewById(R.id.zI)).getText().toString());
        assertTrue(((TextView) game.findViewById(R.id.vw)).getText().length() > 0);
        assertNotNull(((ImageView) game.findViewById(R.id.vM)).getBackground());
        assertEquals("Numbers", ((TextView) game.findViewById(R.id.ze)).getText().toString());
        assertEquals("Letters", ((TextView) game.findViewById(R.id.GF)).getText().toString());
        assertEquals("Fruits", ((TextView) game.findViewById(R.id.dx)).getText().toString());
    }
}
