/*
 * Parses one comma-separated data entry into a hero's or an enemy's stats, with hp and mp starting
 * at their maximums. The equip ids become ItemSlots, and the skill ids become Skills read from the
 * same data. Fields without a modifier are package-visible, so battle code in the package changes
 * hp and mp directly, and outside callers read them through the getters.
 */
package unnamed;

/**
 * A hero or an enemy from the data: name,level,hp,mp,luck,attack,head id,equip ids,skill ids
 * (ids separated by ';').
 */
public final class Hero {

    public String name;
    public int headId;
    public ItemSlot[] equips;
    int level;
    int hp;
    int maxHp;
    int mp;
    int maxMp;
    int luck;
    int attack;
    private final Skill[] skills;

    Hero(TextResource data, String key) {
        String[] f = TextResource.split(data.getString(key), ',');
        name = f[0];
        level = Integer.parseInt(f[1]);
        hp = maxHp = Integer.parseInt(f[2]);
        mp = maxMp = Integer.parseInt(f[3]);
        luck = Integer.parseInt(f[4]);
        attack = Integer.parseInt(f[5]);
        headId = Integer.parseInt(f[6]);
        // Example: a field "3;5" gives two slots, one for id 3 and one for id 5. Every id must
        // parse as an integer.
        String[] ids = TextResource.split(f[7], ';');
        equips = new ItemSlot[ids.length];
        for (int i = 0; i < ids.length; i++) {
            equips[i] = new ItemSlot(Integer.parseInt(ids[i]));
        }
        ids = TextResource.split(f[8], ';');
        skills = new Skill[ids.length];
        for (int i = 0; i < ids.length; i++) {
            skills[i] = new Skill(data, Integer.parseInt(ids[i]));
        }
    }

    /** The hero's skills. */
    public final Item[] items() {
        // The skill array itself is returned, not a copy, so callers see the hero's own skills by
        // their index.
        return skills;
    }

    public final int level() {
        return level;
    }

    public final int hp() {
        return hp;
    }

    public final int maxHp() {
        return maxHp;
    }

    public final int mp() {
        return mp;
    }

    public final int maxMp() {
        return maxMp;
    }

    public final int luck() {
        return luck;
    }
}
