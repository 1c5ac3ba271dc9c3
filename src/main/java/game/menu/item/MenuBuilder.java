/*
 * Builds the card in two phases. The add methods only queue Entry objects and button captions, and
 * measureSize later creates every sprite and label and records each offset from the card top.
 * Drawing, tinting and hit tests all reuse those offsets, so they need measureSize to have run
 * first. A touch stores a choice in pendingChoice, and the onKey poll hands it to
 * group.handleAction, which decides whether the card closes. Components receive every touch, tick
 * and draw, but never produce a choice.
 */
package game.menu.item;

import android.view.MotionEvent;
import java.util.ArrayList;

import app.font.TextLabel;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

/**
 * A dialog card: rows stacked top to bottom in the order they are added (header, text, title,
 * line, separator, image, settings rows), then the components, then one or two buttons. Button 1
 * gives choice 1, button 2 choice 2 and a settings row the id it was added with. A choice is
 * handed to MenuGroup.handleAction on the next tick; true closes the dialog, false keeps it open.
 */
public class MenuBuilder extends MenuItem {

    /** Gap between the two buttons, as a fraction of the dialog width. */
    public static float defaultSpacing = 0.05f;
    /** Button height, as a fraction of the dialog width. */
    public static float defaultPadding = 0.1f;

    /** A closable dialog is closed by the back key, as choice 0. */
    public boolean closable = false;
    /** Extra parts drawn under the rows (BankPanel). */
    public final ArrayList<Component> widgets = new ArrayList<Component>();

    /**
     * The rows in the order they were added, which is the order measureSize stacks them in.
     */
    public final ArrayList<Entry> entries = new ArrayList<Entry>();
    /**
     * A null caption means that button is absent. With both captions null the card has no button
     * row.
     */
    public String buttonText1, buttonText2;
    public Sprite buttonSprite1, buttonSprite2;
    public TextLabel buttonLabel1, buttonLabel2;
    /**
     * buttonY is the top of the button row, not its centre.
     */
    public float buttonY, buttonWidth, buttonHeight, buttonGap;
    /** The touched target (button 1/2 or a row id), 0 for none. */
    public int pressed = 0;
    /** The choice waiting for the next tick, -1 for none. */
    public int pendingChoice = -1;

    public MenuBuilder(int actionCode) {
        super(actionCode);
    }

    /**
     * A header line with a line of lineWidth pixels under it.
     */
    public MenuBuilder setTitleStyled(String text, int color, int lineWidth, int lineColor) {
        entries.add(new TextEntry(text, defaultTextSize, color, lineWidth, lineColor));
        return this;
    }

    /**
     * A text line of the given size (mm).
     */
    public MenuBuilder setText(String text, float size, int color) {
        entries.add(new TextEntry(text, size, color, 0, 0));
        return this;
    }

    public MenuBuilder setTitle(String text, int color) {
        return setText(text, defaultTextSize, color);
    }

    public MenuBuilder addLine(String text) {
        return setText(text, defaultTextSize, -1);
    }

    public MenuBuilder addSeparator(int height, int color) {
        // A separator takes exactly height pixels of the card, plus the usual spacing after it.
        entries.add(new SeparatorEntry(height, color));
        return this;
    }

    /**
     * An atlas frame fitted into widthRatio x heightRatio of the dialog width. The last flag is
     * not used.
     */
    public MenuBuilder setIcon(String atlas, int frame, int color, float widthRatio, float heightRatio, boolean flag) {
        entries.add(new ImageEntry(atlas, frame, color, widthRatio, heightRatio));
        return this;
    }

    /**
     * A settings row; a tap on it gives the choice id. widthRatio is of the dialog width and
     * heightRatio of the screen height.
     */
    public MenuBuilder addRow(int id, int backgroundColor, int fontId, float widthRatio, float heightRatio) {
        // Row ids share the choice values with the buttons. A row with id 1 or 2 gives the same
        // choice as that button, and a row with id 0 can never be chosen, because a hit of 0 is
        // ignored.
        entries.add(new MenuItem(id, backgroundColor, fontId, widthRatio, heightRatio));
        return this;
    }

