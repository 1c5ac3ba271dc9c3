package mobi.nullkm.mixedpuzzles;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import app.game.LevelBoard;
import app.game.PuzzleGame;
import app.game.PuzzleSelectScreen;
import app.menu.PackHeader;
import game.menu.item.BaseWidget;
import game.menu.item.MenuBuilder;
import mobi.teldebex.gamelib.GLView;

/** Stored state as the game keeps it, and taps on the pack list and the level cards. */
class Packs {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The age answer of an earlier start: the game goes straight to the pack list. */
    static void ageGiven() {
        context().getSharedPreferences("ads", 0).edit().putInt("UAA", 18).putLong("UAV", 1).putLong("UAT", 1).commit();
    }

    /** Both halves of every level placed (the game stores a full half as "O"); packs have 10 levels. */
    static void solved(int packId) {
        SharedPreferences.Editor prg = context().getSharedPreferences(String.format("prg_%02d", packId), 0).edit();
        for (int i = 0; i < 10; i++) prg.putString("PRTS_" + i + "_1", "O").putString("PRTS_" + i + "_2", "O");
        prg.commit();
    }

    /** Starts the game and waits until the pack list takes taps. */
    static PuzzleGame packList(Host host) {
        if (!host.until(5, 900)) throw new IllegalStateException("no pack list");
        PuzzleGame game = (PuzzleGame) GLView.activeScreen;
        listIdle(host, game);
        return game;
    }

    static void listIdle(Host host, PuzzleGame game) {
        for (int i = 0; i < 300 && game.levelMenu.currentState != 1; i++) host.frame();
    }

    /** Taps the middle of a pack, where the list shows it now. */
    static void tapPack(Host host, PuzzleGame game, int pack) {
        PuzzleSelectScreen menu = game.levelMenu;
        PackHeader h = menu.items[pack];
        host.tap(h.offset.x + h.width / 2, h.offset.y + h.height / 2 + menu.panelHeight + menu.scrollOffset);
    }

    /** Waits until the level cards have come in and take taps. */
    static LevelBoard cards(Host host, PuzzleGame game) {
        for (int i = 0; i < 300 && game.board.state != 1; i++) host.frame();
        if (game.board.state != 1) throw new IllegalStateException("cards not idle");
        return game.board;
    }

    /** Taps a widget at a quarter of its width, its vertical middle. */
    static void tap(Host host, BaseWidget w) {
        host.tap(w.offset.x + w.width / 4, w.offset.y + w.height / 2);
    }

    /** Runs frames until a dialog is on the stack, and returns it shown. */
    static MenuBuilder dialog(Host host, PuzzleGame game) {
        for (int i = 0; i < 300 && game.dialogStack.empty; i++) host.frame();
        MenuBuilder card = (MenuBuilder) game.dialogStack.firstItem;
        Dialogs.open(host, card);
        return card;
    }
}
