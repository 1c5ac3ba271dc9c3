/*
 * measureSize lays the age question out as a vertical stack and stores the offsets, which hit
 * testing, tinting and drawing then reuse. Touches only record a chosen age. The onKey poll is
 * where that age is handed to the listener and where the dialog reports that it may close. prepare
 * sets the tints each frame, so the pressed choice is highlighted on the next draw.
 */
package app.lib.engine.gui;

import android.view.MotionEvent;
import app.font.FontStore;
import app.font.TextLabel;
import app.game.PuzzleGame;
import game.menu.item.BaseWidget;
import game.menu.item.MenuItem;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

/**
 * The age question: an icon, FontStore.ageTitle and ageMsg, and a row of age choices. A tap on a
 * choice puts its age into the listener's userAge and closes the dialog. A tap elsewhere and the
 * back key leave it open.
 */
public class ActionButton extends MenuItem {

    /** Captions of the choices, matching ages. */
    public static final String[] captions = {"0-6", "7-11", "12", "13-17", "18+"};
    /** The age given for each choice: the ad rating changes at 7, 12 and 18, the child tag at 13. */
    public static final int[] ages = {6, 11, 12, 17, 18};

    public final Listener listener;
    public final int fontId, buttonDrawable, iconFrame;
    public final String iconAtlas;
    public Sprite icon;
    public TextLabel title, message;
    public final Sprite[] buttons = new Sprite[ages.length];
    public final TextLabel[] labels = new TextLabel[ages.length];
    /**
     * These are offsets of row centres from the card top, plus the choice size. They are all set
     * by measureSize, so hitTest, buttonX and drawItems need it to have run first.
     */
    public float titleY, messageY, iconY, buttonY, buttonWidth, buttonHeight;
    /** The touched choice, -1 for none. */
    public int pressed = -1;
    /** The chosen age, 0 until a choice is made. */
    public int chosenAge = 0;

    public ActionButton(int actionCode, Listener listener, int fontId, int buttonDrawable, String iconAtlas, int iconFrame) {
        super(actionCode);
        this.listener = listener;
        this.fontId = fontId;
        this.buttonDrawable = buttonDrawable;
        this.iconAtlas = iconAtlas;
        this.iconFrame = iconFrame;
    }

    @Override
    public float measureSize(float width, float innerWidth, float padding, float spacing) {
        float y = padding;
        icon = new Sprite(0.5f, 0.5f);
        icon.setFrame(AtlasManager.loadAjp(iconAtlas), iconFrame);
        // The icon fits a square of 15% of the inner width. Its centre y is recorded before y
        // moves past it.
        icon.fitInto(innerWidth * 0.15f, innerWidth * 0.15f);
        iconY = y + icon.getHeight() / 2;
        y += icon.getHeight() + spacing;
        title = new TextLabel(FontStore.ageTitle, fontId, innerWidth, 1, defaultTextSize * 1.5f);
        titleY = y + title.height / 2;
        y += title.height + spacing;
        message = new TextLabel(FontStore.ageMsg, fontId, innerWidth, 1, defaultTextSize);
        messageY = y + message.height / 2;
        // Double spacing separates the message from the row of choices.
        y += message.height + spacing * 2;
        // Five equal slots span the inner width. Example: an inner width of 500 gives slots 100
        // wide and 80 high, backgrounds 90 wide, and labels wrapped to 80.
        buttonWidth = innerWidth / ages.length;
        buttonHeight = buttonWidth * 0.8f;
        for (int i = 0; i < ages.length; i++) {
            Sprite sprite = new Sprite(0.5f, 0.5f);
            sprite.loadDrawable(buttonDrawable, (int) (buttonWidth * 0.9f), (int) buttonHeight);
            buttons[i] = sprite;
            labels[i] = new TextLabel(captions[i], fontId, buttonWidth * 0.8f, 1, defaultTextSize);
        }
        buttonY = y + buttonHeight / 2;
        y += buttonHeight + padding;
        return y;
    }

    public float buttonX(int i) {
        // Centres are spread symmetrically about the card centre. With five choices the offset is
        // (i − 2) × buttonWidth, so choice 0 sits two slots to the left and choice 4 two slots to
        // the right.
        return bounds.centerX() + (i - (ages.length - 1) / 2f) * buttonWidth;
    }

    /**
     * @return the index of the choice under (x, y), or -1
     */
    public int hitTest(float x, float y) {
        // The stored layout offset is turned into screen space by adding the card's top and its
        // scroll offset.
        float centerY = bounds.top + scrollOffset + buttonY;
        if (Math.abs(y - centerY) > buttonHeight / 2)
            return -1;
        for (int i = 0; i < ages.length; i++) {
            // The slots touch edge to edge, so a point on a shared border goes to the lower index,
            // and the gaps between the backgrounds still count as hits.
            if (Math.abs(x - buttonX(i)) <= buttonWidth / 2)
                return i;
        }
        return -1;
    }

    @Override
    public boolean onTouch(int action, float x, float y) {
        int hit = hitTest(x, y);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down remembers the choice under the finger, or -1 when the finger is outside
                // all of them.
                pressed = hit;
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed choice cancels it, and sliding back onto it does not
                // restore it.
                if (hit != pressed)
                    pressed = -1;
                break;
            case MotionEvent.ACTION_UP:
                // Only an up on the same choice that was pressed sets the age. Example: down on
                // "12" then up on "12" stores 12, while down on "12" then up on "18+" stores
                // nothing.
                if (hit != -1 && hit == pressed)
                    chosenAge = ages[hit];
                pressed = -1;
                break;
        }
        // Every touch is consumed, even one outside the choices, so nothing behind the dialog
        // reacts to it.
        return true;
    }

    /**
     * A chosen age goes to the game and closes the dialog.
     */
    @Override
    public boolean onKey(int dt) {
        // While no choice has been made, each tick returns false and the dialog stays open.
        if (chosenAge <= 0)
            return false;
        ((PuzzleGame) listener).userAge = chosenAge;
        return true;
    }

    /**
     * The question must be answered, so the back key does nothing.
     */
    @Override
    public void close() {
    }

    @Override
    public void update(int dt) {
    }

    @Override
    public void prepare() {
        for (int i = 0; i < ages.length; i++) {
            // The tints are reapplied every frame, so a change of pressed shows on the next draw.
            GLView.Sprite2DSetColorOne(buttons[i].handle, i == pressed ? -1 : style.borderColor);
        }
    }

    @Override
    public void drawItems(float top) {
        float centerX = bounds.centerX();
        GLView.Sprite2DDraw(icon.handle, centerX, top + iconY);
        GLView.MyStringDrawLinesAll(title.handle, centerX, top + titleY, 3);
        GLView.MyStringDrawLinesAll(message.handle, centerX, top + messageY, 3);
        for (int i = 0; i < ages.length; i++) {
            GLView.Sprite2DDraw(buttons[i].handle, buttonX(i), top + buttonY);
            GLView.MyStringDrawLinesAll(labels[i].handle, buttonX(i), top + buttonY, 3);
        }
    }

    @Override
    public void setDirection(int direction) {
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onTap() {
        // Clears any pressed highlight left over from an earlier touch.
        pressed = -1;
    }

    @Override
    public void onScroll(float delta) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onTouchUp() {
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onAction(BaseWidget baseWidget, int action) {
    }

    /**
     * The game that receives the age (a PuzzleGame).
     */
    public interface Listener {
    }
}
