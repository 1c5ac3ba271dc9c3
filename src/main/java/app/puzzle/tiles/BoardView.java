/*
 * Lays out, draws and checks one square puzzle board of cellCount by cellCount cells, holding
 * placed pieces both in a grid and in a list. Each frame the owner passes the elapsed time to
 * update, then calls draw and drawParticles. update advances the pieces or the completion,
 * particle and hint timelines, and draw reads their values. placeTile fills the grid and sets
 * complete, after which draw shows the whole image turning instead of the cells. resolveAll and
 * the count methods judge the grid against keyHash.
 */
package app.puzzle.tiles;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;


import app.game.PuzzleBoard;
import app.animation.interpolator.KeyframeInterpolator;
import app.animation.interpolator.PropertyAnimator;
import app.menu.CheckBox;
import graphics.atlas.AtlasManager;
import graphics.atlas.GlState;
import graphics.atlas.Line2D;
import graphics.atlas.Sprite;

import java.util.ArrayList;

import mobi.teldebex.gamelib.GLView;

public class BoardView {

	public final PuzzleBoard game;
	public final Piece[][] cells;
	/**
	 * offsetY is the top of the cell grid, already moved down by borderWidth from the y passed in;
	 * borderStep is one border sprite's width.
	 */
	public final float offsetX, offsetY, cellSize, boardSize, borderWidth, borderStep;
	public final ArrayList<Piece> tiles;
	public final int cellCount;
	public final TileCache.Level2 level;
	public final int kind;
	public boolean complete;
	/**
	 * Hash of the image key this board expects; countMismatched treats a piece with any other
	 * keyHash as mismatched.
	 */
	public final int keyHash;
	public final Sprite highlightSprite;
	/**
	 * Hovered cell in grid coordinates, or null; draw only highlights it when enableHighlight is
	 * also true.
	 */
	public Point hoverCell;
	public final CheckBox particles;
	public final Sprite[] borderSprites;
	public final Sprite pointerSprite;
	public boolean hintVisible;
	public final Sprite hintSprite, dimSprite;
	public final Line2D guideLine;
	public final PropertyAnimator rotationCurve, hintCurve;
	public final int tileTexture;

	public BoardView(PuzzleBoard game, float boardSize, float offsX, float offsY, float borderWidth, TileCache.Level2 level, int kind) {
		this.game = game;
		this.boardSize = boardSize;
		this.offsetX = offsX;
		this.borderWidth = borderWidth;
		this.offsetY = offsY + borderWidth;
		this.level = level;
		this.kind = kind;
		keyHash = (level.isFirstKind(kind) ? level.imageKey : level.altImageKey).hashCode();
		// keyHash, cellCount and miniPath all pick the primary or alternate image by the same
		// isFirstKind test, so they describe one image.
		cellCount = level.isFirstKind(kind) ? level.size : level.altSize;
		// With boardSize 600 and cellCount 4, each cell is 150 wide.
		cellSize = boardSize / cellCount;
		cells = new Piece[cellCount][cellCount];
		tiles = new ArrayList<Piece>();
		highlightSprite = Sprite.create();
		highlightSprite.fill(cellSize, cellSize, 0x8000ff00);
		dimSprite = Sprite.create();
		dimSprite.fill(cellSize, cellSize, 0x20000000);
		int tableTexture = AtlasManager.loadAjp("Gui/table_back");
		borderSprites = new Sprite[4];
		// Fills the four border slots in pairs: the even slot and the next one share a frame, the
		// second set with the extra setFrame flags; both are stretched to the board height plus
		// one border above and one below.
		for (int i = 0; i < 4; i+=2) {
			borderSprites[i] = new Sprite(0f, 0f);
			borderSprites[i].setFrame(tableTexture, i%2);
			GLView.Sprite2DSetColorOne(borderSprites[i].handle, 0xff808080);
			borderSprites[i+1] = new Sprite(0f, 0f);
			borderSprites[i+1].setFrame(tableTexture, i%2, true, false);
			GLView.Sprite2DSetColorOne(borderSprites[i+1].handle, 0xff808080);
			borderSprites[i].setHeight(boardSize + 2 * borderWidth);
			borderSprites[i+1].setHeight(boardSize + 2 * borderWidth);
		}
		borderStep = borderSprites[0].getWidth();
		particles = new CheckBox(cellSize, offsetX, offsetY, cellCount, 800);

		String miniPath = level.isFirstKind(kind) ? level.imageKey :level.altImageKey; 
		tileTexture = PackImages.loadFullImage(level.pack.packId, miniPath);

		pointerSprite = Sprite.create();
		pointerSprite.setFrame(tileTexture, 0);
		pointerSprite.fitInto(boardSize, boardSize);
		// boardSize divided by the square root of 2; 600 gives about 424.
		float diagonal = (float)(boardSize / Math.sqrt(2));

		// Channel 0 is the completed image's width, dipping to diagonal and back, and channel 1
		// its rotation angle, swinging to 15 and -15; both span 2000.
		rotationCurve = new PropertyAnimator();
		rotationCurve.setInterpolator(0, new KeyframeInterpolator(
				new float[] {boardSize, boardSize, diagonal, diagonal, boardSize}, 
				new double[] {0.6, 0.7, 0.8, 1}, 
				2000, true));

		rotationCurve.setInterpolator(1, new KeyframeInterpolator(
				new float[] {0, 0, 15, 0, -15, 0}, 
				new double[] {0.6, 0.7, 0.8, 0.9, 1}, 
				2000, true));

		guideLine = new Line2D(0f);
		GLView.Line2DSetLine(guideLine.handle, 0, 0, GLView.screenWidth, 0);
		GLView.Line2DSetLineWidth(guideLine.handle, borderWidth / 2);
		GLView.Line2DSetColorOne(guideLine.handle, 0x80ffffff);

		// Channel 4 is the hint's alpha, rising to 192 and fading to 0 over 5000; channel 2 slides
		// the guide lines from screenWidth to 0 and back over 10000.
		hintCurve = new PropertyAnimator();
		hintCurve.setInterpolator(4, new KeyframeInterpolator(
				new float[] { 0, 192, 128, 128, 64, 0 }, 
				new double[] { 0.1, 0.25, 0.4, 0.85, 1.0}, 
				5000, false));	

		hintCurve.setInterpolator(2, new KeyframeInterpolator(
				new float[] { GLView.screenWidth, 0, GLView.screenWidth }, 
				new double[] { 0.05, 1}, 
				10000, false));	

		hintSprite = Sprite.create();
		hintSprite.setFrame(tileTexture, 0);
		hintSprite.fitInto(boardSize, boardSize);
		// Color 0 keeps the hint transparent until update writes an alpha from channel 4.
		GLView.Sprite2DSetColorOne(hintSprite.handle, 0);

		complete = false;
		hoverCell = null;
	}

