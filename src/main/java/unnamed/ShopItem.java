package unnamed;

/**
 * Goods of a shop: the bag item of the same id, at price.
 */
public final class ShopItem extends Item {

    public int price;

    /**
     * Takes the goods' id, name and description; the bag's count is not copied.
     */
    ShopItem(Equipment goods, int price) {
        itemId = goods.itemId;
        name = goods.name;
        description = goods.description;
        this.price = price;
    }
}
