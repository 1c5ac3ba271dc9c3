package mobi.nullkm.mixedpuzzles;

import android.content.SharedPreferences;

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
 * The premium offer from the settings' no-ads row, with a store that never answers: the wait
 * dialog and its reconnect, no premium; then purchases that the test reports on the store.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    static boolean logged(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.endsWith(tag)) return true;
        return false;
    }

    @Test
    public void noAdsRowWaitsForStoreThenReportedPurchaseIsApplied() {
        Packs.ageGiven();
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        SharedPreferences setspia = Packs.context().getSharedPreferences("setspia", 0);

        // settings, then the no-ads row: the store has not answered, so the wait dialog comes
        Dialogs.tapRow(host, Dialogs.openSettings(host, game), 7);
        MenuBuilder wait = Dialogs.openTop(host, game, 112);
        assertTrue(logged("IAP_reconnect"));
        // its button tries again, which reconnects and waits once more
        ShadowLog.clear();
        Dialogs.tapButton(host, wait, 1);
        wait = Dialogs.openTop(host, game, 113);
        assertTrue(logged("IAP_reconnect"));
        assertFalse(game.rateManager.skuDetailsLoaded);
        Dialogs.tapButton(host, wait, 2);
        host.frames(60);
        assertTrue(game.dialogStack.empty);
        assertEquals(0, TileCache.ready);
        assertTrue(setspia.getAll().isEmpty());

        // a pending purchase reported by the store is kept, grants nothing, and buying shows 114
        c.a.a.a.d_2.reportPurchase("05_hide_ads_sku", 2);
        host.frames(10);
        assertEquals(2, setspia.getInt("05_hide_ads_sku", 0));
        assertEquals(0, TileCache.ready);
        assertTrue(game.dialogStack.empty);
        game.dialogStack.handleAction(new MenuBuilder(111), 1);
        Dialogs.tapButton(host, Dialogs.openTop(host, game, 114), 1);
        host.frames(60);

        // the purchase completes: premium tier and the premium dialog
        c.a.a.a.d_2.reportPurchase("05_hide_ads_sku", 1);
        Dialogs.openTop(host, game, 208);
        assertEquals(1, TileCache.ready);
        assertEquals(1, setspia.getInt("05_hide_ads_sku", 0));
    }
}
