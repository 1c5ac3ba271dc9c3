/*
 * Keeps counts for two board panes, two tile racks and a hint group so the board can read them
 * without recounting. snapshot fills every count once and resets changeCount. After that,
 * onPaneChanged, onRackChanged and refresh each recount only the part that changed and bump
 * changeCount. PuzzleBoard reads the counts through the *For and uncheckedOn methods, and
 * resolvePanes also writes the unchecked and wrong counts directly.
 */
package app.game;

import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.TileGroup;
import app.puzzle.tiles.TileRack;

/**
 * Caches per-pane counts, keyed by each pane's keyHash. Any kind other than leftIndex reads or
 * updates the right-side values.
 */
public class PartCounter {
    public final BoardView leftPane;
    public final BoardView rightPane;
    public final int leftIndex;
    public final int rightIndex;
    public final TileRack bottomRack;
    public final TileRack bankRack;
    public final TileGroup hintBar;
    public int leftEmpty;
    public int leftUnchecked;
    public int leftWrong;
    public int leftBottomCount;
    public int leftHints;
    public int leftTopCount;
    public int rightEmpty;
    public int rightUnchecked;
    public int rightWrong;
    public int rightBottomCount;
    public int rightHints;
    public int rightTopCount;
    /**
     * Reset to 0 by snapshot and raised by one on every refresh, onRackChanged or onPaneChanged
     * call, and by PuzzleBoard.resolvePanes.
     */
    public int changeCount;
    /**
     * Set by the first snapshot and never cleared here, so every later snapshot call returns at
     * once and leaves the counts as they are.
     */
    public boolean snapshotTaken;

    public PartCounter(BoardView left, BoardView right,
            TileRack bottomRack, TileRack bankRack, TileGroup hintBar) {
        leftPane = left;
        rightPane = right;
        // The kind keys are taken once from keyHash. If both panes had the same keyHash, every
        // kind would match leftIndex, and the *For getters would only return left values.
        leftIndex = left.keyHash;
        rightIndex = right.keyHash;
        this.bottomRack = bottomRack;
        this.bankRack = bankRack;
        this.hintBar = hintBar;
        snapshotTaken = false;
        changeCount = 0;
    }

    public int hintsFor(int kind) {
        return (kind == leftIndex) ? leftHints : rightHints;
    }

    public int topCountFor(int kind) {
        return (kind == leftIndex) ? leftTopCount : rightTopCount;
    }

    public int bottomCountFor(int kind) {
        return (kind == leftIndex) ? leftBottomCount : rightBottomCount;
    }

    /**
     * Chooses by pane reference, not by keyHash, so any pane other than leftPane gets the
     * right-side count.
     */
    public int uncheckedOn(BoardView pane) {
        return (pane == leftPane) ? leftUnchecked : rightUnchecked;
    }

    public void snapshot() {
        if (snapshotTaken) {
            return;
        }
        // Bottom counts come from bottomRack and top counts from bankRack, for both kinds.
        leftEmpty = leftPane.countEmpty();
        leftUnchecked = leftPane.countUnchecked();
        leftWrong = leftPane.countMismatched();
        leftBottomCount = bottomRack.countFor(leftIndex);
        leftTopCount = bankRack.countFor(leftIndex);
        leftHints = hintBar.countTilesOf(leftIndex);
        rightEmpty = rightPane.countEmpty();
        rightUnchecked = rightPane.countUnchecked();
        rightWrong = rightPane.countMismatched();
        rightBottomCount = bottomRack.countFor(rightIndex);
        rightTopCount = bankRack.countFor(rightIndex);
        rightHints = hintBar.countTilesOf(rightIndex);
        changeCount = 0;
        snapshotTaken = true;
    }

    /**
     * Recounts only the hint tiles; pane and rack counts keep their last values.
     */
    public void refresh() {
        leftHints = hintBar.countTilesOf(leftIndex);
        rightHints = hintBar.countTilesOf(rightIndex);
        changeCount++;
    }

    /**
     * A rack that is neither bottomRack nor bankRack changes no count, but changeCount is still
     * raised.
     */
    public void onRackChanged(TileRack rack) {
        if (rack == bottomRack) {
            leftBottomCount = bottomRack.countFor(leftIndex);
            rightBottomCount = bottomRack.countFor(rightIndex);
        } else if (rack == bankRack) {
            leftTopCount = bankRack.countFor(leftIndex);
            rightTopCount = bankRack.countFor(rightIndex);
        }
        changeCount++;
    }

    public void onPaneChanged(int kind) {
        if (kind == leftIndex) {
            leftEmpty = leftPane.countEmpty();
            leftUnchecked = leftPane.countUnchecked();
            leftWrong = leftPane.countMismatched();
        } else {
            rightEmpty = rightPane.countEmpty();
            rightUnchecked = rightPane.countUnchecked();
            rightWrong = rightPane.countMismatched();
        }
        changeCount++;
    }
}
