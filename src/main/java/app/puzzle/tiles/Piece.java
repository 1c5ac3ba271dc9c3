/*
 * Represents one puzzle tile on the board. It owns a base image sprite, a shadow copy and four
 * border sprites made by a TileShape, and draws them at a point built from three parts. position
 * is the settled spot. pendingX/pendingY hold the gap that dropTo leaves until commitMove or
 * moveTo folds it in. offsetX/offsetY are rewritten on each update from animator channels 2 (x)
 * and 3 (y), which the move methods load with tweens, while a separate resize tween drives
 * applyScale through setWidth and update; state picks the drawAt branch and whether hitTest can
 * succeed.
 */
package app.puzzle.tiles;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.engine.Utils;
import app.animation.interpolator.Interpolator;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import graphics.atlas.AtlasManager;
import graphics.atlas.GlState;
import graphics.atlas.Sprite;
import app.game.PuzzleBoard;
import mobi.teldebex.gamelib.GLView;

public class Piece
{
	/**
	 * Lift of 10 mm converted to pixels; dropTo leaves the tile this far short of its target on y.
	 */
	public static final float INSET = Utils.mmToPx(10);
	public static float shadowOffset;
	
	public Piece(final PuzzleBoard board, final int atlasId, final int spriteId,
		final TileShape shape, final int borderId, final int sideSpriteId,
		final int topSpriteId, final int bottomSpriteId, final int packIndex,
		final int levelId, final String imageKey, final int column, final int row)
	{
		this.board = board;
		inverseRatio = shape.inverseRatio;
		type = shape.type;
		// Each call creates a new sprite, so colour and scale changes on these borders stay with
		// this piece.
		bodySprite = shape.createBorder(borderId);
		sideSprite = shape.createBorder(sideSpriteId);
		topSprite = shape.createBorder(topSpriteId);
		bottomSprite = shape.createBorder(bottomSpriteId);
		
		baseSprite = Sprite.create();
		baseSprite.setFrame(atlasId, spriteId);
		// The shadow uses the same atlas frame as the base with its own colour set, and drawAt
		// shows it only while a commit is pending.
		shadowSprite = Sprite.create();
		shadowSprite.setFrame(atlasId, spriteId);
		GLView.Sprite2DSetColorOne(shadowSprite.handle, 0x80000000);
		
		// The field is static, so each new piece resets the shadow offset of every piece to 2% of
		// the current screen width.
		shadowOffset = GLView.screenWidth * 0.02f;
		
		this.packIndex = packIndex;
		this.levelId = levelId;
		
		// Only the key's hash is kept; matches compares it first and then the grid cell.
		keyHash = imageKey.hashCode();
		this.column = column;
		this.row = row;
		visibleSize = 1;
		// visibleSize is 1 here, so this applies scale 0 and keeps the sprites at zero size
		// until a real width is set.
		setWidth(0, false);
		position = new PointF();
		offsetY = 0;
		offsetX = 0;
		
		pendingY = 0;
		pendingX = 0;
		
		// Channels 2 and 3 carry the x and y slide offsets that update copies into offsetX and
		// offsetY, so both start at 0.
		animator = new PropertyAnimator();
		
		animator.setConstant(2, 0f);
		animator.setConstant(3, 0f);
		
		state = PIECE_DRAGGED_FREE;
	}
	
	public boolean matches(final int keyHash, final int column, final int row)
	{
		if (this.keyHash != keyHash)
			return false;
		return this.column == column && this.row == row;
	}
	
	/**
	 * Tests a square of side width centred on position plus the animated offset, leaving out
	 * pendingX/pendingY, so during a drop it follows the target rather than the drawn spot. Edges
	 * are half-open: with position.x 100, offsetX 0 and width 40, x hits from 80 up to but not
	 * including 120.
	 */
	public boolean hitTest(final float x, final float y)
	{
		if (state == PIECE_DELETED)
			return false;
		
		final float top = position.y - halfWidth + offsetY;
		
		if (y < top || y >= top + width)
			return false;
			
		final float left = position.x - halfWidth + offsetX;
		
		if (x < left || x >= left + width)
			return false;
			
		return true;
	}
	
