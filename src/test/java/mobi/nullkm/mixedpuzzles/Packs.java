/*
 * Writes preferences in the layout the game reads: the age answer in "ads" and placed halves in
 * "prg_NN". It also drives a Host through a user's steps, each step waiting on a screen number or
 * a widget state before it returns. Tests write prefs before creating the Host, then take the
 * PuzzleGame from GLView.activeScreen through packList or firstStart, then use tapPack, cards,
 * openLevel, piece and drag. Every wait is a bounded frame loop; some assert on timeout, others
 * return and leave the check to the caller.
 */
package mobi.nullkm.mixedpuzzles;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import app.game.LevelBoard;
import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.game.PuzzleSelectScreen;
import app.lib.engine.gui.ActionButton;
import app.menu.CardTile;
import app.menu.PackHeader;
import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.TileRack;
import game.menu.item.BaseWidget;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertTrue;

/**
 * Stored state as the game keeps it, and a user's steps: the start, the pack list, the level cards,
 * and in a level its buttons and pieces.
 */
class Packs {
    /**
     * Robolectric's application, the context whose preferences both the helpers and the tests use.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, 0);
    }

    /** The age answer (18 or over) of an earlier start: the game goes straight to the pack list. */
    static void ageGiven() {
        ageGiven(18);
    }

    static void ageGiven(int age) {
        // Writes the age under UAA and 1 under UAV and UAT. commit writes synchronously, so the
        // values are stored before the game is started.
        prefs("ads").edit().putInt("UAA", age).putLong("UAV", 1).putLong("UAT", 1).commit();
    }

    /** Both halves of every level placed (the game stores a full half as "O"); packs have 10 levels. */
    static void solved(int packId) {
        // %02d pads the id to two digits, so pack 1 uses prg_01.
        SharedPreferences.Editor prg = prefs(String.format("prg_%02d", packId)).edit();
        for (int i = 0; i < 10; i++) prg.putString("PRTS_" + i + "_1", "O").putString("PRTS_" + i + "_2", "O");
        prg.commit();
    }

    /** Waits for the age question of a first start and returns the game it shows on. */
    static PuzzleGame ageQuestion(Host host) {
        // Waits up to 600 frames for screen 19, then runs 60 more frames before the question's
        // buttons are tapped.
        assertTrue(host.until(19, 600));
        host.frames(60);
        return (PuzzleGame) GLView.activeScreen;
    }

    /** Taps age button n (4: 18 or over) and waits for the pack list. */
    static void answerAge(Host host, PuzzleGame game, int n) {
        ActionButton ages = game.ageDialog;
        // The tap's y adds the dialog's top edge to buttonY, so buttonY is measured from the
        // dialog, not from the screen.
        host.tap(ages.buttonX(n), ages.bounds.top + ages.buttonY);
        assertTrue(host.until(5, 600));
    }

    /** A first start: answers the age question (18 or over) and waits until the pack list takes taps. */
    static PuzzleGame firstStart(Host host) {
        PuzzleGame game = ageQuestion(host);
        answerAge(host, game, 4);
        listIdle(host, game);
        return game;
    }

    /** Starts the game and waits until the pack list takes taps. */
    static PuzzleGame packList(Host host) {
        // The longest wait of the helpers, 900 frames, covers a whole start up to screen 5.
        assertTrue(host.until(5, 900));
        PuzzleGame game = (PuzzleGame) GLView.activeScreen;
        listIdle(host, game);
        return game;
    }

    static void listIdle(Host host, PuzzleGame game) {
        // Runs up to 300 frames until currentState is 1. It does not assert, so a list still
        // moving is left to the caller's checks.
        for (int i = 0; i < 300 && game.packList.currentState != 1; i++) host.frame();
    }

    /** Taps the middle of a pack, where the list shows it now. */
    static void tapPack(Host host, PuzzleGame game, int pack) {
        PuzzleSelectScreen menu = game.packList;
        PackHeader h = menu.items[pack];
        // The y adds panelHeight and scrollOffset to the header's own offset. A header at 100 with
        // height 80, a panel of 120 and scroll 0 is tapped at 100 + 40 + 120 = 260.
        host.tap(h.offset.x + h.width / 2, h.offset.y + h.height / 2 + menu.panelHeight + menu.scrollOffset);
    }

