package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title's settings panel (page 1) with its one entry, music.
 */
public final class SubPanel {

    private int page;

    public final void setPage(int page) {
        this.page = page;
    }

    public final void paint(Graphics g) {
        GameCore.renderer.drawFrame(g, 32, 56, 176, 200);
        GameCore.renderer.drawBox(g, 60, 140, 120, GraphicsUtil.fontHeight + 20, 1, "音乐");
    }

    /** On page 1, 17 or 19 opens the music toggle; 18 returns 1 (back), else 0. */
    public final int handleKey(int key) {
        if (page == 1 && (key == 17 || key == 19)) {
            // State 5 of the title screen is the music toggle; the key itself still returns 0.
            MenuScreen.state = 5;
        }
        return key == 18 ? 1 : 0;
    }
}