	public void draw()
	{
		drawAt(position.x + pendingX + offsetX, position.y + pendingY + offsetY);
	}
	
	public final void drawAt(final float x, final float y)
	{
		// Drawn before the base so the base covers it, shifted by shadowOffset on both axes.
		if (state == PIECE_PENDING_COMMIT)
		{
			GLView.Sprite2DDraw(shadowSprite.handle, x + shadowOffset, y
				+ shadowOffset);
		}
		
		GLView.Sprite2DDraw(baseSprite.handle, x, y);
		
		switch (state)
		{
		// A deleted piece still shows its base image, just without borders.
		case PIECE_DELETED:
			return;
		case PIECE_SUSPENDED:
			// Suspended borders use mode 1, timed by the board's fade tween, and the default mode
			// is restored afterwards.
			GlState.setMode(1);
			GLView.ProgramSetTime(board.fadeTween.value);
			
			GLView.Sprite2DDraw(bodySprite.handle, x, y);
			
			GLView.Sprite2DDrawRot(bottomSprite.handle, x, y, -90);
			GLView.Sprite2DDrawRot(topSprite.handle, x, y, 180);
			GLView.Sprite2DDrawRot(sideSprite.handle, x, y, 90);
			
			GlState.setMode(GlState.defaultMode);
			break;
		default:
			GLView.Sprite2DDrawRot(topSprite.handle, x, y, 180);
			GLView.Sprite2DDrawRot(sideSprite.handle, x, y, 90);
			
			// Top and side use the current blend; body and bottom are added with GL_ONE, GL_ONE,
			// then alpha blending is turned back on so later sprites are not drawn additively.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
			
			GLView.Sprite2DDraw(bodySprite.handle, x, y);
			GLView.Sprite2DDrawRot(bottomSprite.handle, x, y, -90);
			
			AtlasManager.enableAlphaBlend();
			break;
		}
		
	}
	
	/**
	 * Draws like drawAt's default branch whatever the state, with no shadow and no deleted check.
	 */
	public void drawBase(final float x, final float y)
	{
		GLView.Sprite2DDraw(baseSprite.handle, x, y);
		GLView.Sprite2DDrawRot(topSprite.handle, x, y, 180);
		GLView.Sprite2DDrawRot(sideSprite.handle, x, y, 90);
		
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		
		GLView.Sprite2DDraw(bodySprite.handle, x, y);
		GLView.Sprite2DDrawRot(bottomSprite.handle, x, y, -90);
		AtlasManager.enableAlphaBlend();
	}
	
	public void drawShifted(final float shiftX)
	{
		// With screenWidth 1080 and visibleSize 100, only xx from -100 to 1180 is drawn.
		final float xx = position.x + pendingX + offsetX + shiftX;
		
		// Skips pieces whose center lies more than visibleSize beyond either screen edge.
		if (xx < -visibleSize || xx > GLView.screenWidth + visibleSize)
			return;
			
		drawAt(xx, position.y + pendingY + offsetY);
	}
	
	/**
	 * The same sum drawAt uses, so this is the shown place, not the settled one.
	 */
	public float getX()
	{
		return position.x + pendingX + offsetX;
	}
	
	public float getY()
	{
		return position.y + pendingY + offsetY;
	}
	
	/**
	 * Moves position by dy at once and starts the y offset at -dy, easing to 0 over SHIFT_TIME, so
	 * the tile slides from where it was; zeroing x cancels any horizontal slide.
	 */
	public void moveVertical(final float dy)
	{
		position.y += dy;
		
		animator.setConstant(2, 0f);
		animator.setInterpolator(3, new Tween(-dy, 0f, SHIFT_TIME, 0));
	}
	
