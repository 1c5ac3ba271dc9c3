/*
 * Runs a level's two-pane puzzle screen. The constructor lays out racks, panes and buttons from
 * the screen size, restores saved pieces onto the panes, and deals the rest shuffled into the
 * bottom and bank racks. update drives a state machine that draw mirrors: 2 shows the left pane, 3
 * slides to the right, 4 shows the right pane, 5 slides back, 6 waits for the widgets to vanish,
 * and 7 saves. onPointer and onAction change the state only by setting nextState, which update
 * applies at the start of the next frame. Each move reports to a PartCounter, whose counts
 * refreshTray and checkCompletion use to highlight the bank, switch or check button.
 */
package app.game;

import android.view.MotionEvent;
import android.graphics.Point;
import android.graphics.RectF;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.audio.SoundManager;
import app.engine.GameScene;
import app.engine.Utils;
import app.engine.BaseActivity;
import app.font.FontStore;
import app.menu.AnimatedButton;
import app.menu.CounterButton;
import app.menu.TimerButton;
import app.puzzle.tiles.BoardView;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.TileCache;
import app.puzzle.tiles.TileGroup;
import app.puzzle.tiles.TileRack;
import app.billing.GuiIds;
import game.menu.item.BaseWidget;
import game.menu.item.Button;
import game.menu.item.MenuBuilder;

import java.util.ArrayList;

import mobi.nullkm.mixedpuzzles.R;
import mobi.teldebex.gamelib.GLView;

public final class PuzzleBoard implements BaseWidget.Listener {
    public final PuzzleGame host;
    public final AnimatedButton switchButton;
    public final ArrayList<BaseWidget> views;

    public final BoardView leftPane;
    public final BoardView rightPane;

    public final int packIndex;
    public final TileCache.Pack pack;
    public final TileCache.Level2 level;

    public final PartCounter counts;

    public final TileRack bankRack;
    public final TileRack bottomRack;

    public final TileGroup hintBar;
    public final float peakHeight;

    /**
     * Piece being dragged. While it is set, a new lift is refused and draw dims both racks.
     */
    public Piece heldPiece;
    /** The rack the held piece was taken from, or null when it was lifted off a pane. */
    public TileRack heldFromRack;
    /** A pane that the last check completed; checkCompletion reports it with dialog 100. */
    public BoardView finishedPane;

    public final float paneX, paneY;
    public float scrollOffset;
    /**
     * Replaced on entry to states 3 and 5. Its value becomes scrollOffset each frame until it goes
     * inactive.
     */
    public Interpolator slideTween;
    public final float slideStartX;

    public final RectF leftRect;
    public final RectF rightRect;

    public final CounterButton bankButton;
    public final TimerButton checkButton;
    public final Button previewButton;

    public final Interpolator fadeTween;

    /**
     * A nextState of 0 means no transition is pending. switchPane refuses to queue another while
     * one is pending.
     */
    public int state;
    public int nextState;

    public final float edgeMargin;
    public final float sideButtonWidth;
    public final float trayTop;

