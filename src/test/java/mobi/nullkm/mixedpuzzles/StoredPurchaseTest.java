/*
 * Stores a purchase state in setspia before start while the billing store never answers. It checks
 * that start leaves the state at 1, raises the rate flag and readies no tiles. The settings'
 * no-ads row opens wait dialog 112 and logs a reconnect. That dialog's first button logs another
 * reconnect and moves to 113, and its second button closes. Nothing new is granted, and setspia
 * still holds only its one entry.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A store that does not answer: a purchase kept in the prefs from an earlier run is applied at
 * start only once the store has answered, so the stored state alone grants nothing; the settings'
 * no-ads row shows the wait dialog, whose button reconnects and waits again.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredPurchaseTest {
    @Test
    public void storedStateAndOfferWaitForStore() {
        Packs.ageGiven();
        // commit is synchronous, so the entry exists before the Host starts the game.
        Packs.context().getSharedPreferences("setspia", 0).edit().putInt("05_upgrade_sku", 1).commit();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        // The 120 frames give start-up time to apply anything it would grant before the checks.
        host.frames(120);
        assertEquals(1, game.rateManager.getSkuState("05_upgrade_sku").state);
        assertTrue(game.showRateFlag);
        assertEquals(0, TileCache.ready);

        // settings, then the no-ads row: the wait dialog, which reconnects
        ShadowLog.clear();
        Dialogs.tapRow(host, Dialogs.openSettings(host, game), 7);
        MenuBuilder wait = Dialogs.openTop(host, game, 112);
        assertTrue(PurchaseTest.logged("reconnect"));
        // its button tries again, which reconnects and waits once more
        ShadowLog.clear();
        Dialogs.tapButton(host, wait, 1);
        wait = Dialogs.openTop(host, game, 113);
        assertTrue(PurchaseTest.logged("reconnect"));
        // The SKU details stay unloaded because the store never answered either connection
        // attempt.
        assertFalse(game.rateManager.skuDetailsLoaded);
        Dialogs.tapButton(host, wait, 2);
        // The 60 frames let the dialog close before the stack is checked.
        host.frames(60);
        assertTrue(game.dialogStack.empty);
        assertEquals(0, TileCache.ready);
        // One entry means nothing was added to setspia beyond the one written at the top.
        assertEquals(1, Packs.context().getSharedPreferences("setspia", 0).getAll().size());
    }
}
