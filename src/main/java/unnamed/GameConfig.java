package unnamed;

/** Settings the engine reads: frame interval and full screen. */
public class GameConfig {
    public static long frameInterval = 70L;
    public static boolean introActive;
    public static boolean flagTouch;
    public static boolean fullScreen = true;
}