    /**
     * @return the settings row added with this id, or null
     */
    public MenuItem getItem(int id) {
        // If ids repeat, the first row added with that id is returned.
        for (Entry entry : entries) {
            if (entry instanceof MenuItem && ((MenuItem) entry).id == id)
                return (MenuItem) entry;
        }
        return null;
    }

    /** Caption of button 1 (choice 1). */
    public MenuBuilder setFont(String text) {
        buttonText1 = text;
        return this;
    }

    /** Caption of button 2 (choice 2). */
    public MenuBuilder setSubFont(String text) {
        buttonText2 = text;
        return this;
    }

    /**
     * Lays out the rows, components and buttons and returns the dialog height.
     */
    @Override
    public float measureSize(float width, float innerWidth, float padding, float spacing) {
        float y = padding;
        for (Entry entry : entries) {
            // Each entry gets its offset before layout, and all drawing is done relative to the
            // card top.
            entry.y = y;
            entry.height = entry.layout(innerWidth);
            y += entry.height + spacing;
        }
        for (Component widget : widgets) {
            // Each component is given its own offset and returns the height it takes.
            y += widget.layout(y, innerWidth) + spacing;
        }
        // Button sizes scale with the full width, not the inner width. Example: width 600 gives
        // buttons 60 high and a gap of 30.
        buttonHeight = defaultPadding * width;
        buttonGap = defaultSpacing * width;
        // With no second caption, one button takes half the inner width. Otherwise the two buttons
        // split the inner width less the gap. Example: inner width 500 and gap 30 give one button
        // 250 wide, or two buttons 235 wide each.
        buttonWidth = buttonText2 == null ? innerWidth / 2 : (innerWidth - buttonGap) / 2;
        buttonY = y;
        if (buttonText1 != null) {
            buttonSprite1 = makeButton();
            buttonLabel1 = new TextLabel(buttonText1, 0, buttonWidth * 0.9f, 1, defaultTextSize);
        }
        if (buttonText2 != null) {
            buttonSprite2 = makeButton();
            buttonLabel2 = new TextLabel(buttonText2, 0, buttonWidth * 0.9f, 1, defaultTextSize);
        }
        // With no captions the height ends after the last spacing, and no bottom padding is added.
        if (buttonText1 != null || buttonText2 != null)
            y += buttonHeight + padding;
        return y;
    }

    /**
     * The button background is the style's third value (a drawable id).
     */
    public Sprite makeButton() {
        Sprite sprite = new Sprite(0.5f, 0.5f);
        // The size is cast to whole pixels, so fractional sizes are cut down.
        sprite.loadDrawable(style.textColor, (int) buttonWidth, (int) buttonHeight);
        return sprite;
    }

    /**
     * x of the centre of button 1 (n = 1) or 2 (n = 2).
     */
    public float buttonX(int n) {
        float centerX = bounds.centerX();
        // A single button is centred, whichever of the two captions is set.
        if (buttonText1 == null || buttonText2 == null)
            return centerX;
        // Two buttons sit half a button plus half a gap to either side of the centre. Example:
        // width 235 and gap 30 shift each button by 132.5.
        float shift = (buttonWidth + buttonGap) / 2;
        return n == 1 ? centerX - shift : centerX + shift;
    }

    /**
     * Sets the button tints and the toggled row colours for this frame.
     */
    @Override
    public void prepare() {
        if (buttonSprite1 != null)
            GLView.Sprite2DSetColorOne(buttonSprite1.handle, pressed == 1 ? -1 : style.borderColor);
        if (buttonSprite2 != null)
            GLView.Sprite2DSetColorOne(buttonSprite2.handle, pressed == 2 ? -1 : style.borderColor);
        for (Entry entry : entries) {
            // Each row picks its text colour from its toggle and from whether it is the pressed
            // target.
            if (entry instanceof MenuItem)
                ((MenuItem) entry).applyColors(pressed);
        }
    }

