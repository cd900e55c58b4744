package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen run by the ScreenManager: it gets the keys, paints a frame
 * and is told when it is entered (false) or resumed after a pause (true).
 */
public abstract class BaseCanvas {
    static ScreenManager manager;
    static GameState gameState;

    public abstract void handleKey(int key);

    public abstract void drawFrame(Graphics g);

    public abstract void loadImages(boolean resumed);

    public abstract void resetPhase(boolean reset);

    public GameState getGameState() {
        return gameState;
    }

    public void changeScreen(int id, boolean reset) {
        manager.showScreen(id, reset);
    }
}
