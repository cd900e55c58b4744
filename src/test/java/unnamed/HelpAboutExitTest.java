/*
 * Walks the main menu through Help, About, More Games and Exit by key presses, checking the menu
 * id after each step. It checks that Help's text scrolls and comes back to the top, and that About
 * shows the expected text. Choosing More Games must pass the URL to the emulator host, and
 * confirming Exit must end the MIDlet. A MessageListener collects every text MicroEmulator
 * reports, so the More Games step can wait for the URL to show up there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import main.RealSteelMIDlet;

public class HelpAboutExitTest {
    /**
     * StringBuffer's synchronized methods let the emulator's thread append while the test thread
     * polls toString.
     */
    private static final StringBuffer hostMessages = new StringBuffer();

    @Test
    public void helpScrollsAboutInformsMoreGamesOpensTheUrlAndExitEnds() throws Exception {
        // Registered before the game starts, so no host message is missed.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                hostMessages.append(text);
            }
        });
        Host.toMainMenu();
        ScrollText text = GameScreen2.instance.scrollText;
        // Help
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIVE);
        assertEquals(7, MainMenuCanvas.currentMenu);
        Host.press(Host.DOWN);
        // Moving down scrolls the text up, so scrollY goes negative; UP brings it back to exactly
        // 0.
        assertTrue(text.scrollY < 0);
        Host.press(Host.UP);
        assertEquals(0, text.scrollY);
        Host.press(Host.RIGHT_SOFT);
        // About
        Host.press(Host.DOWN);
        Host.press(Host.FIVE);
        assertEquals(8, MainMenuCanvas.currentMenu);
        assertEquals("A word search puzzle game.", RealSteelMIDlet.aboutInfo);
        Host.press(Host.RIGHT_SOFT);
        // More Games, Yes
        Host.press(Host.UP);
        Host.press(Host.UP);
        Host.press(Host.UP);
        Host.press(Host.FIVE);
        assertEquals(25, MainMenuCanvas.currentMenu);
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the host to be asked for the URL", new Host.Condition() {
            public boolean holds() {
                return hostMessages.toString().indexOf(RealSteelMIDlet.moreGamesUrl) != -1;
            }
        });
        // Once the host has been given the URL, the game is back on the main menu.
        assertEquals(0, MainMenuCanvas.currentMenu);
        // Exit: No, then Yes
        Host.press(Host.RIGHT_SOFT);
        assertEquals(9, MainMenuCanvas.currentMenu);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, MainMenuCanvas.currentMenu);
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the MIDlet to end", new Host.Condition() {
            public boolean holds() {
                // The MIDlet has ended once the bridge's current MIDlet is no longer the game's
                // instance.
                return MIDletBridge.getCurrentMIDlet() != RealSteelMIDlet.instance;
            }
        });
    }
}