    public PuzzleBoard(PuzzleGame host, int packIndex, int levelIndex, int startPane) {
        this.host = host;

        final boolean largeScreen = host.isLargeScreen();
        // On large screens the layout stops at GameScene.screenBottom. Otherwise it uses the full
        // height and hides the banner first.
        final float bottom = largeScreen ? GameScene.screenBottom : GLView.screenHeight;
        if (!largeScreen) {
            BaseActivity.instance.adConfig.showBanner(false, false);
        }

        edgeMargin = host.buttonBar.margin;

        final float buttonSize = GLView.screenWidth * 0.15F;
        final float halfButton = buttonSize / 2F;
        final float panelWidth = GLView.screenWidth - halfButton;
        final float spacing = GLView.screenWidth * 0.05F;
        final float panelBlock = spacing * 2F + panelWidth;

        // For example, a width of 1000 gives buttonSize 150, panelWidth 925, spacing 50 and
        // panelBlock 1025. With bottom 2000 and edgeMargin 50, freeHeight is (2000 - 50 - 1025) /
        // 2 = 462.5, maxTile is 300 and tileSize is 300.
        final float freeHeight = (bottom - edgeMargin - panelBlock) / 2F;
        final float maxTile = 0.15F * bottom;
        final float tileSize = Math.min(freeHeight, maxTile);
        final float controlSize = tileSize;
        // Continuing that example, 0.5 * 300 * (300 / 462.5) gives about 97.3. When freeHeight is
        // below maxTile, tileSize equals freeHeight and the width reduces to half of maxTile.
        sideButtonWidth = 0.5F * controlSize * (maxTile / freeHeight);

        // With the same numbers, splitLine is 381.25, trayTop is 2000 - 462.5 - 1025 = 512.5, and
        // buttonRow is 131.25.
        final float splitLine = (freeHeight + tileSize) / 2F;
        trayTop = bottom - freeHeight - panelBlock;
        final float buttonRow = trayTop - splitLine;

        // The bank rack sits between the two side buttons on the button row. The bottom rack spans
        // the full width, splitLine above the bottom edge.
        bankRack = new TileRack(this, true,
                GLView.screenWidth - sideButtonWidth * 2F, tileSize, sideButtonWidth, buttonRow);
        bottomRack = new TileRack(this, false,
                GLView.screenWidth, tileSize, 0F, bottom - splitLine);

        this.packIndex = packIndex;
        pack = TileCache.packs[packIndex];
        level = pack.levels[levelIndex];

        // The panes get kinds 1 and 2. Both start at trayTop, and the right one is offset by half
        // a button.
        leftPane = new BoardView(this,
                panelWidth, 0F, trayTop, spacing, level, 1);
        rightPane = new BoardView(this,
                panelWidth, halfButton, trayTop, spacing, level, 2);

        // fillSlots returns only the pieces it did not restore onto a pane, so these all go to the
        // bottom rack.
        ArrayList<Piece> allPieces = new ArrayList<>();
        allPieces.addAll(fillSlots(1, leftPane));
        allPieces.addAll(fillSlots(2, rightPane));

        ArrayList<Piece> deferred = new ArrayList<>();
        int leftTotal = level.placedCount(1);
        int leftExpected = level.sizeFor(1);
        int rightTotal = level.placedCount(2);
        int rightExpected = level.sizeFor(2);
        // Linked parts are added only while some pane is not full, that is, while its placed count
        // differs from size squared (16 for a size of 4).
        if (leftTotal != leftExpected * leftExpected || rightTotal != rightExpected * rightExpected) {
            int linkCount = level.links == null ? 0 : level.links.length;
            for (int li = 0; li < linkCount; li++) {
                TileCache.PartLink link = level.links[li];
                int linkedLevel = link.levelId;
                int linkedKind = link.partId;
                TileCache.Level2 linkedGroup = pack.levels[linkedLevel];
                ArrayList<Integer> unplaced = new ArrayList<>(link.parts.length);
                for (int pid : link.parts) unplaced.add(pid);
                // The list returned by removeSeen replaces the link's ids, and pieces are built
                // only when it is not empty.
                unplaced = TileCache.removeSeen(this.packIndex, linkedLevel, linkedKind, unplaced);
                if (!unplaced.isEmpty()) {
                    linkedGroup.sizeFor(linkedKind);
                    deferred.addAll(TileCache.buildPieces(this, linkedGroup, linkedKind, unplaced));
                }
            }
        }
        allPieces.addAll(deferred);

        ArrayList<Piece> orphaned = new ArrayList<>();
        level.isFirstKind(1);
        ArrayList<Piece> orphanKindPieces = new ArrayList<>();
        // The left rack is filled from the pack's bank parts that belong to this level.
        ArrayList<TileCache.Slot> orphanSlots = TileCache.slotsOf(level, 1);
        int slotCount = orphanSlots.size();
        for (int s = 0; s < slotCount; s++) {
            TileCache.Slot entry = orphanSlots.get(s);
            int entryKind = entry.partId;
            int entryLevel = entry.levelId;
            // Slots of other levels are skipped, so only this level's bank parts reach the rack.
            if (entryLevel != level.id) continue;
            orphanKindPieces.addAll(TileCache.buildPieces(this, pack.levels[entryLevel], entryKind, entry.seenIds));
        }
        orphaned.addAll(orphanKindPieces);

        // Each pass moves a random remaining piece to the end of order, giving a random order of
        // the pieces. An empty list leaves the rack's pieces untouched.
        if (!allPieces.isEmpty()) {
            ArrayList<Piece> order = new ArrayList<>();
            Piece current;
            do {
                current = allPieces.get(GLView.random.nextInt(allPieces.size()));
                allPieces.remove(current);
                order.add(current);
            } while (!allPieces.isEmpty());
            bottomRack.setPieces(order);
        }
        if (!orphaned.isEmpty()) {
            ArrayList<Piece> order = new ArrayList<>();
            Piece current;
            do {
                current = orphaned.get(GLView.random.nextInt(orphaned.size()));
                orphaned.remove(current);
                order.add(current);
            } while (!orphaned.isEmpty());
            bankRack.setPieces(order);
        }

        // The hint bar's height is the average of a pane cell and the bottom rack height.
        // peakHeight is the larger of the two.
        hintBar = new TileGroup(this, (leftPane.cellSize + bottomRack.height) / 2F);
        peakHeight = Math.max(leftPane.cellSize, bottomRack.height);

        heldPiece = null;
        views = new ArrayList<>();

        switchButton = new AnimatedButton(host, this, buttonSize, panelWidth);
        switchButton.startAppear();
        views.add(switchButton);

        paneX = panelWidth;
        // In state 4 the switch button sits half a button off the left edge.
        slideStartX = -buttonSize / 2F;
        paneY = trayTop + spacing;
        // Two strips half a button wide and as tall as the panel: one just right of the left
        // panel, one at the left screen edge. Dragging a piece into the strip for the shown pane
        // switches panes.
        leftRect = new RectF(paneX, paneY, paneX + halfButton, paneY + paneX);
        rightRect = new RectF(0, paneY, halfButton, paneX + paneY);

        bankButton = new CounterButton(host, this,
                controlSize, controlSize, packIndex, true);
        // The bank button is centred on the button row. The check button is at its left end, and
        // the preview button is at its right end.
        bankButton.offset.set((GLView.screenWidth - controlSize) / 2F, buttonRow);
        views.add(bankButton);

        checkButton = new TimerButton(host, this,
                sideButtonWidth, controlSize, packIndex, true);
        checkButton.offset.set(0F, buttonRow);
        views.add(checkButton);

        Button actionBtn = Button.createSpriteButton(this, sideButtonWidth, controlSize,
                Utils.pxToMm(0.05F * sideButtonWidth));
        actionBtn.setSpriteWithAlpha(R.drawable.btn_ver,
                0xFFFFFF, 0xCCCCCC, 0xFF, 0x80);
        previewButton = actionBtn.setCaption("Gui/elems", 7, 0xFFFFFF);
        previewButton.offset.set(GLView.screenWidth - sideButtonWidth, buttonRow);
        PropertyAnimator showAnim = new PropertyAnimator();
        // Each animator drives property 2 over 400 time units, showing from sideButtonWidth to 0
        // and hiding the other way.
        showAnim.setInterpolator(2, new Tween(sideButtonWidth, 0F, 400, 4));
        previewButton.showAnim = showAnim;
        showAnim.reset();
        PropertyAnimator hideAnim = new PropertyAnimator();
        hideAnim.setInterpolator(2, new Tween(0F, sideButtonWidth, 400, 2));
        previewButton.hideAnim = hideAnim;
        hideAnim.reset();
        views.add(previewButton);

        fadeTween = new Tween(0F, 1F, 2000, true);

        state = 0;
        // A startPane of 1 requests state 4, with the right pane shown. Any other value requests
        // state 2. The request takes effect on the first update, which also takes the counter's
        // snapshot.
        nextState = (startPane == 1) ? 4 : 2;

        // The counter's "bottom" counts come from bottomRack and its "top" counts from bankRack.
        counts = new PartCounter(leftPane, rightPane,
                bottomRack, bankRack, hintBar);
    }

