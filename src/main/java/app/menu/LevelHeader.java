/*
 * Draws a level's header row, made of a tinted count such as "3x", a level icon and a stretched
 * title bar, with that level's pieces below it in a six-column grid. The sizes are static fields
 * that computeLayout derives from the screen width, so computeLayout must run before any header is
 * built or drawn. The constructor uses headerHeight and draw uses cellSize. In states 20 and 40
 * the whole header slides by channel 2 of the current animation.
 */
package app.menu;

import java.util.ArrayList;

import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import app.engine.Utils;
import app.font.TextLabel;
import app.game.PuzzleGame;
import app.puzzle.tiles.Piece;
import game.menu.item.BaseWidget;
import mobi.teldebex.gamelib.GLView;

public class LevelHeader extends BaseWidget {

	public static float padding;
	public static float gridWidth;
	public static float iconSize, cellSize;
	public static float headerHeight;

	public final ArrayList<Piece> items;
	public final Sprite titleSprite, levelIcon;
	public final TextLabel countLabel;
	public final float countWidth, titleX;

	public LevelHeader(PuzzleGame game, float width, float height, int colorIndex, ArrayList<Piece> items) {
		super(width, height, false, false, null);
		this.items = items;
		// only the padding is refreshed here; the other sizes come from computeLayout()
		padding = GLView.screenWidth * 0.02f;
		// ORing in 0xff000000 sets the top byte, which makes the tint fully opaque whatever
		// tintColors holds.
		int color = CardTile.tintColors[colorIndex] | 0xff000000;

		countLabel = new TextLabel(items.size() + "x", 0, GLView.screenWidth, 1, Utils.pxToMm(headerHeight));
		GLView.MyStringSetColor(countLabel.handle, color);
		float countTextWidth = countLabel.getLineWidth(0);
		int iconAtlasIndex = AtlasManager.loadAjp("Gui/level_icon");
		levelIcon = new Sprite(0f, 0.5f);
		levelIcon.setFrame(iconAtlasIndex, colorIndex + 6);
		GLView.Sprite2DSetColorOne(levelIcon.handle, color);
		levelIcon.setHeight(headerHeight);
		countWidth = countTextWidth + padding + padding;

		titleSprite = new Sprite(0f, 0.5f);
		titleSprite.setFrame(AtlasManager.loadAjp("Gui/titleL"), 0);
		GLView.Sprite2DSetColorOne(titleSprite.handle, color);
		// Each part starts after the previous one: the icon at countWidth (the text width plus two
		// paddings), then the title one padding after the icon. The title is stretched to stop one
		// padding short of the screen edge.
		titleX = countWidth + levelIcon.getWidth() + padding;
		titleSprite.setWidth(GLView.screenWidth - padding - titleX);
	}

	public static void computeLayout() {
		padding = GLView.screenWidth * 0.02f;
		gridWidth = GLView.screenWidth - 2 * padding;
		// A screen 1000 wide gives padding 20, gridWidth 960 and cellSize 160.
		cellSize = gridWidth / 6f;
		iconSize = 0.85f * cellSize;
		headerHeight = 0.07f * GLView.screenWidth;
	}

	@Override
	public void draw(float dx, float dy) {
		// states 20 and 40 are driven by the show/hide animation
		if (state == 20 || state == 40) {
			dx += currentAnim.getValue(2);
		}
		float halfH = headerHeight / 2f;

		GLView.MyStringDrawLinesAll(countLabel.handle, dx + padding, dy + halfH, 6);
		GLView.Sprite2DDraw(levelIcon.handle, countWidth + dx, dy + halfH);
		GLView.Sprite2DDraw(titleSprite.handle, titleX + dx, dy + halfH);

		// pieces are laid out six per row below the header
		for (int i = 0; i < items.size(); i++) {
			// For example, item 7 lands in column 1, row 1, with its centre x at padding + 1.5
			// cellSize, below the header plus one padding.
			int x = i % 6;
			int y = i / 6;
			Piece piece = items.get(i);
			piece.drawBase(dx + padding + (x + 0.5f) * cellSize, dy + headerHeight + padding + (y + 0.5f) * cellSize);
		}

	}

	@Override
	public void onHold(int elapsed) {
	}
}
