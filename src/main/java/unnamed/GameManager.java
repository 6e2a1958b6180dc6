/*
 * Runs the game loop on a full-screen canvas and routes every screen change through the loading
 * screen. changeState remembers the screen being left, sets the loading screen as current and
 * marks the transition as not done. finishLoading then puts the waiting screen in its place. Each
 * frame runs update under the canvas lock, which the key handlers also hold, so input never
 * interleaves with an update. It then repaints and sleeps out the rest of a 50 ms frame.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: runs the loop (the current screen's update, then a repaint), maps the
 * device's keys to game key codes and switches screens through the loading screen.
 */
public final class GameManager extends Canvas implements Runnable {

    public static Screen lastScreen;
    public static Screen nextScreen;
    public static int loadMode;
    public static GameContext game;

    static Screen current;
    private static MenuScreen menu;
    private static LoadingScreen loading;
    /**
     * Starts as true. The constructor's changeState sets it to false before the first frame is
     * drawn.
     */
    private static boolean transitionDone = true;
    private static boolean running;

    public GameManager() {
        setFullScreenMode(true);
        menu = new MenuScreen();
        loading = new LoadingScreen();
        current = null;
        MenuScreen.state = 0;
        changeState(1);
    }

    /** 1 loads the title, 2 a new game; the screen being left is kept as lastScreen. */
    public static final void changeState(int state) {
        // paint draws the screen being left under the loading screen until the transition is
        // marked done.
        lastScreen = current;
        if (state == 1) {
            nextScreen = menu;
        } else {
            // Any state other than 1 builds a new GameContext, so each game starts from fresh
            // data.
            game = new GameContext();
            nextScreen = game;
        }
        current = loading;
        setTransitionDone(false);
    }

    public static final void prepareLoading() {
        GameCore.stopMusic();
    }

    public static final void finishLoading() {
        current = nextScreen;
    }

    public static final void setTransitionDone(boolean done) {
        transitionDone = done;
    }

    public static final void exitGame() {
        running = false;
        MainMIDlet.midlet.notifyDestroyed();
    }

    public final void run() {
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            // Key handlers are synchronized on the same canvas, so current cannot change in the
            // middle of an update.
            synchronized (this) {
                current.update();
            }
            repaint();
            serviceRepaints();
            // Example: an update and paint that take 20 ms leave 30 ms of sleep. A frame longer
            // than 50 ms runs the next one at once.
            long wait = 50 - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop without clearing running.
                    return;
                }
            }
        }
    }

    /** Until the transition is done the screen being left is drawn first, under the wipe. */
    protected final void paint(Graphics g) {
        Screen last = lastScreen;
        if (!transitionDone && last != null) {
            last.paint(g);
        }
        current.paint(g);
    }

    protected final synchronized void keyPressed(int keyCode) {
        int key = gameKey(keyCode);
        // While InputLock is set, presses are dropped. Only a release clears the lock.
        if (!InputLock.locked && key != 0) {
            current.keyPressed(key);
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        // The lock is cleared before the key is mapped, so even a release of an unmapped key
        // unlocks input.
        InputLock.setLocked(false);
        int key = gameKey(keyCode);
        if (key != 0) {
            current.keyReleased(key);
        }
    }

    private final int gameKey(int keyCode) {
        switch (keyCode) {
            // The raw soft-key codes are checked before game actions, so those keys never reach
            // getGameAction.
            case -6:
                return 17;
            case -7:
                return 18;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 13;
            case DOWN:
                return 14;
            case LEFT:
                return 15;
            case RIGHT:
                return 16;
            case FIRE:
                return 19;
            // 0 marks an unmapped key, and both key handlers skip it.
            default:
                return 0;
        }
    }
}
