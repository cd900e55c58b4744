package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator, headless, in the test JVM, and presses its keys. */
public class Host {
    private static boolean started;

    public interface Condition {
        boolean holds();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", "src/main/jad/WordSearch.jad",
                "--appclassloader", "system", "main.RealSteelMIDlet"});
        waitFor("the game to load", new Condition() {
            public boolean holds() {
                return GameScreen2.instance != null && GameState.loadComplete && TransitionScreen.phase != 0;
            }
        });
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    // A key as the phone gives it: pressed, held for a few frames, released
    public static void press(int keyCode) throws Exception {
        GameScreen2.instance.keyPressed(keyCode);
        Thread.sleep(150);
        GameScreen2.instance.keyReleased(keyCode);
        Thread.sleep(150);
    }

    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIVE = Canvas.KEY_NUM5;
}
