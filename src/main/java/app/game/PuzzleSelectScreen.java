/*
 * Builds and runs the list of all puzzle packs. The constructor creates one PackHeader per
 * TileCache pack at a fixed stride, gives them alternating slide animations and one scroll stop
 * each for a ScrollSnapper. Tapping an unlocked header stores its pack index on the host, sets the
 * host's pending state to 6 and starts this screen's disappearing. start requests the appearing
 * state. Entering it, update runs refreshItemLocks to recompute image availability, locks,
 * progress labels and the starting scroll position. draw renders the items offset by the scroll
 * position, then the shade strips and the button bar over them.
 */
package app.game;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.RectF;

import app.engine.GameScene;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.audio.SoundManager;
import app.billing.AppState;
import app.font.TextLabel;
import app.menu.PackHeader;
import app.puzzle.tiles.TileCache;

import app.puzzle.tiles.PackImages;

import game.menu.item.BaseWidget;
import game.menu.item.ScrollSnapper;

import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;

import java.io.IOException;
import java.util.ArrayList;

import mobi.teldebex.gamelib.GLView;

/** The top-level puzzle pack scroll list, shown before a pack is opened. */
public class PuzzleSelectScreen implements BaseWidget.Listener {

    public final PuzzleGame host;
    public final PackHeader[] items;
    public final ScrollSnapper scroller;
    public final ArrayList<Float> stops;

    /** Opaque black strip behind the button bar, drawn over scrolled content. */
    public final Sprite topShade;
    /** Gradient strip drawn just below the top strip. */
    public final Sprite separatorShade;
    /** Opaque black block from screenBottom to screenHeight. */
    public final Sprite footerShade;
    /** Gradient strip drawn at screenBottom. */
    public final Sprite bottomShade;
    public final float panelHeight;

    /**
     * Holds Float.MAX_VALUE until the first update replaces it with the scroller's position.
     */
    public float scrollOffset = Float.MAX_VALUE;

    // States: -1 none, 0 appearing, 1 idle, 2 disappearing, 3 finished.
    public int pendingState;
    public int currentState;

    public PuzzleSelectScreen(PuzzleGame host) {
        this.host = host;
        panelHeight = host.buttonBar.margin;
        float areaHeight = GameScene.screenBottom - panelHeight;
        float width    = GLView.screenWidth;
        // layoutSlots gives the item height for this width; spacing is 15% of it, so cellSize 200
        // gives spacing 30 and stride 230.
        float cellSize = PackHeader.layoutSlots(width);
        float spacing  = 0.15f * cellSize;
        float stride   = cellSize + spacing;

        Sprite topShadeSprite = new Sprite(0.0f, 0.0f);
        topShadeSprite.fill(GLView.screenWidth, panelHeight, 0xFF000000);
        topShade = topShadeSprite;

        Sprite separatorShadeSprite = new Sprite(0.0f, 0.0f);
        separatorShadeSprite.gradient(
            GLView.screenWidth, spacing,
            new int[]{ 0x00000000, 0x00000000, 0xFF000000, 0xFF000000 }
        );
        separatorShade = separatorShadeSprite;

        Sprite footerShadeSprite = new Sprite(0.0f, 0.0f);
        footerShadeSprite.fill(
            GLView.screenWidth,
            GLView.screenHeight - GameScene.screenBottom,
            0xFF000000
        );
        footerShade = footerShadeSprite;

        // Unlike the other strips it is created at (0, 1); it is drawn at screenBottom, with its
        // gradient running opposite to separatorShade's.
        Sprite bottomShadeSprite = new Sprite(0.0f, 1.0f);
        bottomShadeSprite.gradient(
            GLView.screenWidth, spacing,
            new int[]{ 0xFF000000, 0xFF000000, 0x00000000, 0x00000000 }
        );
        bottomShade = bottomShadeSprite;

        stops = new ArrayList<>();

        int itemCount = TileCache.packs.length;
        items = new PackHeader[itemCount];

        for (int i = 0; i < itemCount; i++) {
            float y = i * stride;

            PackHeader item = new PackHeader(width, cellSize, i, this);

            int dir = (i % 2) * 2 - 1;

            PropertyAnimator hideAnim = new PropertyAnimator();
            hideAnim.setInterpolator(2,
                new Tween(0.0f, GLView.screenWidth * dir, 400, 1));
            item.hideAnim = hideAnim;
            item.hideAnim.reset();

            PropertyAnimator showAnim = new PropertyAnimator();
            showAnim.setInterpolator(2,
                new Tween(GLView.screenWidth * dir, 0.0f, 1000, 3));
            item.showAnim = showAnim;
            item.showAnim.reset();

            item.offset.set(0.0f, y);
            item.startAppear();
            items[i] = item;

            // Each stop is one spacing above its item: with stride 230 and spacing 30, item 2 at y
            // 460 gets stop 430.
            stops.add(y - spacing);
        }

        // The closing stop is the end of the last stride, not shifted by spacing: three items with
        // stride 230 give 690.
        stops.add(itemCount * stride);

        RectF viewportBounds = new RectF(0.0f, 0.0f, GLView.screenWidth, areaHeight);
        // No initial snap here; refreshItemLocks picks the start position when the screen appears.
        scroller = new ScrollSnapper(stops, viewportBounds, false);

        pendingState = -1;
        currentState = -1;
    }

