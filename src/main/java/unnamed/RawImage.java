/*
 * Describes one sprite frame as a region of a shared sheet image plus a draw offset, and draws it
 * through drawRegion with one of eight transforms chosen by three flag bits. When a frame is
 * flipped, the anchor offsets move it to the other side of the point so that the mirror image
 * lines up. Static helpers flip and transpose raw pixel and alpha arrays, in place or into a copy.
 * enableAlpha swaps frames without alpha support for TransformedImage copies.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of a sprite sheet: a region of the sheet image drawn with an
 * offset. Flags: bit 1 mirrors across x, bit 0 across y, bit 2 transposes.
 */
public class RawImage {
    public Image sourceImage;
    public short sourceX;
    public short sourceY;
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;

    // Sprite transforms for the flags 0..7 (bit 0 flips y, bit 1 flips x, bit 2 transposes)
    private static final int[] TRANSFORMS = {0, 1, 2, 3, 4, 6, 7, 5};

    public void drawAt(Graphics g, int x, int y, int flags) {
        // With bit 2 set, the drawn frame is height wide and width high; a frame with a zero side
        // is not drawn.
        int w = (flags & 4) != 0 ? this.height : this.width;
        int h = (flags & 4) != 0 ? this.width : this.height;
        if (w > 0 && h > 0) {
            g.drawRegion(this.sourceImage, this.sourceX, this.sourceY, this.width, this.height,
                    TRANSFORMS[flags & 7], x + anchorOffsetX(flags), y + anchorOffsetY(flags), Graphics.TOP | Graphics.LEFT);
        }
    }

    // A mirrored frame extends to the left of (above) the point it is drawn at
    public int anchorOffsetX(int flags) {
        int w = (flags & 4) != 0 ? this.height : this.width;
        // Example: offsetX 3 and width 10 with bit 1 give -13, so the frame covers x-13 to x-3,
        // the mirror of x+3 to x+13.
        return (flags & 2) != 0 ? -this.offsetX - w : this.offsetX;
    }

    public int anchorOffsetY(int flags) {
        int h = (flags & 4) != 0 ? this.width : this.height;
        return (flags & 1) != 0 ? -this.offsetY - h : this.offsetY;
    }

    /**
     * Keeps only the two flip bits and drops the transpose bit.
     */
    public int transposeFlags(int flags) {
        return flags & 3;
    }

    /**
     * Expects at least six values: offset x and y, then source x and y, then width and height.
     */
    public void setFrameData(short[] values) {
        this.offsetX = values[0];
        this.offsetY = values[1];
        this.sourceX = values[2];
        this.sourceY = values[3];
        this.width = values[4];
        this.height = values[5];
    }

    /**
     * The target shares the same Image object rather than a copy of its pixels.
     */
    public void copyPropertiesTo(RawImage target) {
        target.sourceImage = this.sourceImage;
        target.sourceX = this.sourceX;
        target.sourceY = this.sourceY;
        target.width = this.width;
        target.height = this.height;
        target.offsetX = this.offsetX;
        target.offsetY = this.offsetY;
    }

    public void setAlpha(int alpha) {
    }

    public boolean supportsAlpha() {
        return false;
    }

    public static void loadImages(RawImage[] frames, int key, byte[] palette, DataInputStream stream) {
        Image image = ResourceLoader.getImageWith(key, palette);
        // Every frame gets the one image built from the key and palette.
        for (int i = 0; i < frames.length; i++) {
            frames[i].sourceImage = image;
        }
    }

    // Frames that are to be drawn with alpha get a pixel copy of their own
    public static void enableAlpha(RawImage[] images) {
        // Replaces entries in the caller's array; frames that already support alpha are kept.
        for (int i = 0; i < images.length; i++) {
            if (!images[i].supportsAlpha()) {
                images[i] = new TransformedImage(images[i]);
            }
        }
    }

    public static void transformPixels(int[] pixels, int w, int h, int flags) {
        if ((flags & 2) != 0) {
            mirrorPixels(pixels, w, h);
        }
        if ((flags & 1) != 0) {
            // Rows swap from the outside in; with an odd height the middle row stays where it is.
            for (int top = 0, bottom = (h - 1) * w; top < bottom; top += w, bottom -= w) {
                for (int i = 0; i < w; i++) {
                    int p = pixels[top + i];
                    pixels[top + i] = pixels[bottom + i];
                    pixels[bottom + i] = p;
                }
            }
        }
    }

    public static void transformAlpha(byte[] alpha, int w, int h, int flags) {
        for (int row = 0; (flags & 2) != 0 && row < h; row++) {
            for (int l = row * w, r = l + w - 1; l < r; l++, r--) {
                byte a = alpha[l];
                alpha[l] = alpha[r];
                alpha[r] = a;
            }
        }
        if ((flags & 1) != 0) {
            for (int top = 0, bottom = (h - 1) * w; top < bottom; top += w, bottom -= w) {
                for (int i = 0; i < w; i++) {
                    byte a = alpha[top + i];
                    alpha[top + i] = alpha[bottom + i];
                    alpha[bottom + i] = a;
                }
            }
        }
    }

    // The transposed copy is h pixels wide and w high
    public static int[] transposePixels(int[] pixels, int w, int h) {
        // Example: with w 3 and h 2, pixel (2, 0) at index 2 lands at index 2 * 2 + 0 = 4.
        int[] result = new int[pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                result[x * h + y] = pixels[y * w + x];
            }
        }
        return result;
    }

    public static void mirrorPixels(int[] pixels, int w, int h) {
        for (int row = 0; row < h; row++) {
            for (int l = row * w, r = l + w - 1; l < r; l++, r--) {
                int p = pixels[l];
                pixels[l] = pixels[r];
                pixels[r] = p;
            }
        }
    }
}
