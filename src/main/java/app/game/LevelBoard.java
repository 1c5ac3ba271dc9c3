/*
 * Lays out and animates the level cards of one pack. The constructor computes a two-column grid
 * from the screen size, writes the shared layout into CardTile's static fields, and builds each
 * card with its show and hide animators before filling it from TileCache. start() and leave() set
 * the state. update(), called once a frame, advances the intro selector, the cards and the
 * buttons, and moves to the next state once every card has reached its end state. onAction and
 * onBack turn taps into leave() with the number of the next screen.
 */
package app.game;

import app.engine.GameScene;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.audio.SoundManager;
import app.font.TextLabel;
import app.menu.CardTile;
import app.menu.CounterButton;
import app.menu.PackHeader;
import app.puzzle.tiles.TileCache;

import game.menu.item.BaseWidget;
import game.menu.item.Button;

import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;

import mobi.teldebex.gamelib.GLView;

/**
 * The level cards of one pack (screen 7): one CardTile per level in two columns, a back button and
 * the bank button. A card tap opens its level (screen 9), the bank button the pack's bank list
 * (screen 12) and back returns to the pack list (screen 8).
 */
public class LevelBoard implements BaseWidget.Listener {

    /** Time between the starts of two cards in the intro, in ms. */
    public static final int CARD_DELAY = 100;

    public final PuzzleGame game;
    public final int packIndex;

    public final CardTile[] cards;
    public final Button backButton;
    /** The bank button; it shows the number of pieces in the pack's bank. */
    public final CounterButton bankButton;
    /**
     * Staggers the intro; it reads this board's cards and animationTime.
     */
    public final Selector selector;

    /**
     * States: -1 built, 0 cards appearing, 1 idle (touchable), 2 cards disappearing, 3 buttons
     * disappearing, 4 finished. start() goes back to 0.
     */
    public int state;
    /** True while the intro is still starting cards one after another. */
    public boolean animating;
    /** Time that takes any card of the intro to its end, used to skip the intro. */
    public int animationTime;

    /**
     * Starts the cards of the intro one after another, CARD_DELAY ms apart.
     */
    public class Selector {
        /** Index of the next card to start. */
        public int next;
        /** Time left until that card starts. */
        public int wait;

        /**
         * false restarts the intro from the first card; true starts every card not started yet
         * with its animation already at the end.
         */
        public void reset(boolean finish) {
            if (!finish) {
                // Restart: the first card starts on the next update, because a wait of 0 is
                // already due.
                next = 0;
                wait = 0;
                return;
            }
            // Continues from next, so cards already started are left alone. update(animationTime)
            // moves each newly started card's show animation straight to its end.
            for (; next < cards.length; next++) {
                cards[next].startAppear();
                cards[next].showAnim.update(animationTime);
            }
        }

        /** Starts the cards whose time has come; returns true once every card is started. */
        public boolean update(int dt) {
            // Leftover time is carried over to keep the spacing. With dt 250 from wait 0, wait
            // goes to -250 and three cards start (wait -150, -50, 50), leaving 50 ms before the
            // fourth.
            wait -= dt;
            while (wait <= 0 && next < cards.length) {
                cards[next++].startAppear();
                wait += CARD_DELAY;
            }
            // With no cards this is true at once.
            return next >= cards.length;
        }
    }

