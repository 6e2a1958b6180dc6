package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The two teams (side 1 heroes, side 2 enemies) and the round: once every living hero has chosen,
 * the heroes act, then each living enemy attacks a random living hero, one actor at a time.
 */
public final class BattleController {

    private final Battler[] heroes;
    private final Battler[] enemies;
    private Battler actor;
    private final Vector order = new Vector();
    private int timer;
    boolean running;

    BattleController(TextResource data) {
        heroes = team(data, "hero", data.getInt("heroes"), 1);
        enemies = team(data, "enemy", data.getInt("enemies"), 2);
    }

    /**
     * Entries are read under the key with the index appended, hero0, hero1 and so on, and index i
     * also sets the battler's place on screen.
     */
    private static final Battler[] team(TextResource data, String key, int count, int side) {
        Battler[] team = new Battler[count];
        for (int i = 0; i < count; i++) {
            team[i] = new Battler(new Hero(data, new StringBuffer(key).append(i).toString()), side, i);
        }
        return team;
    }

    public final Battler[] teamOf(int side) {
        return side == 1 ? heroes : enemies;
    }

    public final Battler getBattler(int side, int index) {
        return teamOf(side)[index];
    }

    /** The next living battler after i, or -1. */
    public final int nextActor(Battler[] team, int i) {
        for (int j = i + 1; j < team.length; j++) {
            if (team[j].status != 4) {
                return j;
            }
        }
        return -1;
    }

    /** The nearest living battler at or before i, wrapping; -1 when all have fallen. */
    public final int prevActor(Battler[] team, int i) {
        for (int n = 0; n < team.length; n++) {
            // Adding team.length keeps the value non-negative before the modulo; from i 0 in a
            // team of 3 the search checks 0, 2, then 1.
            int j = (i - n + team.length) % team.length;
            if (team[j].status != 4) {
                return j;
            }
        }
        return -1;
    }

    /** Moves the target cursor back (dir 0) or on (1) with wrap; fallen ones only when fallenToo. */
    public final int nextTarget(Battler[] team, int i, int dir, boolean fallenToo) {
        // Stepping back is stepping on by length - 1, so the modulo never sees a negative number;
        // from 0 in a team of 3, back goes to 2.
        int step = dir == 0 ? team.length - 1 : 1;
        for (int n = 1; n <= team.length; n++) {
            int j = (i + n * step) % team.length;
            if (fallenToo || team[j].status != 4) {
                return j;
            }
        }
        // With no battler to move to, the cursor stays where it was.
        return i;
    }

    /** The battler acting in the round, null outside it. */
    public final Battler currentActor() {
        return actor;
    }

    public static final Image loadHeadImage(String path) {
        return GraphicsUtil.loadImage(path);
    }

    /** True when every living hero has chosen. */
    final boolean allChosen() {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].status != 4 && heroes[i].chosen < 0) {
                return false;
            }
        }
        return true;
    }

    final void startRound() {
        for (int i = 0; i < heroes.length; i++) {
            order.addElement(heroes[i]);
        }
        for (int i = 0; i < enemies.length; i++) {
            order.addElement(enemies[i]);
        }
        running = true;
    }

    /** One frame of the round: an actor acts, then is shown for a while; true once it is over. */
    final boolean update() {
        if (timer > 0) {
            timer--;
            return false;
        }
        // Fallen battlers are skipped without a turn, and the round stops as soon as one side has
        // fallen, dropping the rest of the order.
        while (order.size() > 0 && result() == 0) {
            Battler b = (Battler) order.elementAt(0);
            order.removeElementAt(0);
            if (b.status != 4) {
                act(b);
                actor = b;
                // The actor is shown for 15 frames, about 750 ms with the loop's 50 ms frames.
                timer = 15;
                return false;
            }
        }
        order.removeAllElements();
        actor = null;
        running = false;
        // Clearing every hero's choice makes allChosen false, so the next round waits for new
        // choices.
        for (int i = 0; i < heroes.length; i++) {
            Battler b = heroes[i];
            b.chosen = -1;
            b.actionData = null;
            b.itemAction = null;
            b.heldEquip = null;
            b.guarding = false;
        }
        return true;
    }

    /** 2 when all enemies have fallen, 4 when all heroes have, else 0. */
    final int result() {
        // prevActor from 0 searches the whole team, so -1 means every member has fallen; enemies
        // are checked first, so a round where both sides fall counts as won.
        if (prevActor(enemies, 0) < 0) {
            return 2;
        }
        return prevActor(heroes, 0) < 0 ? 4 : 0;
    }

    private final void act(Battler b) {
        if (b.side == 2) {
            // Only reached while result() is 0, so at least one hero is living and randomLiving
            // can find one.
            b.target = heroes[randomLiving(heroes)];
            hurt(b.target, b.hero.attack);
            return;
        }
        if (b.chosen < 0) {
            return;
        }
        int kind = b.actionData == null ? -1 : b.actionData[1];
        // Kinds 0, 1, 4 and 5 hit enemies and the rest act on heroes; kind 0 is a plain attack
        // using the hero's own attack.
        boolean hostile = kind == 0 || kind == 1 || kind == 4 || kind == 5;
        Battler[] team = hostile ? enemies : heroes;
        Equipment item = b.heldEquip;
        int t = b.chosen;
        // A fallen target is replaced by the next living one, except for a kind 7 item; if none is
        // living, nextTarget returns t unchanged.
        if (team[t].status == 4 && (item == null || item.kind != 7)) {
            t = nextTarget(team, t, 1, false);
        }
        b.target = team[t];
        // Any kind above 0 is a skill and costs the mp of the skill at skillRow.
        if (kind > 0) {
            b.hero.mp -= ((Skill) b.hero.items()[b.skillRow]).mpCost;
        }
        if (hostile) {
            hurt(b.target, kind == 0 ? b.hero.attack : b.actionData[2]);
        } else if (kind > 0) {
            heal(b.target, b.actionData[2]);
        } else if (item != null && item.slot < 0) {
            if (item.kind != 7) {
                heal(b.target, item.power);
            } else if (b.target.status == 4) {
                b.target.status = 0;
                b.target.hero.hp = item.power;
            }
        }
    }

    private static final int randomLiving(Battler[] team) {
        int i;
        do {
            // Draws until it hits a living index, so the team must have at least one living member
            // or this never ends.
            i = GraphicsUtil.random(team.length);
        } while (team[i].status == 4);
        return i;
    }

    private static final void hurt(Battler b, int amount) {
        b.hero.hp -= amount;
        // hp is clamped at 0 and the battler marked fallen (status 4), which drops it from later
        // turns and from targeting.
        if (b.hero.hp <= 0) {
            b.hero.hp = 0;
            b.status = 4;
        }
    }

    private static final void heal(Battler b, int amount) {
        // Healing never raises hp above maxHp.
        b.hero.hp = Math.min(b.hero.maxHp, b.hero.hp + amount);
    }
}
