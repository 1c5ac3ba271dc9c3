/*
 * Runs one purchase flow through d_2 and Robolectric. d_2.answer supplies the no-ads SKU's
 * details, settings row 7 opens offer 111 with the price, and Buy starts ProxyBillingActivity,
 * after which a USER_CANCELED. log line is expected. d_2.reportPurchase then reports the SKU with
 * 2 and later with 1, and setspia stores each value under the SKU. Only the report with 1 raises
 * TileCache.ready to 1; while 2 is stored, Buy leads to dialog 114 and starts no activity.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.ProxyBillingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.game.PuzzleGame;
import app.puzzle.tiles.TileCache;
import c.a.a.a.d_2;
import game.menu.item.MenuBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium offer from the settings' no-ads row, with a store that has answered: the offer shows
 * the store's price, and its Buy ends unpaid; then purchases that the test reports on the store: a
 * pending one makes Buy show the pending dialog, a completed one grants premium.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /** The SKU details JSON the store sends for sku. */
    static String product(String sku, String price, long micros) {
        // Written with single quotes to avoid escaping, then every ' becomes a double quote.
        // Micros is the price times a million, so $1.99 is 1990000.
        return ("{'productId':'" + sku + "','type':'inapp','price':'" + price + "','price_currency_code':'USD',"
                + "'price_amount_micros':" + micros + ",'description':'Premium','skuDetailsToken':'token." + sku + "'}")
                .replace('\'', '"');
    }

    static boolean logged(String message) {
        // Scans every captured log line and needs an exact message match.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.equals(message)) return true;
        return false;
    }

    static boolean shows(MenuBuilder card, String text) {
        // Checks text entries only, by suffix, so a line ending in ": 1.99 USD" passes whatever
        // label comes before it.
        for (MenuBuilder.Entry entry : card.entries)
            if (entry instanceof MenuBuilder.TextEntry && ((MenuBuilder.TextEntry) entry).text.endsWith(text)) return true;
        return false;
    }

    @Test
    public void offerShowsPriceBuyEndsUnpaidThenReportedPurchasesApply() throws Exception {
        Packs.ageGiven();
        d_2.answer(new String[] {product("05_hide_ads_sku", "$1.99", 1990000)});
        Host host = new Host();
        PuzzleGame game = Packs.packList(host);
        SharedPreferences setspia = Packs.context().getSharedPreferences("setspia", 0);

        // settings, then the no-ads row: the offer with the store's price
        Dialogs.tapRow(host, Dialogs.openSettings(host, game), 7);
        MenuBuilder offer = Dialogs.openTop(host, game, 111);
        assertTrue(shows(offer, ": 1.99 USD"));

        // Buy opens the store's page; the buyer leaves it, so the store reports "cancelled"
        Dialogs.tapButton(host, offer, 1);
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), page.getComponent().getClassName());
        // Building and setting up the billing activity from the captured intent runs it in
        // Robolectric, where nothing is paid.
        Robolectric.buildActivity(ProxyBillingActivity.class, page).setup();
        assertTrue(logged("USER_CANCELED."));
        host.frames(60);
        assertEquals(0, TileCache.ready);
        // The cancelled buy leaves setspia empty and TileCache.ready at 0.
        assertTrue(setspia.getAll().isEmpty());
        assertTrue(game.dialogStack.empty);

        // a pending purchase reported by the store is kept and grants nothing; Buy now shows 114
        d_2.reportPurchase("05_hide_ads_sku", 2);
        host.frames(10);
        // The pending report is stored as 2; the completed one at the end is stored as 1.
        assertEquals(2, setspia.getInt("05_hide_ads_sku", 0));
        assertEquals(0, TileCache.ready);
        Dialogs.tapRow(host, Dialogs.openSettings(host, game), 7);
        Dialogs.tapButton(host, Dialogs.openTop(host, game, 111), 1);
        Dialogs.tapButton(host, Dialogs.openTop(host, game, 114), 1);
        host.frames(60);
        // No activity is started after the pending dialog's button.
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        // the purchase completes: premium tier and the premium dialog
        d_2.reportPurchase("05_hide_ads_sku", 1);
        Dialogs.openTop(host, game, 208);
        assertEquals(1, TileCache.ready);
        assertEquals(1, setspia.getInt("05_hide_ads_sku", 0));
    }
}
