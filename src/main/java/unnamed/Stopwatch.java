/*
 * Reports milliseconds between successive tick calls through getDelta.
 */
package unnamed;

/** Measures the time between two ticks. */
public class Stopwatch {
    private long last;
    private int delta;

    public void tick() {
        long now = System.currentTimeMillis();
        // First tick after construction yields 0, since last is still zero.
        this.delta = this.last == 0 ? 0 : (int) (now - this.last);
        this.last = now;
    }

    public int getDelta() {
        return this.delta;
    }

    public void reset() {
        this.last = System.currentTimeMillis();
        this.delta = 0;
    }
}
