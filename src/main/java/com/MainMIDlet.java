package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameManager;

/**
 * Starts the game: the first start shows the game canvas and starts its loop.
 */
public final class MainMIDlet extends MIDlet {

    public static MainMIDlet midlet;
    private GameManager canvas;

    protected final void startApp() {
        midlet = this;
        // startApp runs again on every resume after a pause, so the canvas and its loop thread are
        // made only on the first start.
        if (canvas == null) {
            canvas = new GameManager();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
