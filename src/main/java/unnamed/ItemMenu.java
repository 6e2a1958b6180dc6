package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of items, two columns, scrolling by rows: the cursor is at scrollRow, scrollCol of the
 * rows shown from scrollOffset on; selected is the entry under it.
 */
public class ItemMenu {

    static final int COLUMNS = 2;
    public int menuType;
    public int x;
    public int y;
    public int scrollRow;
    public int scrollCol;
    public int scrollOffset;
    public int selected;
    protected int width;
    protected int height;
    protected boolean active = true;
    private Item[] items;

    public static final ItemMenu create() {
        return new ItemMenu();
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void open(Item[] items, int scrollStart) {
        this.items = items;
        restore(0, 0, scrollStart);
    }

    /** Puts the cursor back where it was; the first entry where that is past the last. */
    public final void restore(int row, int col, int scroll) {
        scrollRow = row;
        scrollCol = col;
        scrollOffset = scroll;
        // Two entries per row, so row 1, column 1 under scroll 2 is entry (2 + 1) * 2 + 1 = 7.
        selected = (scroll + row) * COLUMNS + col;
        if (selected >= count()) {
            moveTo(0, 0);
        }
    }

    public final int count() {
        return items == null ? 0 : items.length;
    }

    public final int itemHeight() {
        return GraphicsUtil.fontHeight + 6;
    }

    /** The top of the selected row. */
    public final int top() {
        return y + scrollRow * itemHeight();
    }

    public final Item selectedItem() {
        // Null when the list is empty.
        return selected < count() ? items[selected] : null;
    }

    /** Arrows move over the entries; 17 or 19 returns the selected index, else -1. */
    public final int handleKey(int key) {
        int row = scrollOffset + scrollRow;
        int col = scrollCol;
        switch (key) {
            case 13:
                row--;
                break;
            case 14:
                row++;
                break;
            case 15:
                col--;
                break;
            case 16:
                col++;
                break;
            case 17:
            case 19:
                // Confirm keys give the index only when it lies inside the list.
                return selected < count() ? selected : -1;
            default:
                return -1;
        }
        // Moves off the grid, or onto the empty cell of a short last row, are ignored; nothing
        // wraps. With 5 entries, row 2, column 1 would be entry 5, so it is refused.
        if (row >= 0 && col >= 0 && col < COLUMNS && row * COLUMNS + col < count()) {
            moveTo(row, col);
        }
        return -1;
    }

    /** Selects the entry at row, col, scrolling to show its row. */
    protected final void moveTo(int row, int col) {
        // Only whole rows count, so a partly shown row is treated as hidden and the cursor row
        // always stays fully visible.
        int rows = height / itemHeight();
        if (row < scrollOffset) {
            scrollOffset = row;
        } else if (row >= scrollOffset + rows) {
            // Scrolls down just far enough to put row at the bottom: with 3 rows shown, row 5
            // gives offset 3.
            scrollOffset = row - rows + 1;
        }
        scrollRow = row - scrollOffset;
        scrollCol = col;
        selected = row * COLUMNS + col;
    }

    public final void paint(Graphics g) {
        int w = width / COLUMNS;
        int h = itemHeight();
        // Only the cells of the visible rows, starting from the first cell of row scrollOffset.
        for (int i = scrollOffset * COLUMNS; i < count() && i < (scrollOffset + height / h) * COLUMNS; i++) {
            int cx = x + (i % COLUMNS) * w;
            int cy = y + (i / COLUMNS - scrollOffset) * h;
            if (active && i == selected) {
                g.setColor(0x4a6aa0);
                // The highlight is 2 pixels short on each side, which leaves a gap between cells.
                g.fillRect(cx, cy, w - 2, h - 2);
            }
            g.setColor(0xffffff);
            String label = items[i].name;
            // Bag items show their count, as in name x3.
            if (items[i] instanceof Equipment) {
                label = new StringBuffer(label).append(" x").append(((Equipment) items[i]).count).toString();
            }
            g.drawString(label, cx + 3, cy + 3, 0);
        }
    }

    /** A panel with the selected entry's name and description, and the price in the shop. */
    public void paintDetail(Graphics g, int x, int y, int w, int h) {
        GameCore.renderer.drawPanel(g, x, y, w, h);
        Item item = selectedItem();
        String price = item instanceof ShopItem
                ? new StringBuffer("单价").append(((ShopItem) item).price).toString() : null;
        paintText(g, price, x + 5, y + 5, w - 10, y + h);
    }

    protected final void paintText(Graphics g, String note, int x, int y, int w, int bottom) {
        // Needs a selected entry, because item.name is read directly.
        Item item = selectedItem();
        g.setColor(GraphicsUtil.highlightColor);
        g.drawString(item.name, x, y, 0);
        if (note != null) {
            // The note is right-aligned to the panel's right edge, on the name's line.
            g.drawString(note, x + w, y, Graphics.TOP | Graphics.RIGHT);
        }
        GraphicsUtil.drawWrappedText(g, item.description, x, y + GraphicsUtil.fontHeight + 4, w, bottom,
                0xffffff, 0);
    }
}