    // ── BaseWidget.Listener ────────────────────────────────────────────────

    @Override
    public void onAction(BaseWidget button, int actionId) {
        // Actions from any other widget type are ignored.
        if (button instanceof PackHeader) {
            PackHeader header = (PackHeader) button;
            // A progress of -1 marks a locked pack.
            if (header.progress != -1) {
                SoundManager.playSound(15);
                host.packIndex = header.packIndex;
                // Both state changes are only requests; this screen starts disappearing on its
                // next update.
                host.pendingState = 6;
                pendingState = 2;
            } else {
                // A locked pack only plays a different sound and changes no state.
                SoundManager.playSound(14);
            }
        }
    }

    public void start() {
        // start does nothing while another request is still pending.
        if (pendingState == -1) pendingState = 0;
    }

    public final boolean allItemsAt(int widgetState) {
        for (PackHeader item : items) {
            if (item.state != widgetState) return false;
        }
        return true;
    }

    /**
     * Re-checks each pack's image files, lock state and progress label, then
     * snaps the list to the pack after the last fully completed one. Called
     * from {@link #update} when the screen starts appearing.
     */
    public void refreshItemLocks() {
        int itemCount = TileCache.packs.length;
        int scrollTargetIndex = -1;

        // Starts true, so the first pack is never locked by the chain below.
        boolean previousComplete = true;
        for (int c = 0; c < itemCount; c++) {
            PackHeader item = items[c];
            int levelCount = item.levelSet.levels.length;

            int packIndex = item.packIndex;
            AssetManager assets =
                AppState.context.getResources().getAssets();
            String imageDir = "Content/images/full/";
            // Pack 3 gives the directory "Content/images/full/03/".
            imageDir += String.format("%02d", Integer.valueOf(packIndex));
            imageDir += "/";

            TileCache.Pack layout = TileCache.packs[packIndex];
            int levelCount2 = layout.levels.length;
            // Two rows per level, for image keys 1 and 2, at index lvl * 2 + cls; each row holds
            // the name and the file length.
            Object[][] actualSizes = new Object[levelCount2 * 2][2];
            boolean allOnDisk = true;
            // The inner break leaves only the key loop; the allOnDisk test then stops the level
            // loop too.
            for (int lvl = 0; lvl < levelCount2 && allOnDisk; lvl++) {
                for (int cls = 0; cls <= 1; cls++) {
                    String imageName = layout.levels[lvl].imageKeyFor(cls + 1);
                    actualSizes[lvl * 2 + cls][0] = imageName;
                    try {
                        AssetFileDescriptor afd = assets.openFd(imageDir + imageName);
                        actualSizes[lvl * 2 + cls][1] = Long.valueOf(afd.getLength());
                        afd.close();
                    } catch (IOException e) {
                        allOnDisk = false;
                        break;
                    }
                }
            }
            // The measured table is used only if every file opened.
            Object[][] actual = allOnDisk ? actualSizes : null;
            // If any image could not be opened, fall back to the stored size table.
            Object[][] expected = actual != null ? actual : PackImages.listDownloaded(item.packIndex);
            // expanded becomes true when no table exists, when it has fewer rows than levels, or
            // when any of the first levelCount rows has a length of zero or less.
            if (expected == null) {
                item.expanded = true;
            } else if (expected.length >= levelCount) {
                item.expanded = false;
                for (int lvl = 0; lvl < levelCount; lvl++) {
                    if ((Long) expected[lvl][1] <= 0L) {
                        item.expanded = true;
                        break;
                    }
                }
            } else {
                item.expanded = true;
            }
            // The first pack resets the shared spinner.
            if (item.packIndex == 0) {
                // The shared spinner is reset once per refresh, when pack 0 is reached.
                PackHeader.spinner.reset();
                PackHeader.spinStep = 0;
                item.advanceSpin(0);
            }

            // The first incomplete pack is reachable; every one after it is locked.
            if (!previousComplete) {
                // A locked pack gets progress -1 and loads no slot textures and no label.
                item.progress = -1;
                previousComplete = false;
            } else {
                GLView.random.setSeed(System.currentTimeMillis());

                // Load the nine slot textures.
                for (int k = 0; k < 9; k++) {
                    String slotName = item.packPrefix + item.thumbNames[k];
                    item.slotPaths.add(slotName);
                    int textureId = AtlasManager.loadTexture(slotName);
                    Sprite template = Sprite.create();
                    template.setFrame(textureId, 0);
                    item.slots[k] = template;
                }

                // Progress drives the lock chain: 100 or more keeps the next pack open, anything
                // less locks every later pack.
                item.progress = item.levelSet.completionPercent();

                if (item.progress >= 100) {
                    previousComplete = true;
                } else {
                    // Label text such as "75%", drawn in green, PackHeader.percentX wide.
                    String progressStr = "" + item.progress + "%";
                    TextLabel titleTextLabel = new TextLabel(progressStr, 0,
                        GLView.screenWidth, 1, 100.0f);
                    int progressColor = 0xFF66FF00;
                    GLView.MyStringSetColor(titleTextLabel.handle, progressColor);
                    item.progressLabel = titleTextLabel;
                    item.progressLabel.setSize(PackHeader.percentX);
                    previousComplete = false;
                }
            }

            // Computed apart from progress: placed counts for keys 1 and 2 against the squares of
            // their sizes; sizes 3 and 4 give 9 + 16 = 25 cells, and 20 placed gives 80%.
            int totalClassicFit = 0;
            int totalClassicCount = 0;
            for (int lvl = 0; lvl < levelCount; lvl++) {
                TileCache.Level2 levelObj = item.levelSet.levels[lvl];
                totalClassicFit = levelObj.placedCount(1) + totalClassicFit;
                int classicCount = levelObj.sizeFor(1);
                totalClassicFit = levelObj.placedCount(2) + totalClassicFit;
                int sparkyCount = levelObj.sizeFor(2);
                totalClassicCount = classicCount * classicCount + totalClassicCount;
                totalClassicCount = sparkyCount * sparkyCount + totalClassicCount;
            }
            // When the total is zero the comparison yields 100 before any division happens.
            int completionPercent = totalClassicFit >= totalClassicCount
                ? 100
                : (totalClassicFit * 100) / totalClassicCount;
            if (completionPercent >= 100) {
                // The last pack at 100% decides where the list opens.
                scrollTargetIndex = c;
            }
        }

        // Opens on the pack after the last complete one, clamped to the last pack: with none
        // complete, -1 + 1 gives 0; with five packs and pack 4 complete, it stays 4.
        int fromIndex = scrollTargetIndex + 1;
        if (fromIndex > itemCount - 1) {
            fromIndex = scrollTargetIndex;
        }
        scroller.snapToIndex(fromIndex);
    }

