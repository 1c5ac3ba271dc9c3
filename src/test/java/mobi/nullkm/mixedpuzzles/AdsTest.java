package mobi.nullkm.mixedpuzzles;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.engine.BaseActivity;
import app.engine.GameScene;
import app.game.PuzzleGame;
import app.lib.engine.ads.AdConfig;
import app.lib.engine.gui.ActionButton;
import gameserver.GameServer;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Ads after the age question: a 12-year-old gets teen-rated, child-directed ad requests, the ads
 * SDK starts and loads its first full-screen ad (the stand-in has none), and the game area keeps
 * the banner's height free at the bottom. The second return from a level tries a full-screen ad
 * and, with none loaded, loads one.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** Opens the first level of the shown pack and leaves it untouched with back. */
    static void playAndLeave(Host host, PuzzleGame game) {
        Packs.tap(host, Packs.cards(host, game).cards[0]);
        assertTrue(host.until(10, 2000));
        host.frames(200);
        host.back();
        assertTrue(host.until(7, 2000));
    }

    @Test
    public void ageSetsRatingAndChildTagThenAdsStart() throws Exception {
        GameServer server = GameServer.start();
        try {
            System.setProperty("mixedpuzzles.server", server.url());
            Host host = new Host();
            assertTrue(host.until(19, 600));
            host.frames(60);
            PuzzleGame game = (PuzzleGame) GLView.activeScreen;
            ActionButton ages = game.actionButton;
            host.tap(ages.buttonX(2), ages.bounds.top + ages.buttonY);
            assertTrue(host.until(5, 600));

            assertEquals("T", MobileAds.requestConfiguration.maxAdContentRating);
            assertEquals(1, MobileAds.requestConfiguration.tagForChildDirectedTreatment);
            assertTrue(PurchaseTest.logged("Admob"));
            AdConfig ads = BaseActivity.instance.adConfig;
            assertEquals(Host.HEIGHT - ads.getBannerHeight(), GameScene.screenBottom);

            // into the first pack, then two levels left
            Packs.listIdle(host, game);
            Packs.tapPack(host, game, 0);
            assertTrue(host.until(7, 2000));
            ShadowLog.clear();
            playAndLeave(host, game);
            assertFalse(PurchaseTest.logged("Admob"));
            playAndLeave(host, game);
            assertEquals(2, game.adCounter);
            assertEquals(4, ads.placement);
            assertTrue(PurchaseTest.logged("Admob"));
            assertFalse(ads.interstitialReady);
        } finally {
            System.clearProperty("mixedpuzzles.server");
            server.stop();
        }
    }
}