    @Override
    public void onAction(BaseWidget source, int arg) {
        // The preview button shows the shown pane's hint only when that pane is incomplete and its
        // hint is hidden; otherwise it only plays a sound. It does nothing while sliding.
        if (source instanceof Button) {
            if (source == previewButton) {
                if (state == 2) {
                    if (!leftPane.complete && !leftPane.hintVisible) {
                        SoundManager.playSound(12);
                        GLView.Sprite2DSetColorOne(leftPane.hintSprite.handle, 0);
                        leftPane.hintCurve.reset();
                        leftPane.hintVisible = true;
                    } else {
                        SoundManager.playSound(22);
                    }
                } else if (state == 4) {
                    if (!rightPane.complete && !rightPane.hintVisible) {
                        SoundManager.playSound(12);
                        GLView.Sprite2DSetColorOne(rightPane.hintSprite.handle, 0);
                        rightPane.hintCurve.reset();
                        rightPane.hintVisible = true;
                    } else {
                        SoundManager.playSound(22);
                    }
                }
            }
        } else if (source == bankButton) {
            SoundManager.playSound(17);
            bankButton.startDisappear();
        } else if (source == checkButton) {
            checkButton.setAnimating(false);
            // With no unchecked pieces, the check is free. Otherwise a credit must be spent to
            // resolve the panes, and without one the host is notified instead.
            int pending = counts.uncheckedOn(leftPane) + counts.uncheckedOn(rightPane);
            if (pending == 0) {
                SoundManager.playSound(22);
                checkCompletion();
            } else if (TileCache.consumeCredit()) {
                resolvePanes();
                checkCompletion();
            } else {
                host.onUpdate(1);
            }
        } else if (source == switchButton) {
            switchPane();
        }
    }

