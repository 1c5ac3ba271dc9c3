/*
 * Wraps a native string object. The constructor turns each line into indices into the font's
 * charset, creates the native string at scale 1 and caches its measured size. Every scale change
 * goes through setScale, which updates the native and measures again, so width and height always
 * match scale. Fonts are created lazily in a shared array sized by fontCount, which must be set
 * before the first label is made.
 */
package app.font;

import app.engine.Utils;

import mobi.teldebex.gamelib.GLView;

/**
 * A text of one or more lines ('\n') on a native MyString, in one of the fonts of the table. The
 * size is one uniform scale; width and height are the scaled sizes read back from the native.
 * Align bits: 1 centre, 2 vertical centre, 4 left, 8 right.
 */
public class TextLabel {

	/** Every character the runtime fonts must render. */
	public static String alphabet;
	public static int fontCount;
	/** One font per index, built on first use. */
	public static BitmapFont[] fonts;

	public long handle;
	public BitmapFont font;
	public float width, height, scale = 1f;

	/** The result of {@link #measure(String, int, float, float, int)}. */
	public static class Measure {
		/** The fitted width. */
		public float width;
	}

	public static BitmapFont getFont(int fontId) {
		if (fonts == null) {
			fonts = new BitmapFont[fontCount];
		}
		if (fonts[fontId] == null) {
			// Font type 1 is built with the alphabet string; every other type is built by id
			// alone.
			fonts[fontId] = BitmapFont.fontTypes[fontId] == 1 ? new BitmapFont(fontId, alphabet) : new BitmapFont(fontId);
		}
		return fonts[fontId];
	}

	/** At scale 1. */
	public TextLabel(String text, int fontId, int align) {
		font = getFont(fontId);
		// Limit -1 keeps trailing empty lines, so "a\n" gives two lines, the second one empty.
		String[] lines = text.split("\n", -1);
		int[][] codes = new int[lines.length][];
		for (int l = 0; l < lines.length; l++) {
			codes[l] = new int[lines[l].length()];
			for (int i = 0; i < codes[l].length; i++) {
				// Characters the font lacks become spaces (index 0).
				codes[l][i] = Math.max(0, font.charset.indexOf(lines[l].charAt(i)));
			}
		}
		// The label owns this native handle; it is freed only in finalize.
		handle = GLView.MyStringNew(codes, font.handle, 0, 0f, font.lineSpacing, align);
		measure();
	}

	/**
	 * Line height sizeMm millimetres, made smaller if the widest line would pass maxWidth.
	 */
	public TextLabel(String text, int fontId, float maxWidth, int align, float sizeMm) {
		this(text, fontId, align);
		// The smaller of two scales wins: one gives a line height of sizeMm, the other makes the
		// widest line maxWidth. width is still the scale-1 width here. E.g. if sizeMm asks for 2.0
		// but the text is 300 wide at scale 1 and maxWidth is 450, the scale is 1.5.
		setScale(Math.min(Utils.mmToPx(sizeMm) / GLView.MyFontGetHeight(font.handle, 1f), maxWidth / width));
	}

	/** The largest scale at which the text fits into maxW×maxH. */
	public static TextLabel create(String text, int fontId, float maxW, float maxH, int align) {
		TextLabel label = new TextLabel(text, fontId, align);
		// E.g. text 200×40 at scale 1 in a 100×30 box gives min(0.5, 0.75) = 0.5. A zero width or
		// height makes its ratio infinite in float arithmetic, so the other side decides.
		label.setScale(Math.min(maxW / label.width, maxH / label.height));
		return label;
	}

	public static Measure measure(String text, int fontId, float maxW, float maxH, int align) {
		Measure m = new Measure();
		// Builds a whole label only to read its width. The label is then dropped, and its native
		// is freed when it is finalized.
		m.width = create(text, fontId, maxW, maxH, align).width;
		return m;
	}

	/** Reads the scaled sizes back from the native; returns the width. */
	public float measure() {
		width = GLView.MyStringGetWidthMax(handle);
		height = GLView.MyStringGetHeightAll(handle);
		return width;
	}

	public float getHeight() {
		// Asks the native each time instead of using the cached height.
		return GLView.MyStringGetHeightAll(handle);
	}

	public float getLineWidth(int line) {
		return GLView.MyStringGetWidthLine(handle, line);
	}

	public void setScale(float s) {
		scale = s;
		GLView.MyStringSetScale(handle, s);
		measure();
	}

	/** Scales uniformly so that the widest line is w wide. */
	public void setSize(float w) {
		// Relative to the current scale: e.g. at scale 2 with width 300, setSize(150) sets scale
		// 1.
		setScale(scale * w / width);
	}

	/** Scales uniformly so that all lines together are h high. */
	public void setHeight(float h) {
		setScale(scale * h / height);
	}

	public void draw(float x, float y, int line, int align) {
		GLView.MyStringDrawLine(handle, x, y, line, align);
	}

	@Override
	protected void finalize() throws Throwable {
		GLView.MyStringFree(handle);
		super.finalize();
	}
}
