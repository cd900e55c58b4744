/*
 * Opens the in-game pause menu and checks that 5 resumes play. Choosing the fourth item and then
 * RIGHT_SOFT brings the menu back to its first item, and 5 followed by LEFT_SOFT leaves for the
 * main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void resumeAndQuitToTheMainMenu() throws Exception {
        Host.toMainMenu();
        Host.openFirstPuzzle(0);
        Host.press(Host.LEFT_SOFT);
        // LEFT_SOFT during play (mode 3) opens the pause menu (mode 2).
        assertEquals(2, GameState.mode);
        Host.press(Host.FIVE);
        assertEquals(3, GameState.mode);
        Host.press(Host.LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIVE);
        // 5 on the fourth item, reached by three DOWNs, sets menuIndex to 3.
        assertEquals(3, GameScreen.instance.menuIndex);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, GameScreen.instance.menuIndex);
        Host.press(Host.FIVE);
        Host.press(Host.LEFT_SOFT);
        assertEquals(1, GameScreen2.instance.screenManager.getCurrentScreenId());
        assertEquals(0, MainMenuCanvas.currentMenu);
    }
}