    public final void resolvePanes() {
        // finishedPane is set only on a pane's first completion. If both panes complete in one
        // call, it ends up holding rightPane.
        if (leftPane.resolveAll(true) && !leftPane.complete) {
            leftPane.complete = true;
            finishedPane = leftPane;
        }
        if (rightPane.resolveAll(true) && !rightPane.complete) {
            rightPane.complete = true;
            finishedPane = rightPane;
        }
        shownPane().particles.tintTimeline.reset();
        shownPane().particles.checked = true;
        SoundManager.playSound(4);
        checkButton.updateProgress();
        // Only unchecked and wrong counts are recounted here, because resolving changes piece
        // status, not which cells are empty.
        counts.leftUnchecked = counts.leftPane.countUnchecked();
        counts.leftWrong = counts.leftPane.countMismatched();
        counts.rightUnchecked = counts.rightPane.countUnchecked();
        counts.rightWrong = counts.rightPane.countMismatched();
        counts.changeCount++;
    }

    public void leaveLevel(boolean consumeCredit) {
        // Without a credit, the level stays open and nothing else changes. In both other paths,
        // state 6 is requested, so the widgets vanish before the save in state 7.
        if (consumeCredit) {
            if (!TileCache.consumeCredit()) {
                SoundManager.playSound(5);
                return;
            }
            resolvePanes();
        } else {
            SoundManager.playSound(0);
        }
        nextState = 6;
        host.finishLevel(false);
    }

    /**
     * Sets the switch, check and bank highlights from cached counts for the given side (1 left, 2
     * right) and the opposite pane. A complete pane always points to the switch button.
     */
    public final void refreshTray(int side) {
        BoardView pane = (side == 1) ? leftPane : rightPane;
        BoardView other = (side == 2) ? leftPane : rightPane;
        int kind = pane.keyHash;
        int otherKind = other.keyHash;

        int topCount = counts.topCountFor(kind);
        int bottomCount = counts.bottomCountFor(kind);
        int hints = counts.hintsFor(kind);
        int otherTop = counts.topCountFor(otherKind);
        int otherBottom = counts.bottomCountFor(otherKind);
        int otherHints = counts.hintsFor(otherKind);

        if (pane.complete) {
            switchButton.setPressed(true);
            checkButton.setAnimating(false);
            return;
        }
        // If no pieces of this pane's kind are in the bottom rack or the hint bar, the bank is
        // highlighted when some are still in the top rack. If none are left at all, the switch
        // button points to the other pane, and the check button pulses once that pane has nothing
        // left either.
        if (bottomCount + hints == 0) {
            if (topCount > 0) {
                highlightBank(true, 1);
            } else {
                if (otherBottom + otherTop + otherHints > 0) {
                    switchButton.setPressed(true);
                }
                if (otherBottom + otherHints == 0 && otherTop == 0 && !pane.complete) {
                    checkButton.setAnimating(true);
                }
            }
        } else {
            highlightBank(false, 12);
        }
    }

