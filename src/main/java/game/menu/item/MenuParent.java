/*
 * Declares what a panel behind a menu item must answer: its width and text metrics, whether it is
 * tall, the baseline it is told, per-tick updates and drawing at an offset.
 */
package game.menu.item;

import android.graphics.RectF;

/**
 * Optional panel behind one menu item (MenuItem.parent). It gives the item its width and text
 * metrics, follows the item's ticks and draws itself under the item.
 */
public interface MenuParent {

    float getWidth();

    float getAscent();

    float getDescent();

    /** True when the item's background also covers the ascent and descent. */
    boolean isTall();

    void setBaseline(float baseline);

    void update(int dt);

    void draw(RectF bounds, float dx, float dy);
}
