/*
 * Runs the player's side of a battle screen: a command bar of five cells plus one extra entry, the
 * skill, item and shop menus it opens, a quantity dialog for buying, and a target picker shown by
 * a pointing hand sprite. The integer menuState decides both which key handler onKey calls and
 * what paint draws. selectAction moves between states, loading images on first use and opening the
 * matching menu. Commands are pushed to actionHistory as {state, code, hero index} entries, so key
 * 18 can pop one, give back equipment taken from the inventory and reopen the recorded state. Once
 * a target is confirmed, useItem moves on to the next hero nextActor finds and returns to the
 * command bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FightUI
{
    /**
     * Shared game state: supplies the battle controller and inventory, shows messages, and carries
     * the battleResult, hideHud and menuHidden values read and written here.
     */
    private GameContext context = null;

    private BattleController battleController = null;

    private Inventory inventory = null;
    /**
     * Entries of the open menu: the hero's skill list in state 201, the inventory items in 202,
     * and the shop stock in 203. handleBagKey indexes it with the menu's selected position.
     */
    private Item[] items = null;
    /**
     * Current screen mode: 201 skill menu, 202 item menu, 203 shop, 205 list menu, 207 target
     * picking, 210 command bar. 0 and any other value fall to the paint default, which only
     * follows the acting battler.
     */
    private int menuState = 0;
    /**
     * Highlighted command, kept in 0 to 5. Entries 0 to 4 are the cells drawn in drawPortrait, and
     * 5 is the separate entry marked by menuCursor.
     */
    private int menuIndex = 0;

    /**
     * Shop dialog size and position, set in initLayout and read by drawShop and drawMoney.
     */
    private int menuWidth;

    private int menuHeight;

    private int menuX;

    private int menuY;
    /**
     * Team 2 from the controller. It becomes the pointer's team for command 0 and for skills of
     * kind 1, 4 or 5.
     */
    public Battler[] enemyTeam = null;
    /**
     * Battler whose head, HP and MP are drawn. In the pointer states only side-1 battlers are
     * stored here, so pointing at an enemy keeps the last hero on show.
     */
    private Battler focusBattler = null;
    private ItemMenu itemMenu = null;

    /**
     * Animated coin for the shop dialog, created and started the first time drawMoney runs.
     */
    private  MenuCursor goldIcon = null;

    private  ListMenu listMenu = null;
    private SkillMenu skillMenu = null;
    /**
     * Set from outside. The next applyAction that resolves at once writes -2 into the hero's
     * actionData[1] and clears this flag.
     */
    public boolean pendingCounter = false;
    /**
     * Equipment sprites indexed [team position][equip slot], built once in the constructor from
     * teamOf(1).
     */
    private Sprite[][] battlerSprites = null;
    // entries are {menu state, action code, battler index}
    private Vector actionHistory = null;
    private int[] statBuffer = null;

    /**
     * Shown as the unit price and multiplied into the shown total. It comes from
     * ShopLogic.maxQuantity in initShop, while the checks in handleShopKey use shopItem.price.
     */
    private int unitPrice;

    private  int quantity;

    /**
     * Gold snapshot taken when the buy dialog opens. The purchase itself goes through ShopLogic
     * with the inventory.
     */
    private int playerMoney;

    /**
     * False while drawShop shows the low-balance line.
     */
    private boolean canAfford = true;

    private ShopItem shopItem;

    /**
     * True while the buy dialog is open. It routes keys to handleShopKey and keeps key 18 from
     * undoing.
     */
    private boolean inSubMenu = false;
    /**
     * Index into activeTeam: the hero being commanded on the command bar, or the pointed battler
     * in state 207. nextActor can return -1, which selectAction clamps to 0.
     */
    public int activeIndex = 0;
    private HandSprite handSprite = null;

    /**
     * Head image cache indexed by headId - 1, filled lazily in drawPortrait.
     */
    private Image[] headImages = null;
    private Image propertyImage = null;
    private Image statusWords = null;
    private Image menuWords = null;
    private Image mieImage = null;
    private Image selectImage = null;
    private MenuCursor menuCursor = null;
    private Image frameImage = null;

    /**
     * Left edge of the first of the five command cells, set in loadImages.
     */
    private int menuStartX;
    private Image numberImage = null;
    /**
     * Hero whose command is being built. onSelect sets it from activeIndex, and the menu handlers
     * write its choices into it.
     */
    private Battler currentBattler = null;

    /**
     * Team the hand pointer moves over. selectAction resets it to the heroes, and onSelect or
     * useSkill switch it to the enemies.
     */
    private Battler[] activeTeam;
    private Battler[] playerTeam;

    /**
     * 构造战斗界面实例
     */

    public FightUI(GameContext context, int timeState)
    {
        this.context = context;
        this.battleController = context.battle;

        inventory = context.core.inventory;
        // Team 1 is the player side and team 2 the enemies. The sprite table gets one row per hero
        // and two slot columns.
        playerTeam = battleController.teamOf(1);

        battlerSprites = new Sprite[playerTeam.length][2];

        for (int i = 0; i < playerTeam.length; i++)
        {
            ItemSlot[] heroEquips;

            if ((heroEquips = playerTeam[i].hero.equips) != null)
            {
                for (int j = 0; j < heroEquips.length; j++)
                {

                    if (heroEquips[j] != null)
                    {
                        Image godImg = GraphicsUtil.loadImage(new StringBuffer().append("/res/ui/sq/godThing").append(heroEquips[j].id).
                                                           append(".png").toString());
                        // Each equipment image holds three frames side by side, so a frame is a
                        // third of its width.
                        battlerSprites[i][j] = new Sprite(godImg, godImg.getWidth() / 3, godImg.getHeight());

                        // Slots stack upward from the battler. Example: with a 10-px-high image,
                        // slot 0 sits at y() - 10 and slot 1 at y() - 30.
                        battlerSprites[i][j].setPosition(playerTeam[i].x(),
                                                         playerTeam[i].y() - j * (godImg.getHeight() * 2) -
                                                         godImg.getHeight());
                    }
                }
            }
        }

        this.enemyTeam = battleController.teamOf(2);
        // The first hero starts as both the commanded battler and the displayed one.
        focusBattler = (currentBattler = playerTeam[0]);
        activeTeam = playerTeam;

        // The null check keeps this to one load, since loadImages checks the same field.
        if (numberImage == null)
        {
            numberImage = GraphicsUtil.loadImage("/res/ui/num4.png");
        }
    }


    /**
     * Switches to a menu state and prepares it. arg is read only by state 205, as the list menu
     * mode. Callers are onSelect, undoLast, onKey's list-menu exit and handleBagKey after an item
     * is confirmed.
     */
    public final void selectAction(int action, int arg)
    {
        loadImages();
        this.menuState = action;
        // nextActor may have left -1 here, and clamping keeps the team lookups in drawFighter in
        // range.
        if (this.activeIndex < 0) activeIndex = 0;
        // Every state starts over the heroes. onSelect and useSkill switch to the enemies when
        // they target them.
        this.activeTeam = this.playerTeam;
        switch (action)
        {
            case 201:
                this.items = this.currentBattler.hero.items();
                this.skillMenu = new SkillMenu();
                this.skillMenu.setBounds(42, 56, 150, 104);
                this.skillMenu.open(this.items, 201, null, null);
                this.skillMenu.setActive(true);
                // Reopens the skill list at the row and column this hero last confirmed, which
                // handleBagKey stores.
                this.skillMenu.select(this.currentBattler.skillRow,
                                      this.currentBattler.skillCol);
                break;

            case 202:
                this.items = this.inventory.copyItems();

                openMenu(0);
                break;

            case 203:
                initLayout();
                break;

            case 205:
                this.listMenu = new ListMenu(context.core.data);
                this.listMenu.mode = (byte) arg;
                // Calls fits with 0, 1, 2 and so on until it returns true. The loop has no body,
                // so only those calls matter.
                for (int i = 0; !this.listMenu.fits(i); i++)
                {
                }
                break;
            case 210:
                // Back on the command bar, the highlight returns to the command this hero chose
                // last, or to 0.
                resetFocus();
        }
    }

    /**
     * Loads each battle image that is still null, so repeated state changes do not reload. After
     * release nulls them, the next call loads them again.
     */
    private final void loadImages()
    {
        if (handSprite == null)  handSprite = new HandSprite(GraphicsUtil.loadData(
                "/res/fight/hand.sprite"), GraphicsUtil.loadImage(
                "/res/fight/hand.png"));
        if (propertyImage == null) propertyImage = GraphicsUtil.loadImage("/res/ui/property.png");
        if (statusWords == null) statusWords = GraphicsUtil.loadImage("/res/ui/new/statusWordImg.png");
        if (menuWords == null) menuWords = GraphicsUtil.loadImage("/res/fight/fightMenuWords.png");
        if (numberImage == null)  numberImage = GraphicsUtil.loadImage("/res/ui/num4.png");
        if (frameImage == null)  frameImage = GraphicsUtil.loadImage("/res/fight/fightFrame.png");
        if (mieImage == null) mieImage = GraphicsUtil.loadImage("/res/fight/fightMie.png");
        if (selectImage == null)
        {
            selectImage = GraphicsUtil.loadImage("/res/fight/fightSelect.png");
            menuCursor = new MenuCursor(selectImage, 3, 0, -1);

            // The three-frame cursor for entry 5 ends 5 px left of x 240, and its bottom reaches y
            // 288, 13 px below the bar top at 275.
            this.menuCursor.setPosition(240 - 5 - selectImage.getWidth() / 3, 275 - selectImage.getHeight() + 13);
            this.menuCursor.frameDelay = 60;
        }

        // Five cells with a pitch of width + 2 start here, so cell 2 starts exactly at x 120.
        // Example: a 30-px frame gives 56, with cells at 56, 88, 120, 152 and 184.
        this.menuStartX = (120 - (this.frameImage.getWidth() + 2) * 2);
    }

    /**
     * Prepares the shop: the stock comes from itemsOf(0), and the buy dialog geometry is computed
     * once per entry into state 203.
     */
    private final void initLayout()
    {

        this.items = this.inventory.itemsOf(0);


        openMenu(0);

        // Eight characters wide and six rows high, with 2 px of padding each. Example: a charWidth
        // of 12 gives a width of 112.
        this.menuWidth = (GraphicsUtil.charWidth + 2) * 8;
        this.menuHeight = (GraphicsUtil.fontHeight + 2) *
                          6;
        if (statBuffer == null) this.statBuffer = new int[3];
        // Shifts bind looser than subtraction, so this is (240 - menuWidth) / 2. A 112-px dialog
        // gets menuX 64.
        this.menuX = (240 - menuWidth >> 1);

        // Centers the dialog within the top 280 px, leaving the 40 px above the bottom of the
        // 320-px screen out of the centering.
        this.menuY = (320 - menuHeight - 40 >> 1);
    }




    /**
     * Builds a fresh ItemMenu over items starting at scrollStart. The shop state uses menu type
     * 103, and the other states use their own state number.
     */
    private final void openMenu(int scrollStart)
    {
        this.itemMenu = ItemMenu.create();
        switch (this.menuState)
        {
            case 203:
                this.itemMenu.menuType = 103;
                break;

            default:
                this.itemMenu.menuType = this.menuState;
        }
        itemMenu.setBounds(42, 56, 150, 78);
        this.itemMenu.open(this.items, scrollStart);
        // Only state 202 brings back the hero's saved row, column and scroll, which handleBagKey
        // records on each confirmed item.
        if (this.currentBattler != null)
        {
            switch (this.menuState)
            {
                case 202:
                    this.itemMenu.restore(this.currentBattler.lastRow,
                                          this.currentBattler.lastCol,
                                          this.currentBattler.lastScroll);
                    break;
            }
        }
        else
        {
            System.out.println("无法提取当前的英雄!");
        }
    }


    /**
     * Pops the newest history entry and rolls its hero back: the prepared action is cleared, the
     * equipment taken is returned, guarding is dropped, and the recorded state reopens. With no
     * history nothing happens.
     */
    private final void undoLast()
    {
        if ( (actionHistory != null) && (actionHistory.size() > 0))
        {
            int[] entry = (int[]) actionHistory.elementAt( (actionHistory.size() - 1));

            // entry[2] is the hero the entry was recorded for. All of the following changes apply
            // to that hero.
            this.activeIndex = entry[2];
            this.playerTeam[this.activeIndex].actionData = null;
            this.playerTeam[this.activeIndex].select(this.playerTeam[this.activeIndex].actionOf(33));

            if (this.playerTeam[this.activeIndex].heldEquip != null)
            {
                // Returns the unit removed by takeEquip when the item was chosen in handleBagKey.
                this.inventory.returnEquip(this.playerTeam[this.activeIndex].heldEquip, 1);
                this.playerTeam[this.activeIndex].heldEquip = null;
            }
            this.playerTeam[this.activeIndex].guarding = false;
            // onSelect stores the command as selectedIndex + 200, so subtracting 200 recovers it.
            // The value only has an effect when the recorded state is 205.
            selectAction(entry[0], entry[1] - 200);

            // Set again after selectAction so the rolled-back hero stays the active one.
            this.activeIndex = entry[2];
            actionHistory.removeElementAt(actionHistory.size() - 1);
        }
    }




    /**
     * Appends {menuType, param, target}. The vector is created on first use, and both branches add
     * the same entry.
     */
    private final void pushAction(int menuType, int param, int target)
    {
        if (this.actionHistory == null)
        {
            this.actionHistory = new Vector(1, 1);
            this.actionHistory.addElement(new int[] {menuType, param, target});
        }
        else
        {
            this.actionHistory.addElement(new int[] {menuType, param, target});
        }
    }




    /**
     * Routes a key according to the state, and returns false on every path.
     */
    public final boolean onKey(int key)
    {
        // Outside the buy dialog, key 18 undoes the last command. Inside it, handleShopKey treats
        // 18 as closing the dialog.
        if ( (!this.inSubMenu) && (key == 18))
        {
            undoLast();

            return false;
        }
        switch (this.menuState)
        {
            case 201:
            case 202:
            case 203:
                // States 201 to 203 share handleBagKey until the buy dialog opens, and then
                // handleShopKey takes its keys.
                if (!this.inSubMenu)
                {
                    handleBagKey(key);
                    break;
                }
                handleShopKey(key);
                break;
            case 205:

                // A result of -1 from the list menu goes back to the command bar.
                if (this.listMenu.handleKey(key) == -1)
                {

                    selectAction(210, 0);
                }
                break;
            case 210:
                handleMenuKey(key);
                break;
            case 207:
                handleItemKey(key);
        }
        return false;
    }

    /**
     * Moves the highlight over six entries with wraparound, and confirms on key 17 or 19. Example:
     * from 0, key 13 goes to 5; from 5, key 14 goes to 0.
     */
    private final void handleMenuKey(int key)
    {
        switch (key)
        {
            case 13:
            case 15:
                this.menuIndex -= 1;
                if (this.menuIndex < 0)
                {
                    this.menuIndex = 5;
                }
                break;
            case 14:
            case 16:
                this.menuIndex += 1;
                if (this.menuIndex > 5)
                {
                    this.menuIndex = 0;
                }
                break;
            case 17:
            case 19:
                switch (this.menuIndex)
                {
                    // Entry 5 is not carried out: battleResult is set to 0, a message is shown,
                    // and the method returns before the cursor update below.
                    case 5:
                        context.battleResult = 0;
                        context.showMessage(new String[] {"灭不能使用！"});

                        return;
                    default:
                        onSelect(this.menuIndex);
                }
        }
        // menuCursor animates only while entry 5 is highlighted.
        if (this.menuIndex == 5)
        {
            this.menuCursor.start();
        }
        else
        {
            this.menuCursor.stop();
        }
    }

    /**
     * Edits the quantity in the buy dialog: key 15 lowers it, 16 raises it, 17 or 19 buys, and 18
     * closes back to the shop list in state 203.
     */
    private final void handleShopKey(int key)
    {
        switch (key)
        {
            case 15:
                // The quantity stops at 0. The warning clears only once the lowered total falls
                // below the gold snapshot. Example: price 30 and gold 100 with the warning raised
                // at 3; one press gives 2, and 60 < 100 sets canAfford back to true.
                if (this.quantity > 0)
                {
                    this.quantity -= 1;
                }
                if ( (this.canAfford == true) || (this.quantity * this.shopItem.price >= this.playerMoney))
                {
                    break;
                }
                this.canAfford = true;
                break;
            case 16:
                // The check runs on the quantity it would go up to, so the warning is raised, and
                // the quantity kept, when one more unit would exceed the gold.
                if ((this.quantity + 1) * this.shopItem.price > this.playerMoney)
                {
                    this.canAfford = false;
                    break;
                }
                this.quantity += 1;

                break;
            case 17:
            case 19:
                // A quantity of 0 closes without buying. Otherwise result 0 shows success, 2 a
                // low-balance prompt and 1 a full-bag message, and any other result shows nothing.
                if (this.quantity > 0)
                {
                    byte b;
                    if ((b = ShopLogic.buy(this.shopItem, this.quantity,
                                           this.inventory, 0, 100)) == 0)
                    {
                        this.context.showMessage(new String[] {"成功购买 "});
                    }
                    else if (b == 2)
                    {
                        this.context.showMessage(new String[] {
                                                 "余额不足，是否购买金币？"}, (byte)0);
                    }
                    else if (b == 1)
                    {
                        this.context.showMessage(new String[] {"操作失败！背包已满！"});
                    }
                }
                // The dialog closes and the quantity resets whatever the result.
                this.inSubMenu = false;
                this.quantity = 0;
                break;
            case 18:
                this.inSubMenu = false;
                this.quantity = 0;
                this.menuState = 203;
        }
    }

    /**
     * Target picking in state 207: keys 13 and 14 step through activeTeam in the two directions
     * nextTarget accepts, passing the hero's guarding flag, and 19 commits on the pointed index.
     */
    private final void handleItemKey(int key)
    {
        switch (key)
        {
            case 13:
                this.activeIndex = battleController.nextTarget(this.activeTeam,
                        this.activeIndex, 0, this.currentBattler.guarding);
                break;

            case 14:
                this.activeIndex = battleController.nextTarget(this.activeTeam,
                        this.activeIndex, 1, this.currentBattler.guarding);
                break;

            case 19:
                useItem(this.activeIndex);
        }
    }

    /**
     * Opens the buy dialog for the selected shop entry at quantity 1. canAfford starts false when
     * the gold snapshot is below unitPrice.
     */
    private final void initShop()
    {
        this.playerMoney = this.inventory.gold;
        // The cast requires the shop menu's entries to be ShopItem instances.
        this.shopItem = ((ShopItem) this.itemMenu.selectedItem());

        this.unitPrice = ShopLogic.maxQuantity(this.shopItem.price, false, 0, 100);
        this.quantity = 1;
        this.canAfford = true;
        if (this.playerMoney < this.unitPrice) this.canAfford = false;
    }


    /**
     * Lays out rows one fontHeight apart, starting at menuY + 5: the centered name, unit price,
     * quantity, total, and then the warning row when canAfford is false.
     */
    private final void drawShop(Graphics g)
    {
        int centeredX = this.menuX;

        painter().drawWindow(g, centeredX, this.menuY, this.menuWidth, this.menuHeight, true, true, true, true);

        int cursorY = this.menuY + 5;
        g.setColor(GraphicsUtil.highlightColor);
        // Centering multiplies the character count by charWidth, which assumes every glyph is that
        // wide.
        g.drawString(this.shopItem.name, centeredX + (this.menuWidth -
                                                      this.shopItem.name.length() *
                                                      GraphicsUtil.charWidth) / 2, cursorY, 20);
        g.setColor(16777215);
        cursorY += GraphicsUtil.fontHeight;
        g.drawString("单价", centeredX + 20, cursorY, 20);
        // Digits are taken from numberImage as 11 frames, the same split drawMoney uses. They
        // start at the dialog's horizontal center, 3 px below the label row.
        GraphicsUtil.drawNumber(g, this.numberImage, this.unitPrice, this.menuX + this.menuWidth / 2, cursorY + 3, 11);
        cursorY += GraphicsUtil.fontHeight;
        g.drawString("数量", centeredX + 20, cursorY, 20);
        GraphicsUtil.drawNumber(g, this.numberImage, this.quantity, this.menuX + this.menuWidth / 2, cursorY + 3, 11);
        cursorY += GraphicsUtil.fontHeight;
        g.drawString("总计", centeredX + 20, cursorY, 20);
        GraphicsUtil.drawNumber(g, this.numberImage, this.quantity * this.unitPrice, this.menuX + this.menuWidth / 2, cursorY + 3, 11);
        if (this.canAfford == false)
        {
            cursorY += GraphicsUtil.fontHeight;
            g.setColor(16711680);

            g.drawString("余额不足", this.menuX + (this.menuWidth - 4 * GraphicsUtil.charWidth) / 2, cursorY, 20);
            g.setColor(16777215);
        }

        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which pins the two labels to the lower
        // corners 3 px above the dialog's bottom.
        g.drawString("确定", centeredX + 5, this.menuY + this.menuHeight - 3, 36);
        g.drawString("返回", centeredX + this.menuWidth - 5, this.menuY + this.menuHeight - 3, 40);
        drawMoney(g);
    }

    /**
     * Draws the coin and the current gold as one group centered along the bottom of the buy
     * dialog.
     */
    private final void drawMoney(Graphics g)
    {
        if (this.goldIcon == null)
        {
            this.goldIcon = new MenuCursor(GraphicsUtil.loadImage("/res/ui/money.png"), 2, 0, -1);
            this.goldIcon.frameDelay = 120;
            this.goldIcon.start();
        }
        int centeredY = this.menuY + this.menuHeight - this.goldIcon.height() - 5;

        String moneyText = Integer.toString(this.inventory.gold);

        // The group is the icon, a 5-px gap and the digits, each glyph being a width / 11 slice.
        // Example: dialog width 112, gold "250" at 8 px a glyph, icon 16 gives (112 - 24 - 16 - 5)
        // >> 1 = 33.
        int centeredX = this.menuX + (this.menuWidth - moneyText.length() * this.numberImage.getWidth() / 11 - this.goldIcon.width() - 5 >> 1);


        this.goldIcon.setPosition(centeredX, centeredY);
        this.goldIcon.paint(g);

        // The digits follow the gap and are centered vertically against the coin.
        GraphicsUtil.drawNumber(g, this.numberImage, this.inventory.gold, centeredX + this.goldIcon.width() + 5, centeredY + (this.goldIcon.height() - this.numberImage.getHeight()) / 2, 11);
    }


    /**
     * Handles a confirmed choice in the skill, item or shop menu. A menu key result below 0 means
     * nothing was confirmed, and nothing changes.
     */
    private final void handleBagKey(int key)
    {
        switch (this.menuState)
        {
            case 201:
                // The cursor is saved before the MP check, so the list reopens there even when the
                // skill is refused.
                if (this.skillMenu.handleKey(key) >= 0){
                    this.currentBattler.skillRow = this.skillMenu.skillIndex();
                this.currentBattler.skillCol = this.skillMenu.scrollCol;
                Skill tempSkill = (Skill) this.skillMenu.selectedSkill();
                if (tempSkill.mpCost > this.currentBattler.hero.mp())
                {
                    this.context.showMessage(new String[] {"灵力值不足！"});
                    return;
                }
                useSkill(tempSkill, 1);
                return;
                }
                break;

                default:
                    // Shared by states 202 and 203. Without an item menu, keys are ignored.
                    if ( (this.itemMenu == null) ||
                        (this.itemMenu.handleKey(key) < 0))
                    {return;}
                int r;
                switch (this.menuState)
                {
                    case 202:
                        this.currentBattler.lastRow = this.itemMenu.scrollRow;
                        this.currentBattler.lastCol = this.itemMenu.scrollCol;
                        this.currentBattler.lastScroll = this.itemMenu.scrollOffset;

                        // r is the confirmed position. It is used both to fetch the item and as
                        // the history param.
                        Equipment equipItem = (Equipment) this.items[(r = this.itemMenu.selected)];
                        if (equipItem.usable == 0)
                        {
                            this.context.showMessage(new String[]
                                                     {"无法在战斗场景使用此物品!"});

                            return;
                        }
                        // Kind 7 marks the hero as guarding, which undoLast clears and nextTarget
                        // receives.
                        switch (equipItem.kind)
                        {
                            case 7:
                                this.currentBattler.guarding = true;
                        }

                        // One unit leaves the inventory as soon as the item is chosen. heldEquip
                        // keeps it so undoLast can return it.
                        this.currentBattler.heldEquip = equipItem;
                        this.inventory.takeEquip(equipItem, 1);

                        pushAction(202, r,
                                   this.currentBattler.savedIndex);

                        // The next state is derived from the item's id through Inventory.itemFor,
                        // with the item's slot as arg.
                        selectAction(Inventory.itemFor(equipItem.itemId),
                                     equipItem.slot);
                        break;

                    case 203:
                        initShop();
                        this.inSubMenu = true;
                        break;
                }

        }
    }

    /**
     * Sets the target data from the skill, then switches activeTeam to the side its kind aims at
     * and lets applyAction choose between resolving at once and opening target picking. Kinds
     * other than 1 to 5 keep the current team.
     */
    private final void useSkill(Skill skill, int mode)
    {
        if (skill == null)  return;
        this.currentBattler.setTarget(0, skill.kind, skill.power);
        switch(skill.kind){
            case 1:
            case 4:
            case 5:
                this.activeTeam = this.enemyTeam;
                break;
            case 2:
            case 3:
                this.activeTeam = this.playerTeam;
                break;
            default:
        }
        applyAction(skill.effectId, Skill.TARGET_FLAG | 0x2, mode);
    }

    /**
     * Commits the current hero's choice on target and moves on. It records into actionHistory,
     * trims the newest entry, and returns to state 210 on the hero nextActor finds, or on index 0
     * when it returns -1.
     */
    private final void useItem(int target)
    {
        if (this.currentBattler == null)
        {
            System.out.println("FightUI-useItem    currentBattler is null");
            return;
        }

        this.currentBattler.select(target);

        this.activeIndex = this.currentBattler.savedIndex;

        this.currentBattler.recordAction(this.actionHistory);

        int[] entry;
        // Removes the newest history entry unless it was recorded in state 210.
        if ((entry = (int[]) this.actionHistory.elementAt(this.actionHistory.size() - 1))[0] != 210)
        {
            this.actionHistory.removeElement(entry);
        }

        this.activeTeam = this.playerTeam;
        this.menuState = 210;

        this.activeIndex = battleController.nextActor(this.playerTeam, this.activeIndex);
        if (this.activeIndex != -1)
        {
            // checkAction may move activeIndex to the battler stored in that hero's first pending
            // entry when its state is 210.
            checkAction(210, 0);
        }
        else
        {
            this.activeIndex = 0;
        }
        resetFocus();
    }

    /**
     * If the active hero's pendingActions has an entry at position target whose state equals
     * action, activeIndex jumps to that entry's battler index. Otherwise nothing changes.
     */
    private final void checkAction(int action, int target)
    {
        int[] entry;
        if ( (this.context != null) &&
            (this.playerTeam[this.activeIndex].pendingActions != null) &&
            (this.playerTeam[this.activeIndex].pendingActions.size() > target) &&
            ( (entry = (int[]) this.playerTeam[this.activeIndex].pendingActions.elementAt(target))[0] == action))
        {
            this.activeIndex = entry[2];
        }
    }


    /**
     * r = value & mask chooses the path. When r is above 1 the action resolves at once: on the
     * hero's own index when value holds every bit of mask, otherwise on index 0. When r is 0 or 1,
     * state 207 opens for picking.
     */
    private final void applyAction(int value, int mask, int param)
    {
        int r;
        if ((r = value & mask) > 1)
        {
            if (r == mask)
            {
                useItem(this.currentBattler.savedIndex);
            }
            else
            {
                useItem(0);
            }
            if (this.pendingCounter)
            {
                this.currentBattler.actionData[1] = -2;
                this.pendingCounter = false;
            }

            // Written after useItem has run for this hero. param is the mode passed by useSkill.
            this.currentBattler.actionData[3] = param;
        }
        else
        {
            this.activeIndex = 0;

            // Starts the search at -1, the same start onSelect uses when picking enemies.
            this.activeIndex = battleController.nextActor(this.activeTeam, this.activeIndex - 1);

            this.currentBattler.actionData[3] = param;

            this.menuState = 207;
        }
    }

    /**
     * Equipment sprites show only on the command bar and during target picking, and are skipped
     * for battlers with status 4. Rows follow teamOf(1) order as it was at construction.
     */
    private final void drawSprites(Graphics g)
    {
        Battler[] team;
        if ((this.menuState == 210 || this.menuState == 207) && (team = battleController.teamOf(1)) != null)
        {
            for (int i = 0; i < team.length; i++)
            {
                if (team[i] != null && team[i].status != 4)
                {
                    for (int j = 0; j < this.battlerSprites[i].length; j++)
                    {
                        if (this.battlerSprites[i][j] != null)
                        {
                            this.battlerSprites[i][j].paint(g);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the open menu and a detail box for its current entry, moving the box above the menu
     * when a 104-px box would pass y 320.
     */
    private final void drawMenu(Graphics g, int id)
    {
        switch (id)
        {
            case 201:
                painter().drawPanel(g,this.skillMenu.x, this.skillMenu.y, 156, 104);

                this.skillMenu.paint(g);
                if (this.skillMenu.count() > 0)
                {
                    int cursorY = this.skillMenu.height() + 20;
                    // If a box at skillMenu.height() + 20 would pass y 320, it moves to height() -
                    // 109 instead.
                    if (cursorY +
                        104 >
                        320) {
                        cursorY = this.skillMenu.height() - 5 - 104;
                    }
                        painter().drawFrame(g,this.skillMenu.x - 10, cursorY + 5, 176, 104);



                    this.skillMenu.paintDetail(g, this.skillMenu.x, cursorY + 20, 146, 74);
                }
                break;
            default:
                if (this.itemMenu != null) {

                    painter().drawFrame(g,itemMenu.x - 3,itemMenu.y - 3,156,104);

                    this.itemMenu.paint(g);
                    // The detail box is hidden while the buy dialog is open or when
                    // context.menuHidden is set.
                    if ((this.itemMenu.count() > 0) &&
                        (this.inSubMenu == false) &&
                        (this.context.menuHidden == false))
                     {

                         // The box starts one and a half rows below the menu top. Example: top 56
                         // and row height 20 give 86, and 86 + 104 = 190 fits below.
                         int cursorY = this.itemMenu.top() + this.itemMenu.itemHeight() + this.itemMenu.itemHeight() / 2;

                        if (cursorY + 104 > 320)
                        {
                            cursorY = this.itemMenu.top() - 104 - 5;

                        }

                        this.itemMenu.paintDetail(g, this.itemMenu.x + 7, cursorY,
                                                  156, 104);

                    }
                }
                break;
        }
    }

    /**
     * Draws the hand pointer beside the highlighted battler of activeTeam, plus that battler's
     * label, then the portrait of focusBattler.
     */
    private final void drawFighter(Graphics g)
    {
        int centerX;

        drawBattlerInfo(g, this.activeTeam[this.activeIndex]);
        centerX = this.activeTeam[this.activeIndex].centerX();
        // Side 1 puts the hand to the right with facing 0 and also becomes focusBattler. Otherwise
        // the hand goes to the left with facing 1. setFacing runs only when the facing changes.
        if (this.activeTeam[this.activeIndex].side == 1)
        {
            this.focusBattler = this.activeTeam[this.activeIndex];

            centerX += this.handSprite.offset();
            if (this.handSprite.facing != 0) this.handSprite.setFacing(0);
        }
        else {
            centerX -= this.handSprite.offset();
            if (this.handSprite.facing != 1) this.handSprite.setFacing(1);
        }
        this.handSprite.update();

        // The hand sits half its own height below the battler's center.
        this.handSprite.setPosition(centerX,  this.activeTeam[this.activeIndex].centerY() + this.handSprite.height() / 2);

        this.handSprite.paint(g);

        drawPortrait(g, this.focusBattler);

    }

    /**
     * Only side-2 battlers whose status is not 4 get a label and an HP bar. Every other case draws
     * nothing.
     */
    private final void drawBattlerInfo(Graphics g, Battler battler)
    {
        if ((battler != null) && ((battler.side == 2) && (battler.status != 4)))
        {
                g.setColor(16777199);


            StringBuffer playerInfo;
            (playerInfo = new StringBuffer()).append(battler.hero.name).append(
                    "  ").append(battler.hero.level()).append("级");

            String heroInfo = playerInfo.toString();

            // Shifts bind looser than subtraction, so this is (240 - width) / 2 and (35 -
            // fontHeight) / 2, centering the text in the top 35 px.
            g.drawString(heroInfo, 240 - g.getFont().stringWidth(heroInfo) >>1,
                    35 - GraphicsUtil.fontHeight >>
                     1, 0);


            // A 40x5 HP bar drawn 5 px above the battler's y.
            GraphicsUtil.drawHpBar(g, battler.x() , battler.y() - 5, 40, 5,
                                battler.hero.hp(), battler.hero.maxHp(), 28976,
                                0);


        }
    }

    /**
     * Draws the hero head at the bottom left, the five command cells, the entry-5 cursor and
     * image, and the two stat bars for battler. Side-2 battlers skip only the head.
     */
    private final void drawPortrait(Graphics g, Battler battler)
    {
        switch (battler.side)
        {
            case 2:
                break;
            default:

                if ( (this.headImages == null))
                {
                    // Four slots indexed by headId - 1, so headId must lie between 1 and 4.
                    this.headImages = new Image[4];
                }
                if ( (this.headImages[battler.hero.headId - 1] == null))
                {

                    this.headImages[battler.hero.headId - 1] = BattleController.loadHeadImage(new
                            StringBuffer().append("/res/npc/head/").append(
                            battler.hero.headId).append(".png").
                            toString());
                }

                // Anchor 36 is BOTTOM|LEFT, so the head's bottom rests at y 317.
                g.drawImage(this.headImages[battler.hero.headId - 1], 0, 317, 36);
                break;
        }

        for (int i = 0; i < 5; i++) {
            // Each cell is filled 2 px smaller than the frame and then clipped to the full frame
            // for the border image; drawImageFrame then resets the clip to the whole screen.
            g.setClip(this.menuStartX + i * (this.frameImage.getWidth() + 2), 285 - this.frameImage.getHeight(), this.frameImage.getWidth() - 2, this.frameImage.getHeight() - 2);
            // The highlight color appears only in state 210, on the cell matching menuIndex.
            if ((this.menuState == 210) && (this.menuIndex == i)) {
                g.setColor(4566958);
            }
            else {
                g.setColor(3482202);
            }

            g.fillRect(this.menuStartX + i * (this.frameImage.getWidth() + 2), 285 - this.frameImage.getHeight(), this.frameImage.getWidth() - 2, this.frameImage.getHeight() - 2);
            g.setClip(this.menuStartX + i * (this.frameImage.getWidth() + 2), 285 - this.frameImage.getHeight(), this.frameImage.getWidth(), this.frameImage.getHeight());
            g.drawImage(this.frameImage, this.menuStartX + i * (this.frameImage.getWidth() + 2), 285 - this.frameImage.getHeight(), 20);
            // menuWords holds five frames side by side, and frame i is centered in cell i.
            GraphicsUtil.drawImageFrame(g, this.menuWords, this.menuStartX + i * (this.frameImage.getWidth() + 2) + (this.frameImage.getWidth() - this.menuWords.getWidth() / 5) / 2, 285 - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.menuWords.getHeight()) / 2, this.menuWords.getWidth() / 5, this.menuWords.getHeight(), i, 1);
        }

        this.menuCursor.paint(g);

        // Anchor 40 is BOTTOM|RIGHT, so the image's right edge is at 230 and its bottom at 285.
        g.drawImage(this.mieImage, 230, 285, 40);

        // statusWords holds three stacked frames. Frames 0 and 1 label the two rows that follow:
        // the first shows hp against maxHp, the second mp against maxMp.
        GraphicsUtil.drawImageFrame(g, this.statusWords, 120 - this.statusWords.getWidth() - 5, 314 - this.statusWords.getHeight() * 2 / 3, this.statusWords.getWidth(), this.statusWords.getHeight() /
                           3, 0, 0);

        GraphicsUtil.drawImageFrame(g, this.statusWords, 120 - this.statusWords.getWidth() - 5, 315 - this.statusWords.getHeight() / 3, this.statusWords.getWidth(), this.statusWords.getHeight() /
                           3, 1, 0);

       GraphicsUtil.drawStatus(g, null,this.propertyImage,this.numberImage, 120, 310 - this.propertyImage.getHeight() * 2 / 3,
                            90,battler.hero.hp(), battler.hero.maxHp(), 1);

       GraphicsUtil.drawStatus(g, null,this.propertyImage,this.numberImage, 120, 315 - this.propertyImage.getHeight() / 3,
                            90,battler.hero.mp(), battler.hero.maxMp(), 0);

    }

    /**
     * Carries out command index for the hero at activeIndex and saves it as selectedIndex for
     * resetFocus. Input is unlocked while this runs and locked again on every exit.
     */
    public final void onSelect(int index)
    {
        InputLock.setLocked(false);
        this.currentBattler = battleController.getBattler(1, this.activeIndex);

        switch (this.currentBattler.selectedIndex = index)
        {
            case 0:
                // Command 0 picks an enemy: it calls setTarget(0, 0, 0), switches to the enemy
                // team, highlights the first one nextActor gives, and enters state 207.
                pushAction(this.menuState, this.currentBattler.selectedIndex + 200, this.activeIndex);

                this.currentBattler.setTarget(0, 0, 0);
                this.activeTeam = this.enemyTeam;
                this.activeIndex = battleController.nextActor(this.activeTeam, -1);

                this.menuState = 207;
                break;
            case 1:

                pushAction(this.menuState, this.currentBattler.selectedIndex + 200, this.activeIndex);

                selectAction(201, 0);
                // Commands 1 to 3 open their menu. checkAction(state, 1) may then move activeIndex
                // to the battler in the hero's second pending entry.
                checkAction(201, 1);
                break;
            case 2:

                pushAction(this.menuState, this.currentBattler.selectedIndex + 200, this.activeIndex);

                selectAction(202, 0);
                checkAction(202, 1);
                break;
            case 3:

                pushAction(this.menuState, this.currentBattler.selectedIndex + 200, this.activeIndex);

                selectAction(203, 0);
                checkAction(203, 1);
                break;
            case 4:
                // Escape is tried only when no escapeBlocker is set and noEscape is false.
                // chance(40) decides, setting battleResult to 3 on success and 1 on failure, and
                // nothing is pushed to history.
                if ((GameContext.escapeBlocker == null) && (GameContext.noEscape == false)) {
                    if (GraphicsUtil.chance(40)) {
                        this.context.showMessage(new String[] { "逃跑成功！" });
                        this.context.battleResult = 3;
                    }
                    else {
                        this.context.showMessage(new String[] { "逃跑失败！" });
                        this.context.battleResult = 1;
                    }
                }
                else {
                    this.context.showMessage(new String[] { "不能逃跑！" });
                    InputLock.setLocked(true);
                    return;
                }
                break;
            case 6:
                pushAction(this.menuState, this.currentBattler.selectedIndex + 200, this.activeIndex);

                // Command 6 builds its action from item 33 and the hero's luck, then commits at
                // once on index 0.
                this.currentBattler.setItemAction(GameContext.itemById(33).use(1, this.currentBattler.hero.luck()));
                this.currentBattler.setTarget(0, -1, 0);
                useItem(0);
        }
        InputLock.setLocked(true);
    }

    /**
     * Highlights the command the hero at activeIndex chose last. A negative selectedIndex gives 0.
     */
    private final void resetFocus()
    {
        int selected;

        if ( (selected = this.battleController.getBattler(1, this.activeIndex).selectedIndex) >= 0)
        {
            this.menuIndex = selected;
            return;
        }
        this.menuIndex = 0;
    }

    /**
     * Clears the current hero's target and selection, then moves activeIndex to the next hero from
     * nextActor. That may be -1, which the next selectAction clamps to 0.
     */
    public final void advanceTurn()
    {
        this.currentBattler.setTarget(0, -1, 0);
        this.currentBattler.select(0);

        this.activeIndex = battleController.nextActor(this.playerTeam, this.activeIndex);
    }

    /**
     * Empties the undo history and returns to state 0, where paint only follows the acting
     * battler.
     */
    public final void reset()
    {
        if (actionHistory != null) actionHistory.removeAllElements();
        actionHistory = null;
        this.activeIndex = 0;
        this.menuState = 0;
    }


    /**
     * Drops images and team references. The images reload on the next selectAction, but nothing
     * shown here refills the team arrays, so painting or key handling needs a new instance
     * afterwards.
     */
    public final void release()
    {
        Renderer.releaseAll(this.headImages);
        this.headImages = null;
        this.propertyImage = null;
        this.statusWords = null;
        this.menuWords = null;
        this.mieImage = null;
        this.selectImage = null;
        this.menuCursor = null;
        this.frameImage = null;
        this.numberImage = null;
        this.actionHistory = null;
        Renderer.releaseAll(this.activeTeam);
        this.activeTeam = null;
        Renderer.releaseAll(this.playerTeam);
        this.playerTeam = null;
        Renderer.releaseAll(this.enemyTeam);
        this.enemyTeam = null;
        this.focusBattler = null;
        this.statBuffer = null;
    }

    /**
     * Draws the top bar, the bottom bar unless hideHud is set, and the equipment sprites, then the
     * current state's own content.
     */
    public final void paint(Graphics g)
    {
        painter().drawTopBar(g, 0, -3, 240, 35);
        if(!this.context.hideHud){

        painter().drawBottomBar(g, 0, 275, 240, 45);}

        drawSprites(g);

        switch (this.menuState)
        {
            case 201:
            case 202:
            case 203:
                drawFighter(g);
                drawMenu(g, this.menuState);
                // The buy dialog is drawn over the shop menu.
                if (this.inSubMenu == true)
                {
                    drawShop(g);
                }

                return;
            case 207:
                drawFighter(g);

                return;
            case 205:
                this.listMenu.paint(g);

                break;
            case 210:
                drawFighter(g);
                break;
            default:
                // Outside the menu states the display follows currentActor(). For a hero, its
                // target gets a label and the hero becomes focusBattler. For an enemy, the enemy
                // gets a label and its side-1 target becomes focusBattler.
                Battler battler;
                if ((battler = battleController.currentActor()) != null) {
                    if (battler.side == 1) {
                        this.focusBattler = battler;

                        drawBattlerInfo(g, battler.target);
                    } else if (battler.side == 2) {
                        if ((battler.target != null) &&
                            (battler.target.side == 1)) {
                            this.focusBattler = battler.target;
                        }

                        drawBattlerInfo(g, battler);
                    }
                }
                // focusBattler is set to the first hero in the constructor, so this never reads an
                // unset field.
                if ((this.focusBattler.status != 4)&&(!this.context.hideHud))
                    drawPortrait(g, this.focusBattler);
        }
    }


    /**
     * The shared renderer from GameCore, used for the bars, panels, frames and windows.
     */
    private static Renderer painter() {
        return GameCore.renderer;
    }
}
