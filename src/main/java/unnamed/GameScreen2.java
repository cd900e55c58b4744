/*
 * Main canvas of a puzzle MIDlet in which the player marks words on a letter board. While
 * `loading` is set, `paintScreen` calls `initialize` once per frame with `GameState.loadStep`,
 * then advances the step. This builds the game state, fonts, sound and screens in a fixed order.
 * Once loading ends, painting and key edges polled in `update` go to a `ScreenManager` that holds
 * transition, menu and game screens. Most image sets live in static fields that the paired
 * load/unload methods fill and release. The static `instance` lets other screens reach the shared
 * painters, solved flags and sound.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.RealSteelMIDlet;

public class GameScreen2 extends BaseCanvas2
{
    /**
     * Set in the constructor, so it stays null until the canvas is built; `getInstance` returns
     * it.
     */
    public static GameScreen2 instance;
    private SoundBank soundPlayer;
    public FontRenderer fontRenderer;
    public ScreenManager screenManager;
    public GameState gameState;
    private boolean initialized;
    /**
     * Set false during loading and tested in `paintScreen`, where true suppresses the
     * `ScreenManager` paint.
     */
    private boolean loadingDone;
    private boolean wasPaused;
    /**
     * While true, `paintScreen` shows a white pause message instead of the active screen. Key 21
     * or key 8 in `handleKeyPresses` clears it and resumes the screens.
     */
    private boolean menuPaused;
    public static boolean nokiaPaused;
    /**
     * True while the canvas width is not 240; it hides every screen behind the rotate prompt.
     */
    public boolean wrongOrientation;
    /**
     * Set and cleared together with `wrongOrientation` in `update`; while true, `handleKeyPresses`
     * forwards no presses.
     */
    public boolean orientationChanged;
    public static RawImage[] menuFont;
    public static RawImage[] selectedFont;
    public static RawImage[] textFont;
    public static RawImage[] foundTextFont;
    public static RawImage[] titleFont;
    public static RawImage[] highlightBar;
    public static RawImage[] hudData;
    public static RawImage[] statusSprites;
    public static RawImage[] boardCorners;
    public static RawImage[] wordHighlights;
    public static RawImage[] scrollBar;
    public static RawImage[] backgroundHalf;
    public static RawImage[] cursorCorners;
    public static RawImage[] tickerBar;
    public static RawImage[] animData;
    public AnimationSet animLayer;
    public AnimationPlayer animPlayer;
    public RawImage[] panelFrames;
    public AnimationSet panel;
    public byte panelSprite;
    public static Animation textTable;
    public static TextLayout messageLayout;
    /**
     * Loading progress from 0 to 100, computed as `loadStep * 100 / 25` and capped at 100.
     */
    public int loadPercent;
    public boolean loading;
    public static boolean soundEnabled;
    public ScrollText scrollText;
    /**
     * Key state returned by `pollInput` in the most recent `update`, skipped while
     * `GameState.appState` is 1.
     */
    public static int polledKey;
    /**
     * Screen size and its halves, refreshed at every loading step and on event 0; centring code
     * across the screens reads them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    public int counter;
    public int timeLimitA;
    public int timeLimitB;
    public int timeLimitC;
    public int menuIndexA;
    public int menuIndexB;
    public int menuIndexC;
    public int puzzleNumber;
    public int itemA;
    public int itemB;
    public int itemC;
    /**
     * Copied from `SaveStore.points` at the last loading step, one entry per save slot up to
     * `GameState.slotCount`.
     */
    public int[] pointsByDifficulty;
    public int itemD;
    public int basePointsA;
    public int basePointsB;
    public int basePointsC;
    public int bonusFactorA;
    public int bonusFactorB;
    public int bonusFactorC;
    public int loadStepD;
    public Image imageA;
    public Image titleImage;
    public Image solvedIcon;
    public Image lockIcon;
    public static Image backgroundImage;
    public static int unusedCounterA;
    public int lastKeyCode;
    public static int colorTheme;
    public MainMenuCanvas menuScreen;
    public String currentDifficulty;
    public String defaultDifficulty;
    public int elementaryStars;
    public int intermediateStars;
    public int elementaryLevels;
    public int intermediateLevels;
    public int expertLevels;
    public MIDlet midlet;
    /**
     * One flag per puzzle in each difficulty, indexed from 0; a nonzero byte means solved. The
     * lengths come from the NOOFPUZZLES property.
     */
    public byte[] elementarySolved;
    public byte[] intermediateSolved;
    public byte[] expertSolved;
    public int elementaryCount;
    public int intermediateCount;
    public int expertCount;
    public int unusedCounterE;
    public boolean unusedFlag;
    public int unusedCounterF;
    public int unusedCounterG;
    public int unusedCounterH;
    public int unusedCounterI;
    public boolean[] foundWords;
    /**
     * Set by the JAD property check at loading step 9.
     */
    public static boolean validationFailed;
    public static int unusedCounterC;
    public int menuArrowBlink;
    public TimerConfig timerConfig;
    /**
     * Built-in system font used for the loading and rotate prompts, which are drawn before any
     * bitmap font exists.
     */
    public static Font labelFont;
    public int loadingAnimFrame;
    public int loadingAnimTimer;
    // 1-based board cursor, and the two ends of the word being marked
    public int cursorRow;
    public int cursorCol;
    public int cursorRowStart;
    public int cursorColStart;
    public int cursorRowEnd;
    public int cursorColEnd;
    // seconds played, base points, score and time bonus of the puzzle in hand
    public int secondsPlayed;
    public int basePoints;
    public int puzzlePoints;
    public int timeBonus;
    public boolean skipLoad;
    public int foundWordCount;
    public int levelSelection;
    public int puzzleId;
    // 0 when the difficulty menu was reached from Play Puzzles, 1 from Get More Puzzles
    public static int menuOrigin;
    
    /**
     * Sets puzzle counts, scoring constants and the first-loading state, then measures one sprite
     * set. Rendering cannot start until `paintScreen` has run the 25 loading frames.
     */
    public GameScreen2(final MIDlet midlet) {
        super(midlet);
        this.lastKeyCode = 3;
        this.currentDifficulty = "Elementary";
        this.defaultDifficulty = "Elementary";
        this.elementaryStars = 1;
        this.intermediateStars = 1;
        this.elementaryLevels = 0;
        this.intermediateLevels = 0;
        this.expertLevels = 0;
        this.counter = 0;
        this.timeLimitA = 180;
        this.timeLimitB = 300;
        this.timeLimitC = 360;
        this.menuIndexA = 0;
        this.menuIndexB = 1;
        this.menuIndexC = 2;
        this.itemA = 0;
        this.itemB = 0;
        this.itemC = 0;
        this.pointsByDifficulty = new int[3];
        this.itemD = 0;
        this.basePointsA = 100;
        this.basePointsB = 300;
        this.basePointsC = 500;
        this.bonusFactorA = 2;
        this.bonusFactorB = 4;
        this.bonusFactorC = 5;
        this.loadStepD = 0;
        this.menuArrowBlink = 0;
        this.loadingAnimTimer = 0;
        // Published before any loading runs, so `getInstance` works as soon as construction
        // returns.
        GameScreen2.instance = this;
        this.midlet = midlet;
        GameScreen2.colorTheme = 0;
        GameScreen2.unusedCounterA = 0;
        // The JAD property selects 10, 20 or 30 puzzles per difficulty
        final String appProperty = midlet.getAppProperty("NOOFPUZZLES");
        if (appProperty.equals("1")) {
            this.elementaryLevels = 10;
            this.intermediateLevels = 10;
            this.expertLevels = 10;
        }
        if (appProperty.equals("2")) {
            this.elementaryLevels = 20;
            this.intermediateLevels = 20;
            this.expertLevels = 20;
        }
        if (appProperty.equals("3")) {
            this.elementaryLevels = 30;
            this.intermediateLevels = 30;
            this.expertLevels = 30;
        }
        // With a NOOFPUZZLES value other than 1, 2 or 3, the level counts stay 0. The arrays are
        // then empty, and `isDifficultyComplete` reports true.
        this.elementarySolved = new byte[this.elementaryLevels];
        this.intermediateSolved = new byte[this.intermediateLevels];
        this.expertSolved = new byte[this.expertLevels];
        this.elementaryCount = this.elementarySolved.length;
        this.intermediateCount = this.intermediateSolved.length;
        this.expertCount = this.expertSolved.length;
        this.loading = true;
        GameState.loadStep = 0;
        GameScreen2.nokiaPaused = false;
        // This image set is loaded here only to read a frame height and is dropped right after.
        if (GameScreen2.highlightBar == null) {
            GameScreen2.highlightBar = ResourceLoader.loadImages(18432);
        }
        // Height of the intro sprite, rounded up to an even value
        GameState.highlightBarHeight = GameScreen2.highlightBar[1].height;
        if (GameState.highlightBarHeight % 2 != 0) {
            ++GameState.highlightBarHeight;
        }
        // Released at once; `loadIntroData` and `loadGameAssets` reload it when it is needed for
        // drawing.
        GameScreen2.highlightBar = null;
        // Example: a sprite height of 23 becomes 24, giving a half row height of 12.
        GameState.halfRowHeight = GameState.highlightBarHeight >> 1;
    }
    
    public static GameScreen2 getInstance() {
        return GameScreen2.instance;
    }
    
    /**
     * Loads the background, intro, HUD, title and scroll bar images. Each loader skips a set
     * already in memory, except that the background image is fetched on every call.
     */
    public void loadGameAssets() {
        this.loadBackground();
        this.loadIntroData();
        GameScreen2.backgroundImage = ResourceLoader.getImage(34816);
        if (GameScreen2.hudData == null) {
            GameScreen2.hudData = ResourceLoader.loadImages(8192);
        }
        this.loadTitleImage();
        this.loadScrollBar();
    }
    
    /**
     * Drops the references to every set that `loadGameAssets` fills, so a later load fetches them
     * again.
     */
    public void unloadGameAssets() {
        GameScreen2.backgroundHalf = null;
        GameScreen2.highlightBar = null;
        GameScreen2.backgroundImage = null;
        GameScreen2.hudData = null;
        this.unloadTitleImage();
        this.unloadBackground();
        this.unloadScrollBar();
    }
    
    /**
     * Guarded by a null check, so calling it repeatedly reads the resource once.
     */
    public void loadIntroData() {
        if (GameScreen2.highlightBar == null) {
            GameScreen2.highlightBar = ResourceLoader.loadImages(18432);
        }
    }
    
    /**
     * Same null-guarded pattern as the other loaders; `drawBackground` and
     * `drawBackgroundAndTitle` need this set before they run.
     */
    public void loadBackground() {
        if (GameScreen2.backgroundHalf == null) {
            GameScreen2.backgroundHalf = ResourceLoader.loadImages(14336);
        }
    }
    
    public void unloadBackground() {
        GameScreen2.backgroundHalf = null;
    }
    
    /**
     * Null-guarded loader, paired with `unloadScrollBar`.
     */
    public void loadScrollBar() {
        if (GameScreen2.scrollBar == null) {
            GameScreen2.scrollBar = ResourceLoader.loadImages(24576);
        }
    }
    
    public void unloadScrollBar() {
        GameScreen2.scrollBar = null;
    }
    
    /**
     * The title image is required by `drawTitle`, `drawTitleWithText` and
     * `drawBackgroundAndTitle`.
     */
    public void loadTitleImage() {
        if (this.titleImage == null) {
            this.titleImage = ResourceLoader.getImage(14337);
        }
    }
    
    public void unloadTitleImage() {
        this.titleImage = null;
    }
    
    /**
     * The frame images are loaded before the animation set, so `setFrames` receives a filled array
     * the first time the panel is built.
     */
    public void loadPanel() {
        if (this.panelFrames == null) {
            this.panelFrames = ResourceLoader.loadImages(29697);
        }
        if (this.panel == null) {
            (this.panel = ResourceLoader.loadAnimationSet(29696)).setFrames(this.panelFrames);
        }
    }
    
    public void unloadPanel() {
        this.panelFrames = null;
        this.panel = null;
    }
    
    /**
     * The animation player is created once and kept across unloads. The animation layer is built
     * and the player set to variant 0 only when `animData` is null. The status, board corner, HUD
     * and highlight sets are reloaded on every call.
     */
    public void loadLevelData() {
        if (this.animPlayer == null) {
            this.animPlayer = new AnimationPlayer();
        }
        // `unloadLevelData` clears `animData` and `animLayer` together, so after an unload this
        // block rebuilds both and re-initialises the player.
        if (GameScreen2.animData == null) {
            GameScreen2.animData = ResourceLoader.loadImages(2049);
            this.animLayer = ResourceLoader.loadAnimationSet(2048);
            this.animLayer.setFrames(GameScreen2.animData);
            this.animPlayer.initFrom(this.animLayer);
            this.animPlayer.setVariant(0);
        }
        if (GameScreen2.cursorCorners == null) {
            GameScreen2.cursorCorners = ResourceLoader.loadImages(40960);
        }
        if (GameScreen2.tickerBar == null) {
            GameScreen2.tickerBar = ResourceLoader.loadImages(47104);
        }
        GameScreen2.statusSprites = ResourceLoader.loadImages(35840);
        GameScreen2.boardCorners = ResourceLoader.loadImages(38912);
        GameScreen2.hudData = ResourceLoader.loadImages(8192);
        GameScreen2.wordHighlights = ResourceLoader.loadImages(20480);
    }
    
    /**
     * Releases the per-level sets; the HUD data and the animation player stay loaded.
     */
    public void unloadLevelData() {
        GameScreen2.statusSprites = null;
        GameScreen2.wordHighlights = null;
        GameScreen2.animData = null;
        this.animLayer = null;
        GameScreen2.boardCorners = null;
        GameScreen2.cursorCorners = null;
        GameScreen2.tickerBar = null;
    }
    
    // 0 re-reads the screen size, 1 pauses, 2 resumes, 5 re-enables sound
    public void handleEvent(final int n) {
        // Event 0 recomputes the cached size, for example 240x320 gives halves of 120 and 160.
        if (n == 0) {
            GameScreen2.screenWidth = this.getCanvasWidth();
            GameScreen2.screenHeight = this.getCanvasHeight();
            GameScreen2.halfWidth = GameScreen2.screenWidth >> 1;
            GameScreen2.halfHeight = GameScreen2.screenHeight >> 1;
        }
        else if (n == 1) {
            // On pause, all sound is stopped and disabled first. Screens are paused only once
            // loading is over and the app state is not 1, since no screens exist during the early
            // loading steps.
            if (this.soundPlayer != null) {
                this.soundPlayer.stop(-1);
                this.soundPlayer.setEnabled(false);
            }
            if (!this.loading && GameState.appState != 1) {
                this.screenManager.pause();
            }
            if (this.wasPaused && !this.loading && GameState.appState != 1) {
                this.menuPaused = true;
                if (this.screenManager.getCurrentScreenId() == 2) {
                    this.menuPaused = false;
                }
            }
            if ("NOKIA".equals("NOKIA") && this.loading) {
                GameScreen2.nokiaPaused = true;
            }
        }
        else if (n == 2) {
            // On resume, the screens restart at once unless the pause message is up; in that case
            // they wait for key 21 or 8 in `handleKeyPresses`.
            this.resumeCanvas();
            if (!this.menuPaused && !this.loading && GameState.appState != 1) {
                this.screenManager.resume();
            }
        }
        else if (n == 5) {
            // Event 5 re-enables sound output and logs the current menu unless the rotate prompt
            // is showing.
            if (this.soundPlayer != null) {
                this.soundPlayer.setEnabled(true);
            }
            if (!this.wrongOrientation) {
                this.logCurrentScreen();
            }
        }
        super.handleEvent(n);
    }
    
    /**
     * Called each frame; it does nothing until loading step 24 has set `initialized`.
     */
    public void update() {
        if (!this.initialized) {
            return;
        }
        // Only a 240 pixel wide portrait screen is supported
        if (240 != this.getWidth()) {
            // Event 1 is posted only on the frame the width first becomes wrong, so the pause runs
            // once and not every frame.
            if (!this.wrongOrientation) {
                this.orientationChanged = true;
                this.postEvent(1);
            }
            this.wrongOrientation = true;
            this.orientationChanged = true;
        }
        else {
            // Returning to a 240 pixel width posts the resume event once, then clears both
            // orientation flags.
            if (this.wrongOrientation) {
                this.postEvent(2);
            }
            this.wrongOrientation = false;
            this.orientationChanged = false;
        }
        // While the app state is 1, keys are cleared instead of read, so no press or release
        // carries over.
        if (GameState.appState != 1) {
            GameScreen2.polledKey = this.pollInput();
            this.updateKeys();
            this.handleKeyPresses();
            this.handleKeyReleases();
        }
        else {
            // Discards any key edges left in the canvas while input is suspended.
            this.clearKeys();
        }
    }
    
    // Performs one loading step per call, selected by GameState.loadStep
    public void initialize() {
        // The size is re-read at every step, so the loading screen and later steps see current
        // dimensions.
        GameScreen2.screenWidth = this.getCanvasWidth();
        GameScreen2.screenHeight = this.getCanvasHeight();
        GameScreen2.halfWidth = GameScreen2.screenWidth >> 1;
        GameScreen2.halfHeight = GameScreen2.screenHeight >> 1;
        // Steps 0 to 3 and 23 do no work and only delay the progress display. Each later step
        // relies on objects built by an earlier one: fonts from step 5 feed step 6, the game state
        // from step 4 feeds step 7, and the timer from step 8 feeds step 9.
        if (GameState.loadStep == 4) {
            this.wasPaused = false;
            this.menuPaused = false;
            this.gameState = new GameState();
            this.screenManager = new ScreenManager();
            this.screenManager.attachState(3, this.gameState);
            this.menuScreen = new MainMenuCanvas();
        }
        // Both font sets for the word list, normal and found, share one image resource; the found
        // variant gets its frames from a second byte resource.
        if (GameState.loadStep == 5) {
            GameScreen2.menuFont = ResourceLoader.loadImages(17408);
            ResourceLoader.getBytes(52224);
            GameScreen2.selectedFont = ResourceLoader.loadImages(17409);
            GameScreen2.textFont = ResourceLoader.loadImages(26624);
            GameScreen2.foundTextFont = ResourceLoader.loadFramesWith(26624, ResourceLoader.getBytes(26626));
            GameScreen2.titleFont = ResourceLoader.loadImages(25600);
        }
        // Each font is selected in turn to record its height in `GameState`, and the menu font is
        // left selected. The heights are narrowed to byte.
        if (GameState.loadStep == 6) {
            (this.fontRenderer = new FontRenderer()).useFont(GameScreen2.textFont);
            GameState.textFontHeight = (byte)this.fontRenderer.getHeight();
            this.fontRenderer.useFont(GameScreen2.titleFont);
            GameState.titleFontHeight = (byte)this.fontRenderer.getHeight();
            this.fontRenderer.useFont(GameScreen2.menuFont);
            GameState.menuFontHeight = (byte)this.fontRenderer.getHeight();
        }
        // `setup` runs on the game state created at step 4, and the text layout and scroll text
        // capture this canvas.
        if (GameState.loadStep == 7) {
            GameScreen2.messageLayout = new TextLayout(this);
            this.gameState.setup();
            this.scrollText = new ScrollText(this);
        }
        // Sound slots are loaded here. The timer is configured as active and repeating every 70
        // ms, then handed to the transition screen at step 9.
        if (GameState.loadStep == 8) {
            this.initSound();
            (this.timerConfig = new TimerConfig()).active = true;
            this.timerConfig.repeat = true;
            this.timerConfig.interval = 70L;
        }
        // The range test admits steps 9 to 22, but only case 9 has work, so steps 10 to 22 are
        // empty frames.
        if (GameState.loadStep >= 9 && GameState.loadStep < 23) {
            switch (GameState.loadStep) {
                case 9: {
                    this.screenManager.addScreen(0, new TransitionScreen(), this.timerConfig);
                    this.screenManager.addScreen(1, this.menuScreen, null);
                    this.screenManager.addScreen(2, new GameScreen(), null);
                    (GameState.saveStore = SaveStore.getInstance()).loadGlobals();
                    this.unloadGameAssets();
                    this.loadGameAssets();
                    final String appProperty = this.midlet.getAppProperty("DownloadURL");
                    final String appProperty2 = this.midlet.getAppProperty("ValidateURL");
                    final String appProperty3 = this.midlet.getAppProperty("Item_ID");
                    final String appProperty4 = this.midlet.getAppProperty("Manufacturer_Name");
                    final String appProperty5 = this.midlet.getAppProperty("Price_ID");
                    final String appProperty6 = this.midlet.getAppProperty("id");
                    final String appProperty7 = this.midlet.getAppProperty("opid");
                    final String appProperty8 = this.midlet.getAppProperty("server");
                    final String appProperty9 = this.midlet.getAppProperty("x-up-calling-line-id");
                    final String appProperty10 = this.midlet.getAppProperty("x-up-subno");
                    // Flags the build when any required JAD property is missing or empty
                    if (appProperty == null || appProperty.equals("") || appProperty2 == null || appProperty2.equals("") || appProperty3 == null || appProperty3.equals("") || appProperty4 == null || appProperty4.equals("") || appProperty5 == null || appProperty5.equals("") || appProperty6 == null || appProperty6.equals("") || appProperty7 == null || appProperty7.equals("") || appProperty8 == null || appProperty8.equals("") || appProperty9 == null || appProperty9.equals("") || appProperty10 == null || appProperty10.equals("")) {
                        GameScreen2.validationFailed = true;
                        break;
                    }
                    break;
                }
            }
        }
        // Final step: copies saved points, shows screen 0 and sets `initialized`, which lets
        // `update` and `paintScreen` run the screens. `saveStore` must already be loaded at step
        // 9.
        if (GameState.loadStep == 24) {
            for (int i = 0; i < GameState.slotCount; ++i) {
                this.pointsByDifficulty[i] = GameState.saveStore.points[i];
            }
            this.screenManager.showScreen(0, true);
            GameState.frameCount = 0;
            this.loadingDone = false;
            this.initialized = true;
            GameState.loadComplete = true;
        }
    }
    
    /**
     * Also the driver of loading: every paint during loading runs one `initialize` step, then
     * advances `loadStep`.
     */
    public void paintScreen(final Graphics graphics) {
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        // Any width other than 240, or a pending orientation flag, shows the rotate prompt instead
        // of the game.
        if (!this.wrongOrientation && 240 == this.getWidth()) {
            if (this.loading) {
                // The step runs before the increment, so steps 0 through 24 each run once.
                this.initialize();
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                if (GameState.loadStep < 100) {
                    ++GameState.loadStep;
                }
                // Example: after step 10 runs, `loadStep` is 11 and the bar reads 11 * 100 / 25 =
                // 44 percent.
                this.loadPercent = GameState.loadStep * 100 / 25;
                if (this.loadPercent >= 100) {
                    this.loadPercent = 100;
                }
                graphics.setColor(16777215);
                graphics.setFont(GameScreen2.labelFont);
                final int width = this.getWidth();
                final int height = this.getHeight();
                final int stringWidth = GameScreen2.labelFont.stringWidth("LOADING...");
                final int textHeight = GameScreen2.labelFont.getHeight();
                // The dot count cycles every 10 frames: remainders 0 to 1 show no dots, 2 to 4 one
                // dot, 5 to 7 two, and 8 to 9 three. The x position uses the width of the longest
                // string, so the text start never shifts. Anchor 20 is TOP plus LEFT.
                final int n = GameState.loadStep % 10;
                if (n >= 0 && n < 2) {
                    graphics.drawString("LOADING", width - stringWidth >> 1, height - textHeight >> 1, 20);
                }
                else if (n >= 2 && n < 5) {
                    graphics.drawString("LOADING.", width - stringWidth >> 1, height - textHeight >> 1, 20);
                }
                else if (n >= 5 && n < 8) {
                    graphics.drawString("LOADING..", width - stringWidth >> 1, height - textHeight >> 1, 20);
                }
                else if (n >= 8 && n <= 10) {
                    graphics.drawString("LOADING...", width - stringWidth >> 1, height - textHeight >> 1, 20);
                }
                // Step 24 has run once the counter reaches 25, so later frames paint the screens.
                if (GameState.loadStep >= 25) {
                    this.loading = false;
                }
            }
            else if (this.menuPaused) {
                // Text id 4 is centred with anchor 17, TOP plus HCENTER, half a menu font height
                // above the middle.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                this.fontRenderer.useFont(GameScreen2.menuFont);
                this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(4), GameScreen2.screenWidth >> 1, GameScreen2.screenHeight - GameState.menuFontHeight >> 1, 17);
            }
            else if (this.initialized && !this.loadingDone) {
                // Screens are painted only after loading step 24 and while `loadingDone` is false.
                this.screenManager.paint(graphics);
            }
        }
        else {
            // White rotate prompt drawn with the system font, which needs no loaded resources.
            final int width = this.getWidth();
            final int height = this.getHeight();
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(0);
            graphics.setFont(GameScreen2.labelFont);
            final int topWidth = GameScreen2.labelFont.stringWidth("PLEASE SWITCH THE SCREEN");
            final int textHeight = GameScreen2.labelFont.getHeight();
            // The two lines sit half a text height above and below centre. Example: height 320 and
            // text height 20 put them at y 140 and 160.
            graphics.drawString("PLEASE SWITCH THE SCREEN", width - topWidth >> 1, (height - textHeight >> 1) - (textHeight >> 1), 20);
            final int bottomWidth = GameScreen2.labelFont.stringWidth("BACK TO THE PORTRAIT MODE");
            graphics.drawString("BACK TO THE PORTRAIT MODE", width - bottomWidth >> 1, (height - textHeight >> 1) + (textHeight >> 1), 20);
        }
    }
    
    /**
     * Animates text id 63 with 0 to 4 trailing dots that advance once per `GameState.frameDelay`
     * of accumulated scroll timer time. The x position uses the bare text width, so the dots grow
     * to the right without moving the text.
     */
    public void paintLoadingDots(final Graphics graphics) {
        this.drawBackground(graphics);
        this.fontRenderer.useFont(GameScreen2.titleFont);
        final int textWidth = this.fontRenderer.stringWidth(GameScreen2.textTable.getText(63).toUpperCase());
        GameState.scrollTimer.tick();
        // Delta time is summed, and the frame steps only after it exceeds the delay. The counter
        // resets to 0, not to the overshoot, so extra time is dropped.
        this.loadingAnimTimer += GameState.scrollTimer.getDelta();
        if (this.loadingAnimTimer > GameState.frameDelay) {
            ++this.loadingAnimFrame;
            this.loadingAnimTimer = 0;
            if (this.loadingAnimFrame >= 10) {
                this.loadingAnimFrame = 0;
            }
        }
        // Frames pair up, so each dot count is held for two frame periods, and frame 10 wraps to
        // 0.
        switch (this.loadingAnimFrame) {
            case 0:
            case 1: {
                this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(63).toUpperCase(), GameScreen2.halfWidth - (textWidth >> 1), GameScreen2.halfHeight - (GameState.titleFontHeight >> 1), 20);
                break;
            }
            case 2:
            case 3: {
                this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(63).toUpperCase() + " .", GameScreen2.halfWidth - (textWidth >> 1), GameScreen2.halfHeight - (GameState.titleFontHeight >> 1), 20);
                break;
            }
            case 4:
            case 5: {
                this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(63).toUpperCase() + " . .", GameScreen2.halfWidth - (textWidth >> 1), GameScreen2.halfHeight - (GameState.titleFontHeight >> 1), 20);
                break;
            }
            case 6:
            case 7: {
                this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(63).toUpperCase() + " . . .", GameScreen2.halfWidth - (textWidth >> 1), GameScreen2.halfHeight - (GameState.titleFontHeight >> 1), 20);
                break;
            }
            case 8:
            case 9: {
                this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(63).toUpperCase() + " . . . .", GameScreen2.halfWidth - (textWidth >> 1), GameScreen2.halfHeight - (GameState.titleFontHeight >> 1), 20);
                break;
            }
        }
    }
    
    /**
     * Background with text id 62 in the title font, centred on the screen, plus one soft key
     * label.
     */
    public void paintDownloadFailed(final Graphics graphics) {
        this.drawBackground(graphics);
        this.fontRenderer.useFont(GameScreen2.titleFont);
        final int textWidth = this.fontRenderer.stringWidth(GameScreen2.textTable.getText(62).toUpperCase());
        this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(62).toUpperCase(), GameScreen2.halfWidth - (textWidth >> 1), GameScreen2.halfHeight - (GameState.titleFontHeight >> 1), 20);
        this.gameState.drawSoftKeys(-1, 33, graphics);
    }
    
    /**
     * Draws whatever text was last placed in the shared message layout, starting at
     * `ListMenu.footerY`.
     */
    public void paintNoNewPuzzles(final Graphics graphics) {
        this.drawBackground(graphics);
        this.fontRenderer.useFont(GameScreen2.titleFont);
        GameScreen2.messageLayout.draw(graphics, 0, ListMenu.footerY, 17);
        this.gameState.drawSoftKeys(-1, 33, graphics);
    }
    
    /**
     * Same as `paintNoNewPuzzles` but with the selected font and both soft keys labelled.
     */
    public void paintAllSolved(final Graphics graphics) {
        this.drawBackground(graphics);
        this.fontRenderer.useFont(GameScreen2.selectedFont);
        GameScreen2.messageLayout.draw(graphics, 0, ListMenu.footerY, 17);
        this.gameState.drawSoftKeys(2, 3, graphics);
    }
    
    /**
     * Centres text id 64 in the title font over the background, with a label on the first soft key
     * only.
     */
    public void paintDownloadComplete(final Graphics graphics) {
        this.drawBackground(graphics);
        this.fontRenderer.useFont(GameScreen2.titleFont);
        final int textWidth = this.fontRenderer.stringWidth(GameScreen2.textTable.getText(64).toUpperCase());
        this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(64).toUpperCase(), GameScreen2.halfWidth - (textWidth >> 1), GameScreen2.halfHeight - (GameState.titleFontHeight >> 1), 20);
        this.gameState.drawSoftKeys(27, -1, graphics);
    }
    
    public void idle() {
    }
    
    /**
     * Draws a box centred on the screen that measures 6 pixels more than `width` and `height` each
     * way, as five nested fills inset 0, 2, 4, 5 and 6 pixels per side. `palette` must hold at
     * least five colours. Example: 100 by 50 on 240x320 starts at (67,132) and leaves a 94 by 44
     * centre.
     */
    public void drawFramedBox(final Graphics graphics, final int width, final int height, final int[] palette) {
        final int border = 6;
        final int x = GameScreen2.screenWidth - border - width >> 1;
        final int y = GameScreen2.screenHeight - border - height >> 1;
        graphics.setColor(palette[0]);
        graphics.fillRect(x, y, width + border, height + border);
        graphics.setColor(palette[1]);
        graphics.fillRect(x + 2, y + 2, width + border - 4, height + border - 4);
        graphics.setColor(palette[2]);
        graphics.fillRect(x + 4, y + 4, width + border - 8, height + border - 8);
        graphics.setColor(palette[3]);
        graphics.fillRect(x + 5, y + 5, width + border - 10, height + border - 10);
        graphics.setColor(palette[4]);
        graphics.fillRect(x + 6, y + 6, width + border - 12, height + border - 12);
    }
    
    /**
     * Draws the one background image twice, on each side of the centre, with draw modes 0 and 2.
     * Its top is clamped to 0 when the image is taller than the screen.
     */
    public void drawBackground(final Graphics graphics) {
        int y = GameScreen2.halfHeight - (GameScreen2.backgroundHalf[0].height >> 1);
        if (y < 0) {
            y = 0;
        }
        GameScreen2.backgroundHalf[0].drawAt(graphics, GameScreen2.halfWidth - GameScreen2.backgroundHalf[0].width, y, 0);
        GameScreen2.backgroundHalf[0].drawAt(graphics, GameScreen2.halfWidth + GameScreen2.backgroundHalf[0].width, y, 2);
    }
    
    /**
     * Upper-cases the text so its measured width matches the drawn string, and places it directly
     * under the title image.
     */
    public void drawTitleWithText(final Graphics graphics, final int textId) {
        this.fontRenderer.useFont(GameScreen2.titleFont);
        final int textWidth = this.fontRenderer.stringWidth(GameScreen2.textTable.getText(textId).toUpperCase());
        final int x = GameScreen2.halfWidth - (textWidth >> 1);
        BaseCanvas2.drawImage(graphics, this.titleImage, GameScreen2.halfWidth - (this.titleImage.getWidth() >> 1), 0, 20);
        this.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(textId).toUpperCase(), x, 0 + this.titleImage.getHeight(), 20);
        // Leaves the menu font selected for later drawing.
        this.fontRenderer.useFont(GameScreen2.menuFont);
    }
    
    public void drawTitle(final Graphics graphics) {
        BaseCanvas2.drawImage(graphics, this.titleImage, GameScreen2.halfWidth - (this.titleImage.getWidth() >> 1), 0, 20);
    }
    
    /**
     * Same steps as `drawBackground` followed by `drawTitle`; it needs `backgroundHalf` and
     * `titleImage` loaded.
     */
    public void drawBackgroundAndTitle(final Graphics graphics) {
        int y = GameScreen2.halfHeight - (GameScreen2.backgroundHalf[0].height >> 1);
        if (y < 0) {
            y = 0;
        }
        GameScreen2.backgroundHalf[0].drawAt(graphics, GameScreen2.halfWidth - GameScreen2.backgroundHalf[0].width, y, 0);
        GameScreen2.backgroundHalf[0].drawAt(graphics, GameScreen2.halfWidth + GameScreen2.backgroundHalf[0].width, y, 2);
        BaseCanvas2.drawImage(graphics, this.titleImage, GameScreen2.halfWidth - (this.titleImage.getWidth() >> 1), 0, 20);
    }
    
    /**
     * Forwards each newly pressed key to the active screen, but only after loading, with no pause
     * message up and no orientation change pending.
     */
    public void handleKeyPresses() {
        if (!this.loading && !this.menuPaused && !this.orientationChanged) {
            // The two soft keys are exchanged when swapSoftKeys is set
            if (this.isKeyPressed((byte)27)) {
                int key = 27;
                if (GameState.swapSoftKeys) {
                    key = 29;
                }
                this.screenManager.keyPressed(key);
            }
            if (this.isKeyPressed((byte)29)) {
                int key = 29;
                if (GameState.swapSoftKeys) {
                    key = 27;
                }
                this.screenManager.keyPressed(key);
            }
            if (this.isKeyPressed((byte)1)) {
                this.screenManager.keyPressed(1);
            }
            if (this.isKeyPressed((byte)6)) {
                this.screenManager.keyPressed(6);
            }
            if (this.isKeyPressed((byte)2)) {
                this.screenManager.keyPressed(2);
            }
            if (this.isKeyPressed((byte)5)) {
                this.screenManager.keyPressed(5);
            }
            if (this.isKeyPressed((byte)16)) {
                this.screenManager.keyPressed(16);
            }
            if (this.isKeyPressed((byte)17)) {
                this.screenManager.keyPressed(17);
            }
            if (this.isKeyPressed((byte)18)) {
                this.screenManager.keyPressed(18);
            }
            if (this.isKeyPressed((byte)19)) {
                this.screenManager.keyPressed(19);
            }
            if (this.isKeyPressed((byte)20)) {
                this.screenManager.keyPressed(20);
            }
            // Key 8 is forwarded as 21, so either one reaches the screens as key 21.
            if (this.isKeyPressed((byte)21) || this.isKeyPressed((byte)8)) {
                this.screenManager.keyPressed(21);
            }
            if (this.isKeyPressed((byte)22)) {
                this.screenManager.keyPressed(22);
            }
            if (this.isKeyPressed((byte)23)) {
                this.screenManager.keyPressed(23);
            }
            if (this.isKeyPressed((byte)24)) {
                this.screenManager.keyPressed(24);
            }
            if (this.isKeyPressed((byte)25)) {
                this.screenManager.keyPressed(25);
            }
            if (this.isKeyPressed((byte)3)) {
                this.screenManager.keyPressed(3);
            }
            if (this.isKeyPressed((byte)10)) {
                this.screenManager.keyPressed(10);
            }
            if (this.isKeyPressed((byte)4)) {
                this.screenManager.keyPressed(4);
            }
            // Besides the screen, key 26 also posts event 3 to the canvas.
            if (this.isKeyPressed((byte)26)) {
                this.screenManager.keyPressed(26);
                this.postEvent(3);
            }
        }
        // Runs even while presses are otherwise blocked, because key 21 or 8 is the only way out
        // of the pause message.
        if (this.menuPaused && (this.isKeyPressed((byte)21) || this.isKeyPressed((byte)8))) {
            this.menuPaused = false;
            this.screenManager.resume();
            this.logCurrentScreen();
        }
    }
    
    /**
     * Releases have no loading or pause gate and use the same soft key swap as presses. Releases
     * of keys 3, 10, 4 and 26 are not forwarded.
     */
    public void handleKeyReleases() {
        if (this.isKeyReleased((byte)27)) {
            int key = 27;
            if (GameState.swapSoftKeys) {
                key = 29;
            }
            this.screenManager.keyReleased(key);
        }
        if (this.isKeyReleased((byte)29)) {
            int key = 29;
            if (GameState.swapSoftKeys) {
                key = 27;
            }
            this.screenManager.keyReleased(key);
        }
        if (this.isKeyReleased((byte)1)) {
            this.screenManager.keyReleased(1);
        }
        if (this.isKeyReleased((byte)6)) {
            this.screenManager.keyReleased(6);
        }
        if (this.isKeyReleased((byte)2)) {
            this.screenManager.keyReleased(2);
        }
        if (this.isKeyReleased((byte)5)) {
            this.screenManager.keyReleased(5);
        }
        if (this.isKeyReleased((byte)16)) {
            this.screenManager.keyReleased(16);
        }
        if (this.isKeyReleased((byte)17)) {
            this.screenManager.keyReleased(17);
        }
        if (this.isKeyReleased((byte)18)) {
            this.screenManager.keyReleased(18);
        }
        if (this.isKeyReleased((byte)19)) {
            this.screenManager.keyReleased(19);
        }
        if (this.isKeyReleased((byte)20)) {
            this.screenManager.keyReleased(20);
        }
        if (this.isKeyReleased((byte)21) || this.isKeyReleased((byte)8)) {
            this.screenManager.keyReleased(21);
        }
        if (this.isKeyReleased((byte)22)) {
            this.screenManager.keyReleased(22);
        }
        if (this.isKeyReleased((byte)23)) {
            this.screenManager.keyReleased(23);
        }
        if (this.isKeyReleased((byte)24)) {
            this.screenManager.keyReleased(24);
        }
        if (this.isKeyReleased((byte)25)) {
            this.screenManager.keyReleased(25);
        }
    }
    
    /**
     * Asks the MIDlet singleton to destroy itself unconditionally.
     */
    public static void destroy() {
        RealSteelMIDlet.getInstance().destroyApp(false);
    }
    
    /**
     * `n` is a 0-based index into the solved flags for the named difficulty. Any other name
     * returns false, and an index at or beyond the level count throws.
     */
    public boolean isSolved(final int n, final String difficulty) {
        if (difficulty.equals("Elementary")) {
            return this.elementarySolved[n] != 0;
        }
        if (difficulty.equals("Intermediate")) {
            return this.intermediateSolved[n] != 0;
        }
        return difficulty.equals("Expert") && this.expertSolved[n] != 0;
    }
    
    /**
     * Sets the puzzle's flag to 1 only when it is still 0, so marking twice leaves it at 1. The
     * result is false on every path.
     */
    public boolean markSolved(final int n, final String difficulty) {
        if (difficulty.equals("Elementary")) {
            if (this.elementarySolved[n] == 0) {
                this.elementarySolved[n] = 1;
                return false;
            }
        }
        else if (difficulty.equals("Intermediate")) {
            if (this.intermediateSolved[n] == 0) {
                this.intermediateSolved[n] = 1;
                return false;
            }
        }
        else if (difficulty.equals("Expert") && this.expertSolved[n] == 0) {
            this.expertSolved[n] = 1;
        }
        return false;
    }
    
    /**
     * Adds the stored marker for the difficulty plus one to its level count. Example: 20 levels
     * with marker 4 gives 25. An unknown name gives 0.
     */
    public int getLevelCount(final String difficulty) {
        int n = 0;
        if (difficulty.equals("Elementary")) {
            n = this.elementaryLevels + GameState.saveStore.markers[0] + 1;
        }
        else if (difficulty.equals("Intermediate")) {
            n = this.intermediateLevels + GameState.saveStore.markers[1] + 1;
        }
        else if (difficulty.equals("Expert")) {
            n = this.expertLevels + GameState.saveStore.markers[2] + 1;
        }
        return n;
    }
    
    /**
     * True when every flag for the difficulty is nonzero, and also when the array is empty.
     */
    public boolean isDifficultyComplete(final String difficulty) {
        byte[] array = null;
        if (difficulty.equals("Elementary")) {
            array = this.elementarySolved;
        }
        else if (difficulty.equals("Intermediate")) {
            array = this.intermediateSolved;
        }
        else if (difficulty.equals("Expert")) {
            array = this.expertSolved;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Sized for five slots. Each slot is loaded only if empty, so repeated calls keep existing
     * sounds. The loader cache is cleared afterwards.
     */
    public void initSound() {
        if (this.soundPlayer == null) {
            this.soundPlayer = new SoundBank(this, 5);
        }
        if (!this.soundPlayer.isLoaded(0)) {
            this.soundPlayer.load(0, 7168, 1, 1);
        }
        if (!this.soundPlayer.isLoaded(1)) {
            this.soundPlayer.load(1, 6144, 1, 1);
        }
        if (!this.soundPlayer.isLoaded(2)) {
            this.soundPlayer.load(2, 41984, 1, 1);
        }
        if (!this.soundPlayer.isLoaded(3)) {
            this.soundPlayer.load(3, 44032, 1, 1);
        }
        if (!this.soundPlayer.isLoaded(4)) {
            this.soundPlayer.load(4, 43008, 1, 1);
        }
        ResourceLoader.clearCache();
    }
    
    /**
     * Does nothing while sound is off. It creates the bank on first use and always plays through
     * slot 0, passing `b` as the second argument.
     */
    public void playSound(final byte b) {
        if (GameScreen2.soundEnabled) {
            if (this.soundPlayer == null) {
                this.initSound();
            }
            // A new request is dropped while slot 0 is still playing, so sounds never overlap or
            // cut each other off.
            if (!this.soundPlayer.isPlaying(0)) {
                this.soundPlayer.setEnabled(true);
                this.soundPlayer.play(0, b);
            }
        }
    }
    
    public void stopSound() {
        if (this.soundPlayer != null) {
            this.soundPlayer.stop(-1);
            this.soundPlayer.setEnabled(false);
        }
    }
    
    /**
     * Prints the current menu to standard output, only when sound is on, no pause message is up,
     * and screen 1 is active.
     */
    private void logCurrentScreen() {
        if (!GameScreen2.soundEnabled || this.menuPaused) {
            return;
        }
        if (this.screenManager.getCurrentScreenId() == 1) {
            System.out.println(new StringBuffer("CMenu.current_menu =").append(MainMenuCanvas.currentMenu).toString());
        }
    }
    
    static {
        GameScreen2.unusedCounterA = 0;
        GameScreen2.colorTheme = 0;
        GameScreen2.validationFailed = false;
        GameScreen2.unusedCounterC = 0;
        // Created in the static initialiser, so the loading and rotate prompts have a font from
        // the first frame.
        GameScreen2.labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
}
