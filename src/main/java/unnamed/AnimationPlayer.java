/*
 * Steps through one animation of an AnimationSet as time passes and draws its current frame's
 * sprite at a set position. initFrom must come before setVariant, which reads the animation's
 * first frame and frame count from the set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Plays one animation of an AnimationSet at a position. */
public class AnimationPlayer {
    private AnimationSet set;
    private int first;
    private int count;
    private int frame;
    private int elapsed;
    private int x;
    private int y;

    public void initFrom(AnimationSet set) {
        this.set = set;
    }

    public void setVariant(int animation) {
        // The first frame index sits in the upper 16 bits and the frame count in the low 10 bits.
        this.first = this.set.frameStarts[animation] >>> 16;
        this.count = this.set.frameStarts[animation] & 0x3FF;
        setFrame(0);
    }

    public void setFrame(int frame) {
        this.frame = frame;
        this.elapsed = 0;
    }

    public int getFrame() {
        return this.frame;
    }

    public int getFrameCount() {
        return this.count;
    }

    // Moves on by ms; a frame lasts its duration (at least one call), the last one wraps to the first
    public void advance(int ms) {
        if (this.count == 0) {
            return;
        }
        this.elapsed += ms;
        // The duration is the top 10 bits of the frame's offsets word; leftover time is dropped,
        // so one call moves on at most one frame.
        if (this.elapsed >= this.set.frameOffsets[this.first + this.frame] >>> 22) {
            this.elapsed = 0;
            this.frame = (this.frame + 1) % this.count;
        }
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void paint(Graphics g) {
        int offsets = this.set.frameOffsets[this.first + this.frame];
        // The sprite is the low 8 bits of the frame index; dx is bits 12..21 and dy bits 2..11,
        // each sign-extended, and the low 2 bits are the transform.
        this.set.drawSprite(g, this.set.frameIndexes[this.first + this.frame] & 0xFF,
                this.x + (offsets << 10 >> 22), this.y + (offsets << 20 >> 22), offsets & 3);
    }
}
