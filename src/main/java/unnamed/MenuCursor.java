/*
 * Animates a strip of equal-width cells, and the cell advances inside paint, so the rate depends
 * on how often paint is called as well as on frameDelay. Nothing is drawn before start or after
 * stop, and stop also rewinds to firstFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of cells side by side, shown and animated while started: the next cell every
 * frameDelay ms, for loops rounds (-1 without end). Stopped, it is not drawn.
 */
public final class MenuCursor {

    public int frameDelay = 100;
    private final Image image;
    private final int frames;
    private final int firstFrame;
    private int loops;
    private int frame;
    private boolean running;
    private long lastTime;
    private int x;
    private int y;

    public MenuCursor(Image strip, int frames, int firstFrame, int loops) {
        image = strip;
        this.frames = frames;
        this.firstFrame = firstFrame;
        this.loops = loops;
        frame = firstFrame;
    }

    public final void start() {
        running = true;
        lastTime = System.currentTimeMillis();
    }

    public final void stop() {
        running = false;
        frame = firstFrame;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int width() {
        return image.getWidth() / frames;
    }

    public final int height() {
        return image.getHeight();
    }

    public final void paint(Graphics g) {
        if (!running) {
            return;
        }
        long now = System.currentTimeMillis();
        // At most one cell advances per call, and lastTime jumps to now, so a long pause skips no
        // cells.
        if (now - lastTime >= frameDelay) {
            lastTime = now;
            if (++frame >= frames) {
                frame = 0;
                // A round ends each time the cell wraps to 0; loops of 0 or less never stop, while
                // 2 stops at the second wrap and draws nothing in that call.
                if (loops > 0 && --loops == 0) {
                    stop();
                    return;
                }
            }
        }
        GraphicsUtil.drawImageFrame(g, image, x, y, width(), height(), frame, 1);
    }
}