    @Override
    public void drawItems(float top) {
        float centerX = bounds.centerX();
        for (Entry entry : entries) {
            entry.draw(centerX, top);
        }
        for (Component widget : widgets) {
            widget.draw(centerX, top);
        }
        // buttonY is the top of the row, so half the height is added to get the sprite centre.
        float buttonCenterY = top + buttonY + buttonHeight / 2;
        if (buttonSprite1 != null) {
            GLView.Sprite2DDraw(buttonSprite1.handle, buttonX(1), buttonCenterY);
            GLView.MyStringDrawLinesAll(buttonLabel1.handle, buttonX(1), buttonCenterY, 3);
        }
        if (buttonSprite2 != null) {
            GLView.Sprite2DDraw(buttonSprite2.handle, buttonX(2), buttonCenterY);
            GLView.MyStringDrawLinesAll(buttonLabel2.handle, buttonX(2), buttonCenterY, 3);
        }
    }

    /**
     * @return 1 or 2 for a button, a row id, or 0 when (x, y) hits nothing
     */
    public int hitTest(float x, float y) {
        // The layout offsets are relative to the card top, so they are turned into screen space
        // with the card's top and scroll offset.
        float top = bounds.top + scrollOffset;
        float buttonTop = top + buttonY;
        // The buttons are tested first, and only inside the band of the button row.
        if (y >= buttonTop && y <= buttonTop + buttonHeight) {
            if (buttonSprite1 != null && Math.abs(x - buttonX(1)) <= buttonWidth / 2)
                return 1;
            if (buttonSprite2 != null && Math.abs(x - buttonX(2)) <= buttonWidth / 2)
                return 2;
        }
        for (Entry entry : entries) {
            // Rows are tested in the order they were added, over their full height. A point in the
            // spacing between rows hits nothing.
            if (entry instanceof MenuItem && ((MenuItem) entry).contains(bounds.centerX(), top, x, y))
                return ((MenuItem) entry).id;
        }
        return 0;
    }

