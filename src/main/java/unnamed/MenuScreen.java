/*
 * Drives the title menu through a state machine kept in the static field state, with update, paint
 * and keyPressed each switching on it. State 0 plays an optional logo animation and timed ad
 * images, then asks whether to enable sound. State -1 widens the menu clip from the centre, and
 * state 1 is the six-item main menu. States 2 to 9 start the game or show the sub panel, the
 * key-help pages, the music toggle and the exit pages. In dialogs, key 17 matches the label drawn
 * at the left edge and 18 the one at the right. The loading loop calls init with steps 0, 1, 2:
 * step 0 loads the resources and music, and step 1 sets up the panel layout.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {

    /**
     * Top-left corner of the framed panels, set to 32,56 by init(1).
     */
    private int originX;
    private int originY;
    /**
     * Main menu index 0..5; wraps at both ends.
     */
    private int selected;
    /**
     * Created by menu item 1 and dropped by leaveSubScreen, so a later visit gets a fresh panel.
     */
    private SubPanel subPanel;
    // animation state
    private Image[] frames = null;
    private short[] frameDelays;
    private int[] frameColors;
    /**
     * Set when the ad sequence ends or there is none; it switches paintIntro to the sound prompt
     * and enables the yes/no keys.
     */
    private boolean finished;
    /**
     * Starts at -1; every lookup clamps negative values to 0.
     */
    private int frameIndex = -1;
    private long lastFrameTime;
    /**
     * Non-null while the logo animation plays; frame timing waits until paintIntro drops it.
     */
    private AnimSprite logoSprite = null;
    private Image bottomBar = null;
    private Image menuWords = null;
    private static Image titleWord = null;
    private Image knifeImage = null;
    private AnimSprite knifeSprite = null;
    private Image menuBack = null;
    private Image menuWordImage = null;

    public final void update() {
        switch (state) {
            case 0:
                updateFrames();
                return;
            case -1:
                slideIn();
                return;
            case 1:	// 进入菜单之前的准备工作
                updateSlide();
                return;
            case 2:	// to game
                // Load mode 1 makes the loading thread restart its step counter at 0. Putting
                // state back to 1 means the change is requested only once.
                GameManager.loadMode = 1;
                GameManager.changeState(2);
                state = 1;
                break;
            default:
                break;
        }
    }
    /**
     * State 0 ends only once both promptReady (prompt painted twice) and answered (a key pressed)
     * are true, in either order.
     */
    private boolean promptReady = false;
    private boolean answered = false;
    public int promptFrames = 0;
    private Image lastImage = null;
    private boolean introPending = true;

    /**
     * Once answered, this waits for promptReady before starting the slide-in; otherwise it
     * advances the ad frames by wall-clock time.
     */
    private final void updateFrames() {
        if (answered) {
            if (promptReady) {
                state = -1;
            }
            return;
        }
        if (logoSprite != null) {
            return;
        }
        if (frames == null) {
            finished = true;
            return;
        }
        if (frameIndex >= frames.length) {
            finished = true;
            return;
        }
        if (frameIndex >= frames.length) {
            finished = true;
            return;
        }
        // Index -1 uses delay 0. If the logo ended at T with delays {2000,...}, the index becomes
        // 0 at T+2000 and 1 at T+4000, and frame 0 shows for the whole time.
        if (System.currentTimeMillis() - lastFrameTime > frameDelays[frameIndex < 0 ? 0 : frameIndex]) {
            lastFrameTime = System.currentTimeMillis();
            frameIndex++;
            if (frameIndex >= frames.length) {
                finished = true;
            }
        }
    }

    private final void paintIntro(Graphics g) {
        if (!finished) { // 演示logo和广告图片
            if (logoSprite != null) { // 是否在使用动画
                logoSprite.nextFrame();
                logoSprite.paint(g);
                // When the logo reaches its last frame it is dropped, and the timer restarts so
                // the first ad delay counts from the end of the logo.
                if (logoSprite.frame >= logoSprite.frameCount() - 1) {
                    try {
                        logoSprite = null;
                        lastFrameTime = System.currentTimeMillis();
                        return;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return;
            }

            // White background when no colour list was configured.
            if (frameColors == null) {
                g.setColor(16777215);
            } else {
                g.setColor(frameColors[frameIndex < 0 ? 0 : frameIndex]);	// 设置背景颜色(演示广告前)
            }
            g.fillRect(0, 0, 240, 320);// 填充背景
            if (frames == null) {
                return;
            }

            if (frames[frameIndex < 0 ? 0 : frameIndex] == null) { // 演示图片是否被错误加载
                return;
            }
            // The shift binds weaker than the minus, so this centres the image: (240 - w) >> 1.
            g.drawImage(frames[frameIndex < 0 ? 0 : frameIndex],
                    240 - frames[frameIndex < 0 ? 0 : frameIndex].getWidth() >> 1,
                    320 - frames[frameIndex < 0 ? 0 : frameIndex].getHeight() >> 1, 0);
            return;
        } else { // 演示图片结束
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.setFont(GraphicsUtil.font);
            g.drawString("是否开启声音",
                    240 - g.getFont().stringWidth("是否开启声音") >> 1, 130, 0);
            GraphicsUtil.drawWrappedText(g, "(建议关闭声音，可以使游戏更流畅)",
                    15, 160, 220, 320, 16777215, 0);
            g.drawString("是", 5, 320 - g.getFont().getHeight() - 5, 0);
            g.drawString("否", 240 - g.getFont().stringWidth("是") - 5,
                    320 - g.getFont().getHeight() - 5, 0);
            // Counts prompt paints; the prompt is marked ready from the second paint on.
            promptFrames++;
            if (promptFrames > 1 && !promptReady) {
                promptReady = true;
            }
            return;
        }
    }

    public final void paint(Graphics g) {
        GraphicsUtil.clearScreen(g, 0);
        switch (state) {
            case -2:
                if (introPending) {
                    return;
                }
                break;
            case 0:
                paintIntro(g);
                return;
            case -1:
            case 1:
                paintMenu(g);	// 绘画菜单
                return;
            // Sub panel view, with its title drawn last so it sits on top.
            case 6:
                paintBottomBar(g);
                if (subPanel != null) {
                    subPanel.paint(g);
                }
                paintTitle(g, (byte) 6, originX, originY, 48, -4);
                return;
            // Key-help pages: state 4 is page 1 and state 3 is page 0.
            case 3:
            case 4:
                GameCore.renderer.drawBackground(g, 0, 0, 240, 320, Renderer.backColor, 0);
                paintBottomBar(g);
                keyMenu.paint(g);
                return;
            case 5:
                paintMusicToggle(g);
                return;
            case 7:
                paintExitDialog(g);
                return;
            case 8:
                paintConfirmQuit(g);
                return;
            case 9:
                paintMoreGames(g);
                return;
            default:
                return;
        }
    }
    private KeyMenu keyMenu;
    private String musicLabels[][];
    private int musicOption;

    /**
     * Text is centred by taking one sample glyph width times the character count. lastImage is
     * loaded on first use, shared with paintMoreGames and dropped by reset.
     */
    private final void paintExitDialog(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (lastImage == null) {
            lastImage = GraphicsUtil.loadImage("/bin/last.png");
        }
        g.drawImage(lastImage, 120 - lastImage.getWidth() / 2, 160 - lastImage.getHeight() / 2, 0);
        g.setColor(0xffffff);
        int wid = GraphicsUtil.font.stringWidth("链");
        g.drawString("是否退出游戏", (240 - wid * 6) / 2, 115, 0);
        g.drawString("并激活联网", (240 - wid * 5) / 2 - 2, 160, 0);
        g.drawString("确定", 6, 320 - GraphicsUtil.fontHeight, 0);
        g.drawString("返回", 240 - GraphicsUtil.font.stringWidth("返回") - 3 - 3,
                320 - GraphicsUtil.fontHeight, 0);
        g.setColor(oldColor);
    }

    public final void paintMenu(Graphics g) {
        // The clip is centred and 120 + 2*slide wide, e.g. slide 0 gives x 60..180 and slide 60
        // gives the full 0..240.
        g.setClip(60 - slide, 0, 120 + 2 * slide, 320);
        g.drawImage(menuBack, 0, 0, 0);

        knifeSprite.nextFrame();
        knifeSprite.paint(g);
        // Frames for items 3..5 are shifted by one, so row 3 of the seven-row word image is never
        // used here.
        if (selected > 2) {
            GraphicsUtil.drawImageFrame(g, menuWordImage,
                    240 - menuWordImage.getWidth() >> 1, 320 - menuWordImage.getHeight() * 2 / 7,
                    menuWordImage.getWidth(), menuWordImage.getHeight() / 7, selected + 1, 0);
        } else {
            GraphicsUtil.drawImageFrame(g, menuWordImage,
                    240 - menuWordImage.getWidth() >> 1, 320 - menuWordImage.getHeight() * 2 / 7,
                    menuWordImage.getWidth(), menuWordImage.getHeight() / 7, selected, 0);
        }
    }
    /**
     * Half of the extra clip width beyond the central 120 px; grows from 0 to 60.
     */
    private int slide = 0;

    /**
     * Key 17 goes back to the menu and 18 goes to the more-games page.
     */
    private final void paintConfirmQuit(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("确认退出", (240 - GraphicsUtil.font.stringWidth("是") * 4) / 2 + 3, 160, 0);
        g.drawString("否", 6, 320 - GraphicsUtil.fontHeight, 0);
        g.drawString("是", 240 - GraphicsUtil.font.stringWidth("否") - 3 - 3,
                320 - GraphicsUtil.fontHeight, 0);
        g.setColor(oldColor);
    }

    private final void paintMoreGames(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(0x040404);
        g.fillRect(0, 0, 240, 320);
        if (lastImage == null) {
            lastImage = GraphicsUtil.loadImage("/bin/last.png");
        }
        g.drawImage(lastImage, 120 - lastImage.getWidth() / 2, 160 - lastImage.getHeight() / 2, 0);
        g.setColor(0xffffff);
        int wid = GraphicsUtil.font.stringWidth("更");
        g.drawString("更多精彩游戏", (240 - wid * 6) / 2 + 3, 130, 0);
        g.drawString("尽在游戏频道", (240 - wid * 6) / 2 + 3, 145, 0);
        g.drawString("games.example", (240 - wid * 6) / 2, 175, 0);
        g.drawString("确认", 12, 320 - GraphicsUtil.fontHeight, 0);
        g.drawString("退出", 240 - GraphicsUtil.font.stringWidth("退出") - 3 - 3 - 3 - 3,
                320 - GraphicsUtil.fontHeight, 0);
        g.setColor(oldColor);
    }

    /**
     * Always returns false.
     */
    public final boolean keyPressed(int keyCode) {
        switch (state) {
            case 0: {
                // Keys count only once the prompt is showing; 17 turns sound on and starts the
                // music, and 18 turns it off.
                if (finished) {
                    switch (keyCode) {
                        case 17:
                            GameCore.soundOn = true;
                            GameCore.playMusic();
                            if (promptReady) {
                                state = -1;
                            }
                            answered = true;
                            break;
                        case 18:
                            GameCore.soundOn = false;
                            if (promptReady) {
                                state = -1;
                            }
                            answered = true;
                            break;
                    }
                }
                break;
            }
            // Any key leaves state -2 for the slide-in.
            case -2:
                state = -1;
                break;
            case 1:
                handleMenuKey(keyCode);	// 菜单按键操作
                break;
            case 6: {
                if (subPanel.handleKey(keyCode) == 1) {
                    leaveSubScreen();
                }
                break;
            }
            case 3:
            case 4:
                if (keyMenu.handleKey(keyCode) == 1) {
                    leaveSubScreen();
                }
                break;
            // Up/down toggles the option; 18 leaves, then falls to the break. Only 17 or 19 apply
            // the choice: option 0 turns sound on and plays music, and option 1 turns it off and
            // stops it.
            case 5:
                handleMusicKey(keyCode);
                if (keyCode == 18) {
                    leaveSubScreen();
                }
                if (keyCode != 17 && keyCode != 19) {
                    break;
                }
                if (musicOption == 0) {
                    GameCore.soundOn = true;
                    GameCore.playMusic();
                } else {
                    GameCore.soundOn = false;
                    GameCore.stopMusic();
                }
                break;
            // Key 17 asks the platform to open a web page and then exits even if the request
            // throws; key 18 returns to the menu.
            case 7: {
                switch (keyCode) {
                    case 17:
                        try {
                            MainMIDlet.midlet.platformRequest("http://games.example");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        GameManager.exitGame();
                        break;
                    case 18:
                        leaveSubScreen();
                        break;
                }
                break;
            }
            case 8: {	// 确认退出
                switch (keyCode) {
                    case 17:
                        leaveSubScreen();
                        break;
                    case 18:
                        state = 9;	// 更多游戏
                        break;
                }
                break;
            }
            // Both keys exit the game; 17 first asks the platform to open a web page.
            case 9: {	// 更多游戏
                switch (keyCode) {
                    case 17:
                        try {
                            MainMIDlet.midlet.platformRequest("http://games.example");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        GameManager.exitGame();
                        break;
                    case 18:
                        GameManager.exitGame();
                        break;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Drops the sub panel, returns to the main menu and requests garbage collection.
     */
    private final void leaveSubScreen() {
        subPanel = null;
        state = 1;
        Runtime.getRuntime().gc();
    }

    public final boolean keyReleased(int keyCode) {
        return false;
    }
    /**
     * rising stays true until slide reaches 60; risen then ends the slide-in.
     */
    private boolean rising = true;
    private boolean risen;

    // 菜单显示区域从屏幕中间向两边展开
    private final void slideIn() {
        // Steps of 5 take slide from 0 to 60 in 12 ticks; the 13th tick sees 60, sets risen and
        // switches to state 1.
        if (rising) {
            if (slide >= 60) {
                slide = 60;
                risen = true;
                rising = false;
            } else {
                slide += 5;
            }
        }
        if (risen) {
            slideActive = false;
            state = 1;
        }
    }
    private boolean slideActive = true;

    /**
     * slideIn clears slideActive when it completes, so after that this does nothing in state 1.
     */
    private final void updateSlide() {
        if (slideActive) {
            slideIn();
        }
        return;
    }

    /**
     * Keys 13/15 move up and 14/16 move down, wrapping 0 to 5 and 5 to 0; 19 activates the item.
     */
    private final void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case 13:
            case 15:
                selected--;
                if (selected < 0) {
                    selected = 5;
                    return;
                }
                break;
            case 14:
            case 16:
                selected++;
                if (selected > 5) {
                    selected = 0;
                    return;
                }
                break;
            case 19:
                selectMenuItem(selected);
                return;
            default:
                return;
        }
    }

    /**
     * Item 0 starts the game, 1 opens the sub panel, 2 opens the exit dialog, 3 and 4 open
     * key-help pages 1 and 0, and 5 opens the quit confirmation.
     */
    private final void selectMenuItem(int index) {
        switch (index) {
            // start
            case 0:
                state = 2;//进入游戏
                return;
            case 1:
                if (subPanel == null) {
                    subPanel = new SubPanel();
                    subPanel.setPage(1);
                }
                state = 6;
                return;
            case 3:
                state = 4;
                keyMenu.setPage(1);
                return;
            case 4:
                state = 3;
                keyMenu.setPage(0);
                return;
            case 2:
                state = 7;
                return;
            case 5:
                state = 8;
            default:
                return;
        }
    }

    /**
     * Draws a title bar 176-width wide and 208 high at (x+19, y-10), then the chosen row of the
     * seven-row title word image, centred plus offset. Returns y+4.
     */
    public static final int paintTitle(Graphics g,
            byte index, int x, int y, int width, int offset) {
        int titleY = y + 4;
        Renderer.drawTitleBar(g, x + 19, y - 10, 176 - width, 208);
        GraphicsUtil.drawImageFrame(g, titleWord,
                (240 - titleWord.getWidth()) / 2 + offset, titleY - 10, titleWord.getWidth(),
                titleWord.getHeight() / 7, titleFrame(index), 0);
        return titleY;
    }

    /**
     * Maps a screen id to a title image row; unlisted ids use row 0.
     */
    private static final int titleFrame(byte index) {
        switch (index) {
            case 0:
                return 7;
            case 1:
                return 9;
            case 5:
                return 6;
            case 6:
                return 3;
            default:
                return 0;
        }
    }
    /**
     * Static, so the menu position survives new instances; it starts at 1.
     */
    public static int state = 1;

    /**
     * Returns false for steps 0 and 1 so the loading loop keeps calling, and true from step 2 on
     * so it stops.
     */
    public final boolean init(int code) {
        switch (code) {
            case 0:
                GameCore.loadMusic("menu.mid", -1, true);
                keyMenu = new KeyMenu(GameManager.game);
                loadImages();
                if (GameCore.renderer == null) {
                    GameCore.renderer = new Renderer();
                }
                // When state is already 1, no logo or ads are prepared and the menu opens
                // directly.
                if (state != 1) {
                    if (GameCore.showLogo) {
                        logoSprite = new AnimSprite("/res/menu/logo.sprite", "/res/menu/logo.png");
                        logoSprite.setPosition(120, 160);
                    }
                    // Ads need an image list whose first entry is not blank and a delay list; the
                    // colour list may be null.
                    if (ConfigData.adImages != null && !ConfigData.adImages[0].trim().equals("") && ConfigData.adDelays != null) {
                        frames = new Image[ConfigData.adImages.length];
                        frameDelays = ConfigData.adDelays;
                        frameColors = ConfigData.adColors;
                        for (int i = 0; i < frames.length; i++) {
                            frames[i] = GraphicsUtil.loadImage(ConfigData.adImages[i]);
                        }
                    }

                    state = 0;
                }
                return false;
            case 1:
                originX = 32;
                originY = 56;
                if (musicLabels == null) {
                    musicLabels = new String[][]{{"音乐：开", "音乐：关"}};
                }
                return false;
            case 2:
                return true;
            default:
                return true;
        }
    }

    /**
     * Most images load only while their field is null, and titleWord is static and shared by
     * instances. knifeSprite is rebuilt on every call.
     */
    private final void loadImages() {
        if (menuBack == null) {
            menuBack = GraphicsUtil.loadImage("/res/menu/menuBack.png");
        }
        if (knifeImage == null) {
            knifeImage = GraphicsUtil.loadImage("/res/menu/knife.png");
        }
        if (menuWordImage == null) {
            menuWordImage = GraphicsUtil.loadImage("/res/menu/menuWords.png");
        }
        knifeSprite = new AnimSprite(GraphicsUtil.loadData("/res/menu/knife.sprite"), knifeImage);
        knifeSprite.setAnimation(0);
        // Puts the knife 10 px below the top of the menu word strip, which sits two frame heights
        // above the bottom.
        knifeSprite.setPosition(120, 320 - menuWordImage.getHeight() * 2 / 7 + 10);

        if (titleWord == null) {
            titleWord = GraphicsUtil.loadImage("/res/ui/new/titleWordImg.png");
        }
        if (menuWords == null) {
            menuWords = GraphicsUtil.loadImage("/res/ui/menuWords.png");
        }
        if (bottomBar == null) {
            bottomBar = GraphicsUtil.loadImage("/res/ui/bottom.png");
        }
    }

    /**
     * Frees only the exit-page image; the menu state is kept.
     */
    public final void reset() {
        lastImage = null;
    }

    /**
     * Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT. menuWords holds four rows, each centred
     * inside the bar.
     */
    public final void paintBottomBar(Graphics g) {
        g.drawImage(bottomBar, 240, 320, 40);
        GraphicsUtil.drawImageFrame(g, menuWords,
                240 + (bottomBar.getWidth() - menuWords.getWidth() >> 1) - bottomBar.getWidth(),
                320 + (bottomBar.getHeight() - menuWords.getHeight() / 4 >> 1) - bottomBar.getHeight(),
                menuWords.getWidth(), menuWords.getHeight() / 4, 1, 0);
        // The left bar with row 0 appears only in states 6 and 5.
        if (state == 6 || state == 5) {
            g.drawImage(bottomBar, 0, 320, 36);
            GraphicsUtil.drawImageFrame(g, menuWords,
                    bottomBar.getWidth() - menuWords.getWidth() >> 1,
                    320 + (bottomBar.getHeight() - menuWords.getHeight() / 4 >> 1) - bottomBar.getHeight(),
                    menuWords.getWidth(), menuWords.getHeight() / 4, 0, 0);
        }
    }

    /**
     * The option box is centred vertically in the 208 px panel: with originY 56 and fontHeight 16,
     * y = 56 + (172 >> 1) = 142.
     */
    private final void paintMusicToggle(Graphics g) {
        GameCore.renderer.drawFrame(g, originX, originY, 176, 200);
        int index = 0;
        int y = originY + (208 - GraphicsUtil.fontHeight - 20 >> 1);
        GameCore.renderer.drawBox(g, 60, y, 120, GraphicsUtil.fontHeight + 20, index, null);
        paintTitle(g, (byte) state, originX, originY, 38, 0);
        g.setColor(0xffffef);
        int x = 120 - GraphicsUtil.font.stringWidth(musicLabels[0][musicOption]) / 2;
        g.drawString(musicLabels[0][musicOption], x, y + 10, 0);
        paintBottomBar(g);
    }

    /**
     * With two options, either direction toggles between 0 and 1.
     */
    private final void handleMusicKey(int keyCode) {
        switch (keyCode) {
            case 15:
            case 13:
                if (musicOption == 0) {
                    musicOption = 1;
                } else {
                    musicOption = 0;
                }
                break;
            case 14:
            case 16:
                if (musicOption == 1) {
                    musicOption = 0;
                } else {
                    musicOption = 1;
                }
                break;
            default:
                break;
        }
        return;
    }
}
