/*
 * Builds one battle and runs it round by round. init builds the game in steps: the core data, then
 * the battle read from that data, then the fight interface. Each update either plays the running
 * round or starts a new round once every living hero has chosen. While a message is shown, updates
 * stop and keys go to the message. Closing the message acts on battleResult: a failed escape
 * returns to choosing, and a finished battle returns to the title.
 */
package unnamed;

import billing.BillingService;

import javax.microedition.lcdui.Graphics;

/**
 * The game that title entry 0 starts: the battle with its interface and message box.
 * battleResult: 0 going on, 1 the escape failed, 2 won, 3 escaped, 4 lost.
 */
public final class GameContext implements Screen {

    public static Object escapeBlocker;
    public static boolean noEscape;
    public GameCore core;
    public BattleController battle;
    public int battleResult;
    /** True while a message is shown. */
    public boolean menuHidden;
    /** True once the battle is over. */
    public boolean hideHud;
    FightUI fight;
    String[] message;
    private byte messageType;

    /**
     * Step 1 reads core.data, so step 0 must run before it, and the default step needs the battle
     * built in step 1. Only that last step returns true.
     */
    public final boolean init(int step) {
        switch (step) {
            case 0:
                core = new GameCore();
                return false;
            case 1:
                battle = new BattleController(core.data);
                return false;
            default:
                fight = new FightUI(this, 0);
                fight.selectAction(210, 0);
                return true;
        }
    }

    /** The item with that id from the data. */
    public static final Equipment itemById(int id) {
        // A new Equipment is parsed from the current game's data on each call, so GameManager.game
        // and its core must already exist.
        return new Equipment(GameManager.game.core.data, id);
    }

    /** A message that 17 or 19 closes. */
    public final void showMessage(String[] lines) {
        showMessage(lines, (byte) -1);
    }

    /** Type 0 is the buy-gold question: 17 asks the billing service, 18 closes. */
    public final void showMessage(String[] lines, byte type) {
        // Setting menuHidden here, while update returns early, holds both the battle and the fight
        // keys until closeMessage clears them.
        message = lines;
        messageType = type;
        menuHidden = true;
    }

    private final void closeMessage() {
        message = null;
        menuHidden = false;
        switch (battleResult) {
            case 1:
                battleResult = 0;
                fight.advanceTurn();
                // When advanceTurn leaves no hero selected (a negative index), choosing starts
                // again at hero 0.
                if (fight.activeIndex < 0) {
                    fight.activeIndex = 0;
                }
                fight.selectAction(210, 0);
                break;
            case 2:
            case 3:
            case 4:
                // Won, escaped and lost all go back to the title through the loading screen, with
                // load mode 2.
                GameManager.loadMode = 2;
                GameManager.changeState(1);
                break;
        }
    }

    /** Starts the round once every living hero has chosen, and plays it while a message waits. */
    public final void update() {
        if (message != null) {
            return;
        }
        if (battle.running) {
            // battle.update returns true only on the frame the round ends, so the result is read
            // once per round.
            if (battle.update()) {
                battleResult = battle.result();
                if (battleResult != 0) {
                    hideHud = true;
                    showMessage(new String[] {battleResult == 2 ? "战斗胜利！" : "战斗失败！"});
                } else {
                    // Starting from -1 picks the first living hero. For example, if hero 0 has
                    // fallen and hero 1 stands, hero 1 chooses first.
                    fight.activeIndex = battle.nextActor(battle.teamOf(1), -1);
                    fight.selectAction(210, 0);
                }
            }
        } else if (battle.allChosen()) {
            fight.reset();
            battle.startRound();
        }
    }

    public final void paint(Graphics g) {
        GraphicsUtil.clearScreen(g, 0x2e4a2e);
        for (int side = 1; side <= 2; side++) {
            Battler[] team = battle.teamOf(side);
            for (int i = 0; i < team.length; i++) {
                if (team[i].status != 4) {
                    g.drawImage(team[i].image, team[i].x(), team[i].y(), 0);
                }
            }
        }
        fight.paint(g);
        if (message != null) {
            // Example: two lines with a font height of 16 give h = 2 * 20 + 40 = 80, so y = (320 -
            // 80) / 2 = 120. The box is centred on the 320-pixel screen.
            int h = message.length * (GraphicsUtil.fontHeight + 4) + 40;
            int y = (320 - h) / 2;
            GameCore.renderer.drawFrame(g, 20, y, 200, h);
            g.setColor(0xffffff);
            for (int i = 0; i < message.length; i++) {
                g.drawString(message[i], 120, y + 12 + i * (GraphicsUtil.fontHeight + 4),
                        Graphics.TOP | Graphics.HCENTER);
            }
            // The buy question shows a yes label at the left and a no label at the right. Other
            // messages show only a confirm label.
            g.drawString(messageType == 0 ? "是" : "确定", 28, y + h - 6, Graphics.BOTTOM | Graphics.LEFT);
            if (messageType == 0) {
                g.drawString("否", 212, y + h - 6, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    public final void reset() {
    }

    public final boolean keyPressed(int key) {
        if (message == null) {
            return fight.onKey(key);
        }
        // Key 17 is the left soft key and 19 is fire. A buy question ignores fire and takes 18,
        // the right soft key, as no.
        if (messageType != 0 && (key == 17 || key == 19)) {
            closeMessage();
        } else if (messageType == 0 && (key == 17 || key == 18)) {
            // Gold is added only when the billing call reports success. The message closes either
            // way.
            if (key == 17 && BillingService.buy("gold")) {
                core.inventory.gold += core.data.getInt("goldPack");
            }
            closeMessage();
        }
        return false;
    }

    public final boolean keyReleased(int key) {
        return false;
    }

    public final void release() {
        fight.release();
    }
}
