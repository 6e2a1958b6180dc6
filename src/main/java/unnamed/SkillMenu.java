package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The grid of a hero's skills; its detail shows the MP cost.
 */
public final class SkillMenu extends ItemMenu {

    /** Opens the skills as menu type; the battle gives no title or icons (null). */
    public final void open(Item[] skills, int type, String title, Image icons) {
        menuType = type;
        // Puts the cursor on the first skill, with no scroll.
        open(skills, 0);
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /** Selects the skill at index, in column. */
    public final void select(int index, int column) {
        // The row comes from the index, the column as given: index 5 in column 1 selects row 2,
        // entry 5.
        moveTo(index / COLUMNS, column);
    }

    /** The index of the selected skill. */
    public final int skillIndex() {
        return selected;
    }

    public final Item selectedSkill() {
        return selectedItem();
    }

    /** The menu's bottom edge. */
    public final int height() {
        // Unlike the height field, this is the y of the bottom edge.
        return y + height;
    }

    public final void paintDetail(Graphics g, int x, int y, int w, int h) {
        // Casts the selected entry to Skill, so this menu must hold only skills.
        paintText(g, new StringBuffer("灵力").append(((Skill) selectedItem()).mpCost).toString(), x, y, w,
                y + h);
    }
}
