package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A hero or an enemy on the field: side 1 heroes, side 2 enemies; status 4 is fallen.
 */
public final class Battler {

    public Hero hero;
    public int side;
    public int status;
    /** Whom the battler's action in the round hits. */
    public Battler target;
    /** The battler's index in its team. */
    public int savedIndex;
    /** The command menu entry last chosen; negative before the first choice. */
    public int selectedIndex = -1;
    public int skillRow;
    public int skillCol;
    public int lastRow;
    public int lastCol;
    public int lastScroll;
    /** The chosen action: {target, kind, power, mode}; kind -1 uses an item or does nothing. */
    public int[] actionData;
    /** This battler's steps of the choice history. */
    public Vector pendingActions;
    /** A bag item set aside for the chosen action. */
    public Equipment heldEquip;
    /** The chosen item may target fallen heroes. */
    public boolean guarding;
    /** The chosen target's index, -1 while the battler has not chosen. */
    int chosen = -1;
    int[] itemAction;
    final Image image;
    private final int x;
    private final int y;

    Battler(Hero hero, int side, int index) {
        this.hero = hero;
        this.side = side;
        savedIndex = index;
        // The head image is /res/npc/<headId>.png.
        image = GraphicsUtil.loadImage(new StringBuffer("/res/npc/").append(hero.headId).append(".png")
                .toString());
        // Heroes stand in a column at x 36 from y 100 and enemies at x 164 from y 70, each member
        // 80 pixels lower; hero 1 is at (36, 180).
        x = side == 1 ? 36 : 164;
        y = (side == 1 ? 100 : 70) + index * 80;
    }

    public final int x() {
        return x;
    }

    public final int y() {
        return y;
    }

    /**
     * x and y are the image's top-left corner, so the centre adds half its size.
     */
    public final int centerX() {
        return x + image.getWidth() / 2;
    }

    public final int centerY() {
        return y + image.getHeight() / 2;
    }

    /** Chooses the target with that index; -1 clears the choice. */
    public final void select(int target) {
        chosen = target;
    }

    /** The chosen target when the chosen action uses the item, else -1. */
    public final int actionOf(int itemId) {
        // Matches only when the item action is for this item id.
        return itemAction != null && itemAction[0] == itemId ? chosen : -1;
    }

    public final void setTarget(int target, int kind, int power) {
        actionData = new int[] {target, kind, power, 0};
    }

    public final void setItemAction(int[] action) {
        itemAction = action;
    }

    /** Fills actionData with the choice and keeps this battler's steps of the history. */
    public final void recordAction(Vector history) {
        if (actionData == null) {
            // When no skill was chosen, an action of kind -1 and power 0 is made, so actionData is
            // never null after this.
            setTarget(chosen, -1, 0);
        }
        actionData[0] = chosen;
        pendingActions = new Vector();
        for (int i = 0; i < history.size(); i++) {
            int[] step = (int[]) history.elementAt(i);
            // step[2] holds a team index, and only steps with this battler's index are kept.
            if (step[2] == savedIndex) {
                pendingActions.addElement(step);
            }
        }
    }
}
