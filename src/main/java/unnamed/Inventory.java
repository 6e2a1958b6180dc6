package unnamed;

import java.util.Vector;

/**
 * The gold and the bag (gold, bag=id:count;..., bagSize in the data), and the shops' goods
 * (shop&lt;n&gt;=id:price;...).
 */
public final class Inventory {

    public int gold;
    private final Vector bag = new Vector();
    private final int bagSize;
    private final TextResource data;

    Inventory(TextResource data) {
        this.data = data;
        gold = data.getInt("gold");
        bagSize = data.getInt("bagSize");
        String[] entries = TextResource.split(data.getString("bag"), ';');
        for (int i = 0; i < entries.length; i++) {
            String[] entry = TextResource.split(entries[i], ':');
            // Entries are id:count and go through returnEquip, so a repeated id adds to one entry;
            // bagSize is not applied here.
            returnEquip(new Equipment(data, Integer.parseInt(entry[0])), Integer.parseInt(entry[1]));
        }
    }

    /** The bag's entries. */
    public final Item[] copyItems() {
        Item[] items = new Item[bag.size()];
        // The array is new, but its entries are the bag's own objects.
        bag.copyInto(items);
        return items;
    }

    /** The goods of shop n. */
    public final Item[] itemsOf(int shop) {
        // The goods are parsed again on every call.
        String[] entries = TextResource.split(data.getString(new StringBuffer("shop").append(shop).toString()),
                ';');
        Item[] goods = new Item[entries.length];
        for (int i = 0; i < entries.length; i++) {
            String[] entry = TextResource.split(entries[i], ':');
            goods[i] = new ShopItem(new Equipment(data, Integer.parseInt(entry[0])),
                    Integer.parseInt(entry[1]));
        }
        return goods;
    }

    private final Equipment find(int itemId) {
        for (int i = 0; i < bag.size(); i++) {
            Equipment own = (Equipment) bag.elementAt(i);
            if (own.itemId == itemId) {
                return own;
            }
        }
        return null;
    }

    /** Takes count of the item from the bag; its entry goes when none is left. */
    public final void takeEquip(Equipment item, int count) {
        Equipment own = find(item.itemId);
        // The item must be in the bag.
        own.count -= count;
        if (own.count <= 0) {
            bag.removeElement(own);
        }
    }

    /** Puts count of the item into the bag, in a new entry where it has none. */
    public final void returnEquip(Equipment item, int count) {
        Equipment own = find(item.itemId);
        if (own == null) {
            // The passed object itself becomes the bag entry and its count is reset to 0 before
            // adding.
            own = item;
            own.count = 0;
            bag.addElement(own);
        }
        own.count += count;
    }

    /** True when the item would need a new entry and every entry is taken. */
    final boolean isFull(int itemId) {
        // An item already in the bag always fits, since it only adds to its entry.
        return find(itemId) == null && bag.size() >= bagSize;
    }

    /** The battle state that using the item opens: 205 shows its list, 207 chooses a hero. */
    public static final int itemFor(int itemId) {
        // The item is parsed from the data on every call.
        return GameContext.itemById(itemId).slot >= 0 ? 205 : 207;
    }
}
