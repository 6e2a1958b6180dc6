package unnamed;

/**
 * A bag item from the data: item&lt;id&gt;=name,kind,usable,power,slot,description. Usable 0
 * cannot be used in battle; kind 7 revives a fallen hero, the others restore hp by power; slot is
 * the number of the list the item shows, -1 for none.
 */
public final class Equipment extends Item {

    public int kind;
    public int usable;
    public int power;
    public int slot;
    /** How many the bag holds. */
    public int count;

    Equipment(TextResource data, int id) {
        // Fields 1 to 4 are kind, usable, power and slot; a non-number there makes parseInt throw.
        String[] f = fields(data, "item", id);
        kind = Integer.parseInt(f[1]);
        usable = Integer.parseInt(f[2]);
        power = Integer.parseInt(f[3]);
        slot = Integer.parseInt(f[4]);
    }

    /** The action of using count of the item with luck: {item id, amount}. */
    public final int[] use(int count, int luck) {
        // The amount is count times power plus luck; 2 of power 30 with luck 5 give 65.
        return new int[] {itemId, count * power + luck};
    }
}
