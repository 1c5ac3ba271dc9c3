package mobi.nullkm.mixedpuzzles;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;

import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.game.PuzzleSelectScreen;
import app.menu.CardTile;
import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.TileRack;
import game.menu.item.BaseWidget;
import game.menu.item.MenuBuilder;
import game.menu.item.MenuItem;
import mobi.teldebex.gamelib.GLView;

import static org.junit.Assert.assertTrue;

/** Steps of a user in a level: start, open pack 0 and a level card, drag pieces, tap widgets and dialog buttons. */
final class Play {
    private Play() {
    }

    /** Answers the age and waits for the pack list to take taps. */
    static PuzzleGame start(Host host) {
        assertTrue(host.until(19, 600));
        host.frames(60);
        PuzzleGame game = (PuzzleGame) GLView.activeScreen;
        host.tap(game.actionButton.buttonX(4), game.actionButton.bounds.top + game.actionButton.buttonY);
        assertTrue(host.until(5, 600));
        PuzzleSelectScreen menu = game.levelMenu;
        for (int i = 0; i < 300 && menu.currentState != 1; i++) host.frame();
        return game;
    }

    /** From the pack list (pack 0) or the level cards, opens a level on its left pane and waits for its buttons. */
    static PuzzleBoard openLevel(Host host, PuzzleGame game, int level) {
        if (host.screen() == 5) {
            PuzzleSelectScreen menu = game.levelMenu;
            BaseWidget h = menu.items[0];
            host.tap(h.offset.x + h.width / 2, h.offset.y + h.height / 2 + menu.panelHeight + menu.scrollOffset);
        }
        assertTrue(host.until(7, 2000));
        for (int i = 0; i < 600 && game.board.state != 1; i++) host.frame();
        CardTile c = game.board.cards[level];
        host.tap(c.offset.x + c.width / 4, c.offset.y + c.height / 2);
        assertTrue(host.until(10, 600));
        PuzzleBoard b = game.levelScene;
        for (int i = 0; i < 300 && !(b.state == 2 && b.submitButton.touchable && b.infoPanel.touchable
                && b.actionButton.touchable && b.hintButton.touchable); i++) host.frame();
        assertTrue(b.submitButton.touchable);
        return b;
    }

    static void tap(Host host, BaseWidget w) {
        host.tap(w.offset.x + w.width / 2, w.offset.y + w.height / 2);
    }

    /** Waits for the top dialog to take taps and returns it. */
    static MenuBuilder dialog(Host host, PuzzleGame game) {
        for (int i = 0; i < 300 && (game.dialogStack.firstItem == null || game.dialogStack.firstItem.state != 2); i++)
            host.frame();
        MenuItem d = game.dialogStack.firstItem;
        assertTrue(d instanceof MenuBuilder && d.state == 2);
        return (MenuBuilder) d;
    }

    /** Taps button 1 or 2 of the top dialog. */
    static void answer(Host host, MenuBuilder d, int n) {
        host.tap(d.buttonX(n), d.bounds.top + d.scrollOffset + d.buttonY + d.buttonHeight / 2);
        host.frames(5);
    }

    /**
     * Scrolls the rack with horizontal drags until it shows a piece of the pane's puzzle whose own
     * cell is free and that is not in skip, and returns it.
     */
    static Piece piece(Host host, TileRack rack, BoardView pane, Piece... skip) {
        float y = rack.y + rack.height / 2;
        for (int i = 0; i < 20; i++) {
            for (Piece p : rack.pieces)
                if (p.getX() > rack.x && p.getX() < rack.x + rack.width
                        && p.keyHash == pane.themeHash && pane.cells[p.shapeIndex][p.stride] == null
                        && !Arrays.asList(skip).contains(p))
                    return p;
            host.drag(rack.x + rack.width * 0.9f, y, rack.x + rack.width * 0.3f, y, 6);
            host.frames(15);
        }
        throw new AssertionError("no piece of the pane in the rack");
    }

    static float cellX(BoardView pane, int cx) {
        return pane.offsetX + pane.cellSize * (cx + 0.5f);
    }

    static float cellY(BoardView pane, int cy) {
        return pane.offsetY + pane.cellSize * (cy + 0.5f);
    }

    /**
     * Presses on the piece, lifts it straight out of its rack (towards the panes), carries it so that its drawn
     * centre (held Piece.INSET above the finger) ends at (x, y) and lets go there.
     */
    static void drag(Host host, Piece p, float x, float y) {
        float x0 = p.getX(), y0 = p.getY();
        touch(host, MotionEvent.ACTION_DOWN, x0, y0);
        host.frame();
        float x1 = x0, y1 = y0 < Host.HEIGHT / 2 ? y0 + p.width : y0 - p.width;
        touch(host, MotionEvent.ACTION_MOVE, x1, y1);
        host.frames(15);
        float dx = x0 - p.getX();
        float x2 = x + dx, y2 = y + Piece.INSET;
        for (int i = 1; i <= 10; i++) {
            touch(host, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            host.frame();
        }
        touch(host, MotionEvent.ACTION_UP, x2, y2);
        host.frames(20);
    }

    private static void touch(Host host, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        host.view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
