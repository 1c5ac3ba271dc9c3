package mobi.nullkm.mixedpuzzles;

import java.util.function.BooleanSupplier;

import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;

/** Taps on a dialog card's buttons and rows, at the places the card laid them out. */
class Dialogs {
    /** Runs frames until the card is fully shown. */
    static void open(Host host, MenuBuilder card) {
        for (int i = 0; i < 200 && card.state != 2; i++) host.frame();
        if (card.state != 2) throw new IllegalStateException("dialog " + card.actionCode + " not shown");
    }

    /**
     * Runs frames, 10 ms of real time apart, until done holds or 10 s have passed: a request to
     * the network runs on its own thread in real time.
     */
    static boolean awaitNetwork(Host host, BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            host.frame();
        }
        return done.getAsBoolean();
    }

    /** Runs frames until the top dialog has the given action code and is fully shown. */
    static MenuBuilder openTop(Host host, PuzzleGame game, int actionCode) {
        for (int i = 0; i < 200 && (game.dialogStack.empty || game.dialogStack.firstItem.actionCode != actionCode); i++) host.frame();
        if (game.dialogStack.empty || game.dialogStack.firstItem.actionCode != actionCode)
            throw new IllegalStateException("dialog " + actionCode + " not on top");
        MenuBuilder card = (MenuBuilder) game.dialogStack.firstItem;
        open(host, card);
        return card;
    }

    /** Taps the settings button of the pack list once it can be touched; the settings dialog opens. */
    static MenuBuilder openSettings(Host host, PuzzleGame game) {
        for (int i = 0; i < 300 && !game.buttonBar.settingsButton.touchable; i++) host.frame();
        float size = game.buttonBar.settingsButton.width;
        host.tap(size / 2, size / 2);
        return openTop(host, game, 500);
    }

    static void tapButton(Host host, MenuBuilder card, int n) {
        host.tap(card.buttonX(n), card.bounds.top + card.scrollOffset + card.buttonY + card.buttonHeight / 2);
    }

    static void tapRow(Host host, MenuBuilder card, int id) {
        MenuBuilder.MenuItem row = card.getItem(id);
        host.tap(card.bounds.centerX(), card.bounds.top + card.scrollOffset + row.y + row.height / 2);
    }
}
