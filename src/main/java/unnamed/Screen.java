package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game; keys are game key codes (13 up, 14 down, 15 left, 16 right, 17 left
 * soft key, 18 right soft key, 19 select).
 */
public interface Screen {

    /** Loads step code; true once loading is complete. */
    boolean init(int code);

    /**
     * Runs once per frame, before that frame is painted.
     */
    void update();

    void paint(Graphics graphics_obj);

    void reset();

    boolean keyPressed(int keyCode);

    boolean keyReleased(int keyCode);
}