	/**
	 * Returns true only when every cell holds a piece that matches keyHash at its own cell. With
	 * markResolved, matched pieces get remove(), wrong ones lose their highlight and become
	 * suspended, and the level's placed state is saved.
	 */
	public boolean resolveAll(boolean markResolved) {
		boolean result = true;
		for (int y = 0; y < cellCount; y++)
			for (int x = 0; x < cellCount; x++) {
				// cells is indexed [column][row], the same way placeTile stores them.
				Piece p = cells[x][y];
				if (p != null) {
					boolean matched = p.matches(keyHash, x, y);
					if (markResolved) {
						if (matched) {
							p.remove();
						} else {
							p.setHighlight(false);
							p.state = Piece.PIECE_SUSPENDED;
						}
					}
					// An empty cell also makes the result false.
					result &= matched;
				}
				else
					result = false;
			}
		if (markResolved) {
			level.savePlaced(level.kindOf(keyHash));
		}
		return result;
	}

	public int countEmpty() {
		int k = 0;
		for (int x = 0; x < cellCount; x++)
			for (int y = 0; y < cellCount; y++) {
				if (cells[x][y] == null)
					k++;
			}
		return k;
	}

	// counts placed pieces that belong to another image or are marked wrong
	public int countMismatched() {
		int k = 0;
		for (int x = 0; x < cellCount; x++)
			for (int y = 0; y < cellCount; y++) {
				Piece p = cells[x][y];
				// A piece counts when its keyHash differs, or when it matches but is suspended
				// after a failed check.
				if (p != null && !((p.keyHash == keyHash) && (p.state != Piece.PIECE_SUSPENDED))) {
					k++;
				}
			}
		return k;
		
	}
	
	public int countUnchecked() {
		int k = 0;
		for (int x = 0; x < cellCount; x++)
			for (int y = 0; y < cellCount; y++) {
				Piece p = cells[x][y];
				// State 2 is the same state draw paints in its middle pass.
				if (p != null && p.state == 2) {
					k++;
				}
			}
		return k;
		
	}
	
