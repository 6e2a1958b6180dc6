package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: a .sprite file is two bytes, the number of animations (rows of the image)
 * and of frames in each (columns). It is drawn centred on its position.
 */
public class AnimSprite {

    public int frame;
    protected int frameWidth;
    protected int frameHeight;
    protected int transform;
    private final Image image;
    private final int frames;
    private int animation;
    private int x;
    private int y;

    public AnimSprite(String spritePath, String imagePath) {
        this(GraphicsUtil.loadData(spritePath), GraphicsUtil.loadImage(imagePath));
    }

    /**
     * data[0] is the number of animations (rows) and data[1] the frames in each (columns); a 96x64
     * image with 2 animations of 3 frames gives 32x32 frames.
     */
    public AnimSprite(byte[] data, Image image) {
        this.image = image;
        frames = data[1];
        frameWidth = image.getWidth() / frames;
        frameHeight = image.getHeight() / data[0];
    }

    public final int frameCount() {
        return frames;
    }

    /** Wraps from the last frame to the first. */
    public final void nextFrame() {
        frame = (frame + 1) % frames;
    }

    public final void setAnimation(int animation) {
        this.animation = animation;
        frame = 0;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        // The cell is column frame and row animation, and x, y is where its centre lands.
        g.drawRegion(image, frame * frameWidth, animation * frameHeight, frameWidth, frameHeight,
                transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
