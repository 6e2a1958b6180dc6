package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the interface's frames, windows, panels, boxes, title and top and bottom bars.
 */
public final class Renderer {

    public static final int backColor = 0x1c2b48;
    private static final int fillColor = 0x2a3f66;
    private static final int edgeColor = 0xc8a050;

    public final void drawBackground(Graphics g, int x, int y, int w, int h, int color, int borderColor) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(borderColor);
        // drawRect covers w + 1 by h + 1 pixels, so w - 1 and h - 1 keep the outline on the filled
        // area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A filled frame with a double edge. */
    public final void drawFrame(Graphics g, int x, int y, int w, int h) {
        drawPanel(g, x, y, w, h);
        // The inner edge is inset 3 pixels on each side and keeps the edge colour that drawPanel
        // set.
        g.drawRect(x + 3, y + 3, w - 7, h - 7);
    }

    public final void drawPanel(Graphics g, int x, int y, int w, int h) {
        drawBackground(g, x, y, w, h, fillColor, edgeColor);
    }

    /** A filled window with only the chosen edges drawn. */
    public final void drawWindow(Graphics g, int x, int y, int w, int h, boolean top, boolean bottom,
            boolean left, boolean right) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(edgeColor);
        if (top) {
            // Each edge ends at w - 1 or h - 1 so it stays on the filled area, matching
            // drawBackground's outline.
            g.drawLine(x, y, x + w - 1, y);
        }
        if (bottom) {
            g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        }
        if (left) {
            g.drawLine(x, y, x, y + h - 1);
        }
        if (right) {
            g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        }
    }

    /** A box, highlighted for style 1, with its label centred where one is given. */
    public final void drawBox(Graphics g, int x, int y, int w, int h, int style, String label) {
        drawBackground(g, x, y, w, h, style == 1 ? 0x4a6aa0 : fillColor, edgeColor);
        if (label != null) {
            g.setColor(0xffffef);
            // Centred by string width and font height; a label wider than w starts left of x.
            g.drawString(label, x + (w - GraphicsUtil.font.stringWidth(label)) / 2,
                    y + (h - GraphicsUtil.fontHeight) / 2, 0);
        }
    }

    /** A filled title strip at the top of an outline h high. */
    public static final void drawTitleBar(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x5a3a1a);
        // Only the top 24 pixels are filled; the rest of h is outlined over whatever is already
        // drawn there.
        g.fillRect(x, y, w, 24);
        g.setColor(edgeColor);
        g.drawRect(x, y, w - 1, h - 1);
        // A separator on the strip's last row, 23 pixels below y.
        g.drawLine(x, y + 23, x + w - 1, y + 23);
    }

    public final void drawTopBar(Graphics g, int x, int y, int w, int h) {
        // The top and bottom bars share the same colours.
        drawBackground(g, x, y, w, h, 0x101828, edgeColor);
    }

    public final void drawBottomBar(Graphics g, int x, int y, int w, int h) {
        drawBackground(g, x, y, w, h, 0x101828, edgeColor);
    }

    /** Sets each element to null. */
    public static final void releaseAll(Object[] objects) {
        // A null array is ignored.
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                objects[i] = null;
            }
        }
    }
}
