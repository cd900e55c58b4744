/*
 * Keeps up to three screens and their timers by id and forwards painting and key presses to the
 * one shown, doing nothing before any is shown or while paused. Switching screens passes the reset
 * flag to the outgoing screen and loads the new one's images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Holds the screens (0 intro, 1 menus, 2 game) and runs the current one. */
public class ScreenManager {
    private BaseCanvas[] screens = new BaseCanvas[3];
    private TimerConfig[] timers = new TimerConfig[3];
    private int current = -1;
    private boolean paused;

    public void attachState(int id, GameState state) {
        // The id is unused; state and manager go into static fields every screen shares.
        BaseCanvas.gameState = state;
        BaseCanvas.manager = this;
    }

    public void addScreen(int id, BaseCanvas screen, TimerConfig timer) {
        this.screens[id] = screen;
        this.timers[id] = timer;
    }

    public void showScreen(int id, boolean reset) {
        if (this.current != -1) {
            this.screens[this.current].resetPhase(reset);
        }
        this.current = id;
        // Without an active timer the previous frame interval stays in effect.
        if (this.timers[id] != null && this.timers[id].active) {
            GameConfig.frameInterval = this.timers[id].interval;
        }
        this.screens[id].loadImages(false);
    }

    public void paint(Graphics g) {
        if (this.current != -1 && !this.paused) {
            // the options menu waits this many frames before it takes keys
            if (GameState.timerValue > 0) {
                GameState.timerValue--;
            }
            this.screens[this.current].drawFrame(g);
        }
    }

    public void keyPressed(int key) {
        if (this.current != -1 && !this.paused) {
            this.screens[this.current].handleKey(key);
        }
    }

    public void keyReleased(int key) {
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        // Images are reloaded only when resume follows a pause.
        if (this.paused) {
            this.paused = false;
            this.screens[this.current].loadImages(true);
        }
    }

    public int getCurrentScreenId() {
        return this.current;
    }
}
