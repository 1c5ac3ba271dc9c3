/*
 * Robolectric test that drives the app from the age question through two level visits and checks
 * the ads setup: request configuration, banner space and the full-screen counter. A local
 * GameServer is started and its URL passed through the mixedpuzzles.server property, both undone
 * in finally so later tests start clean. Log lines whose tag ends in Admob show when the ads SDK
 * was touched.
 */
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
import gameserver.GameServer;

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
    /**
     * Matches by suffix, so any tag ending in the given text counts; logs pile up until
     * ShadowLog.clear.
     */
    static boolean logged(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.endsWith(tag)) return true;
        return false;
    }

    /** Opens the first level of the shown pack and leaves it untouched with back. */
    static void playAndLeave(Host host, PuzzleGame game) {
        Packs.tapLeftHalf(host, Packs.cards(host, game).cards[0]);
        // Each until must hold, so the test fails here if the level or the card list never comes
        // up.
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
            PuzzleGame game = Packs.ageQuestion(host);
            // The age answer alone sets the request configuration; no level has been played yet.
            Packs.answerAge(host, game, 2);

            // "T" is the teen content rating and 1 tags requests as child-directed, both read from
            // MobileAds' static configuration.
            assertEquals("T", MobileAds.requestConfiguration.maxAdContentRating);
            assertEquals(1, MobileAds.requestConfiguration.tagForChildDirectedTreatment);
            assertTrue(logged("Admob"));
            AdConfig ads = BaseActivity.instance.adConfig;
            // The game area ends where the banner begins: a host height of 800 and a 50-pixel
            // banner would put screenBottom at 750.
            assertEquals(Host.HEIGHT - ads.getBannerHeight(), GameScene.screenBottom);

            // into the first pack, then two levels left
            Packs.listIdle(host, game);
            Packs.tapPack(host, game, 0);
            assertTrue(host.until(7, 2000));
            // Cleared here so the checks below see only what the level visits log.
            ShadowLog.clear();
            playAndLeave(host, game);
            // The first return shows no ad and starts no request, so nothing logs under Admob.
            assertFalse(logged("Admob"));
            playAndLeave(host, game);
            // After the second return the counter and placement show the full-screen attempt was
            // made, and the new log line comes from the load it starts.
            assertEquals(2, game.adCounter);
            assertEquals(4, ads.placement);
            assertTrue(logged("Admob"));
            // Still false: the load has begun but has delivered no ad.
            assertFalse(ads.interstitialReady);
        } finally {
            // Cleared before the server stops so no later test reads its address.
            System.clearProperty("mixedpuzzles.server");
            server.stop();
        }
    }
}
