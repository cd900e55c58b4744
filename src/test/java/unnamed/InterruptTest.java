/*
 * Checks two interruptions during play. When the host pauses and restarts the MIDlet, the game
 * comes back in its pause menu (mode 2). When the display is wider than it is tall, the game shows
 * a portrait message and holds: keys and the clock are ignored until the width is restored.
 * setDisplayWidth resizes the emulated display at a height of 320 and tells the MIDlet's display
 * that the size changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class InterruptTest {

    private static void setDisplayWidth(int width) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, 320));
        display.setDisplayPaintable(new Rectangle(0, 0, width, 320));
        // Without this notice the canvas would not learn of the new rectangle.
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    @Test
    public void aPauseInPlayOpensThePauseMenuAndAWrongWidthWaits() throws Exception {
        Host.toMainMenu();
        Host.openFirstPuzzle(0);
        // the host pauses the MIDlet and starts it again
        MIDletBridge.getMIDletAccess().pauseApp();
        // Leaves a gap between pauseApp and startApp.
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess().startApp();
        Host.waitFor("the pause menu", new Host.Condition() {
            public boolean holds() {
                return GameState.mode == 2;
            }
        });
        // 5 resumes from the pause menu into play, which is mode 3.
        Host.press(Host.FIVE);
        assertEquals(3, GameState.mode);
        // a landscape screen: the game waits with its message until the width is back
        setDisplayWidth(320);
        Host.waitFor("the portrait message", new Host.Condition() {
            public boolean holds() {
                return GameScreen2.instance.wrongOrientation;
            }
        });
        // In normal play LEFT_SOFT opens the pause menu (mode 2), and the clock would move within
        // 1.2 s, so unchanged mode and seconds show the game is holding.
        int seconds = GameScreen.seconds;
        Host.press(Host.LEFT_SOFT);
        Thread.sleep(1200);
        assertEquals(3, GameState.mode);
        assertEquals(seconds, GameScreen.seconds);
        setDisplayWidth(240);
        // After the width is restored, the game returns in its pause menu rather than straight to
        // play.
        Host.waitFor("the game back", new Host.Condition() {
            public boolean holds() {
                return !GameScreen2.instance.wrongOrientation && GameState.mode == 2;
            }
        });
    }
}
