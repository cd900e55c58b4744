package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsAndReachesTheMainMenu() throws Exception {
        Host.start();
        Host.waitFor("the sound question", new Host.Condition() {
            public boolean holds() {
                return TransitionScreen.phase == TransitionScreen.PHASE_LOGO_SCROLL;
            }
        });
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the title screen", new Host.Condition() {
            public boolean holds() {
                return TransitionScreen.phase == TransitionScreen.PHASE_MENU;
            }
        });
        Host.press(Host.FIVE);
        Host.waitFor("the main menu", new Host.Condition() {
            public boolean holds() {
                return GameScreen2.instance.screenManager.getCurrentScreenId() == 1;
            }
        });
        assertEquals(0, MainMenuCanvas.currentMenu);
        ListMenu menu = GameScreen2.instance.menuScreen.menuManager;
        int[] items = new int[menu.slots[0].valueCount];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.items[i].itemId;
        }
        // Play, More Games, Options, Help, About, Statistics
        assertArrayEquals(new int[] {8, 68, 99, 56, 12, 79}, items);
        assertEquals("Play", GameScreen2.textTable.getText(items[0]));
    }
}
