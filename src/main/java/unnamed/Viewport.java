/*
 * A mutable rectangle given by its top-left corner and size; reset sets all four values to zero.
 */
package unnamed;

public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;

    public void reset() {
        setBounds(0, 0, 0, 0);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