	/**
	 * Horizontal counterpart of moveVertical; it cancels any running vertical slide.
	 */
	public void moveHorizontal(final float dx)
	{
		position.x += dx;
		
		animator.setInterpolator(2, new Tween(-dx, 0f, SHIFT_TIME, 0));
		animator.setConstant(3, 0f);
	}
	
	/**
	 * Only PIECE_SUSPENDED, PIECE_PENDING_COMMIT and PIECE_DELETED change drawing; any other value
	 * takes drawAt's default branch with no shadow.
	 */
	public static final int PIECE_SUSPENDED = 10;
	
	public static final int PIECE_DRAGGED_FREE = 0;
	public static final int PIECE_PENDING_COMMIT = 3;
	public static final int PIECE_DELETED = 6;
	
	public void remove()
	{
		setHighlight(true);
		
		final TileCache.Pack pack = TileCache.packs[packIndex];
		
		pack.levels[levelId].markPlaced(this);
		
		final TileCache.Level2 level = pack.levels[levelId];
		final int kind = level.kindOf(keyHash);
		// A fresh Slot serves as the lookup key, so indexOf relies on how Slot defines equality.
		final TileCache.Slot query = new TileCache.Slot(packIndex, levelId, kind);
		final int pos = pack.bankSlots.indexOf(query);
		
		if (pos >= 0)
		{
			// For example, sizeFor 2, row 5 and column 3 give 13.
			final int cellIndex = level.sizeFor(kind) * row + column;
			final TileCache.Slot target = pack.bankSlots.get(pos);
			
			// Removal goes by value, and save and commit run only if this cell was still listed;
			// when save returns true the slot leaves bankSlots.
			if (target.seenIds.remove(Integer.valueOf(cellIndex)))
			{
				if (target.save())
					pack.bankSlots.remove(target);
				
				pack.bankEditor.commit();
			}
		}
		
		// From here hitTest ignores the piece and drawAt shows only its base.
		state = PIECE_DELETED;
	}
	
	/**
	 * Folds the pending gap and current offset into position and zeroes both, together with the
	 * animator channels, so the next update does not bring back an old slide.
	 */
	public void commitMove()
	{
		position.set(position.x + pendingX + offsetX, position.y + pendingY
			+ offsetY);
		
		pendingY = 0;
		pendingX = 0;
		
		animator.setConstant(2, 0f);
		animator.setConstant(3, 0f);
		
		offsetY = 0;
		offsetX = 0;
		
		setHighlight(true);
		
		state = PIECE_DRAGGED_FREE;
	}
	
	/**
	 * Colours only the four border sprites; every caller in this class passes true.
	 */
	public final void setHighlight(final boolean highlight)
	{
		final int color = highlight ? 0xffffffff : 0xffff0000;
		
		GLView.Sprite2DSetColorOne(topSprite.handle, color);
		GLView.Sprite2DSetColorOne(bottomSprite.handle, color);
		GLView.Sprite2DSetColorOne(sideSprite.handle, color);
		GLView.Sprite2DSetColorOne(bodySprite.handle, color);
	}
	
	/**
	 * Sets position to the target at once and stores old minus target in pendingX/pendingY, so the
	 * drawn spot stays put. With position.y 500 and targetY 300, pendingY is 200 and the y tween
	 * runs 0 to -200 - INSET, so the tile is drawn moving from 500 to 300 - INSET. x gets no
	 * tween, so its gap stays until commitMove or moveTo.
	 */
	public void dropTo(final float targetX, final float targetY)
	{
		offsetY = 0;
		offsetX = 0;
		
		pendingX = position.x - targetX;
		pendingY = position.y - targetY;
		
		position.x -= pendingX;
		position.y -= pendingY;
		
		animator.setConstant(2, 0f);
		animator.setInterpolator(3, new Tween(0, -pendingY - INSET, DROP_TIME, 0));
		
		state = PIECE_PENDING_COMMIT;
		setHighlight(true);
	}
	
