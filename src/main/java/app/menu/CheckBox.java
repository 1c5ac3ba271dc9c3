/*
 * Builds a checkbox display whose constructor does all the work: it loads and scales the box
 * sprite, fills four parallel corner arrays, creates a title label and an identical shadow label,
 * and prepares tintTimeline. Nothing here steps the timeline or draws, so other code reads the
 * public fields. The left and right corners start visible and the top and bottom corners start
 * hidden.
 */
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

	public CheckBox(float dimW, float dimH, float y, int count, int timelineMS) {
		int _texture = AtlasManager.loadAjp("Gui/din_check");
		Sprite _sprite = Sprite.create();
		_sprite.setFrame(_texture, 0);
		boxSprite = _sprite;
		// Scaling by dimW over the base height makes the sprite's drawn height equal dimW.
		float ratio = dimW / boxSprite.getBaseHeight();
		GLView.Sprite2DSetScale(boxSprite.handle, ratio);
		float ofX = y, ofY = dimH;
		// init corners
		float innerW = boxSprite.getWidth();
		cornerCount = 4;
		cornerAngles = new float[4];
		cornerX = new float[4];
		corners = new PointF[4];
		cornerVisible = new boolean[4];
		PointF _p;
		int _index = 0;
		// left
		cornerAngles[_index] = 180;
		// Left and right sit at the centres of the first and last of count cells: count 5, dimW 10
		// and ofX 0 give 5 and 45, and textX below gives 25, their midpoint.
		cornerX[_index] = ofX + dimW * 0.5f;
		// Each start point lies half a sprite width beyond the screen edges.
		_p = new PointF(-innerW / 2, GLView.screenWidth + (innerW / 2));
		corners[_index] = _p;
		cornerVisible[_index] = true;
		_index++;
		// right
		cornerAngles[_index] = 0;
		cornerX[_index] = ofX + ((count - 0.5f) * dimW);
		_p = new PointF(GLView.screenWidth + (innerW / 2), -innerW / 2);
		corners[_index] = _p;
		cornerVisible[_index] = true;
		_index++;
		// top
		cornerAngles[_index] = 270;
		cornerX[_index] = ofY + dimW * 0.5f;
		_p = new PointF(-innerW / 2, GLView.screenHeight + (innerW / 2));
		corners[_index] = _p;
		cornerVisible[_index] = false;
		_index++;
		// bottom
		cornerAngles[_index] = 90;
		cornerX[_index] = ofY + ((count - 0.5f) * dimW);
		_p = new PointF(GLView.screenHeight + (innerW / 2), -innerW / 2);
		corners[_index] = _p;
		cornerVisible[_index] = false;
		_index++;
		// text
		textY = ofY + (count * dimW / 2);
		textX = ofX + (count * dimW / 2);
		String text = GuiIds.msgEdgesCompleted;
		String STRING = text;
		// Both labels wrap at 80 percent of the total width of count cells.
		titleLabel = TextLabel.create(STRING, 0,
			count * 0.8f * dimW, GLView.screenHeight, 1);
		titleShadow = TextLabel.create(GuiIds.msgEdgesCompleted, 0,
			count * 0.8f * dimW, GLView.screenHeight, 1);
		float textH = (titleLabel).height;
		PropertyAnimator p = new PropertyAnimator();
		p.setInterpolator(2, new Tween(0, 1, timelineMS,
			false));
		// Channel 0 rises from 0 to the text height over timelineMS, then holds that height for
		// five times as long.
		p.setInterpolator(0, new KeyframeInterpolator(new float[] {
			0,
			textH,
			textH }, new int[] { timelineMS, timelineMS * 5 }, new int[] {
			4, 0 }, false));
		// Channel 4 holds 255 for timelineMS, then falls to 0 over five times that, so the whole
		// timeline lasts six timelineMS.
		p.setInterpolator(4, new KeyframeInterpolator(
			new float[] { 255, 255, 0 }, new int[] { timelineMS,
				timelineMS * 5 }, false));
		tintTimeline = p;
		//
		checked = false;
	}
}
