/*
 * Base class for a menu entry or dialog. Subclasses supply measuring, input handling, per-tick
 * updates and drawing; this class keeps the shared fields and the slide-out dismissal. A state of
 * -1 or 0 counts as idle. startDismiss acts only from state 2, starting a tween and recording 3 in
 * pendingState. Style is a value type of ten colours, and its value equality lets
 * MenuGroup.addItem spot items still on defaultStyle and give them the group's style.
 */
package game.menu.item;

import android.graphics.RectF;

import app.animation.interpolator.Interpolator;
import app.animation.interpolator.Tween;
import graphics.atlas.Sprite;
import app.menu.Transition;

public abstract class MenuItem implements BaseWidget.Listener {

    /**
     * The key MenuGroup uses both to reject duplicates and to pick the branch in handleAction.
     */
    public final int actionCode;
    public MenuParent parent;
    public Style style;
    public RectF bounds;
    public Transition view;
    public Object data = null;
    public Interpolator animation;
    /**
     * -1 means nothing is pending; startDismiss sets it to 3.
     */
    public int pendingState = -1;
    public MenuGroup group;
    public Sprite background;
    /**
     * isIdle treats -1 and 0 as idle; 2 is the only state startDismiss acts from.
     */
    public int state = -1;

    public float scrollOffset;
    public static float paddingRatio = 0.01f;
    public static float marginRatio = 0.01f;
    public static float spacingRatio = 0.005f;
    public static float ascentRatio = 0.005f;
    public static float descentRatio = 0.005f;
    public static float defaultTextSize = 7.0f;
    /** Gap under a dialog component, as a fraction of the screen height. */
    public static float BOTTOM_RATIO = 0.02f;

    public MenuItem(int actionCode) {
        this.actionCode = actionCode;
        this.parent = null;
        // Starts on the shared default so MenuGroup.addItem can detect it and swap in the group's
        // style.
        this.style = defaultStyle;
    }

    abstract public float measureSize(float widthLimit, float heightLimit, float textHeight, float textBaseline);

    abstract public boolean onKey(int keyCode);

    abstract public void setDirection(int direction);

    abstract public void onStateChanged();

    abstract public void onTap();

    abstract public void onScroll(float delta);

    abstract public void onRelease();

    abstract public boolean onTouch(int action, float x, float y);

    abstract public void onTouchUp();

    abstract public void onTouchDown();

    /**
     * The back key on the top item.
     */
    abstract public void close();

    /**
     * Called on every tick while the item is not idle.
     */
    abstract public void update(int dt);

    /**
     * Called on every frame before the background sprite (offset) is drawn.
     */
    abstract public void prepare();

    /**
     * Draws the contents; top is the item's top edge on screen.
     */
    abstract public void drawItems(float top);

    public final boolean isIdle() {
        return (state == -1 || state == 0);
    }

    // only a fully shown item (state 2) slides up out of view
    public final void startDismiss() {
        if (state != 2)
            return;
        // Tweens the offset from 0 to minus the bottom edge over 400: with bounds.bottom 300 it
        // ends at -300, which puts the bottom edge at 0. bounds must be set before this call.
        animation = new Tween(0.0f, -(bounds.bottom), 400, 1);
        if (view != null)
            view.setState(3);
        // onStateChanged runs before pendingState is assigned, so it still sees the earlier
        // pending value.
        onStateChanged();
        pendingState = 3;
    }

    public static class Style {
        public final int backgroundColor;
        public final int borderColor;
        public final int textColor;
        public final int highlightColor;
        public final int shadowColor;
        public final int pressedColor;
        public final int disabledColor;
        public final int focusColor;
        public final int hoverColor;
        public final int dividerColor;

        /**
         * Only four colours are passed in; the other six are the same constants in every instance,
         * so two Styles can differ only in these four.
         */
        public Style(int background, int border, int text, int highlight) {
            backgroundColor = background;
            borderColor = border;
            textColor = text;
            highlightColor = highlight;
            shadowColor = 0xC0FFC0;
            pressedColor = 0x608060;
            disabledColor = 0xFFC0C0;
            focusColor = 0x806060;
            hoverColor = 0xC0C0FF;
            dividerColor = 0x606080;
        }

        @Override
        public boolean equals(Object style) {
            if (style == null)
                return false;
            // Needs an exact class match, so an instance of a subclass never equals a Style.
            if (Style.class != style.getClass())
                return false;
            Style other = (Style) style;
            if (backgroundColor == other.backgroundColor
                    && borderColor == other.borderColor
                    && textColor == other.textColor
                    && highlightColor == other.highlightColor
                    && shadowColor == other.shadowColor
                    && pressedColor == other.pressedColor
                    && disabledColor == other.disabledColor
                    && focusColor == other.focusColor
                    && hoverColor == other.hoverColor
                    && dividerColor == other.dividerColor)
                return true;
            return false;
        }

        @Override
        public int hashCode() {
            // Folds the ten colours with factor 29, matching equals so equal styles hash alike;
            // int overflow simply wraps.
            int hash = 7;
            hash = 29 * hash + backgroundColor;
            hash = 29 * hash + borderColor;
            hash = 29 * hash + textColor;
            hash = 29 * hash + highlightColor;
            hash = 29 * hash + shadowColor;
            hash = 29 * hash + pressedColor;
            hash = 29 * hash + disabledColor;
            hash = 29 * hash + focusColor;
            hash = 29 * hash + hoverColor;
            hash = 29 * hash + dividerColor;
            return hash;
        }
    }

    /**
     * Shared marker compared by value in MenuGroup.addItem and given to every new item by the
     * constructor.
     */
    public static final Style defaultStyle = new Style(-534765536, -8355712, -1, 0);
}
