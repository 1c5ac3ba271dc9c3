/*
 * Builds a font for the native renderer in one of two ways, both ending in buildGlyphs. The
 * two-argument constructor draws the characters of its string argument with the TTF asset
 * fontNames[id], searching for the largest text size whose glyphs, packed in rows widest first,
 * fit into an atlasWidths[id] by atlasHeights[id] bitmap; it uploads that bitmap as an atlas whose
 * frames become the glyph rectangles. The one-argument constructor loads a ready texture and reads
 * line spacing, space width and charset from the .cs asset. In both, charset starts with a space
 * that has no frame, so charset character i+1 uses frame i.
 */
package app.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;

import app.engine.Utils;
import app.game.engine.error.ConfigException;
import graphics.atlas.Atlas;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import mobi.teldebex.gamelib.GLView;

/**
 * Builds a glyph atlas plus a native font handle. fontNames, fontTypes, boldFlags (bold), atlasWidths
 * and atlasHeights must be filled for the id before construction.
 */
public class BitmapFont {

    public static boolean useAltLoader;
    public static int[] fontTypes;
    public static boolean[] boldFlags;
    public static int[] fontSizes;
    public static String[] fontNames;
    public static int[] atlasWidths;
    public static int[] atlasHeights;
    /**
     * Native font handle from MyFontNew, freed in finalize.
     */
    public long handle;
    public float lineSpacing;
    public int spaceWidth;
    public final int textureId;
    /**
     * A leading space plus one character per atlas frame, in frame order.
     */
    public String charset;
    public int charCount;
    public Sprite[] sprites;
    public int fontIndex;
    /**
     * Shared by all instances and created by the first rendering constructor; it orders glyphs
     * through Glyph.compareTo, widest first.
     */
    public static Comparator<Glyph> widthComparator;

