/*
 * Carries one touch as plain values so it can be queued and run later on the GL thread. run() only
 * forwards them to scene.onPointer, and locked is fixed when the event is made, not when it runs.
 */
package app.game;

/**
 * Hands one board touch from the UI thread to the PuzzleBoard on the GL thread, where the board
 * is updated and drawn.
 */
public final class PointerRunnable implements Runnable {
    public final PuzzleBoard scene;
    public final boolean locked;
    public final int action;
    public final float x, y;

    /**
     * @param locked true while the panes slide, so no piece is lifted
     * @param action 0 down, 1 up, 2 move
     */
    public PointerRunnable(PuzzleBoard scene, boolean locked, int action, float x, float y) {
        this.scene = scene;
        this.locked = locked;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        scene.onPointer(action, x, y, locked);
    }
}