	/**
	 * Scales all six sprites by radius times the shape's inverseRatio; for type 0 that ratio is
	 * about 1.48, so radius 100 gives scale about 148.
	 */
	public final void applyScale(final float radius)
	{
		visibleSize = radius;
		
		float scale = radius * 1.0f * inverseRatio;
		
		bodySprite.setScale(scale);
		sideSprite.setScale(scale);
		topSprite.setScale(scale);
		bottomSprite.setScale(scale);
		
		baseSprite.setScale(visibleSize * 1.0f * inverseRatio);
		shadowSprite.setScale(visibleSize * 1.0f * inverseRatio);
		
	}
	
	/**
	 * width and halfWidth, used by hitTest, change at once even when scaling animates. Nothing is
	 * rescaled if visibleSize already equals sizeY. When animating, a running tween's current
	 * value becomes the start, so a resize in progress goes on without a jump, and update carries
	 * the scale to sizeY over RESIZE_TIME.
	 */
	public final void setWidth(final float sizeY, final boolean animate)
	{
		final float half = sizeY / 2;
		width = sizeY;
		halfWidth = half;
		
		float radius = visibleSize;
		
		if (radius == sizeY)
			return;
			
		if (animate)
		{
			if (tween != null)
				radius = tween.value;
				
			tween = new Tween(radius, sizeY, RESIZE_TIME, 0);
			
			applyScale(radius);
		}
		else
		{
			applyScale(sizeY);
		}
	}
	
	/**
	 * Folds the shown place into position, then sets position to the target and the offsets to
	 * minus the distance, so the tile does not move this frame and update slides it in: from x 100
	 * to targetX 300, offsetX eases from -200 to 0. A -1 in either coordinate also keeps the piece
	 * in place.
	 */
	public final void moveTo(final float targetX, final float targetY)
	{
		position.set(position.x + pendingX + offsetX, position.y + pendingY
			+ offsetY);
		
		pendingY = 0;
		pendingX = 0;
		
		float distX = 0, distY = 0;
		
		// -1 for both coordinates means "stay in place"
		if (targetX != -1 && targetY != -1)
		{
			distX = targetX - position.x;
			distY = targetY - position.y;
		}
		
		animator.setInterpolator(2, new Tween(-distX, 0f, SHIFT_TIME, 0));
		animator.setInterpolator(3, new Tween(-distY, 0f, SHIFT_TIME, 0));
		
		position.x += distX;
		position.y += distY;
		
		offsetX = -distX;
		offsetY = -distY;
		
		setHighlight(true);
	}
	
	/**
	 * Advances the resize tween first, rescaling only when its value changed and dropping it once
	 * inactive, then overwrites offsetX/offsetY from animator channels 2 and 3; offsets set any
	 * other way last only until this runs.
	 */
	public void update(final int delta)
	{
		if (tween != null)
		{
			final float value = tween.update(delta);
			
			if (visibleSize != value)
				applyScale(value);
				
			if (!tween.active)
				tween = null;
		}
		
		animator.update(delta);
		
		offsetX = animator.getValue(2);
		offsetY = animator.getValue(3);
	}
	
	public final PuzzleBoard board;
	public final Sprite bodySprite, sideSprite, topSprite, bottomSprite;
	public final Sprite baseSprite, shadowSprite;
	
	public final int type;
	public final int packIndex;
	
	public final int column, row, keyHash, levelId;
	
	public int state;
	public final PropertyAnimator animator;
	
	public final PointF position;
	public Interpolator tween;
	public float width, halfWidth;
	
	/**
	 * pendingX/pendingY are non-zero only between dropTo and the next commitMove or moveTo.
	 */
	public float offsetX, offsetY, pendingY, pendingX;
	
	/**
	 * Last size passed to applyScale; drawShifted also uses it as the culling margin.
	 */
	public float visibleSize;
	
	public final float inverseRatio;
	
	/**
	 * Durations are in the units of the delta passed to update.
	 */
	public static final int SHIFT_TIME = 200;
	public static final int DROP_TIME = 200;
	public static final int RESIZE_TIME = 200;
	
}
