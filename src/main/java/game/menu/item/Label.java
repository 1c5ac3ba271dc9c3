/*
 * Pairs a full-screen background sprite filled with one color with a text label half the screen
 * wide and a twentieth of its height.
 */
package game.menu.item;

import app.font.TextLabel;
import graphics.atlas.Sprite;

import mobi.teldebex.gamelib.GLView;

public class Label {
    public final int fontId;
    public final Sprite background;
    public String currentText;
    public TextLabel text;
    public boolean visible;

    public Label(int fontId, int bgColor) {
        this.currentText = null;
        this.visible = false;
        this.fontId = fontId;
        Sprite sprite = new Sprite(0.0f, 0.0f);
        sprite.fill(GLView.screenWidth, GLView.screenHeight, bgColor);
        this.background = sprite;
    }

    /**
     * Rebuilds the label only when the text differs, so a new color with unchanged text is
     * ignored; the first call always builds one since currentText starts null.
     */
    public final Label setText(String newText, int color) {
        if (this.currentText == null || !this.currentText.equals(newText)) {
            this.currentText = newText;
            TextLabel label = TextLabel.create(newText, this.fontId, (GLView.screenWidth * 2) / 4, GLView.screenHeight / 20, 1);
            GLView.MyStringSetColor(label.handle, color);
            this.text = label;
        }
        return this;
    }
}