    public final void checkCompletion() {
        // A pane completed by this check is reported by dialog 100, whose action (MenuGroup)
        // checks the other pane and either wins the level or plays on.
        if (finishedPane != null) {
            MenuBuilder done = new MenuBuilder(100);
            done.setTitleStyled(GuiIds.dlgPuzzlesCompleteOneTitle, 0xFFFFFF00, 2, 0xFF808080);
            done.setText(GuiIds.dlgPuzzlesCompleteOneMsg, 7F, 0xFFFFFFFF);
            done.setFont(FontStore.ok);
            done.data = finishedPane;
            finishedPane = null;
            host.dialogStack.addItem(done);
            return;
        }
        if (leftPane.complete && rightPane.complete) {
            return;
        }
        // paneHeight and otherHeight hold the wrong counts, and paneWidth and otherWidth hold the
        // unchecked counts, of the shown pane and the other pane.
        BoardView pane = (state == 2) ? leftPane : rightPane;
        BoardView other = (state == 2) ? rightPane : leftPane;
        int kind = pane.keyHash;

        int paneHeight = (pane == counts.leftPane) ? counts.leftWrong : counts.rightWrong;
        int otherHeight = (other == counts.leftPane) ? counts.leftWrong : counts.rightWrong;
        int paneWidth = (pane == counts.leftPane) ? counts.leftUnchecked : counts.rightUnchecked;
        int otherWidth = counts.uncheckedOn(other);
        // If neither pane has anything highlighted or matching, stay put while pieces of this kind
        // remain. Then point to the other pane if its kind has pieces. Only when both kinds are
        // used up does the no-more-parts dialog open.
        if (paneHeight + paneWidth + otherHeight + otherWidth == 0) {
            // For example, with every wrong and unchecked count at 0 and two pieces of this kind
            // still in the bank rack, the method returns and nothing changes.
            if (counts.bottomCountFor(kind) + counts.topCountFor(kind) + counts.hintsFor(kind) > 0) {
                return;
            }
            int emptyKind = other.keyHash;
            if (counts.bottomCountFor(emptyKind) + counts.topCountFor(emptyKind)
                    + counts.hintsFor(emptyKind) > 0) {
                switchButton.setPressed(true);
            } else {
                MenuBuilder dlg = new MenuBuilder(206);
                dlg.setTitleStyled(GuiIds.msgNoMorePartsTitle, 0xFFFFFF00, 2, 0xFF808080);
                dlg.setIcon("Gui/tut_lostparts", 0, 0xFFFFFFFF, 0.9F, 0.4F, true);
                dlg.setText(GuiIds.msgNoMoreParts1, 5F, 0xFFFFFFFF);
                dlg.setText(GuiIds.msgNoMoreParts2, 5F, 0xFFC0C0C0);
                dlg.setFont(GuiIds.btnInLevels);
                dlg.setSubFont(FontStore.ok);
                host.dialogStack.addItem(dlg);
                highlightBank(false, 13);
                switchButton.setPressed(false);
                checkButton.setAnimating(false);
            }
        } else {
            // If only the other pane has pieces to check, the view switches at once. If both do,
            // the switch button is only highlighted. In either case the check button pulses.
            if (otherHeight + otherWidth > 0) {
                if (paneHeight + paneWidth == 0) {
                    switchPane();
                } else {
                    switchButton.setPressed(true);
                }
            }
            checkButton.setAnimating(true);
        }
    }

