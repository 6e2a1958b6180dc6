package unnamed;

/**
 * A skill from the data: skill&lt;id&gt;=name,mp cost,kind,power,effect id,description. Kinds 1, 4
 * and 5 hurt an enemy, 2 and 3 heal a hero. Effect id bits under TARGET_FLAG | 2: 0 lets the
 * player choose the target, 2 aims at the first battler, TARGET_FLAG | 2 at the caster.
 */
public final class Skill extends Item {

    public static final int TARGET_FLAG = 4;
    public int mpCost;
    public int kind;
    public int power;
    public int effectId;

    Skill(TextResource data, int id) {
        // Fields 1 to 4 must be integers, or parseInt throws NumberFormatException.
        String[] f = fields(data, "skill", id);
        mpCost = Integer.parseInt(f[1]);
        kind = Integer.parseInt(f[2]);
        power = Integer.parseInt(f[3]);
        effectId = Integer.parseInt(f[4]);
    }
}
