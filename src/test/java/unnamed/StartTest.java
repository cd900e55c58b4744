/*
 * Starts the game and checks, in order, the item ids in the main menu's first slot, and that the
 * first id reads "Play" through the text table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsAndReachesTheMainMenu() throws Exception {
        Host.toMainMenu();
        assertEquals(0, MainMenuCanvas.currentMenu);
        ListMenu menu = GameScreen2.instance.menuScreen.menuManager;
        // The slot's valueCount sets how many items are read.
        int[] items = new int[menu.slots[0].valueCount];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.items[i].itemId;
        }
        // Play, More Games, Options, Help, About, Statistics
        assertArrayEquals(new int[] {8, 68, 99, 56, 12, 79}, items);
        assertEquals("Play", GameScreen2.textTable.getText(items[0]));
    }
}
