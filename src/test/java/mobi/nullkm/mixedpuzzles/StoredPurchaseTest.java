package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A purchase kept in the prefs from an earlier run is applied at start only once the store has
 * answered; the stand-in store never answers, so the stored state alone grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredPurchaseTest {
    @Test
    public void storedStateWaitsForStore() {
        Packs.ageGiven();
        Packs.context().getSharedPreferences("setspia", 0).edit().putInt("05_upgrade_sku", 1).commit();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        host.frames(120);
        assertEquals(1, game.rateManager.getSkuState("05_upgrade_sku").state);
        assertTrue(game.showRateFlag);
        assertEquals(0, TileCache.ready);
    }
}
