package unnamed;

/**
 * An equipped artifact, drawn above its hero from /res/ui/sq/godThing&lt;id&gt;.png.
 */
public final class ItemSlot {

    public int id;

    /**
     * The id is kept as given; the image file name is built from it.
     */
    ItemSlot(int id) {
        this.id = id;
    }
}
