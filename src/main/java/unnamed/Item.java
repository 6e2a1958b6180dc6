package unnamed;

/**
 * Anything shown in the battle's grids: a skill, a bag item or shop goods.
 */
public class Item {

    public int itemId;
    public String name;
    public String description;
}
