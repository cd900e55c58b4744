package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {

    @Test
    public void soundPlaysOnlyWhenSwitchedOn() throws Exception {
        Host.toMainMenu();
        java.lang.reflect.Field field = GameScreen2.class.getDeclaredField("soundPlayer");
        field.setAccessible(true);
        SoundBank sounds = (SoundBank) field.get(GameScreen2.instance);
        GameScreen2.instance.playSound((byte) 3);
        assertEquals(-1, sounds.lastPlayed);
        // Options, Sound: On
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIVE);
        Host.waitForOptions();
        Host.press(Host.FIVE);
        assertTrue(GameScreen2.soundEnabled);
        assertEquals(1, sounds.lastPlayed);
    }
}
