/*
 * Shows a wipe transition and then a loading view with a random intro text and a progress bar,
 * while a background thread drives the next screen's step-by-step init. paint draws
 * paintTransition until the wipe sets ready; after that each paint calls init(0), but only the
 * first of those calls starts the loader thread. The thread calls GameManager.nextScreen.init with
 * a rising step index until it returns true, then raises finishing. update grows the bar, and once
 * finishing is seen it hands control back through GameManager.finishLoading and reset. The thread
 * and the UI share loadIndex and finishing, which the thread writes through the static accessors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 加载界面
 */
public final class LoadingScreen
        implements Screen {

    /**
     * Counts paint calls during the wipe; each tick widens the cells by 2 px, and it returns to 0
     * when the wipe completes.
     */
    private int transitionTick;

    /**
     * Wipe shape 0..2, picked at random in the constructor and again in reset.
     */
    private int transitionType;

    /**
     * Step number passed to the next screen's init, written by the loader thread.
     */
    private int loadIndex;

    private int barY;

    private int barWidth;

    /**
     * Set by the loader thread after the last step; update reads it to finish the bar.
     */
    private boolean finishing;

    private boolean transitionDone;

    /**
     * True once the wipe has covered the screen; paint then switches to the loading view.
     */
    public boolean ready;
    
    /**
     * Static, so the texts are read only once and shared by every instance.
     */
    private static String introTexts[] = null;
    
    private int textIndex;
    
    /**
     * Keeps init from starting a second loader thread until reset clears it.
     */
    private boolean started = false;
    
    private boolean textBlinkOn = false;
    
    private int blinkTimer;

    public LoadingScreen() {
        transitionType = GraphicsUtil.random(3);
        barY = 280;
    }

    /**
     * The code argument is ignored. Texts come from a resource holding a "count" key plus keys "0"
     * up to count-1; if the resource is missing, count stays 0.
     */
    public final boolean init(int code) {
        if(started)
            return false;
        started = true;
        if(introTexts == null)
        {
            TextResource text = TextResource.load("/res/menu/loadIntrol.txt");
            int count = 0;
            if(text != null)
                count = text.getInt("count");
            introTexts = new String[count];
            textIndex = GraphicsUtil.randomBetween(0,introTexts.length - 1);
            for(int i = 0; i < count; i++)
                introTexts[i] = text.getString(Integer.toString(i));
        }
        (new Thread() {

            private final LoadingScreen owner;

            public final void run() {
                // The previous screen is reset and its reference dropped before System.gc, so its
                // memory can be freed before the next screen loads.
                GameManager.prepareLoading();
                if (GameManager.lastScreen != null) {
                    GameManager.lastScreen.reset();
                }
                GameManager.lastScreen = null;
                System.gc();
                // Mode 1 restarts the step counter at 0, and mode 2 releases the current game and
                // clears its reference first.
                switch (GameManager.loadMode) {
                    case 1:
                            LoadingScreen.setLoadIndex(owner, 0);
                            break;
                    case 2:
                        GameManager.game.release();
                        GameManager.game = null;
                        break;
                }
                // load step by step until the next screen reports completion
                while(!GameManager.nextScreen.init(LoadingScreen.getLoadIndex(owner)))
                {
                    LoadingScreen.nextLoadIndex(owner);
                }
                // Seen by update on a later tick, which then fills the bar and finishes.
                LoadingScreen.setFinishing(owner, true);
            }

            {
               owner = LoadingScreen.this;
            }
        }
        ).start();
        return true;
    }
    
    /**
     * While loading, the bar creeps once it passes 160: 160 +6 = 166, -5 = 161, so it gains 1 px
     * per tick instead of 6.
     */
    public final void update() {
        if(textBlinkOn)
            blinkTimer++;
        barWidth += 6;
        // Because of the +6 above, a bar already at 240 becomes 246 on the next tick and finishes,
        // so the full bar is shown for one tick first.
        if (finishing) {
            if (barWidth < 240) {
                barWidth = 240;
            } else {
                GameManager.finishLoading();
                reset();
            }
        } else {
            if (barWidth > 160) {
                // Blinking starts once the bar is wider than 230 px.
                if (240 - barWidth < 10)
                    textBlinkOn = true;
               barWidth -= 5;
            }
        }
    }

    public final void paint(Graphics g) {
        if (ready) {
            // Called on every paint; only the first call per cycle starts the loader thread.
            init(0);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // x centres the clamped text within 230 px: (230 - chars*charWidth) >> 1. y lifts the
            // text by its line count times the font height, so it sits above the bar.
            if(introTexts != null && introTexts.length > 0)
                GraphicsUtil.drawTextBox(g,introTexts[textIndex], 230 - fitTextWidth(introTexts[textIndex],230) * GraphicsUtil.charWidth >> 1, barY - GraphicsUtil.lineCount(introTexts[textIndex], 230, GraphicsUtil.charWidth) * GraphicsUtil.fontHeight, 230, 320, -1, 2, 0);
            g.setColor(0xc0c0c0);
            // Uses the highlight colour for 5 of every 10 ticks while blinking.
            if(textBlinkOn && blinkTimer % 10 >= 5)
                g.setColor(GraphicsUtil.highlightColor);
            g.drawString("加载中...", 220, barY + 8,Graphics.TOP | Graphics.RIGHT);
            g.setColor(0xc0c0c0);
            // Grey track across the full width, then a two-tone red fill clipped to barWidth; the
            // clip is restored to the full screen afterwards.
            g.fillRect(0, barY, 240, 4);
            g.setClip(0, barY, barWidth, 4);
            g.setColor(0xe60011);
            g.fillRect(0, barY, barWidth, 2);
            g.setColor(0xa40000);
            g.fillRect(0, barY + 2, barWidth, 2);
            g.setClip(0, 0, 240, 320);
        } else {
            paintTransition(g);
        }
    }
    
    /**
     * Clamps a text length to the characters that fit in width; e.g. a charWidth of 12 and a width
     * of 230 allow 19, so a 30-character text yields 19.
     */
    private final int fitTextWidth(String text, int width)
    {
        int i = GraphicsUtil.textLength(text);
        int j = width / GraphicsUtil.charWidth;
        if(i > j)
            i = j;
        return i;
    }

    /**
     * Re-randomises the wipe and text and clears every flag, so the next paint starts a new wipe
     * and a later init starts a new loader thread.
     */
    public final void reset() {
        transitionType = GraphicsUtil.random(3);
        textIndex = GraphicsUtil.randomBetween(0,introTexts.length - 1);
        loadIndex = 0;
        blinkTimer = 0;
        barWidth = 0;
        finishing = false;
        started = false;
        transitionDone = false;
        ready = false;
        textBlinkOn = false;
    }

    public final boolean keyPressed(int keyCode) {
        return false;
    }

    public final boolean keyReleased(int keyCode) {
        return false;
    }

    /**
     * Each of 16x21 cells on a 16 px grid grows a rectangle from its centre (col*16+8, row*16+8);
     * 16 columns times 16 = 256 and 21 rows times 16 = 336 cover the 240x320 screen.
     */
    public final void paintTransition(Graphics g) {
        g.setColor(0);
        if (!transitionDone) {
            transitionTick++;
        }
        switch (transitionType) {
            case 0:
                if (!transitionDone) {
                    for (int row = 20; row >= 0; row--) {
                        for (int col = 15; col >= 0; col--) {
                            g.fillRect(col * 16 + 8 - transitionTick, row * 16 + 8 - transitionTick, transitionTick << 1, transitionTick << 1);
                        }
                    }
                    // At tick 8 each square is 16 px wide, so the cells tile the whole screen and
                    // the wipe ends.
                    if (transitionTick << 1 >= 16) {
                        transitionTick = 0;
                        transitionDone = true;
                        ready = true;
                    }
                }
                break;
            case 1:
                if (!transitionDone) {
                    for (int row = 20; row >= 0; row--) {
                        for (int col = 15; col >= 0; col--) {
                            // Type 1 grows full-height columns instead of squares.
                            g.fillRect(col * 16 + 8 - transitionTick, row * 16 + 8 - transitionTick, transitionTick << 1, 320);
                        }
                    }

                    if (transitionTick << 1 >= 16) {
                        transitionTick = 0;
                        transitionDone = true;
                        ready = true;
                    }
                }
                break;
            case 2:
                if (!transitionDone) {
                    for (int row = 20; row >= 0; row--) {
                        for (int col = 15; col >= 0; col--) {
                            // Type 2 grows wide rows instead of squares.
                            g.fillRect(col * 16 + 8 - transitionTick, row * 16 + 8 - transitionTick, 480, transitionTick << 1);
                        }
                    }
                    if (transitionTick << 1 >= 16) {
                        transitionTick = 0;
                        transitionDone = true;
                        ready = true;
                    }
                }
                break;
        }
        if (transitionDone) {
            // Reported on every paint after the wipe ends.
            GameManager.setTransitionDone(true);
        }
    }

    /**
     * These accessors let the loader thread change this screen's state.
     */
    public static final int setLoadIndex(LoadingScreen screen, int index) {
        screen.loadIndex = index;
        return index;
    }

    public static final int getLoadIndex(LoadingScreen screen) {
        return screen.loadIndex;
    }

    /**
     * Post-increment: returns the index before the increment.
     */
    public static final int nextLoadIndex(LoadingScreen screen) {
        return screen.loadIndex++;
    }

    public static final boolean setFinishing(LoadingScreen screen, boolean finishing) {
        screen.finishing = finishing;
        return finishing;
    }
}
