/*
 * Opens Options from the main menu and toggles sound, checking that its label id and the sound
 * flag change together. It then opens the trading-card gallery and compares centre pixels to tell
 * a locked card from an unlocked one. centre samples one pixel and drops its alpha.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    private static int centre(javax.microedition.lcdui.Image image) {
        int[] rgb = new int[1];
        // A 1×1 region reads only the middle pixel; for a 60×80 image that is (30, 40).
        image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        // The mask keeps the RGB bits only, so alpha cannot make two equal colours differ.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void soundSwitchAndTradingCards() throws Exception {
        Host.toMainMenu();
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIVE);
        assertEquals(20, MainMenuCanvas.currentMenu);
        // the menu waits for its timer before it takes keys
        Host.waitForOptions();
        // Label 7 goes with sound off and label 6 with sound on.
        assertEquals(7, GameState.soundTextId);
        Host.press(Host.FIVE);
        assertEquals(6, GameState.soundTextId);
        assertTrue(GameScreen2.soundEnabled);
        Host.press(Host.FIVE);
        assertEquals(7, GameState.soundTextId);
        assertFalse(GameScreen2.soundEnabled);
        MainMenuCanvas menus = GameScreen2.instance.menuScreen;
        Host.press(Host.DOWN);
        Host.press(Host.FIVE);
        assertEquals(24, MainMenuCanvas.currentMenu);
        // Sampled while no card is unlocked, so this is the locked look.
        int locked = centre(menus.displayImage);
        // one card unlocked: the first page shows it, the others stay locked
        GameState.cardsUnlocked = 1;
        // LEFT from page 0 wraps to page 5, which stays locked with one card unlocked; RIGHT wraps
        // back to page 0, which now differs.
        Host.press(Host.LEFT);
        assertEquals(5, menus.pageIndex);
        assertEquals(locked, centre(menus.displayImage));
        Host.press(Host.RIGHT);
        assertEquals(0, menus.pageIndex);
        assertTrue(locked != centre(menus.displayImage));
        // Each RIGHT_SOFT backs out one level: gallery to Options (20), then Options to the main
        // menu (0).
        Host.press(Host.RIGHT_SOFT);
        assertEquals(20, MainMenuCanvas.currentMenu);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, MainMenuCanvas.currentMenu);
    }
}
