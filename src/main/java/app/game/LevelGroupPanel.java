/*
 * Builds and runs the scrollable screen for one pack. The constructor gathers the pack's pieces
 * from TileCache and splits them by piece type into four LevelHeader sections stacked vertically,
 * recording a scroll stop for each section for a ScrollSnapper. Each frame, update applies any
 * requested state once, advances the button bar and scroller, and steps the sections. draw renders
 * the sections shifted by panelHeight plus the scroll offset, then both shade strips and the
 * button bar over them. Callers change state only through pendingState, which update copies into
 * currentState and then clears.
 */
package app.game;

import android.graphics.RectF;

import app.engine.GameScene;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.menu.LevelHeader;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.TileCache;

import game.menu.item.ScrollSnapper;

import graphics.atlas.Sprite;

import java.util.ArrayList;

import mobi.teldebex.gamelib.GLView;

/**
 * Scrollable list of piece sections for one pack; each section animates in
 * and out on its own and the list snaps from section to section.
 */
public class LevelGroupPanel {

    public final PuzzleGame host;
    public final int packIndex;

    /** One section per piece type. */
    public final LevelHeader[] columns;
    public final ScrollSnapper scroller;
    public final ArrayList<Float> stops;

    /** Opaque black strip behind the button bar, drawn over scrolled content. */
    public final Sprite topShade;
    /** Gradient strip drawn just below the top strip. */
    public final Sprite bottomShade;
    public final float panelHeight;

    /**
     * Holds Float.MAX_VALUE until the first update overwrites it with the scroller's position.
     */
    public float scrollOffset = Float.MAX_VALUE;

    // States: -1 none, 0 appearing, 1 idle, 2 disappearing, 3 finished.
    public int pendingState;
    public int currentState;

    public LevelGroupPanel(PuzzleGame host, int packIndex) {
        this.host = host;
        this.packIndex = packIndex;
        // The button bar's margin is the height reserved at the top, and the scroll area is the
        // rest down to screenBottom.
        panelHeight = host.buttonBar.margin;
        float areaHeight = GameScene.screenBottom - panelHeight;
        float screenWidth = GLView.screenWidth;
        float topShadeHeight = panelHeight;
        // 5% of the screen width, reused below as the vertical gap between sections.
        float bottomShadeHeight = 0.05f * GLView.screenWidth;

        Sprite topShadeSprite = new Sprite(0.0f, 0.0f);
        topShadeSprite.fill(screenWidth, topShadeHeight, 0xFF000000);
        topShade = topShadeSprite;

        Sprite bottomShadeSprite = new Sprite(0.0f, 0.0f);
        bottomShadeSprite.gradient(
            GLView.screenWidth, bottomShadeHeight,
            new int[]{ 0x00000000, 0x00000000, 0xFF000000, 0xFF000000 }
        );
        bottomShade = bottomShadeSprite;

        stops = new ArrayList<>();

        float width    = GLView.screenWidth;
        float spacing  = bottomShadeHeight;

        LevelHeader.computeLayout();
        columns = new LevelHeader[4];
        float iconSize = LevelHeader.iconSize;

        ArrayList<Piece> allPieces = new ArrayList<>();
        TileCache.Pack pack = TileCache.packs[packIndex];
        // Each slot of the first level names a level, part and seen ids, and the pieces built for
        // every slot are pooled into one list.
        ArrayList<TileCache.Slot> levelSlots = TileCache.slotsOf(pack.levels[0], 1);
        for (int s = 0, slotCount = levelSlots.size(); s < slotCount; s++) {
            TileCache.Slot slot = levelSlots.get(s);
            allPieces.addAll(TileCache.buildPieces(null,
                    pack.levels[slot.levelId], slot.partId, slot.seenIds));
        }

        // Group pieces by their type.
        ArrayList<Piece>[] byKind = new ArrayList[4];
        for (int t = 0; t < 4; t++) byKind[t] = new ArrayList<>();
        // piece.type indexes the four lists directly, so it must lie in 0..3.
        for (Piece piece : allPieces) byKind[piece.type].add(piece);

        float accumulatedY = 0;
        for (int t = 0; t < 4; t++) {
            ArrayList<Piece> kPieces = byKind[t];
            // Six pieces per row: 13 pieces give ceil(13 / 6.0) = 3 rows, so the section is a
            // header, two paddings and three cells tall.
            int rows = (int) Math.ceil(kPieces.size() / 6.0);
            float h = LevelHeader.headerHeight + LevelHeader.padding
                    + rows * LevelHeader.cellSize + LevelHeader.padding;
            for (int i = 0, n = kPieces.size(); i < n; i++) {
                Piece piece = kPieces.get(i);
                // Every icon shares one size divided by its inverseRatio; iconSize 60 with
                // inverseRatio 1.5 gives width 40.
                float iconW = iconSize / piece.inverseRatio;
                piece.setWidth(iconW, false);
            }

            LevelHeader col = new LevelHeader(host, width, h, t, kPieces);

            // -1 for even types and +1 for odd ones, so neighbouring sections slide in from
            // opposite sides.
            int dir = (t % 2) * 2 - 1;

            PropertyAnimator hideAnim = new PropertyAnimator();
            // Hiding moves channel 2 from 0 to a full screen width toward dir over 400; showing
            // below runs the reverse over 1000.
            hideAnim.setInterpolator(2,
                new Tween(0.0f, GLView.screenWidth * dir, 400, 1));
            col.hideAnim = hideAnim;
            col.hideAnim.reset();

            PropertyAnimator showAnim = new PropertyAnimator();
            showAnim.setInterpolator(2,
                new Tween(GLView.screenWidth * dir, 0.0f, 1000, 3));
            col.showAnim = showAnim;
            col.showAnim.reset();

            col.offset.set(0.0f, accumulatedY);
            col.startAppear();
            columns[t] = col;

            // Each stop is one spacing above its section's top: heights 200 and 300 with spacing
            // 20 give stops -20 and 200.
            stops.add(accumulatedY - spacing);
            accumulatedY += col.height + spacing;
        }
        // The closing stop follows the last section, so the four sections give five stops; in the
        // example above it would be 520.
        stops.add(accumulatedY - spacing);

        RectF viewportBounds = new RectF(0.0f, 0.0f, GLView.screenWidth, areaHeight);
        scroller = new ScrollSnapper(stops, viewportBounds, false);
        scroller.snapToIndex(0);

        // Nothing is requested or applied yet, although every section has already called
        // startAppear above.
        pendingState = -1;
        currentState = -1;
    }

