package unnamed;

/**
 * Anything shown in the battle's grids: a skill, a bag item or shop goods.
 */
public class Item {

    public int itemId;
    public String name;
    public String description;

    /** Reads key + id of the data: sets the id, the name (first field) and the description (last). */
    final String[] fields(TextResource data, String key, int id) {
        String[] f = TextResource.split(data.getString(new StringBuffer(key).append(id).toString()), ',');
        itemId = id;
        name = f[0];
        // With a single field, name and description are the same text.
        description = f[f.length - 1];
        return f;
    }
}
