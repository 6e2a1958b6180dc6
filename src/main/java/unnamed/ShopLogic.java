package unnamed;

/**
 * Prices and buying.
 */
public final class ShopLogic {

    /** The unit price shown: price times percent over 100. */
    public static final int maxQuantity(int price, boolean selling, int bonus, int percent) {
        // Multiplies before dividing, so 30 at 95 percent gives 2850 / 100 = 28.
        return price * percent / 100;
    }

    /** 0: bought, the gold taken and the bag filled; 2: the gold is short; 1: the bag is full. */
    public static final byte buy(ShopItem item, int quantity, Inventory inventory, int bonus, int percent) {
        int total = maxQuantity(item.price, false, bonus, percent) * quantity;
        // Gold is checked before space, so a short purse reports 2 even when the bag is also full.
        if (total > inventory.gold) {
            return 2;
        }
        if (inventory.isFull(item.itemId)) {
            return 1;
        }
        inventory.gold -= total;
        inventory.returnEquip(GameContext.itemById(item.itemId), quantity);
        return 0;
    }
}
