package mobi.nullkm.mixedpuzzles;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.PuzzleGame;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A start after the age was given, as the first start stored it, goes on to the pack list. */
@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {
    @Test
    public void storedAgeSkipsQuestion() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ads", 0).edit().putInt("UAA", 12).putLong("UAV", 1).putLong("UAT", 1).commit();
        Host host = new Host();
        assertTrue(host.until(5, 900));
        assertNull(((PuzzleGame) GLView.activeScreen).actionButton);
    }
}