    public void update(int dt) {
        int pending = nextState;
        // Transitions run once, on the first frame after nextState changes. The per-state work
        // below then runs in the new state during that same frame.
        if (pending != 0) {
            int current = state;
            if (pending != current) {
                switch (pending) {
                case 2:
                    scrollOffset = 0F;
                    switchButton.offset.set(paneX, paneY);
                    // snapshot only counts on its first call, so returning to this state keeps the
                    // incrementally updated counts.
                    counts.snapshot();
                    refreshTray(1);
                    break;
                case 3:
                    scrollOffset = 0F;
                    // Slides from 0 to minus one screen width over 500 time units. draw places the
                    // right pane one width to the right of the left pane, so it moves into view.
                    slideTween = new Tween(0F, -GLView.screenWidth, 500, 3);
                    switchButton.offset.set(paneX, paneY);
                    break;
                case 4:
                    scrollOffset = 0F;
                    switchButton.offset.set(slideStartX, paneY);
                    counts.snapshot();
                    refreshTray(2);
                    break;
                case 5:
                    scrollOffset = -GLView.screenWidth;
                    slideTween = new Tween(scrollOffset, 0F, 500, 3);
                    switchButton.offset.set(paneX, paneY);
                    break;
                case 6:
                    // The scroll stays where the shown pane was, so the pane does not jump while
                    // the widgets vanish.
                    if (current == 2) {
                        scrollOffset = 0F;
                    } else {
                        scrollOffset = -GLView.screenWidth;
                    }
                    for (BaseWidget v : views) {
                        v.startDisappear();
                    }
                    break;
                case 7:
                    // Saving happens only on entry to state 7, and no case leaves state 7.
                    TileCache.save();
                    break;
                default:
                    break;
                }
                state = nextState;
                nextState = 0;
            }
        }

        // Racks, hint tiles and the held piece update in every state, sliding included.
        host.buttonBar.update(dt);
        bottomRack.update(dt);
        bankRack.update(dt);
        for (Piece p : hintBar.tiles) p.update(dt);
        if (heldPiece != null) heldPiece.update(dt);

        fadeTween.update(dt);
        for (BaseWidget v : views) v.update(dt);

        boolean done;
        // Only the shown pane updates. During a slide neither pane updates. When the tween stops,
        // the next resting state is requested and applied on the next frame.
        switch (state) {
        case 2:
            leftPane.update(dt);
            break;
        case 3:
            scrollOffset = slideTween.update(dt);
            if (!slideTween.active) nextState = 4;
            break;
        case 4:
            rightPane.update(dt);
            break;
        case 5:
            scrollOffset = slideTween.update(dt);
            if (!slideTween.active) nextState = 2;
            break;
        case 6:
            done = true;
            for (BaseWidget v : views) {
                // The level moves on only after every widget reports state 0.
                if (v.state != 0) { done = false; break; }
            }
            if (done) nextState = 7;
            break;
        }
    }

    public void draw() {
        host.buttonBar.draw();
        // In state 7 only the button bar is drawn.
        if (state == 7) {
            return;
        }

        boolean tiltBegin = heldPiece != null;
        switch (state) {
        case 2:
            leftPane.draw(scrollOffset, tiltBegin);
            switchButton.render(0F, 0F);
            break;
        case 3:
            leftPane.draw(scrollOffset, tiltBegin);
            rightPane.draw(scrollOffset + GLView.screenWidth, tiltBegin);
            switchButton.render(scrollOffset, 0F);
            break;
        case 4:
            rightPane.draw(scrollOffset, tiltBegin);
            switchButton.render(0F, 0F);
            break;
        case 5:
        case 6:
            // States 5 and 6 use the sliding layout. In state 6, scrollOffset is fixed at 0 or
            // minus one width, so only the last shown pane is on screen.
            leftPane.draw(scrollOffset, tiltBegin);
            rightPane.draw(scrollOffset + GLView.screenWidth, tiltBegin);
            switchButton.render(scrollOffset, 0F);
            break;
        }

        // Racks are dimmed whenever heldPiece is set. The held piece is drawn last so it
        // stays on top.
        bottomRack.draw(tiltBegin);
        bankRack.draw(tiltBegin);
        bankButton.render(0F, 0F);
        checkButton.render(0F, 0F);
        previewButton.render(0F, 0F);

        // Hint tiles are skipped while the hint bar is dirty.
        if (!hintBar.dirty) {
            for (Piece p : hintBar.tiles) p.draw();
        }
        if (state == 2) {
            leftPane.drawParticles();
        } else if (state == 4) {
            rightPane.drawParticles();
        }

        if (tiltBegin) {
            heldPiece.draw();
        }
    }