    /**
     * True only if every section reports the given widget state; update polls this to end the
     * appearing and disappearing phases.
     */
    public final boolean allColumnsAt(int widgetState) {
        for (LevelHeader col: columns) {
            if (col.state != widgetState) return false;
        }
        return true;
    }

    public void draw() {
        // Once finished, nothing is drawn, not even the button bar.
        if (currentState == 3) return;

        for (LevelHeader col: columns) {
            col.render(0, panelHeight + scrollOffset);
        }

        // Top shade: static (always full content width).
        GLView.Sprite2DDraw(topShade.handle, 0, 0);

        // Bottom shade: just below the top shade.
        GLView.Sprite2DDraw(bottomShade.handle, 0, panelHeight);

        host.buttonBar.draw();
    }

    public void update(int dt) {
        // A request equal to the current state is not applied and stays set.
        if (pendingState != -1 && pendingState != currentState) {
            switch (pendingState) {
                case 0:
                    for (LevelHeader col: columns) col.startAppear();
                    break;
                case 1:
                    host.buttonBar.setActive(false);
                    break;
                case 2:
                    for (LevelHeader col: columns) col.startDisappear();
                    host.buttonBar.hide();
                    break;
                case 3:
                    // Textures are released only after every section reached state 0 during
                    // disappearing.
                    TileCache.releaseTextures();
                    break;
            }

            currentState = pendingState;
            pendingState = -1;
        }

        host.buttonBar.update(dt);

        // The scroller advances in every state, including before any request.
        scrollOffset = scroller.updatePosition(dt);

        switch (currentState) {
            case 0:
                for (LevelHeader col : columns) col.update(dt);
                // The switch to idle is only requested here and takes effect on the next update.
                if (allColumnsAt(50)) {
                    pendingState = 1;
                }
                break;
            case 2:
                for (LevelHeader col : columns) col.update(dt);
                if (allColumnsAt(0)) {
                    pendingState = 3;
                }
                break;
            case 1:
                for (LevelHeader col : columns) col.update(dt);
                break;
        }
    }
}
