/*
 * Drives whole battles through the emulated phone: each test opens a fresh battle from the title,
 * presses device keys, runs frames and checks FightUI state, the bag, gold and battlers' HP and
 * MP. Expected numbers are written as starting values plus or minus each hit, heal or cost.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import billing.BillingService;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BattleTest {

    private GameContext game;

    /**
     * Team 1 holds the heroes and team 2 the enemies.
     */
    private Battler hero(int i) {
        return game.battle.teamOf(1)[i];
    }

    private Battler enemy(int i) {
        return game.battle.teamOf(2)[i];
    }

    /**
     * The first frame must find the round running, which happens only once every living hero has
     * chosen; frames then run until it ends.
     */
    private void playRound() {
        frame();
        assertTrue("every living hero has chosen", game.battle.running);
        until(() -> !game.battle.running);
    }

    private void assertMessage(String text) {
        assertArrayEquals(new String[] {text}, game.message);
    }

    /**
     * Returns 0 when no bag entry has the id; a matching entry is read as Equipment.
     */
    private int count(int itemId) {
        Item[] bag = game.core.inventory.copyItems();
        for (int i = 0; i < bag.length; i++) {
            if (bag[i].itemId == itemId) {
                return ((Equipment) bag[i]).count;
            }
        }
        return 0;
    }

    @Test
    public void commandMenuWrapsAndTheRoundWaitsForEveryHero() {
        game = battle();
        press(LEFT, SELECT);
        assertMessage("灭不能使用！");
        press(SELECT, RIGHT, SELECT);
        assertEquals("right from entry 5 wraps to the attack", 207, fight("menuState"));
        press(SELECT);
        assertEquals(1, game.fight.activeIndex);
        frame();
        assertFalse("hero 1 has not chosen", game.battle.running);
        press(SELECT, SELECT);
        playRound();
        // Enemy 0 starts at 80 HP and takes 24 from hero 0 and 14 from hero 1.
        assertEquals(80 - 24 - 14, enemy(0).hero.hp());
        assertEquals(210, fight("menuState"));
        assertEquals(0, game.fight.activeIndex);
    }

    @Test
    public void hpBarIsDrawnAfterTheCommandRow() {
        game = battle();
        Image screen = Image.createImage(240, 320);
        manager.paint(screen.getGraphics());
        int[] drawn = new int[1];
        int[] bar = new int[1];
        // One pixel of the painted screen must match one of FightUI's propertyImage, which holds
        // only if that image is painted over the command row there.
        screen.getRGB(drawn, 0, 1, 205, 292, 1, 1);
        ((Image) fight("propertyImage")).getRGB(bar, 0, 1, 85, 12, 1, 1);
        assertEquals(bar[0], drawn[0]);
    }

    @Test
    public void attackFellsAnEnemyThatIsThenSkipped() {
        game = battle();
        enemy(0).hero.hp = 20;
        press(SELECT, SELECT, SELECT, SELECT);
        playRound();
        // Status 4 marks a fallen battler; hero 1's attack goes to enemy 1 instead, and only enemy
        // 1's 12 damage falls on the heroes' 120 and 90 HP.
        assertEquals(4, enemy(0).status);
        assertEquals("hero 1's fallen target moved on", 100 - 14, enemy(1).hero.hp());
        assertEquals("only the living enemy attacked", 120 + 90 - 12, hero(0).hero.hp() + hero(1).hero.hp());
    }

    @Test
    public void skillsCheckMpAndChooseTargetsByTheirEffect() {
        game = battle();
        // The first skill tried costs more MP than the hero has; after SELECT dismisses the
        // message, LEFT picks a skill aimed at the first battler, so the turn passes straight to
        // hero 1.
        press(RIGHT, SELECT, DOWN, RIGHT, SELECT);
        assertMessage("灵力值不足！");
        press(SELECT, LEFT, SELECT);
        assertEquals("the first-enemy skill chooses no target", 1, game.fight.activeIndex);
        assertEquals(210, fight("menuState"));
        press(RIGHT, SELECT, SELECT);
        assertEquals("the heal chooses a hero", 207, fight("menuState"));
        enemy(0).hero.attack = enemy(1).hero.attack = 0;
        hero(0).hero.hp = 50;
        press(SELECT);
        playRound();
        // Hero 0 paid 12 of 30 MP for 50 damage to enemy 0's 80 HP; hero 1 paid 10 of 60 MP to
        // heal hero 0 from 50 by 40.
        assertEquals(30 - 12, hero(0).hero.mp());
        assertEquals(60 - 10, hero(1).hero.mp());
        assertEquals(80 - 50, enemy(0).hero.hp());
        assertEquals(50 + 40, hero(0).hero.hp());
    }

    @Test
    public void itemsAreTakenFromTheBagAndUndoReturnsThem() {
        game = battle();
        enemy(0).hero.attack = enemy(1).hero.attack = 0;
        hero(1).hero.hp = 30;
        press(RIGHT, RIGHT, SELECT, DOWN, RIGHT, SELECT);
        assertMessage("无法在战斗场景使用此物品!");
        press(SELECT, UP, LEFT, SELECT);
        assertEquals(207, fight("menuState"));
        // Choosing an item takes it from the bag before the round, so the count drops from 2 to 1
        // while a target is chosen.
        assertEquals(1, count(1));
        press(SOFT2);
        assertEquals("undo puts the held item back", 2, count(1));
        assertEquals(202, fight("menuState"));
        press(SELECT, DOWN, SELECT, SELECT, SELECT);
        playRound();
        assertEquals(1, count(1));
        assertEquals(30 + 40, hero(1).hero.hp());
    }

    @Test
    public void reviveItemTargetsAFallenHero() {
        game = battle();
        enemy(0).hero.attack = enemy(1).hero.attack = 0;
        hero(1).hero.hp = 0;
        // Status 4 with 0 HP is a fallen hero; the revive item sets status 0 and 30 HP and uses up
        // item 2.
        hero(1).status = 4;
        press(RIGHT, RIGHT, SELECT, RIGHT, SELECT, DOWN, SELECT);
        playRound();
        assertEquals(0, hero(1).status);
        assertEquals(30, hero(1).hero.hp());
        assertEquals(0, count(2));
    }

    @Test
    public void listItemOpensTheListMenu() {
        game = battle();
        press(RIGHT, RIGHT, SELECT, DOWN, SELECT);
        assertEquals(205, fight("menuState"));
        // Item 3 is used up when it opens the list; DOWN, DOWN, SELECT close it back to the
        // command menu.
        assertEquals(0, count(3));
        press(DOWN, DOWN, SELECT);
        assertEquals(210, fight("menuState"));
    }

    @Test
    public void shopBuysWithinTheGoldAndTheBag() {
        game = battle();
        Inventory inventory = game.core.inventory;
        press(LEFT, LEFT, LEFT, SELECT, SELECT);
        assertEquals(Boolean.TRUE, fight("inSubMenu"));
        press(RIGHT, RIGHT);
        assertEquals(Boolean.TRUE, fight("canAfford"));
        press(RIGHT);
        // A fourth unit would cost 120 of the 100 gold, so canAfford turns false and the quantity
        // stays 3.
        assertEquals("4 x 30 would exceed 100 gold", Boolean.FALSE, fight("canAfford"));
        assertEquals(3, fight("quantity"));
        press(LEFT, RIGHT);
        assertEquals(Boolean.TRUE, fight("canAfford"));
        press(SELECT);
        // Buying 3 at 30 leaves 100 - 90 = 10 gold and adds 3 to the 2 held.
        assertEquals(10, inventory.gold);
        assertEquals(2 + 3, count(1));
        press(SELECT, SELECT, SELECT);
        // With too little gold the shop offers to buy gold: SOFT1 asks the billing service, SOFT2
        // declines, and only a paid answer adds 500.
        assertMessage("余额不足，是否购买金币？");
        press(SOFT1);
        assertNull(game.message);
        assertEquals("the billing service answers unpaid", 10, inventory.gold);
        press(SELECT, SELECT);
        assertMessage("余额不足，是否购买金币？");
        press(SOFT2);
        assertNull(game.message);
        press(SELECT, SELECT);
        BillingService.setPaid(true);
        press(SOFT1);
        BillingService.setPaid(false);
        assertEquals(10 + 500, inventory.gold);
        press(DOWN, SELECT, SELECT);
        assertMessage("操作失败！背包已满！");
        assertEquals(510, inventory.gold);
    }

    @Test
    public void escapeSucceedsOrSpendsTheTurn() {
        boolean failed = false;
        boolean escaped = false;
        // Escape does not always give the same result, so up to 40 fresh battles run until both a
        // failure and a success have been seen.
        for (int attempt = 0; attempt < 40 && !(failed && escaped); attempt++) {
            game = battle();
            press(LEFT, LEFT, SELECT);
            // battleResult 1 marks a failed escape; hero 0's action becomes -1 and the menu passes
            // to hero 1.
            if (game.battleResult == 1) {
                assertMessage("逃跑失败！");
                press(SELECT);
                assertEquals("hero 0's turn is spent", 1, game.fight.activeIndex);
                assertEquals(-1, hero(0).actionData[1]);
                failed = true;
            } else {
                assertMessage("逃跑成功！");
                press(SELECT);
                until(() -> GameManager.current instanceof MenuScreen);
                escaped = true;
            }
        }
        assertTrue(failed && escaped);
        game = battle();
        GameContext.noEscape = true;
        press(LEFT, LEFT, SELECT);
        assertMessage("不能逃跑！");
        assertEquals(0, game.battleResult);
    }

    @Test
    public void winAndLossReturnToTheTitleAndTheGameStartsAgain() {
        game = battle();
        enemy(0).hero.hp = 1;
        enemy(1).hero.hp = 1;
        press(SELECT, SELECT, SELECT, DOWN, SELECT);
        playRound();
        assertMessage("战斗胜利！");
        assertTrue(game.hideHud);
        press(SELECT);
        until(() -> GameManager.current instanceof MenuScreen);

        press(SELECT);
        until(() -> GameManager.current instanceof GameContext);
        // Starting again makes a new GameContext, so game is fetched again before the loss is set
        // up.
        game = GameManager.game;
        hero(0).hero.hp = 1;
        hero(1).hero.hp = 0;
        hero(1).status = 4;
        press(SELECT, SELECT);
        playRound();
        assertMessage("战斗失败！");
        press(SELECT);
        until(() -> GameManager.current instanceof MenuScreen);
    }

    @Test
    public void targetCursorWrapsAndSkipsTheFallenUnlessAsked() {
        game = battle();
        BattleController battle = game.battle;
        Battler[] heroes = battle.teamOf(1);
        // With both heroes standing, the target cursor moves from 0 to 1 and wraps from 1 to 0,
        // and no actor follows hero 1.
        assertEquals(1, battle.nextTarget(heroes, 0, 0, false));
        assertEquals(0, battle.nextTarget(heroes, 1, 1, false));
        assertEquals(-1, battle.nextActor(heroes, 1));
        heroes[1].status = 4;
        // Once hero 1 has fallen it is skipped unless the last argument is true, and it is no
        // longer the next actor after hero 0.
        assertEquals(0, battle.nextTarget(heroes, 0, 1, false));
        assertEquals(1, battle.nextTarget(heroes, 0, 1, true));
        assertEquals(-1, battle.nextActor(heroes, 0));
        assertEquals(0, battle.prevActor(heroes, 1));
    }
}
