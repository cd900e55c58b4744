/*
 * Keeps an ARGB pixel copy of a RawImage region and draws it at a chosen opacity with flip flags,
 * rewriting the buffer only when the requested state differs from the one it holds. drawAt adds
 * the anchor offset and, for flag 0x4, switches to a cached transposed copy with adjusted flags.
 * drawInternal then brings flags and alpha up to date before drawing. Alpha is set either by
 * scaling a saved alpha channel or by XOR-swapping the top byte of opaque pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TransformedImage extends RawImage {

    /**
     * Requested opacity as a signed byte; the default -1 reads back as 255, fully opaque.
     */
    private byte alpha;
    /**
     * Flags already applied to both pixels and alphaChannel, so they stay aligned index for index.
     */
    private byte tint;
    /**
     * Opacity the buffer now holds; 0 means the pixels have not been split yet.
     */
    private byte alphaApplied;
    private int[] pixels;
    private byte[] alphaChannel;
    private TransformedImage cachedCopy;


    public TransformedImage(RawImage img) {
        this.alpha = -1;
        img.copyPropertiesTo(this);
        initFrom(img);
    }

    private TransformedImage() {
        this.alpha = -1;
    }

    private void copyFrom(TransformedImage s) {
        s.copyPropertiesTo(this);
        // Width and height swap because the copy is transposed.
        this.height = s.width;
        this.width = s.height;
        int alphaBackup = s.getAlpha();
        // The source is reset to full opacity and no flags so the copy starts from unmodified
        // pixels; its alpha is restored afterwards.
        s.setAlpha(255);
        s.applyAlpha();
        s.applyTint(0);
        this.pixels = RawImage.transposePixels(s.pixels, s.width, s.height);
        RawImage.mirrorPixels(this.pixels, this.width, this.height);
        s.setAlpha(alphaBackup);
    }

    private void initFrom(RawImage image) {
        ResourceLoader.touch();
        this.pixels = new int[this.height * this.width];
        BaseCanvas2.getPixels(image.sourceImage, this.pixels, 0,
                this.width, image.sourceX, image.sourceY, this.width, this.height);
    }

    private void applyAlpha() {
        if (this.alpha == 0) {
            return;
        }
        // On first use at full opacity the pixels already hold their own alpha, so splitting is
        // skipped.
        if (this.alphaApplied == 0) {
            if ((this.alpha & 0xFF) == 255) {
                return;
            }
            splitAlpha();
            this.alphaApplied = -1;
        }

        if (this.alphaChannel != null) {
            // The factor (a+1)<<16 maps a channel value into the top byte: channel 255 at alpha
            // 127 gives 255*128<<16 = 0x7F800000, masked to alpha 0x7F.
            int alpha = (this.alpha & 0xFF) + 1 << 16;
            for (int i = this.pixels.length - 1; i >= 0; --i) {
                this.pixels[i] = (this.alphaChannel[i] & 0xFF) * alpha & 0xFF000000
                        | this.pixels[i] & 0xFFFFFF;
            }
        } else {
            // Opaque pixels carry alphaApplied in their top byte, so XOR with the difference turns
            // it into alpha; pixels holding the transparent marker stay untouched.
            int diff = (this.alpha ^ this.alphaApplied) << 24;
            for (int i = this.pixels.length - 1; i >= 0; --i) {
                if (this.pixels[i] != 16711935) {
                    this.pixels[i] ^= diff;
                }
            }
        }
        this.alphaApplied = this.alpha;
    }

    private void splitAlpha() {
        boolean hasSemiTransparent = false;
        for (int i = this.pixels.length - 1; i >= 0; --i) {
            int alpha = this.pixels[i] >>> 24;
            if ((alpha != 0) && (alpha != 255)) {
                hasSemiTransparent = true;
                break;
            }
        }
        if (hasSemiTransparent) {
            this.alphaChannel = new byte[this.pixels.length];
            for (int i = this.pixels.length - 1; i >= 0; --i) {
                this.alphaChannel[i] = ((byte) (this.pixels[i] >>> 24));
            }
        } else {
            // With no partial alpha, each pixel becomes fully opaque or the transparent marker,
            // which the XOR path in applyAlpha relies on.
            for (int i = this.pixels.length - 1; i >= 0; --i) {
                int p = this.pixels[i];
                if ((p & 0xFF000000) != 0) {
                    this.pixels[i] = (0xFF000000 | p & 0xFFFFFF);
                } else {
                    this.pixels[i] = 16711935;
                }
            }
        }
    }

    public void drawAt(Graphics g, int x, int y, int flags) {
        if (this.alpha == 0) {
            return;
        }
        x += anchorOffsetX(flags);
        y += anchorOffsetY(flags);

        TransformedImage image = this;
        // Flag 0x4 is drawn from a transposed copy built once and reused; its alpha is synced on
        // every draw.
        if ((flags & 0x4) != 0) {
            if (this.cachedCopy == null) {
                this.cachedCopy = new TransformedImage();
                this.cachedCopy.copyFrom(this);
            }
            image = this.cachedCopy;
            this.cachedCopy.alpha = this.alpha;
            flags = transposeFlags(flags);
        }
        image.drawInternal(g, x, y, flags);
    }

    private void drawInternal(Graphics g, int x, int y, int flags) {
        if (this.tint != flags) {
            applyTint(flags);
        }
        if (this.alpha != this.alphaApplied) {
            applyAlpha();
        }
        BaseCanvas2.drawPixels(g, this.pixels, 0, this.width, x, y, this.width, this.height, true);
    }

    public void setAlpha(int value) {
        this.alpha = (byte) value;
    }

    public int getAlpha() {
        return this.alpha & 0xFF;
    }

    public final boolean supportsAlpha() {
        return true;
    }

    public RawImage self() {
        return this;
    }

    private void applyTint(int flags) {
        // tint ^ flags is the change from the current layout, so the buffer is rearranged relative
        // to its present state.
        RawImage.transformPixels(this.pixels, this.width, this.height, this.tint ^ flags);
        if (this.alphaChannel != null) {
            RawImage.transformAlpha(this.alphaChannel, this.width, this.height, this.tint ^ flags);
        }
        this.tint = ((byte) flags);
    }
}
