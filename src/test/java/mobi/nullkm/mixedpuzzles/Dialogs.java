/*
 * Helpers the tests share to reach dialogs through the game's dialog stack and to tap them at
 * screen coordinates computed from each card's layout. Waits run a bounded number of frames and
 * throw IllegalStateException when the dialog never comes, so a broken flow fails fast instead of
 * hanging. Card state 2 counts as fully shown, and taps add scrollOffset so rows and buttons are
 * hit even on a scrolled card.
 */
package mobi.nullkm.mixedpuzzles;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;
import game.menu.item.MenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Waits for dialog cards and taps on their buttons and rows, at the places the card laid them out. */
class Dialogs {
    /** Runs frames until the card is fully shown. */
    static void open(Host host, MenuBuilder card) {
        // At most 200 frames; the loop leaves early once state reaches 2.
        for (int i = 0; i < 200 && card.state != 2; i++) host.frame();
        if (card.state != 2) throw new IllegalStateException("dialog " + card.actionCode + " not shown");
    }

    /**
     * Runs frames, 10 ms of real time apart, until done holds or 10 s have passed: a request to
     * the network runs on its own thread in real time.
     */
    static boolean awaitNetwork(Host host, BooleanSupplier done) {
        // 1000 rounds of 10 ms bound the wait at about 10 s; the frame after each sleep lets the
        // game process a result the worker thread delivered.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            host.frame();
        }
        // Returns the last check instead of throwing, so the caller decides whether a timeout
        // fails.
        return done.getAsBoolean();
    }

    /** Runs frames until the top dialog has the given action code and is fully shown. */
    static MenuBuilder openTop(Host host, PuzzleGame game, int actionCode) {
        // Both conditions keep the loop going: an empty stack or a different dialog on top.
        for (int i = 0; i < 200 && (game.dialogStack.empty || game.dialogStack.firstItem.actionCode != actionCode); i++) host.frame();
        if (game.dialogStack.empty || game.dialogStack.firstItem.actionCode != actionCode)
            throw new IllegalStateException("dialog " + actionCode + " not on top");
        MenuBuilder card = (MenuBuilder) game.dialogStack.firstItem;
        open(host, card);
        return card;
    }

    /** Runs frames until the top dialog, whichever it is, is fully shown, and returns it. */
    static MenuBuilder top(Host host, PuzzleGame game) {
        for (int i = 0; i < 300 && (game.dialogStack.firstItem == null || game.dialogStack.firstItem.state != 2); i++) host.frame();
        MenuItem card = game.dialogStack.firstItem;
        // The type is checked too, since the top item may be a MenuItem that is not a MenuBuilder.
        if (!(card instanceof MenuBuilder && card.state == 2)) throw new IllegalStateException("no dialog shown");
        return (MenuBuilder) card;
    }

    /** Taps the settings button of the pack list once it can be touched; the settings dialog opens. */
    static MenuBuilder openSettings(Host host, PuzzleGame game) {
        // Waiting for touchable keeps the tap from arriving before the button accepts it.
        for (int i = 0; i < 300 && !game.buttonBar.settingsButton.touchable; i++) host.frame();
        float size = game.buttonBar.settingsButton.width;
        // The tap hits the middle of a size×size square at the top-left corner, using the button's
        // width for both sides.
        host.tap(size / 2, size / 2);
        return openTop(host, game, 500);
    }

    /** Opens the settings, taps a row and returns the dialog with the given action code it opens. */
    static MenuBuilder settingsRow(Host host, PuzzleGame game, int row, int actionCode) {
        tapRow(host, openSettings(host, game), row);
        return openTop(host, game, actionCode);
    }

    static void tapButton(Host host, MenuBuilder card, int n) {
        // y is the button row's centre on screen: bounds.top + scrollOffset + buttonY +
        // buttonHeight/2, e.g. 100 + 0 + 400 + 60/2 = 530.
        host.tap(card.buttonX(n), card.bounds.top + card.scrollOffset + card.buttonY + card.buttonHeight / 2);
    }

    /** Taps button n and runs 5 frames. */
    static void answer(Host host, MenuBuilder card, int n) {
        tapButton(host, card, n);
        host.frames(5);
    }

    /** Taps button n, which ends the game: System.exit throws instead of ending the process. */
    static void tapButtonEndsGame(Host host, MenuBuilder card, int n) {
        // Installed only around the tap; finally removes it even when the assertion fails.
        System.setSecurityManager(new NoExit());
        try {
            answer(host, card, n);
            fail("the game did not end");
        } catch (SecurityException e) {
            // Exit status 0 is required; any other status fails the message check.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Stands in for the process end: System.exit throws instead. */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    static void tapRow(Host host, MenuBuilder card, int id) {
        MenuBuilder.MenuItem row = card.getItem(id);
        // Row y is relative to the card, hence the bounds.top and scrollOffset terms; x is the
        // card's horizontal centre.
        host.tap(card.bounds.centerX(), card.bounds.top + card.scrollOffset + row.y + row.height / 2);
    }
}
