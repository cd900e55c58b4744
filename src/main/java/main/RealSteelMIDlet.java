/*
 * MIDlet lifecycle for the game. The first startApp reads the JAD properties into public statics,
 * loads the text table from entry 4096 of the resource packs, then builds, shows and starts the
 * GameScreen2 canvas. Later startApp calls only post event 2 to the existing canvas, pauseApp
 * posts event 1, and destroyApp stops the canvas before notifying destruction.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen2;
import unnamed.ResourceLoader;

/** The start: reads the settings from the JAD and runs the game canvas. */
public class RealSteelMIDlet extends MIDlet {
    /**
     * Set by the constructor so other code can reach the MIDlet through getInstance.
     */
    public static RealSteelMIDlet instance;
    public static boolean showBrandLogo;
    public static boolean showSecondSplash;
    public static boolean showGetMoreGames;
    public static String moreGamesLabel;
    public static String moreGamesUrl;
    public static String aboutInfo;
    public static boolean extraMenuEnabled;
    public static boolean showMenuArrows;
    // entry of the text table in the resource packs
    public static final int TEXT_ENTRY = 4096;
    private GameScreen2 canvas;

    public RealSteelMIDlet() {
        instance = this;
    }

    public static RealSteelMIDlet getInstance() {
        return instance;
    }

    protected void startApp() {
        // A canvas means this is a resume, so settings are not read again.
        if (this.canvas != null) {
            this.canvas.postEvent(2);
            return;
        }
        showBrandLogo = isOn("Brand-Logo");
        showSecondSplash = isOn("Second-Splash");
        showGetMoreGames = isOn("More-Games");
        moreGamesLabel = setting("More-Games-Label");
        moreGamesUrl = setting("More-Games-URL");
        aboutInfo = setting("About-Info");
        extraMenuEnabled = isOn("Extra-Menu");
        showMenuArrows = isOn("Menu-Arrows");
        // Loaded before the canvas is created and started.
        GameScreen2.textTable = ResourceLoader.openReader(TEXT_ENTRY);
        this.canvas = new GameScreen2(this);
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.start();
    }

    protected void pauseApp() {
        if (this.canvas != null) {
            this.canvas.postEvent(1);
        }
    }

    public void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stop();
        }
        notifyDestroyed();
    }

    private String setting(String name) {
        String value = getAppProperty(name);
        // A missing property reads as an empty string, with surrounding spaces trimmed.
        return value == null ? "" : value.trim();
    }

    private boolean isOn(String name) {
        // Only the exact value "true" turns a flag on; "TRUE" or "yes" leave it off.
        return setting(name).equals("true");
    }
}