    public LevelBoard(PuzzleGame game, int packIndex, PackHeader header) {
        this.game = game;
        this.packIndex = packIndex;
        TileCache.Pack pack = TileCache.packs[packIndex];
        int count = pack.levels.length;

        float width = GLView.screenWidth;
        float top = game.buttonBar.margin;
        float margin = 0.02f * width;
        float buttonSize = 0.12f * width;
        // bottom is the lower limit of the card area, one margin above the top of the back and
        // bank buttons.
        float bottom = GameScene.screenBottom - buttonSize - margin;
        // Two columns; the rows share the height between the button bar and the bottom buttons,
        // and a card is at most 3/4 as high as wide.
        int rows = (count + 1) / 2;
        // Three margins across: left, between the columns and right.
        float cardWidth = (width - 3 * margin) / 2;
        // E.g. a 720-wide screen gives margin 14.4 and cardWidth 338.4. With 6 levels (3 rows)
        // between top 100 and bottom 1000, the free height is 900 - 4×14.4 = 842.4, or 280.8 per
        // row. That exceeds the cap of 338.4×0.75 = 253.8, so cards are 253.8 high.
        float cardHeight = Math.min((bottom - top - (rows + 1) * margin) / rows, cardWidth * 0.75f);

        // Card layout shared by every CardTile: a strip of cellHeight on top holds the counters,
        // the thumbnails fill the labelHeight below it, one on each side of the centre.
        CardTile.tileTexture = AtlasManager.loadAjp("Gui/level_icon");
        CardTile.iconTexture = AtlasManager.loadAjp("Gui/elems");
        CardTile.margin = margin;
        CardTile.cellHeight = 0.2f * cardHeight;
        CardTile.rowHeight = cardHeight;
        CardTile.labelHeight = cardHeight - CardTile.cellHeight;
        CardTile.sideOffset = margin / 2;
        CardTile.bandWidth = cardWidth / 2 - CardTile.sideOffset;
        // The thumbnail box is square: no wider than a band and no higher than the label area.
        CardTile.labelWidth = Math.min(CardTile.bandWidth, CardTile.labelHeight);
        Sprite face = Sprite.create();
        face.setFrame(CardTile.tileTexture, 0);
        // Scales the level_icon frame to fit the card while keeping its aspect ratio.
        CardTile.tileScale = Math.min(cardWidth / face.getBaseWidth(), cardHeight / face.getBaseHeight());

        // Long enough for any card: the last card starts at (count - 1)×100 ms, and its longest
        // track (a 600 ms delay plus a 400 ms fade) ends 1000 ms later. E.g. 6 levels give 1600
        // ms.
        animationTime = count * CARD_DELAY + 1000;
        cards = new CardTile[count];
        for (int i = 0; i < count; i++) {
            CardTile card = new CardTile(header, cardWidth, cardHeight, packIndex, i,
                    CardTile.tintColors[pack.levels[i].brushFor(1)], this);
            // Even indices go to the left column and odd ones to the right; i / 2 is the row.
            float x = margin + (i % 2) * (cardWidth + margin);
            float y = top + margin + (i / 2) * (cardHeight + margin);
            card.offset.set(x, y);
            card.leftSprite.fitInto(CardTile.bandWidth, cardHeight);
            card.rightSprite.fitInto(CardTile.bandWidth, cardHeight);
            card.leftFrame.fitInto(CardTile.labelWidth, CardTile.labelHeight);
            card.rightFrame.fitInto(CardTile.labelWidth, CardTile.labelHeight);

            // Tracks 2 and 3 are the card's screen position while it moves: it rises from below
            // the screen, turns white (track 0), then the face fades to the thumbnails (track 4).
            PropertyAnimator showAnim = new PropertyAnimator();
            showAnim.setInterpolator(0, new Tween(0.0f, 1.0f, 600, 0));
            showAnim.setConstant(2, x);
            // Rises from y = screenHeight, the screen's lower edge, to the card's row in 600 ms.
            showAnim.setInterpolator(3, new Tween(GLView.screenHeight, y, 600, 3));
            // Delayed 600 ms, so the fade starts when the rise and the whitening end.
            showAnim.setInterpolator(4, new Tween(1.0f, 0.0f, 400, 0).setDelay(600));
            card.showAnim = showAnim;
            showAnim.reset();

            PropertyAnimator hideAnim = new PropertyAnimator();
            hideAnim.setConstant(2, x);
            // The hide goes the other way, from the row down to screenHeight in 400 ms, with track
            // 4 held at 0.
            hideAnim.setInterpolator(3, new Tween(y, GLView.screenHeight, 400, 1));
            hideAnim.setConstant(4, 0.0f);
            card.hideAnim = hideAnim;
            hideAnim.reset();

            cards[i] = card;
            // fill reads the CardTile statics, so it has to come after they are set above.
            fill(card);
        }

        // The button tops sit half a margin below the card area's bottom limit.
        float buttonY = GameScene.screenBottom - buttonSize - margin / 2;
        Button back = Button.createSpriteButton(this, buttonSize, buttonSize, 0f);
        back.setBackgroundColor(0, 0, 0, 0);
        // The button that setCaption returns is the one kept and positioned.
        backButton = back.setCaption("Gui/btns", 8, 0xFFFFFF);
        backButton.offset.set(margin, buttonY);

        bankButton = new CounterButton(game, this, 2 * buttonSize, buttonSize, packIndex, false);
        // Right-aligned and twice as wide as it is high.
        bankButton.offset.set(width - margin - 2 * buttonSize, buttonY);

        selector = new Selector();
        // -1 until start(); in this state update() only advances the widgets and never changes
        // state.
        state = -1;
    }