    /**
     * Either toggles the bank rack's active flag or pulses the bank button. The reason argument is
     * not read here.
     */
    public final void highlightBank(boolean compact, int reason) {
        // When bankRack.state is 2, only the rack's active flag changes and the bank button is left
        // alone.
        if (bankRack.state == 2) {
            bankRack.setActive(compact);
            return;
        }
        CounterButton btn = bankButton;
        // The animator is reset only when not already animating, so repeated calls do not restart
        // a running animation. Turning compact off restores the full sprite heights and label
        // width.
        if (compact && btn.animated) {
            if (!btn.animating) btn.animator.reset();
            btn.animating = true;
        } else {
            btn.animating = false;
            btn.buttonSprite.setHeight(btn.height);
            btn.elemSprite.setHeight(btn.elemHeight);
            btn.valueLabel.setSize(btn.valueWidth);
        }
    }

    public final ArrayList<Piece> fillSlots(int side, BoardView pane) {
        ArrayList<Integer> partIds = null;
        // Ids for a side are its free cells (freeCells for 1, altFreeCells for 2), followed by
        // each saved placement not already listed, so no id appears twice.
        if (side == 1 || side == 2) {
            partIds = new ArrayList<>();
            partIds.addAll(side == 1 ? level.freeCells : level.altFreeCells);
            for (Integer id : level.placedCopy(side)) {
                if (!partIds.contains(id)) {
                    partIds.add(id);
                }
            }
        }
        level.isFirstKind(side);
        ArrayList<Piece> candidates = TileCache.buildPieces(this, level, side, partIds);

        // On a fresh pane, min(1, candidates) pieces are placed at random and saved. The reseed
        // also changes the shuffles the constructor runs after this.
        if (level.placedCount(side) == 0) {
            int quota = 1 > candidates.size() ? candidates.size() : 1;
            GLView.random.setSeed(System.currentTimeMillis());
            for (int j = 0; j < quota; j++) {
                Piece pick = candidates.get(GLView.random.nextInt(candidates.size()));
                candidates.remove(pick);
                pane.placeTile(pick);
                level.markPlaced(pick);
            }
            level.savePlaced(pane.kind);
        } else {
            ArrayList<Integer> placed = level.placedCopy(pane.kind);
            int savedLevel = pane.kind;
            int saveKind = level.sizeFor(savedLevel);
            int i = 0;
            // After a removal, i-- and then i++ leave i unchanged, so the candidate that shifted
            // into slot i is checked next.
            while (i < candidates.size()) {
                Piece p = candidates.get(i);
                int cell = p.column;
                // For example, row 2, a size of 4 and column 3 give key 11. Because key is
                // an Integer, remove() drops that value rather than an index. Each saved key
                // therefore restores at most one piece.
                Integer key = p.row * saveKind + cell;
                if (placed.indexOf(key) >= 0) {
                    placed.remove(key);
                    pane.placeTile(p);
                    candidates.remove(p);
                    i--;
                }
                i++;
            }
        }
        return candidates;
    }

    /** The pane shown now; any state other than 2 counts as the right pane. */
    public final BoardView shownPane() {
        return (state == 2) ? leftPane : rightPane;
    }

    /** After dialog 100 with the other pane still open: a completed shown pane slides away. */
    public void continuePlay() {
        if (shownPane().complete) {
            switchPane();
        }
    }