    public void draw() {
        for (PackHeader item : items) {
            item.render(0, panelHeight + scrollOffset);
        }

        // Top shade: static (always full content width), covers scrolled items
        // sliding up under the button bar.
        GLView.Sprite2DDraw(topShade.handle, 0, 0);

        // Separator: just below the top shade; fades the first visible item as it
        // enters from above.
        GLView.Sprite2DDraw(separatorShade.handle, 0, panelHeight);

        // Bottom shade: drawn at the lower edge of the list area.
        GLView.Sprite2DDraw(bottomShade.handle, 0, GameScene.screenBottom);

        // Footer shade: covers everything below the list area.
        GLView.Sprite2DDraw(footerShade.handle, 0, GameScene.screenBottom);

        // Top shade again, over everything drawn so far.
        GLView.Sprite2DDraw(topShade.handle, 0, 0);

        host.buttonBar.draw();
    }

    public void update(int dt) {
        // Apply pending state transitions.
        if (pendingState != -1 && pendingState != currentState) {
            switch (pendingState) {
                case 0:
                    // Locks, textures and labels are refreshed before the items start appearing.
                    refreshItemLocks();
                    for (PackHeader item : items) item.startAppear();
                    break;
                case 1:
                    host.buttonBar.setActive(true);
                    break;
                case 2:
                    host.buttonBar.hide();
                    for (PackHeader item : items) item.startDisappear();
                    break;
            }
            // A request equal to the current state is not applied and stays set.
            currentState = pendingState;
            pendingState = -1;
        }

        host.buttonBar.update(dt);

        // The scroller advances in every state.
        scrollOffset = scroller.updatePosition(dt);

        switch (currentState) {
            case 0:
                for (PackHeader item : items) item.update(dt);
                // The switch to idle is only requested and applies on the next update.
                if (allItemsAt(50)) {
                    pendingState = 1;
                }
                break;
            case 2:
                for (PackHeader item : items) item.update(dt);
                // Neither switch handles 3, so once it is applied the items are no longer updated.
                if (allItemsAt(0)) {
                    pendingState = 3;
                }
                break;
            case 1:
                for (PackHeader item : items) item.update(dt);
                break;
        }
    }
}