	public void draw(float offx, boolean enableHighlight) {
		// Integer division drops the partial sprite, and the <= adds one more; width 1000 with
		// step 300 gives 3, so sprites are drawn at 0, 300, 600 and 900.
		int horizontalCount = (int)(GLView.screenWidth / borderStep);
		for (int i = 0; i <= horizontalCount; i++) {
			// i % 4 cycles through the four border sprites.
			GLView.Sprite2DDraw(borderSprites[i % 4].handle, 
					offx + i * borderStep,
					offsetY - borderWidth);
		}
		if (complete) {
			GLView.Sprite2DDrawRot(pointerSprite.handle, 
					offx + offsetX + boardSize / 2, offsetY + boardSize / 2, 
					rotationCurve.getValue(1));
		} else {
			for (int y = 0; y < cellCount; y++) {
				float posy = offsetY + cellSize * (y + 0.5f);
				for (int x = 0; x < cellCount; x++) {
					// Dims only cells whose x plus y is even, such as (0,0), (1,1) and (2,0),
					// giving a checkerboard.
					if (((x + y) % 2) == 0) {
						float posx = offsetX + cellSize * (x + 0.5f);
						GLView.Sprite2DDraw(dimSprite.handle, offx + posx, posy);
					}
				}
			}
			if (enableHighlight && (hoverCell != null)) {
				float posx = offsetX + cellSize * (hoverCell.x + 0.5f);
				float posy = offsetY + cellSize * (hoverCell.y + 0.5f);
				GLView.Sprite2DDraw(highlightSprite.handle, offx + posx, posy);
			}
			if (hintVisible) {

				GLView.Sprite2DDraw(hintSprite.handle, 
						offx + offsetX + boardSize / 2, offsetY + boardSize / 2);
				float fadeOffset = hintCurve.getValue(2);
				// The lines use shader mode 2, and the default mode is restored afterwards.
				GlState.setMode(2);
				// The two guide lines run along the middle of the top and bottom borders and slide
				// in opposite directions by fadeOffset.
				GLView.Line2DDraw(guideLine.handle, offx + offsetX + fadeOffset, offsetY - borderWidth / 2);
				GLView.Line2DDraw(guideLine.handle, offx + offsetX - fadeOffset, offsetY + boardSize + borderWidth / 2);
				GlState.setMode(GlState.defaultMode);
			}
			// Three passes by state give the draw order: deleted pieces first, then state 2, then
			// suspended pieces on top.
			for (Piece p : tiles) {
				if (p.state == Piece.PIECE_DELETED)
					p.drawShifted(offx);
			}
			for (Piece p : tiles) {
				if (p.state == 2)
					p.drawShifted(offx);
			}
			for (Piece p : tiles) {
				if (p.state == Piece.PIECE_SUSPENDED) {
					p.drawShifted(offx);
				}
			}
		}
	}

	public void drawParticles() {
		if (particles.checked) {
			float progress = particles.tintTimeline.getValue(2);
			// Additive blending for the particle boxes; alpha blending is restored before the
			// title text.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
			for (int i = 0; i < particles.cornerCount; i++) {
				// With path (100, 300) and progress 0.25, moving is 150.
				PointF path = particles.corners[i];
				// moves between path.x and path.y as the animation runs
				float moving = (path.y - path.x) * progress + path.x;
				// cornerVisible picks the axis: true moves along x with y fixed at cornerX[i],
				// false moves along y with x fixed there.
				if (particles.cornerVisible[i]) {
					GLView.Sprite2DDrawRot(particles.boxSprite.handle, moving, particles.cornerX[i], particles.cornerAngles[i]);
				} else {
					GLView.Sprite2DDrawRot(particles.boxSprite.handle, particles.cornerX[i], moving, particles.cornerAngles[i]);
				}
			}
			AtlasManager.enableAlphaBlend();
			// The shadow is drawn 5 percent of the label height lower, under the label.
			float shadowOffset = particles.titleLabel.getHeight() * 0.05f;
			GLView.MyStringDrawLinesAll(particles.titleShadow.handle, particles.textX, particles.textY + shadowOffset, 3);
			GLView.MyStringDrawLinesAll(particles.titleLabel.handle, particles.textX, particles.textY, 3);
		}
	}

	public void placeTile(Piece p) {
		// Pieces sit at cell centers; column 1 with cellSize 150 and offsetX 20 gives x 245.
		float posx = offsetX + cellSize * (p.column + 0.5f);
		float posy = offsetY + cellSize * (p.row + 0.5f);
		// column and row must lie in 0..cellCount-1.
		cells[p.column][p.row] = p;
		p.position.set(posx, posy);
		tiles.add(p);
		p.setWidth(cellSize, false);
		p.remove();
		// Completion counts list entries, so on a 4 by 4 board the 16th placement sets it.
		if (tiles.size() == cellCount * cellCount)
			complete = true;
	}

	public void update(int deltaTime) {
		// While the board is complete, pieces are not updated. Each timeline stops one frame after
		// it reports done.
		if (complete) {
			rotationCurve.update(deltaTime);
			pointerSprite.setWidth(rotationCurve.getValue(0));
		} else {
			for (Piece p : tiles) {
				p.update(deltaTime);
			}
		}
		if (particles.checked) {
			// A finished timeline only clears checked here, so drawParticles stops from the next
			// frame.
			if (particles.tintTimeline.done)
				particles.checked = false;
			else {
				particles.tintTimeline.update(deltaTime);
				particles.titleLabel.setScale(particles.tintTimeline.getValue(0));
				particles.titleShadow.setScale(particles.tintTimeline.getValue(0));
				// Channel 0 scales the title, and channel 4 is shifted into the top byte as alpha:
				// white for the label, black for the shadow.
				int alpha = (int)particles.tintTimeline.getValue(4);
				GLView.MyStringSetColor(particles.titleLabel.handle, (alpha << 24) | 0x00ffffff);
				GLView.MyStringSetColor(particles.titleShadow.handle, (alpha << 24) | 0);
			}
		}
		if (hintVisible) {
			if (hintCurve.done)
				hintVisible = false;
			else {
				hintCurve.update(deltaTime);
				// Same alpha packing as the title, applied to the hint image.
				int alpha = (int)hintCurve.getValue(4);
				GLView.Sprite2DSetColorOne(hintSprite.handle, (alpha << 24) | 0x00ffffff);
			}
		}
	}
}
