/*
 * Word-wraps a string to a pixel width with a FontRenderer and draws the result. layoutText stores
 * each line as an (offset, length) pair in lineOffsets. draw reads those pairs back and renders
 * only the lines that fall inside the Graphics clip. A layout must come before draw, since draw
 * uses the font set there. getHeight is the line count times the font height plus extra spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLayout {

    private static final char[] BREAK_CHARS = {' ', '@', '-'};
    private BaseCanvas2 owner;
    private FontRenderer font;
    private int alpha;
    private String text;
    private int maxWidth;
    private int fontHeight;
    private int extraSpacing;
    /**
     * One pair per line: the start index in text, then the character count; a blank line has
     * length 0.
     */
    private short[] lineOffsets;
    private char[] breakChars;

    public TextLayout(BaseCanvas2 owner) {
        this.alpha = 255;
        this.owner = owner;
        reset();
    }

    public void draw(Graphics g, int x, int y, int flags) {
        if (this.text != null) {
            // Glyph images get the alpha only when it differs from 255.
            if ((this.font.hasGlyphImages()) && (this.alpha != 255)) {
                applyAlphaTo(this.font.getGlyphImages(), this.alpha);
            }
            int drawX;
            int drawY;

            // Bit 0 centres within maxWidth and bit 3 aligns right; the flags are also passed on
            // to the font.
            if ((flags & 0x1) == 1) {
                drawX = x + (this.maxWidth >> 1);
            } else {
                if ((flags & 0x8) == 8) {
                    drawX = x + this.maxWidth;
                } else {
                    drawX = x;
                }
            }
            drawY = y;

            int clipStart = g.getClipY();
            int clipHeight = g.getClipHeight();
            int lineHeight = getLineHeight();
            int clipEnd = clipStart + clipHeight;
            int startLine = 0;

            // Lines wholly above the clip are skipped: y 10, clip top 50 and line height 12 skip 3
            // lines and start drawing at 46.
            if (y < clipStart) {
                int linesToSkip = (clipStart - y) / lineHeight;
                startLine += linesToSkip;
                drawY += startLine * lineHeight;
            }
            int i = startLine << 1;
            int total = this.lineOffsets.length;
            // Stops at the first line whose top lies below the clip bottom.
            while ((i < total) && (drawY <= clipEnd)) {
                int offset = this.lineOffsets[i];
                int length = this.lineOffsets[(i + 1)];

                if (length > 0) {
                    this.font.drawSubstring(g, this.text, offset, length, drawX, drawY, flags);
                }
                drawY += lineHeight;
                i += 2;
            }
        }
    }

    public int layout(String text, int maxWidth) {
        return layoutText(new FontRenderer(this.owner.getFontSource()), text, maxWidth);
    }

    public int layoutText(FontRenderer font, String text, int maxWidth) {

        this.text = text;
        this.maxWidth = maxWidth;
        int len = text.length();
        this.font = font;
        this.fontHeight = this.font.getHeight();
        short[] lines = null;

        // first pass counts the lines, second pass fills them in
        for (int i = 0; i < 2; i++) {
            int lineIndex = 0;
            int start = 0;

            while (start < len) {
                int pos = start;
                int lineWidth = 0;
                int hyphen = 0;
                int skip = 1;
                while ((lineWidth <= maxWidth) && (pos < len)) {
                    char c = text.charAt(pos);
                    // Drops a leading space at the start of a line. start advances together with
                    // pos, so a whole run of spaces is skipped.
                    if ((start == pos) && (c == ' ')) {
                        start++;
                        if (++pos >= len) {
                            break;
                        }
                        c = text.charAt(pos);
                    }
                    if ((c == '\n') || (c == '\r')) {
                        skip = 1;
                        // A CR LF pair counts as one break, and both characters are skipped.
                        if ((c == '\r') && (pos + 1 < len) && (text.charAt(pos + 1) == '\n')) {
                            skip = 2;
                        }
                        hyphen = 1;
                        break;
                    }
                    int charWidth = this.font.charWidth(c);
                    if (lineWidth + charWidth > maxWidth) {
                        break;
                    }
                    lineWidth += charWidth;
                    pos++;
                }

                // The line was ended by width, not a newline, so it falls back to the last space,
                // '@' or '-' after its first character.
                if ((hyphen == 0) && (pos < len)) {
                    int bestBreak = -1;
                    for (int k = 0; k < this.breakChars.length; k++) {
                        char breakChar = this.breakChars[k];
                        int index = StringUtil.findChar(text, breakChar, start + 1, pos);
                        // A '-' followed by a digit is not a break point, so '-5' stays together.
                        if ((bestBreak < index) && ((breakChar != '-') || (index + 1 >= len) || (!Character.isDigit(text.charAt(index + 1))))) {
                            bestBreak = index;
                        }
                    }
                    if ((bestBreak != -1) && (bestBreak > start) && (bestBreak < pos)) {
                        pos = bestBreak;
                        // At a space, the line ends before it and the space is skipped; at '@' or
                        // '-', the character stays at the end of the line.
                        if (text.charAt(bestBreak) == ' ') {
                            hyphen = 1;
                        } else {
                            pos++;
                            hyphen = 0;
                        }
                    }
                }
                if (lines != null) {
                    lines[lineIndex] = ((short) start);
                    lines[(lineIndex + 1)] = ((short) (pos - start));
                }
                lineIndex += 2;
                // When hyphen is set, skip characters (the space or line break) are dropped before
                // the next line starts.
                start = pos + (hyphen != 0 ? skip : 0);
            }
            if (lines == null) {
                // The counting pass sizes the array to the pairs it found, and the second pass
                // fills it.
                lines = new short[lineIndex];
            }
        }
        this.lineOffsets = lines;
        return getLineCount();
    }

    public int getHeight() {
        return getLineHeight() * getLineCount();
    }

    public int getLineCount() {
        return this.lineOffsets.length >> 1;
    }

    public int getLineHeight() {
        return this.fontHeight + this.extraSpacing;
    }

    public int getWidth() {
        return this.maxWidth;
    }

    public void reset() {
        this.text = null;
        this.extraSpacing = 0;
        this.fontHeight = 0;
        this.maxWidth = 0;
        this.font = null;
        this.lineOffsets = new short[0];
        this.breakChars = BREAK_CHARS;
    }

    private static void applyAlphaTo(RawImage[] images, int alpha) {
        RawImage.enableAlpha(images);
        for (int i = 0; i < images.length; i++) {
            images[i].setAlpha(alpha);
        }
    }
}
