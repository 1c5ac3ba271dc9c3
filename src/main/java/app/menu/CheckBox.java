package app.menu;

import android.graphics.PointF;

import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.billing.GuiIds;
import app.font.TextLabel;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import mobi.teldebex.gamelib.GLView;

/**
 * A box sprite with four corner markers and a title whose timeline grows and then fades.
 */
public class CheckBox {

	public final Sprite boxSprite;
	public final TextLabel titleLabel, titleShadow;
	/** always 4 */
	public final int cornerCount;
	public final PointF[] corners;
	/** angle for each */
	public final float[] cornerAngles;
	public final float[] cornerX;
	public final boolean[] cornerVisible;
	public final float textY, textX;
	//
	public final PropertyAnimator tintTimeline;
	public boolean checked;

	public CheckBox(float cellSize, float offsetX, float offsetY, int cellCount, int timelineMS) {
		int _texture = AtlasManager.loadAjp("Gui/din_check");
		Sprite _sprite = Sprite.create();
		_sprite.setFrame(_texture, 0);
		boxSprite = _sprite;
		// Scales the box so that its base height times the scale equals cellSize.
		float ratio = cellSize / boxSprite.getBaseHeight();
		GLView.Sprite2DSetScale(boxSprite.handle, ratio);
		// The board's offsetY serves as the horizontal offset here and offsetX as the vertical one.
		float ofX = offsetY, ofY = offsetX;
		// init corners
		float innerW = boxSprite.getWidth();
		cornerCount = 4;
		cornerAngles = new float[4];
		cornerX = new float[4];
		corners = new PointF[4];
		cornerVisible = new boolean[4];
		int _index = 0;
		// left
		cornerAngles[_index] = 180;
		// The first and last markers sit at the centres of the first and last of cellCount cells. With
		// cellCount 3, cellSize 10 and ofX 0 they are at 5 and 25.
		cornerX[_index] = ofX + cellSize * 0.5f;
		corners[_index] = new PointF(-innerW / 2, GLView.screenWidth + (innerW / 2));
		cornerVisible[_index] = true;
		_index++;
		// right
		cornerAngles[_index] = 0;
		cornerX[_index] = ofX + ((cellCount - 0.5f) * cellSize);
		corners[_index] = new PointF(GLView.screenWidth + (innerW / 2), -innerW / 2);
		cornerVisible[_index] = true;
		_index++;
		// top
		cornerAngles[_index] = 270;
		cornerX[_index] = ofY + cellSize * 0.5f;
		corners[_index] = new PointF(-innerW / 2, GLView.screenHeight + (innerW / 2));
		// Top and bottom markers start hidden, and only left and right are visible.
		cornerVisible[_index] = false;
		_index++;
		// bottom
		cornerAngles[_index] = 90;
		cornerX[_index] = ofY + ((cellCount - 0.5f) * cellSize);
		corners[_index] = new PointF(GLView.screenHeight + (innerW / 2), -innerW / 2);
		cornerVisible[_index] = false;
		_index++;
		// text
		textY = ofY + (cellCount * cellSize / 2);
		textX = ofX + (cellCount * cellSize / 2);
		titleLabel = TextLabel.create(GuiIds.msgEdgesCompleted, 0,
			cellCount * 0.8f * cellSize, GLView.screenHeight, 1);
		titleShadow = TextLabel.create(GuiIds.msgEdgesCompleted, 0,
			cellCount * 0.8f * cellSize, GLView.screenHeight, 1);
		float textH = titleLabel.height;
		PropertyAnimator p = new PropertyAnimator();
		p.setInterpolator(2, new Tween(0, 1, timelineMS,
			false));
		// Height rises from 0 to the label height and then holds, while alpha stays at 255 and
		// then falls to 0. The later step is given timelineMS * 5.
		p.setInterpolator(0, new KeyframeInterpolator(new float[] {
			0,
			textH,
			textH }, new int[] { timelineMS, timelineMS * 5 }, new int[] {
			4, 0 }, false));
		p.setInterpolator(4, new KeyframeInterpolator(
			new float[] { 255, 255, 0 }, new int[] { timelineMS,
				timelineMS * 5 }, false));
		tintTimeline = p;
		//
		checked = false;
	}
}
