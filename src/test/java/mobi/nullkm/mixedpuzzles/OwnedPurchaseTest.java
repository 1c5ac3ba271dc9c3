/*
 * Gives d_2.answer the details of one upgrade SKU plus that SKU's name, then starts the game. Once
 * the pack list is idle it checks that TileCache.ready is 1, showRateFlag is false and setspia
 * stores 1 under the SKU.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;
import c.a.a.a.d_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A purchase the account already owns is applied at start, once the store has answered, and kept in the prefs. */
@RunWith(RobolectricTestRunner.class)
public class OwnedPurchaseTest {
    @Test
    public void ownedPurchaseAppliedAtStart() throws Exception {
        Packs.ageGiven();
        // 2990000 micros is 2.99 in the price's currency, matching the "$2.99" string.
        d_2.answer(new String[] {PurchaseTest.product("05_upgrade_sku", "$2.99", 2990000)}, "05_upgrade_sku");
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        assertEquals(1, TileCache.ready);
        assertFalse(game.showRateFlag);
        assertEquals(1, Packs.context().getSharedPreferences("setspia", 0).getInt("05_upgrade_sku", 0));
    }
}