    /** Waits until the level cards have come in and take taps. */
    static LevelBoard cards(Host host, PuzzleGame game) {
        // Unlike listIdle, this throws when the board is still not in state 1 after 300 frames.
        for (int i = 0; i < 300 && game.board.state != 1; i++) host.frame();
        if (game.board.state != 1) throw new IllegalStateException("cards not idle");
        return game.board;
    }

    /** Taps a level card on its left half, which opens the level on its left pane. */
    static void tapLeftHalf(Host host, CardTile card) {
        // A quarter of the width is the middle of the card's left half.
        host.tap(card.offset.x + card.width / 4, card.offset.y + card.height / 2);
    }

    /** Taps the middle of a widget. */
    static void tap(Host host, BaseWidget w) {
        host.tap(w.offset.x + w.width / 2, w.offset.y + w.height / 2);
    }

    /** From the pack list (pack 0) or the level cards, opens a level on its left pane and waits for its buttons. */
    static PuzzleBoard openLevel(Host host, PuzzleGame game, int level) {
        // Pack 0 is tapped only from screen 5; from the cards screen the tap is skipped and the
        // same wait follows.
        if (host.screen() == 5) tapPack(host, game, 0);
        assertTrue(host.until(7, 2000));
        tapLeftHalf(host, cards(host, game).cards[level]);
        assertTrue(host.until(10, 600));
        PuzzleBoard b = game.levelScene;
        // Waits up to 300 frames for state 2 with all four buttons touchable. Only checkButton is
        // asserted afterwards.
        for (int i = 0; i < 300 && !(b.state == 2 && b.checkButton.touchable && b.switchButton.touchable
                && b.previewButton.touchable && b.bankButton.touchable); i++) host.frame();
        assertTrue(b.checkButton.touchable);
        return b;
    }

    /**
     * Scrolls the rack with horizontal drags until it shows a piece of the pane's puzzle whose own
     * cell is free, and returns it.
     */
    static Piece piece(Host host, TileRack rack, BoardView pane) {
        // All scroll drags run along the rack's middle line.
        float y = rack.y + rack.height / 2;
        for (int i = 0; i < 20; i++) {
            // A piece qualifies only when its x lies inside the rack's span, its keyHash matches
            // the pane's puzzle, and its own cell in pane.cells is empty.
            for (Piece p : rack.pieces)
                if (p.getX() > rack.x && p.getX() < rack.x + rack.width
                        && p.keyHash == pane.keyHash && pane.cells[p.column][p.row] == null)
                    return p;
            // Each drag moves right to left over 60 % of the rack's width in 6 steps, and 15
            // frames let the scroll settle. After 20 tries the helper fails.
            host.drag(rack.x + rack.width * 0.9f, y, rack.x + rack.width * 0.3f, y, 6);
            host.frames(15);
        }
        throw new AssertionError("no piece of the pane in the rack");
    }

    static float cellX(BoardView pane, int cx) {
        // Centre of column cx: with offsetX 40 and cellSize 100, column 2 lies at 40 + 100 * 2.5 =
        // 290.
        return pane.offsetX + pane.cellSize * (cx + 0.5f);
    }

    static float cellY(BoardView pane, int cy) {
        // The same for rows, from offsetY.
        return pane.offsetY + pane.cellSize * (cy + 0.5f);
    }

    /**
     * Presses on the piece, lifts it straight out of its rack (towards the panes), carries it so that its drawn
     * centre (held Piece.INSET above the finger) ends at (x, y) and lets go there.
     */
    static void drag(Host host, Piece p, float x, float y) {
        float x0 = p.getX(), y0 = p.getY();
        host.touch(MotionEvent.ACTION_DOWN, x0, y0);
        host.frame();
        // The lift moves one piece width towards the screen's middle: down for a piece in the top
        // half, up otherwise.
        float x1 = x0, y1 = y0 < Host.HEIGHT / 2 ? y0 + p.width : y0 - p.width;
        host.touch(MotionEvent.ACTION_MOVE, x1, y1);
        host.frames(15);
        // dx is how far the piece now sits sideways from the finger. Moving the finger to x + dx
        // puts the piece, not the finger, on x.
        float dx = x0 - p.getX();
        float x2 = x + dx, y2 = y + Piece.INSET;
        // Ten equal moves, one frame each, carry the finger from the lift point to (x2, y2), so
        // the game sees a continuous drag.
        for (int i = 1; i <= 10; i++) {
            host.touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            host.frame();
        }
        host.touch(MotionEvent.ACTION_UP, x2, y2);
        // Twenty frames let the drop finish before the caller reads the cells or the rack.
        host.frames(20);
    }
}
