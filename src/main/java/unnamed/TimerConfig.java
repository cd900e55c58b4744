package unnamed;

/** The frame timer a screen runs with. */
public class TimerConfig {
    public boolean active;
    public boolean repeat;
    public long interval;
}
