package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The battle's pointing hand: facing 0 points left, facing 1 is drawn mirrored.
 */
public final class HandSprite extends AnimSprite {

    public int facing;

    public HandSprite(byte[] data, Image image) {
        super(data, image);
    }

    /** How far from a battler's centre the hand is placed. */
    public final int offset() {
        // The hand sits one frame width from the centre.
        return frameWidth;
    }

    public final void setFacing(int facing) {
        this.facing = facing;
        // Mirroring flips the hand horizontally, so facing 1 points right.
        transform = facing == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
    }

    public final void update() {
        nextFrame();
    }

    public final int height() {
        return frameHeight;
    }
}
