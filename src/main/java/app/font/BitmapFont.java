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
    public long handle;
    public float lineSpacing;
    public int spaceWidth;
    public final int textureId;
    public String charset;
    public int charCount;
    public Sprite[] sprites;
    public int fontIndex;
    public static Comparator<Glyph> widthComparator;

    // font rendered at runtime from the .ttf asset
    public BitmapFont(int id, String alphabet) {
        // The characters to render come from alphabet. Its order only matters as a tie-break,
        // because glyphs are re-sorted by width.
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
        if (alphabet == null || alphabet.isEmpty()) {
            throw new ConfigException(10, 0); // charset is empty
        }
        Typeface typeface = Typeface.createFromAsset(GLView.activity.getAssets(), new StringBuilder().append(fontNames[fontIndex]).append(".ttf").toString());
        if (isBold) {
            typeface = Typeface.create(typeface, Typeface.BOLD);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface);
        int glyphCount = alphabet.length();
        char[] chars = new char[glyphCount];
        alphabet.getChars(0, glyphCount, chars, 0);
        float lineHeight = 0.f;
        ArrayList<Glyph> fittedGlyphs = null;
        ArrayList<Glyph> glyphs;
        Paint.FontMetrics metrics = null;
        int fontSize = (int) Math.pow(2.f, 5); // start at 32
        int goodSize = 0;
        boolean fits;
        float x;
        float y;
        // search for the largest font size whose glyphs fit into the texture
        for (int stepExponent = 4; stepExponent >= -1; stepExponent--) {
            fits = false;
            int step = (int) Math.pow(2.f, stepExponent);
            paint.setTextSize(fontSize);
            metrics = paint.getFontMetrics();
            // The row height is the full ascent-to-descent span, rounded up to whole pixels.
            lineHeight = Math.abs(metrics.bottom) + Math.abs(metrics.top);
            lineHeight = (float) Math.ceil(lineHeight);
            float[] charWidths = new float[glyphCount];
            paint.getTextWidths(chars, 0, glyphCount, charWidths);
            glyphs = new ArrayList<Glyph>(glyphCount);
            for (int i = 0; i < glyphCount; i++) {
                glyphs.add(new Glyph(chars[i], charWidths[i]));
            }
            Collections.sort(glyphs, widthComparator);
            // A copy is kept because the packing loop consumes glyphs. The winning size's copy is
            // reused for drawing.
            ArrayList<Glyph> sortedGlyphs = new ArrayList<Glyph>(glyphs);
            x = 0.f;
            y = 0.f;
            Glyph curr;
            int glyphIndex;
            while (true) {
                glyphIndex = 0;
                curr = glyphs.get(0);
                // Shelf packing: take the widest glyph that still fits in the row, else open a new
                // row. Glyphs and rows are separated by a 1 px gap, and x is rounded up to whole
                // pixels.
                if (x + curr.width > maxWidth) { //no space for curr
                    glyphIndex = indexOfFit(glyphs, maxWidth - x);
                    if (glyphIndex != -1) { // fits somewhere
                        curr = glyphs.get(glyphIndex);
                    } else { //move to the next line
                        glyphIndex = 0;
                        y += lineHeight + 1;
                        if (y + lineHeight > maxHeight) {
                            break;
                        }
                        x = 0;
                    }
                }
                x += curr.width + 1;
                x = Double.valueOf(Math.ceil(x)).intValue();
                glyphs.remove(glyphIndex);
                if (glyphs.isEmpty()) {
                    fits = true;
                    break;
                }
            }
            if (fits) {
                goodSize = fontSize;
                fittedGlyphs = sortedGlyphs;
            }
            if (stepExponent >= 0) {
                if (!fits) {
                    step = -step; //decrement
                }
                fontSize += step;
            }
        }

        if (fittedGlyphs == null) {
            throw new ConfigException(10, 1); // glyphs do not fit into the texture at any size
        }
        // recompute the metrics for the chosen size
        if (goodSize != fontSize) {
            paint.setTextSize(goodSize);
            metrics = paint.getFontMetrics();
            lineHeight = Math.abs(metrics.bottom) + Math.abs(metrics.top);
            lineHeight = (float) Math.ceil(lineHeight);
        }
        Bitmap fontBmp = Bitmap.createBitmap((int) maxWidth, (int) maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fontBmp);
        Rect fullRect = new Rect(0, 0, (int) maxWidth, (int) maxHeight);
        ArrayList<Rect> rects = new ArrayList<Rect>(glyphCount);
        ArrayList<Character> symbols = new ArrayList<Character>(glyphCount);
        x = 0.f;
        y = 0.f;
        Glyph curr;
        int glyphIndex;
        while (true) {
            glyphIndex = 0;
            // This repeats the same packing on the same sorted glyphs, so the layout equals the
            // one that fit.
            curr = fittedGlyphs.get(0);
            if (x + curr.width > maxWidth) { //no space for curr
                glyphIndex = indexOfFit(fittedGlyphs, maxWidth - x);
                if (glyphIndex != -1) { // fits somewhere
                    curr = fittedGlyphs.get(glyphIndex);
                } else { // move to next
                    glyphIndex = 0;
                    y += lineHeight + 1.f;
                    if (y + lineHeight > maxHeight) {
                        throw new ConfigException(10, 1); // glyphs do not fit into the texture
                    }
                    x = 0.f;
                }
            }
            Rect glyphRect = new Rect((int) x, (int) y, Double.valueOf(Math.ceil(x + curr.width)).intValue(), (int) (y + lineHeight));
            int api = Build.VERSION.SDK_INT;
            // Newer API levels reject expanding clip ops such as REPLACE. There, the glyph clip is
            // undone with save/restore instead.
            if (api >= Build.VERSION_CODES.O) {
                canvas.save();
            }
            canvas.clipRect(glyphRect);
            paint.setColor(Color.WHITE);
            // metrics.top is negative, so the baseline at y - top puts the glyph's top at
            // y.
            canvas.drawText(curr.chars, 0, 1, x, y - metrics.top, paint);
            if (api >= Build.VERSION_CODES.O) {
                canvas.restore();
            }
            rects.add(glyphRect);
            symbols.add(curr.chars[0]);
            x += curr.width + 1;
            x = Double.valueOf(Math.ceil(x)).intValue();
            fittedGlyphs.remove(glyphIndex);
            if (fittedGlyphs.isEmpty()) {
                break;
            }
            if (api >= Build.VERSION_CODES.O) {
                canvas.save();
                canvas.clipRect(fullRect);
                canvas.restore();
            } else {
                canvas.clipRect(fullRect, Region.Op.REPLACE);
            }
        }

        textureId = AtlasManager.createFromBitmap(new StringBuilder().append(fontNames[id]).append(".ttf").toString(), fontBmp, false, true);
        // The bitmap is recycled here and must not be touched after this point.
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
        StringBuilder packedChars = new StringBuilder();
        for (int i = 0; i < glyphCount; i++) {
            Rect rect = rects.get(i);
            if (rect != null) {
                int count = atlas.frameCount;
                Atlas.Frame[] grown = new Atlas.Frame[count + 1];
                System.arraycopy(atlas.frames, 0, grown, 0, count);
                grown[atlas.frameCount] = new Atlas.Frame(rect.left, rect.top, rect.width(), rect.height());
                atlas.frames = grown;
                atlas.frameCount++;
            }
            packedChars.append(symbols.get(i));
        }

        this.lineSpacing = 0.f;
        float spaceWidths[] = new float[1];
        paint.getTextWidths(" ", spaceWidths);
        this.spaceWidth = (int) spaceWidths[0];
        // The leading space has no sprite; its advance is spaceWidth. Example: alphabet "AB" with B
        // wider gives charset " BA".
        this.charset = new StringBuilder().append(" ").append(packedChars.toString()).toString();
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
        byte[] bytes = Utils.loadAssetBytes(new StringBuilder().append(fontNames[fontIndex]).append(".cs").toString(), 0);
        String text = "";
        try {
            text = new String(bytes, new StringBuilder().append(new StringBuilder().append("FTU").reverse().toString()).append("-8").toString());
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(BitmapFont.class.getName()).log(Level.SEVERE, null, ex);
        }

        // lines: line spacing, space width, charset
        String[] lines = text.replaceAll("\r", "").split("\n");
        this.lineSpacing = Float.valueOf(lines[0]);
        this.spaceWidth = Integer.valueOf(lines[1]);
        this.charset = new StringBuilder().append(" ").append(lines[2]).toString();
        buildGlyphs();
    }

    /**
     * The list is sorted widest first, so the first match is the widest glyph that fits. Returns
     * -1 when none fits.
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
     * The charset must hold the leading space plus at least one glyph. The native font gets the
     * full count, while the sprite arrays skip the space.
     */
    public final void buildGlyphs() {
        this.charCount = charset.length();
        this.sprites = new Sprite[charCount - 1];
        long[] handles = new long[charCount - 1];
        for (int i = 0; i < charCount - 1; i++) {
            sprites[i] = new Sprite(0.f, 0.f);
            sprites[i].setFrame(textureId, i);
            GLView.Sprite2DSetColorOne(sprites[i].handle, -1); // white
            handles[i] = sprites[i].handle;
        }
        sprites[0].finish();
        handle = GLView.MyFontNew(charCount, handles, lineSpacing, -1, spaceWidth);
    }

    @Override
    public void finalize() throws Throwable {
        // The native font lives until the garbage collector finalizes this object.
        GLView.MyFontFree(handle);
        super.finalize();
    }

    // ================================================
    public class Glyph implements Comparable {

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
            // Sorts by descending width. Equal widths compare 0, and Collections.sort is stable,
            // so they keep charset order.
            return this.width > ((Glyph) glyph2).width ? -1 : this.width < ((Glyph) glyph2).width ? 1 : 0;
        }
    }
}