    /**
     * Reads the level's progress into its card: a half with more than one placed piece shows its
     * thumbnail, the number of pieces still missing, or the done mark once it is complete.
     */
    public final void fill(CardTile card) {
        TileCache.Level2 level = card.cardInfo;
        // The old thumbnails are freed; freeAtlas ignores -1.
        AtlasManager.freeAtlas(card.leftIndex);
        AtlasManager.freeAtlas(card.rightIndex);
        card.leftIndex = -1;
        card.rightIndex = -1;
        // Pieces placed in half 1 and half 2.
        card.leftCount = level.placedCount(1);
        card.rightCount = level.placedCount(2);
        // A half of size n has n×n cells. E.g. size 4 with 10 placed shows 6 missing and is not
        // resolved.
        int leftCells = level.sizeFor(1) * level.sizeFor(1);
        int rightCells = level.sizeFor(2) * level.sizeFor(2);
        // >= so a count above the cell count also counts as complete.
        card.leftResolved = card.leftCount >= leftCells;
        card.rightResolved = card.rightCount >= rightCells;
        // Font 1, centred (align 1), fitted into a labelWidth × cellHeight box.
        card.leftLabel = TextLabel.create(String.valueOf(leftCells - card.leftCount), 1, CardTile.labelWidth, CardTile.cellHeight, 1);
        card.rightLabel = TextLabel.create(String.valueOf(rightCells - card.rightCount), 1, CardTile.labelWidth, CardTile.cellHeight, 1);
        // A half with one placed piece or none gets no thumbnail, and its index stays -1.
        if (card.leftCount > 1) {
            card.leftIndex = card.buildThumbnail(1);
            card.leftTop.setFrame(card.leftIndex, 0);
            card.leftTop.fitInto(CardTile.labelWidth, CardTile.labelHeight);
        }
        if (card.rightCount > 1) {
            card.rightIndex = card.buildThumbnail(2);
            card.rightTop.setFrame(card.rightIndex, 0);
            card.rightTop.fitInto(CardTile.labelWidth, CardTile.labelHeight);
        }
        // The overlays are tinted again on the next applyAlpha.
        card.lastAlpha = -1;
    }

    /** Re-reads one level's card, or every card for -1, and the bank count. */
    public void refresh(int level) {
        for (CardTile card : cards) {
            if (level == -1 || card.cardIndex == level) fill(card);
        }
        // The bank count is read again on every refresh, whichever card changed.
        bankButton.updateValue();
    }

    /** Shows the buttons and starts the card intro. */
    public void start() {
        state = 0;
        animating = true;
        // The intro restarts from the first card.
        selector.reset(false);
        backButton.startAppear();
        bankButton.startAppear();
    }

    public boolean isInState(int state) {
        return this.state == state;
    }

    @Override
    public void onAction(BaseWidget widget, int actionId) {
        // Cards, the bank button and the back button each play their own sound; taps on any other
        // widget are ignored.
        if (widget instanceof CardTile) {
            SoundManager.playSound(15);
            // The level index is stored before leaving, for the next screen.
            game.selectedLevel = ((CardTile) widget).cardIndex;
            leave(9);
        } else if (widget == bankButton) {
            SoundManager.playSound(17);
            leave(12);
        } else if (widget == backButton) {
            onBack();
        }
    }

    /** Back to the pack list; ignored once the board is leaving. */
    public void onBack() {
        // From state 2 on the board is already leaving, so a repeated back press does nothing.
        if (state == 0 || state == 1) {
            SoundManager.playSound(0);
            leave(8);
        }
    }

    /** Requests the next screen and lets the cards disappear. */
    public final void leave(int nextScreen) {
        // This only records the next screen; the board keeps updating until it reaches state 4.
        game.pendingState = nextScreen;
        // Stops the selector, so cards not yet started stay unstarted.
        animating = false;
        state = 2;
        for (CardTile card : cards) card.startDisappear();
    }

    /**
     * True for a board with no cards.
     */
    public final boolean allCardsAt(int widgetState) {
        for (CardTile card : cards) {
            if (card.state != widgetState) return false;
        }
        return true;
    }

    public void update(int dt) {
        game.buttonBar.update(dt);
        // The selector runs only during the intro; animating turns false once every card has been
        // started.
        if (state == 0 && animating && selector.update(dt)) animating = false;
        for (CardTile card : cards) card.update(dt);
        backButton.update(dt);
        bankButton.update(dt);
        switch (state) {
            case 0:
                // Idle only after every card has started and all cards sit in widget state 50; the
                // button bar is then deactivated.
                if (!animating && allCardsAt(50)) {
                    state = 1;
                    game.buttonBar.setActive(false);
                }
                break;
            case 2:
                // The buttons and the bar start leaving only after every card has reached state 0,
                // so the exit runs in two stages.
                if (allCardsAt(0)) {
                    state = 3;
                    backButton.startDisappear();
                    bankButton.startDisappear();
                    game.buttonBar.hide();
                }
                break;
            case 3:
                // 4 is final here; only start() leaves it, by going back to 0.
                if (backButton.state == 0 && bankButton.state == 0) state = 4;
                break;
        }
    }

    public void draw() {
        // Cards first, then the buttons, then the bar, so each one draws over the ones before it.
        for (CardTile card : cards) card.render(0, 0);
        backButton.render(0, 0);
        bankButton.render(0, 0);
        game.buttonBar.draw();
    }
}
