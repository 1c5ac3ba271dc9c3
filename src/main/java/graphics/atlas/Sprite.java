/*
 * Wraps one native 2D sprite handle and fills it with geometry from an atlas frame, a shared white
 * texture or a rendered Android drawable. Every setter forwards to a GLView static call on handle;
 * size and scale live in the native, so getWidth and getHeight reflect whatever setScale,
 * setWidth, setHeight or fitInto set last. textureWidth is the only state kept here, set each time
 * a frame is bound. The native sprite is freed from finalize, so it lives as long as this object
 * stays reachable.
 */
package graphics.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import mobi.teldebex.gamelib.GLView;

/**
 * One native Sprite2D. Sprite2DDraw(handle, x, y) puts the pivot at (x,y); the pivot is given as
 * a fraction of the size, so (0,0) is the top-left corner and (0.5,0.5) the centre. Sizes are read
 * back from the native, so a raw Sprite2DSetScale is seen by the getters at once.
 */
public class Sprite {

	/**
	 * Native sprite id from Sprite2DNew; every GLView call here passes it and finalize frees it.
	 */
	public long handle;
	/** Width of the last bound frame in texture coordinates (1 = the whole texture). */
	public float textureWidth;

	public Sprite(float px, float py) {
		// The native takes the pivot; a new sprite has scale 1.
		handle = GLView.Sprite2DNew(px, py);
	}

	/** A sprite drawn around its centre. */
	public static Sprite create() {
		return new Sprite(0.5f, 0.5f);
	}

	public void setFrame(int atlas, int frame) {
		Atlas a = AtlasManager.getAtlas(atlas);
		// Frame width over atlas width: a 64-pixel frame in a 256-pixel atlas gives 0.25.
		textureWidth = a.frames[frame].width / a.width;
		GLView.Sprite2DSetTextureAtlas(handle, a.textureId, a.frames[frame].vertexCount, positions(a.frames[frame]), a.width, a.height);
	}

	public void setFrame(int atlas, int frame, boolean flipX, boolean flipY) {
		Atlas a = AtlasManager.getAtlas(atlas);
		textureWidth = a.frames[frame].width / a.width;
		// Same binding with the flip flags passed through; textureWidth does not depend on the
		// flip.
		GLView.Sprite2DSetTextureAtlasFlip(handle, a.textureId, a.frames[frame].vertexCount, flipX, flipY, positions(a.frames[frame]), a.width, a.height);
	}

	/** Corners of the frame as interleaved pixel (x,y) pairs. */
	private static float[] positions(Atlas.Frame f) {
		// Two floats per vertex: a frame of 4 corners gives {x0,y0,x1,y1,x2,y2,x3,y3}.
		float[] pos = new float[f.vertexCount * 2];
		for (int i = 0; i < f.vertexCount; i++) {
			pos[i * 2] = f.xs[i];
			pos[i * 2 + 1] = f.ys[i];
		}
		return pos;
	}

	/**
	 * A w×h rectangle of one colour. It samples a white 1×1 texture, stretched over the whole
	 * rectangle, tinted with argb.
	 */
	public void fill(float w, float h, int argb) {
		rect(w, h);
		GLView.Sprite2DSetColorOne(handle, argb);
	}

	/** A w×h rectangle with one colour per corner. */
	public void gradient(float w, float h, int[] argb) {
		rect(w, h);
		GLView.Sprite2DSetColors(handle, null, argb, 1f);
	}

	private void rect(float w, float h) {
		Atlas white = AtlasManager.getAtlas(whiteAtlas());
		// The white texture counts as full width, so getTextureWidth()/getWidth() comes out as 1/w
		// at scale 1.
		textureWidth = 1f;
		// The corners are those of a w×h frame at the origin and the size passed is w and h cast
		// to int, so 10.5×4 passes 10×4.
		GLView.Sprite2DSetTextureAtlas(handle, white.textureId, 4, positions(new Atlas.Frame(0, 0, w, h)), (int) w, (int) h);
	}

	private static int whiteAtlas() {
		// Created on first use and found by name afterwards, so every fill and gradient sprite
		// shares one texture.
		int id = AtlasManager.findAtlas("Sprite/white");
		if (id == -1) {
			Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			// -1 is 0xFFFFFFFF, opaque white in ARGB.
			bmp.eraseColor(-1);
			id = AtlasManager.createFromBitmap("Sprite/white", bmp, false, true);
			// The bitmap is recycled right after createFromBitmap, so that call must be done with
			// its pixels by the time it returns.
			bmp.recycle();
		}
		return id;
	}

	/**
	 * Draws the Android drawable at w×h into a texture of its own, binds its frame 0 and returns
	 * the drawable's padding.
	 */
	public Rect loadDrawable(int resId, int w, int h) {
		Drawable d = GLView.activity.getResources().getDrawable(resId, null);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// setBounds must come before draw, or the drawable paints at its previous bounds instead
		// of w×h.
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bmp));
		Rect padding = new Rect();
		d.getPadding(padding);
		// The name holds resId and size, so the same drawable at another size gets its own atlas.
		int atlas = AtlasManager.createFromBitmap("drawable/" + resId + "/" + w + "x" + h, bmp, false, true);
		bmp.recycle();
		// Binding frame 0 also sets textureWidth from that frame.
		setFrame(atlas, 0);
		return padding;
	}

	/** Width with the scale applied. */
	public float getWidth() {
		return GLView.Sprite2DGetWidthScaled(handle);
	}

	/** Height with the scale applied. */
	public float getHeight() {
		return GLView.Sprite2DGetHeightScaled(handle);
	}

	/**
	 * Unscaled size; setWidth, setHeight and fitInto divide by it to get the scale.
	 */
	public float getBaseWidth() {
		return GLView.Sprite2DWidth(handle);
	}

	public float getBaseHeight() {
		return GLView.Sprite2DHeight(handle);
	}

	/** Divided by getWidth() it gives texture coordinates per screen pixel. */
	public float getTextureWidth() {
		return textureWidth;
	}

	public void setScale(float scale) {
		GLView.Sprite2DSetScale(handle, scale);
	}

	/** Scales uniformly to the given width. */
	public void setWidth(float w) {
		// Example: base width 200 and w 100 give scale 0.5, which halves the height too.
		setScale(w / getBaseWidth());
	}

	/** Scales uniformly to the given height. */
	public void setHeight(float h) {
		setScale(h / getBaseHeight());
	}

	/** The largest uniform scale that fits into maxW×maxH. */
	public void fitInto(float maxW, float maxH) {
		// Example: base 200×100 into 100×100 gives min(0.5, 1.0) = 0.5, so the sprite ends 100×50.
		setScale(Math.min(maxW / getBaseWidth(), maxH / getBaseHeight()));
	}

	/** The getters read the native, so there is nothing to refresh. */
	public void updateSize() {
	}

	/** Nothing is pending after the frames are bound. */
	public void finish() {
	}

	@Override
	protected void finalize() throws Throwable {
		// Frees the native sprite when the collector finalizes this object; nothing else here
		// frees it, so a handle must belong to one Sprite only.
		GLView.Sprite2DFree(handle);
		super.finalize();
	}
}
