package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title's help pages: page 0 the keys, page 1 about the game, from /res/menu/keyMenu.txt
 * (title0, title1 and the lines 0.0, 0.1, ... and 1.0, ...).
 */
public final class KeyMenu {

    private final TextResource text = TextResource.load("/res/menu/keyMenu.txt");
    private int page;

    /**
     * The game context is not kept.
     */
    public KeyMenu(GameContext game) {
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final void paint(Graphics g) {
        GameCore.renderer.drawFrame(g, 16, 24, 208, 248);
        String title = text.getString(new StringBuffer("title").append(page).toString());
        g.setColor(GraphicsUtil.highlightColor);
        // Centred on x 120, the middle of the frame that runs from 16 to 224.
        g.drawString(title, 120 - GraphicsUtil.font.stringWidth(title) / 2, 36, 0);
        int y = 40 + GraphicsUtil.fontHeight;
        String line;
        // Reads 0.0, 0.1, ... up to the first missing key, so a gap in the numbering ends the
        // page.
        for (int i = 0; (line = text.getString(new StringBuffer().append(page).append('.').append(i)
                .toString())) != null; i++) {
            GraphicsUtil.drawWrappedText(g, line, 28, y, 184, 264, 0xffffff, 0);
            // Moves down by the wrapped line count times the font height, plus 4 pixels between
            // lines.
            y += GraphicsUtil.lineCount(line, 184, GraphicsUtil.charWidth) * GraphicsUtil.fontHeight + 4;
        }
    }

    /** 1 on the right soft key (back), else 0. */
    public final int handleKey(int key) {
        return key == 18 ? 1 : 0;
    }
}
