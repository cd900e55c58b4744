/*
 * Runs the intro sequence as a byte state machine held in the static phase field. The phases are
 * timed splash images, a slide-in of the background halves, a sound question with a sliding logo
 * and text, and a title screen with a blinking prompt. drawFrame is called once per frame; it both
 * advances the current phase and paints it, and moves to the next phase when the phase finishes.
 * handleKey moves on from the sound question and the title on key input. Each phase change reloads
 * images through loadImages, which only loads what the new phase draws and then clears the
 * resource cache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.RealSteelMIDlet;

/**
 * Intro screen: splash images, the title screen and the sliding
 * transitions between them, driven by a phase state machine.
 */
public class TransitionScreen extends BaseCanvas {
    // Duration tracking
    public int phaseDuration = 4000;
    /**
     * Milliseconds accumulated in the current timed splash phase, compared against phaseDuration
     * and reset to 0 on each timed transition.
     */
    public int phaseTime;
    
    // Current phase
    public static byte phase;
    
    // Softkey bar
    public GameState softKeyBar;
    
    
    // Unused
    public int spare1 = 0;
    public int spare2 = 0;
    public int spare3 = 0;
    
    // Phase 2: Menu screen
    public Image backgroundImage;
    public Image barImage;
    
    // Phase 1 splash image
    public Image splashImage;
    
    // Splash image for phases 0 and 6
    public Image extraSplashImage;
    
    // Extra image drawn over the menu screen when the brand logo is enabled
    public Image brandOverlayImage;
    
    // Phase 3: sliding image
    public Image logoImage;
    /**
     * Logo x position is scrollStartX + scrollOffset: the start is one logo width left of the
     * screen and the offset grows as it slides.
     */
    public int scrollStartX;
    /**
     * Milliseconds from scrollTimer summed until they pass GameState.frameDelay; shared by the
     * slide-in and the logo slide, so both reset it when their phase begins.
     */
    public int frameCounter;
    public int scrollOffset;
    /**
     * Pixels each background half has moved in from its off-screen start during PHASE_SLIDE_IN.
     */
    public int scrollTravel;

    // Reference to game engine
    public GameScreen2 engine;
    
    // Phase progression
    public static byte nextPhase;
    /**
     * Set together with nextPhase when the slide-in starts, but not read anywhere in this class.
     */
    public static byte followPhase;
    
    // Phase 3 text scroll distance
    public int textScroll = 0;

    /**
     * Phase constants for scene manager state machine
     */
    static final byte PHASE_BRAND_SPLASH = 0;         // Splash image on white
    static final byte PHASE_SPLASH = 1;               // Splash image on black
    static final byte PHASE_TITLE = 2;                // Title screen with blinking prompt
    static final byte PHASE_SOUND_QUESTION = 3;       // Sliding image with scrolling text
    static final byte PHASE_SLIDE_IN = 4;             // Side sprites sliding in
    static final byte PHASE_SLID_IN = 5;              // Side sprites with footer
    static final byte PHASE_SECOND_SPLASH = 6;        // Second splash image on black

    /**
     * The first phase depends on the MIDlet flags: brand logo first, else the second splash if
     * enabled, else the plain splash. The negated check on showBrandLogo is always true in that
     * branch.
     */
    public TransitionScreen() {
        engine = GameScreen2.instance;
        GameConfig.introActive = true;
        GameConfig.frameInterval = 70L;
        phaseTime = 0;
        softKeyBar = getGameState();

        if (RealSteelMIDlet.showBrandLogo) {
            phase = PHASE_BRAND_SPLASH;
        } else if (!RealSteelMIDlet.showBrandLogo && RealSteelMIDlet.showSecondSplash) {
            phase = PHASE_SECOND_SPLASH;
        } else {
            phase = PHASE_SPLASH;
        }
    }

