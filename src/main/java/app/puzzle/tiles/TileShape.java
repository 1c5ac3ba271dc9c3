/*
 * Turns a shape type into measurements and textures. The constructor reads the type's inner size
 * and border thickness from SIZES, derives the ratios that Piece uses for scaling, loads that
 * type's mask and border PNGs and builds mask sprites, and createBorder makes new sprites from the
 * border texture.
 */
package app.puzzle.tiles;

import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;

public class TileShape
{
	/**
	 * Indexed by type, so type must be 0 to 3; each row is size, then thickness.
	 */
	public static final float SIZES[][] =
	{
	{
		172, 41.4f
	},
	{
		7500, 1000
	},
	{
		7032, 1234
	},
	{
		6539.76031f, 1234
	} };
	
	public TileShape(final int type)
	{
		this.type = type;
		size = SIZES[type][0];
		thickness = SIZES[type][1];
		// For type 0: 172 + 2 × 41.4 = 254.8, so inverseRatio is about 1.48.
		outerSize = size + thickness * 2;
		sizeRatio = size / outerSize;
		inverseRatio = 1.0f / sizeRatio;
		thicknessRatio = thickness / size;
		
		maskId = AtlasManager.loadPng("Content/b_m/mask" + type);
		borderId = AtlasManager.loadPng("Content/b_m/border" + type);
		
		frames = new Sprite[3][4];
		
		// Each of the three rows holds four sprites on the same mask frame, 0, 1 or 2.
		for (int i = 0; i < 4; i++)
		{
			frames[0][i] = new Sprite(0.5f, 0);
			frames[0][i].setFrame(maskId, 0, false, true);
				
			frames[1][i] = new Sprite(0.5f, 0);
			frames[1][i].setFrame(maskId, 1, false, true);
				
			frames[2][i] = new Sprite(0.5f, 0);
			frames[2][i].setFrame(maskId, 2, false, true);
		}
	}
	
	public Sprite createBorder(final int index)
	{
		final Sprite s = new Sprite(0.5f, 1);
		s.setFrame(borderId, index);
		return s;
	}
	
	public final int type;
	public final float size, thickness, outerSize, sizeRatio, inverseRatio,
		thicknessRatio;
	
	public final int maskId, borderId;
	public final Sprite frames[][];
}
