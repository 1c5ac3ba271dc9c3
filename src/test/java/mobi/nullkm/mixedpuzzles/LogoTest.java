/*
 * Starts without a stored screen skip and catches the loading screen 2. It waits for the logo's
 * tap area to become touchable and taps its centre, which puts developerPageDialog on top of the
 * dialog stack. Button 1 of that dialog must start a VIEW intent carrying data, after which the
 * game reaches the pack list with no dialog left.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PuzzleGame;
import game.menu.item.Button;
import game.menu.item.MenuBuilder;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap on the glowing logo while the game loads offers the developer's page; Open opens it. */
@RunWith(RobolectricTestRunner.class)
public class LogoTest {
    @Test
    public void logoTapOpensDeveloperPage() {
        Packs.ageGiven();
        Host host = new Host();
        assertTrue(host.until(2, 600));
        PuzzleGame game = (PuzzleGame) GLView.activeScreen;
        Button logo = game.titleScreen.owner.tapArea;
        // Waits up to 200 frames without asserting. The screen check that follows ensures the tap
        // still lands on the loading screen.
        for (int i = 0; i < 200 && !logo.touchable; i++) host.frame();
        assertEquals(2, host.screen());

        host.tap(logo.offset.x + logo.width / 2, logo.offset.y + logo.height / 2);
        assertSame(game.developerPageDialog, game.dialogStack.firstItem);
        MenuBuilder offer = Dialogs.openTop(host, game, 304);
        Dialogs.tapButton(host, offer, 1);
        host.frames(2);
        // Robolectric's shadow activity records started intents, so the page is read from it
        // rather than opened.
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertNotNull(page.getData());
        assertTrue(host.until(5, 600));
        assertTrue(game.dialogStack.empty);
    }
}