    /**
     * Keys are only handled in the title and the sound question phases; in every other phase input
     * is ignored.
     */
    public void handleKey(int key) {
        switch (phase) {
            case PHASE_TITLE:
                switch (key) {
                    case 21:
                        // Key 21 on the title screen leaves the intro and sets the menu index to
                        // 1.
                        changeScreen(1, true);
                        GameState.menuIndex = 1;
                        break;
                }
                break;
            case PHASE_SOUND_QUESTION:
                switch (key) {
                    // Both answers clear the logo and the slide counters, switch to the title, and
                    // load the title images. Only key 27 also turns sound on and plays sound 0.
                    case 27:
                        GameState.soundTextId = 6;
                        GameScreen2.soundEnabled = true;
                        phaseTime = 0;
                        frameCounter = 0;
                        scrollTravel = 0;
                        logoImage = null;
                        phase = PHASE_TITLE;
                        resetPhase(false);
                        loadImages(false);
                        engine.playSound((byte) 0);
                        break;
                    case 29:
                        GameScreen2.soundEnabled = false;
                        GameState.soundTextId = 7;
                        phaseTime = 0;
                        frameCounter = 0;
                        scrollTravel = 0;
                        logoImage = null;
                        splashImage = null;
                        phase = PHASE_TITLE;
                        resetPhase(false);
                        loadImages(false);
                        break;
                }
                break;
        }
    }

    public void resetPhase(boolean isInitial) {
    }

    /**
     * Loads only the images the current phase draws, keeping any that are already present (apart
     * from the brand overlay, which is fetched again on every call). It then clears the
     * ResourceLoader cache. frameTimer is reset first, even when isInitial is true and nothing is
     * loaded.
     */
    public void loadImages(boolean isInitial) {
        GameState.frameTimer.reset();

        if (!isInitial) {
            if (phase == PHASE_SPLASH) {
                if (splashImage == null) {
                    splashImage = ResourceLoader.getImage(1024);
                }
                ResourceLoader.clearCache();
            } else if (phase == PHASE_BRAND_SPLASH) {
                if (extraSplashImage == null) {
                    extraSplashImage = ResourceLoader.getImage(11264);
                }
                ResourceLoader.clearCache();
            } else if (phase == PHASE_SECOND_SPLASH) {
                if (extraSplashImage == null) {
                    extraSplashImage = ResourceLoader.getImage(54272);
                }
                ResourceLoader.clearCache();
            } else if (phase == PHASE_TITLE) {
                if (RealSteelMIDlet.showBrandLogo) {
                    brandOverlayImage = ResourceLoader.getImage(11265);
                }
                if (backgroundImage == null) {
                    backgroundImage = ResourceLoader.getImage(3073);
                }
                if (barImage == null) {
                    barImage = ResourceLoader.getImage(3072);
                }
                ResourceLoader.clearCache();
            }
            // The logo start position and both scroll values are set only when the logo is first
            // loaded. Because handleKey nulls logoImage, a later entry into this phase restarts
            // the slide from off-screen.
            if (phase == PHASE_SOUND_QUESTION) {
                if (logoImage == null) {  
                    logoImage = ResourceLoader.getImage(12288);
                    scrollStartX = 0 - logoImage.getWidth();
                    scrollOffset = 0;
                    textScroll = 0;
                }
                ResourceLoader.clearCache();
            }
        }
    }

    public void destroy() {
    }

    /**
     * Draws both background halves meeting at the centre, with the message layout at the footer
     * and the softkeys.
     */
    public void drawScene(Graphics g) {
        if (GameScreen2.backgroundHalf == null) {
            engine.loadBackground();
        }
        
        // Centres the background vertically; the clamp to 0 keeps art taller than the screen
        // pinned to the top edge instead of being pushed up.
        int yPos = GameScreen2.halfHeight - (GameScreen2.backgroundHalf[0].height >> 1);
        if (yPos < 0) {
            yPos = 0;
        }
        
        GameScreen2.backgroundHalf[0].drawAt(g, GameScreen2.halfWidth - GameScreen2.backgroundHalf[0].width, yPos, 0);
        GameScreen2.backgroundHalf[0].drawAt(g, GameScreen2.screenWidth, yPos, 2);
        
        engine.fontRenderer.useFont(GameScreen2.selectedFont);
        GameScreen2.messageLayout.draw(g, 0, ListMenu.footerY, 17);
        softKeyBar.drawSoftKeys(27, -1, g);
    }

    /**
     * Each half starts one half-width outside its screen edge, and both move inward by
     * scrollTravel.
     */
    public void drawScroll(Graphics g) {
        int xLeft = 0 - GameScreen2.backgroundHalf[0].width;
        int xRight = GameScreen2.screenWidth + GameScreen2.backgroundHalf[0].width;
        
        int yPos = GameScreen2.halfHeight - (GameScreen2.backgroundHalf[0].height >> 1);
        if (yPos < 0) {
            yPos = 0;
        }
        
        GameScreen2.backgroundHalf[0].drawAt(g, xLeft + scrollTravel, yPos, 0);
        GameScreen2.backgroundHalf[0].drawAt(g, xRight - scrollTravel, yPos, 2);
    }