    /**
     * Down marks the target, up on the same target stores it as the choice. Every touch is taken.
     */
    @Override
    public boolean onTouch(int action, float x, float y) {
        // Every component sees every touch first. Their results are ignored, and the card still
        // runs its own hit test on the same touch.
        for (Component widget : widgets) {
            widget.onTouch(action, x, y);
        }
        int hit = hitTest(x, y);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = hit;
                break;
            case MotionEvent.ACTION_MOVE:
                if (hit != pressed)
                    pressed = 0;
                break;
            case MotionEvent.ACTION_UP:
                // Only an up on the target that was pressed down stores a choice. Sliding off a
                // target cancels it.
                if (hit != 0 && hit == pressed)
                    pendingChoice = hit;
                pressed = 0;
                break;
        }
        return true;
    }

    /**
     * Hands a stored choice to the group. True closes the dialog.
     */
    @Override
    public boolean onKey(int dt) {
        // The choice is read and cleared before handleAction is called, so each choice is
        // delivered once, even when the card stays open.
        int choice = pendingChoice;
        if (choice == -1)
            return false;
        pendingChoice = -1;
        // If the group returns false, the card stays shown and is ready for another tap.
        return group.handleAction(this, choice);
    }

    @Override
    public void close() {
        // The back key becomes choice 0, handed on at the next tick like a button. A card that is
        // not closable ignores it.
        if (closable)
            pendingChoice = 0;
    }

    @Override
    public void update(int dt) {
        // The values returned by the components' update are not read.
        for (Component widget : widgets) {
            widget.update(dt);
        }
    }

    @Override
    public void setDirection(int direction) {
    }

    @Override
    public void onStateChanged() {
    }

    /**
     * The dialog starts to open: nothing is pressed or chosen yet.
     */
    @Override
    public void onTap() {
        pressed = 0;
        pendingChoice = -1;
    }

    @Override
    public void onScroll(float delta) {
    }

    @Override
    public void onRelease() {
    }

    /**
     * The dialog leaves the group.
     */
    @Override
    public void onTouchUp() {
        for (Component widget : widgets) {
            widget.release();
        }
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onAction(BaseWidget baseWidget, int action) {
    }

    /**
     * One row of the card; y and height are set by measureSize.
     */
    public static abstract class Entry {
        public float y, height;

        /** Builds the graphics for the given width and returns the height. */
        public abstract float layout(float width);

        public abstract void draw(float centerX, float top);
    }

    /**
     * A text line, with an optional line under it.
     */
    public static class TextEntry extends Entry {
        public final String text;
        public final float size;
        public final int color, lineWidth, lineColor;
        public TextLabel label;
        public Sprite line;

        public TextEntry(String text, float size, int color, int lineWidth, int lineColor) {
            this.text = text;
            this.size = size;
            this.color = color;
            this.lineWidth = lineWidth;
            this.lineColor = lineColor;
        }

        @Override
        public float layout(float width) {
            // These lines always use font 0.
            label = new TextLabel(text, 0, width, 1, size);
            GLView.MyStringSetColor(label.handle, color);
            // Without a line, the row is exactly the height of the label.
            if (lineWidth <= 0)
                return label.height;
            line = new Sprite(0.5f, 0.5f);
            line.fill(width, lineWidth, lineColor);
            // The centre of the line sits one lineWidth below the text, which leaves half a line's
            // thickness of gap above and below it. Example: a label of 40 and lineWidth 4 give a
            // row of 48, with the line covering 42 to 46.
            return label.height + lineWidth * 2;
        }

        @Override
        public void draw(float centerX, float top) {
            // The text is centred within the label's own height, measured from the top of the row.
            GLView.MyStringDrawLinesAll(label.handle, centerX, top + y + label.height / 2, 3);
            if (line != null)
                GLView.Sprite2DDraw(line.handle, centerX, top + y + label.height + lineWidth);
        }
    }

    public static class SeparatorEntry extends Entry {
        public final int size, color;
        public Sprite sprite;

        public SeparatorEntry(int size, int color) {
            this.size = size;
            this.color = color;
        }

        @Override
        public float layout(float width) {
            sprite = new Sprite(0.5f, 0.5f);
            sprite.fill(width, size, color);
            // The row height equals the thickness of the separator.
            return size;
        }

        @Override
        public void draw(float centerX, float top) {
            GLView.Sprite2DDraw(sprite.handle, centerX, top + y + height / 2);
        }
    }

    public static class ImageEntry extends Entry {
        public final String atlas;
        public final int frame, color;
        public final float widthRatio, heightRatio;
        public Sprite sprite;

        public ImageEntry(String atlas, int frame, int color, float widthRatio, float heightRatio) {
            this.atlas = atlas;
            this.frame = frame;
            this.color = color;
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
        }

        @Override
        public float layout(float width) {
            sprite = new Sprite(0.5f, 0.5f);
            sprite.setFrame(AtlasManager.loadAjp(atlas), frame);
            // Both limits are fractions of the width. Example: with width 400, heightRatio 0.5
            // allows at most 200 pixels of height. The row takes whatever height fitInto produces.
            sprite.fitInto(widthRatio * width, heightRatio * width);
            GLView.Sprite2DSetColorOne(sprite.handle, color);
            return sprite.getHeight();
        }

        @Override
        public void draw(float centerX, float top) {
            GLView.Sprite2DDraw(sprite.handle, centerX, top + y + height / 2);
        }
    }

    /**
     * A settings row: an icon on the left and a text. A toggled row (its setting is off) shows
     * the alternative icon and text colour.
     */
    public static class MenuItem extends Entry {
        public final int id, backgroundColor, fontId;
        public final float widthRatio, heightRatio;
        public String text;
        /**
         * The colours and the icon frames default to -1. An altIconIndex below 0 means there is no
         * alternative icon.
         */
        public int textColor = -1, altTextColor = -1;
        /**
         * Without an atlas name the row has no icon.
         */
        public String iconAtlas;
        public int iconIndex = -1, iconColor = -1, altIconIndex = -1, altIconColor = -1;
        public boolean toggled;
        public float rowWidth;
        public Sprite background, icon, altIcon;
        public TextLabel label;

        public MenuItem(int id, int backgroundColor, int fontId, float widthRatio, float heightRatio) {
            this.id = id;
            this.backgroundColor = backgroundColor;
            this.fontId = fontId;
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
        }

        public MenuItem setText(String text, int color, int altColor) {
            this.text = text;
            this.textColor = color;
            this.altTextColor = altColor;
            return this;
        }

        public MenuItem setToggled(boolean toggled) {
            this.toggled = toggled;
            return this;
        }

        @Override
        public float layout(float width) {
            rowWidth = widthRatio * width;
            // Unlike the width, the row height follows the screen height. Example: heightRatio
            // 0.08 on a screen 1600 pixels high gives 128.
            float rowHeight = heightRatio * GLView.screenHeight;
            background = new Sprite(0.5f, 0.5f);
            background.fill(rowWidth, rowHeight, backgroundColor);
            if (iconAtlas != null) {
                int atlas = AtlasManager.loadAjp(iconAtlas);
                icon = makeIcon(atlas, iconIndex, iconColor, rowHeight);
                if (altIconIndex >= 0)
                    altIcon = makeIcon(atlas, altIconIndex, altIconColor, rowHeight);
            }
            // The text wraps in the width that remains after an icon area of 1.2 row heights.
            label = new TextLabel(text, fontId, rowWidth - rowHeight * 1.2f, 1, defaultTextSize);
            return rowHeight;
        }

        /** The icon colours have no alpha byte; it is made opaque. */
        public Sprite makeIcon(int atlas, int frame, int color, float rowHeight) {
            Sprite sprite = new Sprite(0.5f, 0.5f);
            sprite.setFrame(atlas, frame);
            sprite.fitInto(rowHeight * 0.8f, rowHeight * 0.8f);
            // Example: 0x336699 becomes 0xFF336699.
            GLView.Sprite2DSetColorOne(sprite.handle, color | 0xFF000000);
            return sprite;
        }

        public void applyColors(int pressed) {
            // Toggled rows and the pressed row both use the alternative colour, so pressing a row
            // looks the same as toggling it.
            if (label != null)
                GLView.MyStringSetColor(label.handle, toggled || pressed == id ? altTextColor : textColor);
        }

        public boolean contains(float centerX, float top, float x, float y) {
            // The width is tested about the card centre, and the full row height is measured from
            // the card top passed in by the caller.
            return Math.abs(x - centerX) <= rowWidth / 2 && y >= top + this.y && y <= top + this.y + height;
        }

        @Override
        public void draw(float centerX, float top) {
            float centerY = top + y + height / 2;
            float left = centerX - rowWidth / 2;
            GLView.Sprite2DDraw(background.handle, centerX, centerY);
            // The alternative icon is shown only when the row is toggled and that icon was built.
            Sprite shown = toggled && altIcon != null ? altIcon : icon;
            if (shown != null)
                GLView.Sprite2DDraw(shown.handle, left + height / 2, centerY);
            // The label is centred in the part to the right of that square. Example: a row 500
            // wide and 60 high, with its left edge at 50, gives a centre at 50 + 60 + 220 = 330.
            GLView.MyStringDrawLinesAll(label.handle, left + height + (rowWidth - height) / 2, centerY, 3);
        }
    }

    /**
     * An extra part of the card, laid out under the rows.
     */
    public interface Component {
        /** @return the height taken from offsetY down */
        float layout(float offsetY, float width);

        /**
         * MenuBuilder does not read the values returned by onTouch and update.
         */
        boolean onTouch(int action, float x, float y);

        boolean update(int dt);

        /** centerX of the card and its top edge */
        void draw(float centerX, float top);

        /**
         * Called from onTouchUp, when the card leaves the group.
         */
        void release();
    }
}
