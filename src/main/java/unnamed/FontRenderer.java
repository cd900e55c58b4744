/*
 * Bitmap font drawn from one image per glyph, found through GameScreen.charIndex. Widths add up
 * glyph by glyph, and every string is as tall as glyph 0. drawSubstring turns the anchor into a
 * top-left corner from those sizes, then draws each glyph and moves right by its width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A bitmap font: glyph i of the set is the character c with GameScreen.charIndex(c) == i. */
public class FontRenderer {
    private RawImage[] glyphs;

    public FontRenderer() {
    }

    public FontRenderer(RawImage[] glyphs) {
        this.glyphs = glyphs;
    }

    public void useFont(RawImage[] glyphs) {
        this.glyphs = glyphs;
    }

    public int getHeight() {
        // Glyph 0 sets the height for all text, so getHeight and stringHeight need glyphs set
        // first.
        return this.glyphs[0].height;
    }

    public int charWidth(char c) {
        return this.glyphs[GameScreen.charIndex(c)].width;
    }

    public int charHeight(char c) {
        return this.glyphs[GameScreen.charIndex(c)].height;
    }

    public int stringWidth(String s) {
        return substringWidth(s, 0, s.length());
    }

    public int substringWidth(String s, int offset, int length) {
        int width = 0;
        for (int i = offset; i < offset + length; i++) {
            width += charWidth(s.charAt(i));
        }
        return width;
    }

    public int stringHeight(String s) {
        return getHeight();
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawSubstring(g, s, 0, s.length(), x, y, anchor);
    }

    public void drawSubstring(Graphics g, String s, int offset, int length, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Centring shifts left by half the width, rounded down: a width of 41 moves x by 20.
            x -= substringWidth(s, offset, length) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            // Without HCENTER or RIGHT the x is the left edge.
            x -= substringWidth(s, offset, length);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // Without VCENTER or BOTTOM the y is the top edge.
            y -= getHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getHeight();
        }
        for (int i = offset; i < offset + length; i++) {
            RawImage glyph = this.glyphs[GameScreen.charIndex(s.charAt(i))];
            glyph.drawAt(g, x, y, 0);
            // Stepping by each glyph's width keeps drawn text as wide as substringWidth reports.
            x += glyph.width;
        }
    }

    public boolean hasGlyphImages() {
        // False after the no-argument constructor until useFont supplies glyphs.
        return this.glyphs != null;
    }

    public RawImage[] getGlyphImages() {
        return this.glyphs;
    }
}
