package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading, text, strip and number drawing, and the one random source, for the 240x320 screen.
 */
public final class GraphicsUtil {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    /**
     * The width of one wide character; wrapping counts characters and takes each to be this wide.
     */
    public static final int charWidth = font.charWidth('中');
    public static final int highlightColor = 0xffff00;
    private static final Random random = new Random();

    /** The bytes of a class path resource; null, printed, where it is missing. */
    public static final byte[] loadData(String path) {
        InputStream in = GraphicsUtil.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println(new StringBuffer("missing resource ").append(path).toString());
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read gives -1 at the end of the stream, and the loop also stops on 0.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Null where the image is missing. */
    public static final Image loadImage(String path) {
        byte[] data = loadData(path);
        // A missing resource gives null instead of an exception.
        return data == null ? null : Image.createImage(data, 0, data.length);
    }

    public static final void clearScreen(Graphics g, int color) {
        // The clip is reset first so the fill covers the whole screen after any earlier clipRect.
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws cell frame (w by h) of a strip at x, y: cells stacked top to bottom for direction 0,
     * side by side for 1. The clip is then reset to the whole screen.
     */
    public static final void drawImageFrame(Graphics g, Image image, int x, int y, int w, int h,
            int frame, int direction) {
        // clipRect intersects with the current clip, and afterwards the clip is set to the whole
        // screen, not back to the caller's clip.
        g.clipRect(x, y, w, h);
        if (direction == 0) {
            // The strip is shifted so cell frame lands at x, y; frame 2 of cells 16 high draws the
            // strip 32 pixels higher.
            g.drawImage(image, x, y - frame * h, 0);
        } else {
            g.drawImage(image, x - frame * w, y, 0);
        }
        g.setClip(0, 0, 240, 320);
    }

    /** Digits from a strip of cells side by side: 0-9, then '/'. */
    private static final void drawDigits(Graphics g, Image digits, String text, int x, int y, int cells) {
        int w = digits.getWidth() / cells;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // '/' uses cell 10 and each digit its own value, so text must hold only digits and
            // '/'.
            drawImageFrame(g, digits, x + i * w, y, w, digits.getHeight(), c == '/' ? 10 : c - '0', 1);
        }
    }

    public static final void drawNumber(Graphics g, Image digits, int value, int x, int y, int cells) {
        drawDigits(g, digits, Integer.toString(value), x, y, cells);
    }

    public static final void drawHpBar(Graphics g, int x, int y, int w, int h, int value, int max,
            int color, int backColor) {
        g.setColor(backColor);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        // The filled width is w * value / max; w 60, value 30, max 120 give 15. max must not be 0.
        g.fillRect(x, y, w * value / max, h);
    }

    /**
     * A status bar: the optional frame image, row of the three-row bars image cut to value/max of
     * width, and "value/max" in digits over it.
     */
    public static final void drawStatus(Graphics g, Image frame, Image bars, Image digits, int x, int y,
            int width, int value, int max, int row) {
        if (frame != null) {
            g.drawImage(frame, x, y, 0);
        }
        // The bars image holds three rows of equal height.
        int h = bars.getHeight() / 3;
        drawImageFrame(g, bars, x, y, width * value / max, h, row, 0);
        // The digits are centred on the bar; a bar 12 high with digits 8 high puts them 2 pixels
        // down. The digits strip has 11 cells.
        drawDigits(g, digits, new StringBuffer().append(value).append('/').append(max).toString(), x + 4,
                y + (h - digits.getHeight()) / 2, 11);
    }

    public static final int textLength(String text) {
        return text.length();
    }

    /** How many lines text takes, wrapped at width / charW characters. */
    public static final int lineCount(String text, int width, int charW) {
        int perLine = width / charW;
        // Rounded up: 25 characters at 10 per line take 3 lines.
        return (textLength(text) + perLine - 1) / perLine;
    }

    /** Text wrapped at width, line by line down to bottom, in color (-1 is white). */
    public static final void drawTextBox(Graphics g, String text, int x, int y, int width, int bottom,
            int color, int lineGap, int anchor) {
        g.setColor(color);
        int perLine = width / charWidth;
        // Lines are cut every perLine characters, and drawing stops at the end of the text or when
        // the next line would pass bottom.
        for (int i = 0; i < text.length() && y + fontHeight <= bottom; i += perLine) {
            g.drawString(text.substring(i, Math.min(i + perLine, text.length())), x, y, anchor);
            y += fontHeight + lineGap;
        }
    }

    public static final void drawWrappedText(Graphics g, String text, int x, int y, int width, int bottom,
            int color, int anchor) {
        drawTextBox(g, text, x, y, width, bottom, color, 0, anchor);
    }

    /** 0 to n - 1. */
    public static final int random(int n) {
        return random.nextInt(n);
    }

    /** a to b, both included. */
    public static final int randomBetween(int a, int b) {
        // random(n) needs n above 0, so b must be at least a; 3 to 5 draws from 3 values.
        return a + random(b - a + 1);
    }

    public static final boolean chance(int percent) {
        // 0 is never true and 100 always is.
        return random(100) < percent;
    }
}