    /**
     * Board touch on the GL thread (PointerRunnable). Down lifts an unchecked or wrong piece off
     * the shown pane; move carries the held piece (from a pane or a rack) and marks the free cell
     * under it, and over the side strip it switches panes; up drops it on that cell. A rack piece
     * dropped elsewhere goes back to its rack, a pane piece to the bottom rack. While the panes
     * slide (locked) no piece is lifted.
     */
    public void onPointer(int action, float x, float y, boolean locked) {
        BoardView pane = shownPane();
        Piece piece = heldPiece;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Lifting is allowed only in the two resting states, with nothing held and no slide in
            // progress.
            if (piece != null || locked || (state != 2 && state != 4)) return;
            // The scan runs from the last tile, so the most recently added tile wins when tiles
            // overlap.
            for (int i = pane.tiles.size() - 1; i >= 0; i--) {
                Piece p = pane.tiles.get(i);
                if ((p.state == 2 || p.state == Piece.PIECE_SUSPENDED) && p.hitTest(x, y)) {
                    int cx = (int) ((p.position.x - pane.offsetX) / pane.cellSize);
                    int cy = (int) ((p.position.y - pane.offsetY) / pane.cellSize);
                    pane.cells[cx][cy] = null;
                    pane.tiles.remove(p);
                    // The counter is updated as soon as the piece leaves the pane. The origin cell
                    // becomes the hover cell, so a release without moving puts the piece back
                    // there.
                    counts.onPaneChanged(pane.keyHash);
                    heldFromRack = null;
                    p.dropTo(x, y);
                    pane.hoverCell = new Point(cx, cy);
                    heldPiece = p;
                    return;
                }
            }
            return;
        case MotionEvent.ACTION_MOVE:
            if (piece == null) return;
            piece.position.set(x, y);
            leftPane.hoverCell = null;
            rightPane.hoverCell = null;
            if (state == 2 || state == 4) {
                // floor keeps points left of or above the pane negative, so they fail the bounds
                // test. An int cast would turn -0.5 into cell 0.
                int cx = (int) Math.floor((piece.getX() - pane.offsetX) / pane.cellSize);
                int cy = (int) Math.floor((piece.getY() - pane.offsetY) / pane.cellSize);
                if (!pane.complete && cx >= 0 && cy >= 0 && cx < pane.cellCount && cy < pane.cellCount
                        && pane.cells[cx][cy] == null) {
                    pane.hoverCell = new Point(cx, cy);
                }
            }
            // Entering the side strip only queues a slide. Hover cells are cleared on each move,
            // so nothing can be dropped until the new pane is at rest.
            if ((state == 2 && leftRect.contains(x, y)) || (state == 4 && rightRect.contains(x, y))) {
                switchPane();
            }
            return;
        case MotionEvent.ACTION_UP: {
            if (piece == null) return;
            // A release during a slide has no target cell, so the piece returns to its rack.
            Point cell = (state == 2 || state == 4) ? pane.hoverCell : null;
            leftPane.hoverCell = null;
            rightPane.hoverCell = null;
            TileRack rack = heldFromRack;
            heldFromRack = null;
            heldPiece = null;
            piece.commitMove();
            if (cell != null) {
                pane.cells[cell.x][cell.y] = piece;
                pane.tiles.add(piece);
                piece.moveTo(pane.offsetX + pane.cellSize * (cell.x + 0.5F),
                        pane.offsetY + pane.cellSize * (cell.y + 0.5F));
                piece.setWidth(pane.cellSize, true);
                piece.state = 2;
                counts.onPaneChanged(pane.keyHash);
                // Only a successful drop calls rack.take, so a rack piece that misses is handed
                // back by relayout alone.
                if (rack != null) {
                    rack.take(piece);
                    counts.onRackChanged(rack);
                }
                refreshTray(state == 2 ? 1 : 2);
            } else if (rack != null) {
                rack.relayout();
            } else {
                // A piece lifted off a pane and dropped off any free cell always goes to the
                // bottom rack.
                bottomRack.put(piece);
                counts.onRackChanged(bottomRack);
            }
            return;
        }
        default:
            return;
        }
    }

    public void switchPane() {
        // A request made while another transition is pending is ignored. Outside states 2 and 4
        // only the button is released and a sound plays.
        if (nextState != 0) {
            return;
        }
        switchButton.setPressed(false);
        SoundManager.playSound(20);
        if (state == 2) {
            nextState = 3;
            leftPane.particles.checked = false;
        } else if (state == 4) {
            nextState = 5;
            rightPane.particles.checked = false;
        }
    }
}
