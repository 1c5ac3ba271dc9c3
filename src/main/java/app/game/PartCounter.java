package app.game;

import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.TileGroup;
import app.puzzle.tiles.TileRack;

/**
 * Caches per-pane counts, keyed by each pane's themeHash. Any kind other than leftIndex reads or
 * updates the right-side values.
 */
public class PartCounter {
    public final BoardView leftPane;
    public final BoardView rightPane;
    public final int leftIndex;
    public final int rightIndex;
    public final TileRack leftRack;
    public final TileRack rightRack;
    public final TileGroup hintBar;
    public int leftCapacity;
    public int leftWidth;
    public int leftHeight;
    public int leftBottomCount;
    public int leftHints;
    public int leftTopCount;
    public int rightCapacity;
    public int rightWidth;
    public int rightHeight;
    public int rightBottomCount;
    public int rightHints;
    public int rightTopCount;
    public int changeCount;
    public boolean snapshotTaken;

    public PartCounter(BoardView left, BoardView right,
            TileRack leftRack, TileRack rightRack, TileGroup hintBar) {
        leftPane = left;
        rightPane = right;
        leftIndex = left.keyHash;
        rightIndex = right.keyHash;
        this.leftRack = leftRack;
        this.rightRack = rightRack;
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

    public int sizeOf(BoardView pane) {
        return (pane == leftPane) ? leftWidth : rightWidth;
    }

    /**
     * Fills every count only on the first call. Later calls do nothing, and the values are kept
     * current afterwards by refresh, onRackChanged and onPaneChanged.
     */
    public void snapshot() {
        if (snapshotTaken) {
            return;
        }
        // Bottom counts come from leftRack and top counts from rightRack, for both kinds.
        leftCapacity = leftPane.countEmpty();
        leftWidth = leftPane.countUnchecked();
        leftHeight = leftPane.countMismatched();
        leftBottomCount = leftRack.countFor(leftIndex);
        leftTopCount = rightRack.countFor(leftIndex);
        leftHints = hintBar.countTilesOf(leftIndex);
        rightCapacity = rightPane.countEmpty();
        rightWidth = rightPane.countUnchecked();
        rightHeight = rightPane.countMismatched();
        rightBottomCount = leftRack.countFor(rightIndex);
        rightTopCount = rightRack.countFor(rightIndex);
        rightHints = hintBar.countTilesOf(rightIndex);
        // changeCount restarts at 0 at the snapshot and goes up by one on each later update.
        changeCount = 0;
        snapshotTaken = true;
    }

    public void refresh() {
        leftHints = hintBar.countTilesOf(leftIndex);
        rightHints = hintBar.countTilesOf(rightIndex);
        changeCount++;
    }

    /**
     * A rack that is neither of the two held here changes no counts, but changeCount is still
     * incremented.
     */
    public void onRackChanged(TileRack rack) {
        if (rack == leftRack) {
            leftBottomCount = leftRack.countFor(leftIndex);
            rightBottomCount = leftRack.countFor(rightIndex);
        } else if (rack == rightRack) {
            leftTopCount = rightRack.countFor(leftIndex);
            rightTopCount = rightRack.countFor(rightIndex);
        }
        changeCount++;
    }

    public void onPaneChanged(int kind) {
        if (kind == leftIndex) {
            leftCapacity = leftPane.countEmpty();
            leftWidth = leftPane.countUnchecked();
            leftHeight = leftPane.countMismatched();
        } else {
            rightCapacity = rightPane.countEmpty();
            rightWidth = rightPane.countUnchecked();
            rightHeight = rightPane.countMismatched();
        }
        changeCount++;
    }
}