    /**
     * Adds a sixth of the half's width each time more than frameDelay milliseconds have built up.
     * For example, with width 60 and halfWidth 120 it steps 10 pixels 12 times. Once scrollTravel
     * reaches halfWidth, the next call switches to nextPhase and loads its images.
     */
    public void updateScroll() {
        if (scrollTravel < GameScreen2.halfWidth) {
            GameState.scrollTimer.tick();
            frameCounter += GameState.scrollTimer.getDelta();
            if (frameCounter > GameState.frameDelay) {
                frameCounter = 0;
                scrollTravel += GameScreen2.backgroundHalf[0].width / 6;
            }
        } else {
            phase = nextPhase;
            phaseTime = 0;
            resetPhase(false);
            loadImages(false);
        }
    }

    public void drawFrame(Graphics g) {
        switch (phase) {
            case PHASE_BRAND_SPLASH:
                GameState.frameTimer.tick();
                // Frame deltas above one second are not counted
                if (GameState.frameTimer.getDelta() > 1000) {
                    // Adding 0 leaves phaseTime unchanged for the long frame.
                    phaseTime += 0;
                } else {
                    phaseTime += GameState.frameTimer.getDelta();
                }

                if (phaseTime >= phaseDuration) {
                    phaseTime = 0;
                    // extraSplashImage is nulled so that loadImages fetches the second-splash
                    // image into the same field instead of keeping the brand one.
                    if (RealSteelMIDlet.showSecondSplash) {
                        phase = PHASE_SECOND_SPLASH;
                    } else {
                        phase = PHASE_SPLASH;
                    }
                    extraSplashImage = null;
                    resetPhase(false);
                    loadImages(false);
                    return;
                }

                g.setColor(0x00ffffff);
                g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                BaseCanvas2.drawImage(g, extraSplashImage, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight >> 1, 3);
                break;

            case PHASE_SPLASH:
                GameState.frameTimer.tick();
                // The same one-second cap on frame deltas as the brand splash.
                if (GameState.frameTimer.getDelta() > 1000) {
                    phaseTime += 0;
                } else {
                    phaseTime += GameState.frameTimer.getDelta();
                }

                if (phaseTime >= phaseDuration) {
                    // Starts the background slide-in, which then leads to the sound question. No
                    // loadImages call is made here; the logo loads when updateScroll finishes.
                    frameCounter = 0;
                    scrollTravel = 0;
                    phase = PHASE_SLIDE_IN;
                    nextPhase = PHASE_SOUND_QUESTION;
                    followPhase = PHASE_SPLASH;
                    return;
                }

                g.setColor(0x00000000);
                g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                BaseCanvas2.drawImage(g, splashImage, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight >> 1, 3);
                break;

            case PHASE_TITLE:
                int textWidth;
                
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                BaseCanvas2.drawImage(g, backgroundImage, 0, 0, 20);

                // Prompt is shown during the second half of the blink period
                if (GameState.blinkCounter >= GameState.blinkPeriod >> 1) {
                    engine.fontRenderer.useFont(GameScreen2.titleFont);
                    textWidth = engine.fontRenderer.stringWidth(GameScreen2.textTable.getText(4));
                    g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                    // The prompt's top sits two bar heights above the bottom, which is one bar
                    // height above the black bar drawn below.
                    engine.fontRenderer.drawString(g, 
                        GameScreen2.textTable.getText(4), 
                        GameScreen2.halfWidth - (textWidth >> 1), 
                        GameScreen2.screenHeight - (barImage.getHeight() << 1), 
                        20
                    );
                }

                if (GameState.blinkCounter < GameState.blinkPeriod) {
                    GameState.blinkCounter++;
                } else {
                    GameState.blinkCounter = 0;
                }

                if (RealSteelMIDlet.showBrandLogo) {
                    g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                    BaseCanvas2.drawImage(g, brandOverlayImage, 0, 0, 20);
                }

                // Black strip the height of the bar along the bottom edge, so the bar image is
                // centred on black at any screen width.
                g.setColor(0x00000000);
                g.fillRect(0, GameScreen2.screenHeight - barImage.getHeight(), 
                    GameScreen2.screenWidth, barImage.getHeight());
                BaseCanvas2.drawImage(g, barImage, 
                    GameScreen2.halfWidth - (barImage.getWidth() >> 1), 
                    GameScreen2.screenHeight - barImage.getHeight(), 
                    20
                );
                break;

            case PHASE_SOUND_QUESTION:
                int scrollYPos;
                int scrollBottomY;
                
                // Softkeys stay disabled every frame until the text reaches its resting place.
                softKeyBar.softkeysEnabled = false;
                
                // While a quarter-width step would still land left of the centred position, the
                // logo moves a quarter of its width per timer step. After that, one step snaps it
                // to centre and later steps add 0. For example, with width 80 and halfWidth 120
                // the logo goes -80, -60 … 60 and then 80.
                if ((scrollStartX + scrollOffset) + (logoImage.getWidth() >> 2) 
                    < GameScreen2.halfWidth - (logoImage.getWidth() >> 1)) {
                    GameState.scrollTimer.tick();
                    frameCounter += GameState.scrollTimer.getDelta();
                    if (frameCounter > GameState.frameDelay) {
                        frameCounter = 0;
                        scrollOffset += logoImage.getWidth() >> 2;
                    }
                } else {
                    GameState.scrollTimer.tick();
                    frameCounter += GameState.scrollTimer.getDelta();
                    if (frameCounter > GameState.frameDelay) {
                        frameCounter = 0;
                        scrollOffset += (GameScreen2.halfWidth - (logoImage.getWidth() >> 1)) 
                            - (scrollStartX + scrollOffset);
                    }
                }
                
                int logoYPos = GameScreen2.halfHeight - (GameScreen2.backgroundHalf[0].height >> 1);
                if (logoYPos < 0) {
                    logoYPos = 0;
                }
                
                GameScreen2.backgroundHalf[0].drawAt(g, GameScreen2.halfWidth - GameScreen2.backgroundHalf[0].width, logoYPos, 0);
                GameScreen2.backgroundHalf[0].drawAt(g, GameScreen2.screenWidth, logoYPos, 2);
                
                // Centres the logo plus two line gaps vertically; the text goes one gap below the
                // logo. For example, with halfHeight 160, logo height 60 and gap 10, the logo is
                // at 120 and the text at 190.
                scrollYPos = GameScreen2.halfHeight - 
                    ((logoImage.getHeight() + (engine.getLineGap() << 1)) >> 1);
                scrollBottomY = scrollYPos + logoImage.getHeight() + engine.getLineGap();
                
                BaseCanvas2.drawImage(g, logoImage, scrollStartX + scrollOffset, scrollYPos, 20);
                
                engine.fontRenderer.useFont(GameScreen2.selectedFont);
                textWidth = engine.fontRenderer.stringWidth(GameScreen2.textTable.getText(5));
                
                int targetXPos = GameScreen2.halfWidth - (textWidth >> 1);
                // The text enters from textWidth past the right edge and moves left a quarter of
                // its width every frame, with no timer involved. With width 240 and text 100 it
                // goes 340, 315 … 90. The next frame would put it at 65, so it is drawn at the
                // resting x of 70 and the softkeys turn on.
                if (((GameScreen2.screenWidth + textWidth) - textScroll) > targetXPos) {
                    engine.fontRenderer.drawString(g, 
                        GameScreen2.textTable.getText(5), 
                        (GameScreen2.screenWidth + textWidth) - textScroll, 
                        scrollBottomY, 
                        20
                    );
                    textScroll += textWidth >> 2;
                } else {
                    engine.fontRenderer.drawString(g, GameScreen2.textTable.getText(5), targetXPos, scrollBottomY, 20);
                    softKeyBar.softkeysEnabled = true;
                }
                
                softKeyBar.drawSoftKeys(2, 3, g);
                break;

            case PHASE_SLIDE_IN:
                updateScroll();
                drawScroll(g);
                break;

            // Only draws the static scene; this phase is never left from drawFrame or handleKey.
            case PHASE_SLID_IN:
                drawScene(g);
                break;

            case PHASE_SECOND_SPLASH:
                GameState.frameTimer.tick();
                if (GameState.frameTimer.getDelta() > 1000) {
                    phaseTime += 0;
                } else {
                    phaseTime += GameState.frameTimer.getDelta();
                }

                // Always goes on to the plain splash. extraSplashImage is not nulled here, but the
                // plain splash draws splashImage, which loadImages fetches.
                if (phaseTime >= phaseDuration) {
                    phaseTime = 0;
                    phase = PHASE_SPLASH;
                    resetPhase(false);
                    loadImages(false);
                    return;
                }

                g.setColor(0x00000000);
                g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                BaseCanvas2.drawImage(g, extraSplashImage, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight >> 1, 3);
                break;
        }
    }
}
