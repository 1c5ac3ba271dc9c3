/*
 * Calls TileCache.consumeCredit directly, without a Host, after pointing TileCache's static prefs
 * and editor at the "hint" preferences. With no credits it returns false and changes neither the
 * fields nor the stored n and t. With a full stock, two spends at clock times 5000 and 9000 leave
 * startTime at the first time.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.engine.clock.Clock;
import app.puzzle.tiles.TileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The hint credit a check spends (TileCache.consumeCredit), on which the refill rests. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    SharedPreferences hint;

    @Before
    public void prefs() {
        hint = Packs.prefs("hint");
        TileCache.prefs = hint;
        TileCache.prefsEditor = hint.edit();
    }

    @Test
    public void noCreditSpendsAndStoresNothing() {
        TileCache.credits = 0;
        TileCache.startTime = 0;
        assertFalse(TileCache.consumeCredit());
        assertEquals(0, TileCache.credits);
        assertEquals(0, TileCache.startTime);
        assertFalse(hint.contains("n"));
        assertFalse(hint.contains("t"));
    }

    @Test
    public void firstCreditStartsTheRefillClockAndLaterOnesKeepIt() {
        // Starts from sizes[ready], so two spends leave sizes[ready] - 2: a size of 5 would end at
        // 3.
        TileCache.credits = TileCache.sizes[TileCache.ready];
        TileCache.startTime = 0;
        Clock.globalTime = 5000;
        assertTrue(TileCache.consumeCredit());
        Clock.globalTime = 9000;
        assertTrue(TileCache.consumeCredit());
        assertEquals(TileCache.sizes[TileCache.ready] - 2, TileCache.credits);
        assertEquals(5000, TileCache.startTime);
        // n holds the credit count after the spends, and t holds the startTime set by the first
        // spend.
        assertEquals(TileCache.credits, hint.getInt("n", -1));
        assertEquals(5000, hint.getLong("t", -1));
    }
}
