package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The lines of one list of the data (list&lt;mode&gt;.0, list&lt;mode&gt;.1, ...), a page at a time.
 */
public final class ListMenu {

    private static final int ROWS = 6;
    public byte mode;
    private final TextResource data;
    private final Vector lines = new Vector();
    private int top;

    public ListMenu(TextResource data) {
        this.data = data;
    }

    /** Takes line i of the list; true past the last. */
    public final boolean fits(int i) {
        String line = data.getString(new StringBuffer("list").append(mode).append('.').append(i).toString());
        if (line == null) {
            return true;
        }
        // Each call appends; nothing here clears the lines, so callers add 0, 1, ... in order
        // until it returns true.
        lines.addElement(line);
        return false;
    }

    /** Up and down scroll; 17, 18 and 19 return -1 (close), other keys 0. */
    public final int handleKey(int key) {
        if (key == 13 && top > 0) {
            top--;
        } else if (key == 14 && top + ROWS < lines.size()) {
            top++;
        }
        // Both soft keys and select close the list.
        return key >= 17 ? -1 : 0;
    }

    public final void paint(Graphics g) {
        int h = GraphicsUtil.fontHeight + 4;
        GameCore.renderer.drawFrame(g, 20, 50, 200, ROWS * h + 20);
        g.setColor(0xffffff);
        for (int r = 0; r < ROWS && top + r < lines.size(); r++) {
            g.drawString((String) lines.elementAt(top + r), 32, 60 + r * h, 0);
        }
    }
}