    // font rendered at runtime from the .ttf asset
    public BitmapFont(int id, String family) {
        if (widthComparator == null) {
            widthComparator = new Comparator<BitmapFont.Glyph>() {
                @Override
                public int compare(Glyph glyph, Glyph glyph2) {
                    return glyph.compareTo(glyph2);
                }
            };
        }
        fontIndex = id;
        boolean isBold = boldFlags[fontIndex];
        float maxWidth = atlasWidths[id];
        float maxHeight = atlasHeights[id];
        if (family == null || family.isEmpty()) {
            throw new ConfigException(10, 0); // charset is empty
        }
        Typeface fontType = Typeface.createFromAsset(GLView.activity.getAssets(), new StringBuilder().append(fontNames[fontIndex]).append(".ttf").toString());
        // Bold is applied by Typeface.create on top of the asset's face.
        if (isBold) {
            fontType = Typeface.create(fontType, Typeface.BOLD);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTypeface(fontType);
        int test_charCount = family.length();
        char[] chars = new char[test_charCount];
        family.getChars(0, test_charCount, chars, 0);
        float test_singleLineHeight = 0.f;
        ArrayList<Glyph> test_glyphs = null;
        ArrayList<Glyph> glyphs;
        Paint.FontMetrics metrics = null;
        int test_fontSize = (int) Math.pow(2.f, 5); // start at 32
        int goodSize = 0;
        boolean test_fits;
        float test_x;
        float test_y;
        // search for the largest font size whose glyphs fit into the texture
        for (int CZ = 4; CZ >= -1; CZ--) {
            test_fits = false;
            // Binary search on the size: mul is 16, 8, 4, 2, 1 over the first five rounds, and
            // after each test the size moves up by mul if the glyphs fit, down if not. Example: 32
            // fits, 48 fails, 40 fits, 44 fails, 42 fits, then 43 is tested in the last round,
            // where mul is 0 and nothing is added. Sizes 1 to 63 can be reached; if even 1 fails,
            // no size is recorded.
            int mul = (int) Math.pow(2.f, CZ);
            paint.setTextSize(test_fontSize);
            metrics = paint.getFontMetrics();
            // Row height is the span from the top to the bottom of the font metrics, rounded up to
            // whole pixels.
            test_singleLineHeight = Math.abs(metrics.bottom) + Math.abs(metrics.top);
            test_singleLineHeight = (float) Math.ceil(test_singleLineHeight);
            float[] charWidths = new float[test_charCount];
            paint.getTextWidths(chars, 0, test_charCount, charWidths);
            glyphs = new ArrayList<Glyph>(test_charCount);
            for (int i = 0; i < test_charCount; i++) {
                glyphs.add(new Glyph(chars[i], charWidths[i]));
            }
            Collections.sort(glyphs, widthComparator);
            // Copy taken before packing empties glyphs, so the winning size keeps its sorted list
            // for the drawing pass.
            ArrayList<Glyph> sortedGlyphs = new ArrayList<Glyph>(glyphs);
            test_x = 0.f;
            test_y = 0.f;
            Glyph curr;
            int cl;
            while (true) {
                cl = 0;
                curr = glyphs.get(0);
                // The widest remaining glyph goes next; if it does not fit in the rest of the row,
                // the widest one that does is taken instead, and only when none fits does a new
                // row start, one pixel below the last.
                if (test_x + curr.width > maxWidth) { //no space for curr
                    cl = indexOfFit(glyphs, maxWidth - test_x);
                    if (cl != -1) { // fits somewhere
                        curr = glyphs.get(cl);
                    } else { //move to the next line
                        cl = 0;
                        test_y += test_singleLineHeight + 1;
                        // The size fails once a new row would reach past the bitmap bottom.
                        if (test_y + test_singleLineHeight > maxHeight) {
                            break;
                        }
                        test_x = 0;
                    }
                }
                test_x += curr.width + 1;
                // Each glyph is followed by a one-pixel gap and x is rounded up to a whole pixel.
                // Example: x 0 and width 10.3 give 11.3, rounded to 12.
                test_x = Double.valueOf(Math.ceil(test_x)).intValue();
                glyphs.remove(cl);
                if (glyphs.isEmpty()) {
                    test_fits = true;
                    break;
                }
            }
            if (test_fits) {
                goodSize = test_fontSize;
                test_glyphs = sortedGlyphs;
            }
            if (CZ >= 0) {
                if (!test_fits) {
                    mul = -mul; //decrement
                }
                test_fontSize += mul;
            }
        }

        if (test_glyphs == null) {
            throw new ConfigException(10, 1); // glyphs do not fit into the texture at any size
        }
        // recompute the metrics for the chosen size
        if (goodSize != test_fontSize) {
            paint.setTextSize(goodSize);
            metrics = paint.getFontMetrics();
            test_singleLineHeight = Math.abs(metrics.bottom) + Math.abs(metrics.top);
            test_singleLineHeight = (float) Math.ceil(test_singleLineHeight);
        }
        Bitmap fontBmp = Bitmap.createBitmap((int) maxWidth, (int) maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fontBmp);
        Rect testRect = new Rect(0, 0, (int) maxWidth, (int) maxHeight);
        ArrayList<Rect> rects = new ArrayList<Rect>(test_charCount);
        ArrayList<Character> symbols = new ArrayList<Character>(test_charCount);
        test_x = 0.f;
        test_y = 0.f;
        Glyph curr;
        int cl;
        while (true) {
            cl = 0;
            // The drawing pass repeats the same packing with the same widths and row height, so
            // glyphs land where the winning test placed them.
            curr = test_glyphs.get(0);
            if (test_x + curr.width > maxWidth) { //no space for curr
                cl = indexOfFit(test_glyphs, maxWidth - test_x);
                if (cl != -1) { // fits somewhere
                    curr = test_glyphs.get(cl);
                } else { // move to next
                    cl = 0;
                    test_y += test_singleLineHeight + 1.f;
                    if (test_y + test_singleLineHeight > maxHeight) {
                        throw new ConfigException(10, 1); // glyphs do not fit into the texture
                    }
                    test_x = 0.f;
                }
            }
            // Left and top are truncated, right is rounded up from x plus width, and the height is
            // one row.
            Rect glyphRect = new Rect((int) test_x, (int) test_y, Double.valueOf(Math.ceil(test_x + curr.width)).intValue(), (int) (test_y + test_singleLineHeight));
            int api = Build.VERSION.SDK_INT;
            // From API 26 the clip is scoped with save and restore; earlier versions reset it to
            // the whole bitmap after each glyph with Region.Op.REPLACE, an op that newer API
            // levels reject.
            if (api >= Build.VERSION_CODES.O) {
                canvas.save();
            }
            canvas.clipRect(glyphRect);
            paint.setColor(Color.WHITE);
            // metrics.top is negative, so the baseline sits that far below the row top and the
            // tallest part of a glyph starts at the row top.
            canvas.drawText(curr.chars, 0, 1, test_x, test_y - metrics.top, paint);
            if (api >= Build.VERSION_CODES.O) {
                canvas.restore();
            }
            // Rectangles and characters are recorded in drawing order, widest first, not in the
            // order of the input string.
            rects.add(glyphRect);
            symbols.add(curr.chars[0]);
            test_x += curr.width + 1;
            test_x = Double.valueOf(Math.ceil(test_x)).intValue();
            test_glyphs.remove(cl);
            if (test_glyphs.isEmpty()) {
                break;
            }
            if (api >= Build.VERSION_CODES.O) {
                canvas.save();
                canvas.clipRect(testRect);
                canvas.restore();
            } else {
                canvas.clipRect(testRect, Region.Op.REPLACE);
            }
        }

        // The bitmap is uploaded under the name fontNames[id].ttf and recycled right after the
        // upload.
        textureId = AtlasManager.createFromBitmap(new StringBuilder().append(fontNames[id]).append(".ttf").toString(), fontBmp, false, true);
        fontBmp.recycle();
        Atlas atlas = AtlasManager.getAtlas(textureId);
        // drop the atlas' first frame; the glyph frames are appended below
        if (atlas.frames.length > 0) {
            ArrayList<Atlas.Frame> frames = new ArrayList<Atlas.Frame>(atlas.frameCount);
            frames.addAll(Arrays.asList(atlas.frames));
            frames.remove(0);
            atlas.frames = new Atlas.Frame[--atlas.frameCount];
            for (int i = 0; i < atlas.frameCount; i++) {
                atlas.frames[i] = frames.get(i);
            }
        }
        StringBuilder set = new StringBuilder();
        for (int i = 0; i < test_charCount; i++) {
            Rect rect = rects.get(i);
            if (rect != null) {
                int count = atlas.frameCount;
                // The frame array grows by one per glyph, copying the old frames into the larger
                // array.
                Atlas.Frame[] grown = new Atlas.Frame[count + 1];
                System.arraycopy(atlas.frames, 0, grown, 0, count);
                grown[atlas.frameCount] = new Atlas.Frame(rect.left, rect.top, rect.width(), rect.height());
                atlas.frames = grown;
                atlas.frameCount++;
            }
            // set is built in the same order as the frames, so position i of set names frame i.
            set.append(symbols.get(i));
        }

        // Rendered fonts use no extra line spacing.
        this.lineSpacing = 0.f;
        float spw[] = new float[1];
        // Space width is measured at the chosen size and truncated to whole pixels.
        paint.getTextWidths(" ", spw);
        this.spaceWidth = (int) spw[0];
        this.charset = new StringBuilder().append(" ").append(set.toString()).toString();
        buildGlyphs();
    }

    // font loaded from a prebuilt texture and its .cs description
    public BitmapFont(int id) {
        this.fontIndex = id;
        if (useAltLoader) {
            this.textureId = AtlasManager.loadAjp(fontNames[fontIndex]);
        } else {
            this.textureId = AtlasManager.loadPng(fontNames[fontIndex]);
        }
        // The .cs asset holds line spacing, space width and charset on its first three lines;
        // fewer lines or non-numeric values make the constructor throw.
        byte[] arr = Utils.loadAssetBytes(new StringBuilder().append(fontNames[fontIndex]).append(".cs").toString(), 0);
        String text = "";
        try {
            text = new String(arr, new StringBuilder().append(new StringBuilder().append("FTU").reverse().toString()).append("-8").toString());
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(BitmapFont.class.getName()).log(Level.SEVERE, null, ex);
        }

        // lines: line spacing, space width, charset
        String[] part = text.replaceAll("\r", "").split("\n");
        this.lineSpacing = Float.valueOf(part[0]);
        this.spaceWidth = Integer.valueOf(part[1]);
        this.charset = new StringBuilder().append(" ").append(part[2]).toString();
        buildGlyphs();
    }

    /**
     * Returns the first glyph no wider than width; since the list is sorted widest first, that is
     * the widest glyph that fits. Example: widths 20, 12, 7 and width 10 give index 2; width 5
     * gives -1.
     */
    public final int indexOfFit(ArrayList<Glyph> array, float width) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).width <= width) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes one sprite per charset character after the leading space, sprite i showing frame i of
     * textureId, and passes their handles together with charCount, which counts the space, to
     * MyFontNew. charset needs at least one character besides the space, or sprites[0] does not
     * exist.
     */
    public final void buildGlyphs() {
        this.charCount = charset.length();
        this.sprites = new Sprite[charCount - 1];
        long[] arr = new long[charCount - 1];
        for (int i = 0; i < charCount - 1; i++) {
            sprites[i] = new Sprite(0.f, 0.f);
            sprites[i].setFrame(textureId, i);
            GLView.Sprite2DSetColorOne(sprites[i].handle, -1); // white
            arr[i] = sprites[i].handle;
        }
        sprites[0].finish();
        handle = GLView.MyFontNew(charCount, arr, lineSpacing, -1, spaceWidth);
    }

    /**
     * Frees the native font when the object is collected.
     */
    @Override
    public void finalize() throws Throwable {
        GLView.MyFontFree(handle);
        super.finalize();
    }

    // ================================================
    public class Glyph implements Comparable {

        /**
         * A one-element array, so the glyph can be passed to the char-array form of
         * Canvas.drawText.
         */
        public char[] chars;
        public float width;

        public Glyph(char c, float width) {
            this.chars = new char[1];
            this.chars[0] = c;
            this.width = width;
        }

        // wider glyphs sort first
        @Override
        public int compareTo(Object glyph2) {
            // Example: widths 9 and 5 compare as -1, placing 9 first; equal widths compare as 0.
            return this.width > ((Glyph) glyph2).width ? -1 : this.width < ((Glyph) glyph2).width ? 1 : 0;
        }
    }
}
