/*
 * JUnit tests that drive the title menu through the static helpers of Phone: each test starts or
 * reaches the title, feeds key presses and frames, then checks MenuScreen.state, GameCore.soundOn,
 * GameManager's load mode and screens, and the recorded requests. The expected states map menu
 * entries to screens: entry 0 leads to 2, entry 1 to 6, entry 2 to 7, entry 3 to 4, entry 4 to 3
 * and entry 5 to 8. The tests share static game state, so each one begins with start() or title()
 * before pressing keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.Test;

public class TitleTest {

    @Test
    public void introPlaysLogoAndImageThenPromptOpensMenuWithSoundOn() {
        start();
        ConfigData.adDelays = new short[] {1};
        until(() -> GameManager.current instanceof MenuScreen);
        assertEquals("the first title shows the intro", 0, MenuScreen.state);
        MenuScreen menu = (MenuScreen) GameManager.current;
        until(() -> menu.promptFrames > 0);
        press(SOFT1);
        assertTrue(GameCore.soundOn);
        until(() -> MenuScreen.state == 1);
    }

    @Test
    public void soundAnswerWaitsUntilPromptIsPaintedTwice() {
        start();
        ConfigData.adDelays = new short[] {1};
        // Pressing while promptFrames is exactly 1 shows that the answer is taken at once, since
        // soundOn is already false, while the state change waits for a second painted frame.
        until(() -> GameManager.current instanceof MenuScreen && ((MenuScreen) GameManager.current).promptFrames == 1);
        press(SOFT2);
        assertFalse(GameCore.soundOn);
        frame();
        assertEquals("answered, but the prompt was painted once", 0, MenuScreen.state);
        frame();
        // Here the state after the sound prompt is -1, whereas the first test, answering later,
        // waits for state 1.
        assertEquals(-1, MenuScreen.state);
    }

    @Test
    public void menuWrapsAtBothEnds() {
        title();
        press(UP, SELECT);
        assertEquals("up from entry 0 is entry 5, the quit confirmation", 8, MenuScreen.state);
        // SOFT1 leaves the quit confirmation back to the menu with the cursor still on entry 5,
        // which the following DOWN relies on.
        press(SOFT1, DOWN, SELECT);
        assertEquals("down from entry 5 is entry 0, the game", 2, MenuScreen.state);
    }

    @Test
    public void loadingHandsOffWithEachLoadMode() {
        MenuScreen menu = title();
        assertEquals("the start loads the title with mode 0", 0, GameManager.loadMode);
        press(SELECT);
        // The hand-off is checked one frame after SELECT, not right after the press.
        frame();
        assertEquals(1, GameManager.loadMode);
        assertSame("the wipe covers the title", menu, GameManager.lastScreen);
        assertTrue(GameManager.current instanceof LoadingScreen);
        until(() -> GameManager.current instanceof GameContext);
        GameContext game = GameManager.game;
        assertSame(game, GameManager.current);
        assertEquals(210, fight("menuState"));

        // Battle result 3 together with an open message makes the next SELECT begin the return
        // with load mode 2.
        game.battleResult = 3;
        game.showMessage(new String[] {"逃跑成功！"});
        press(SELECT);
        assertEquals(2, GameManager.loadMode);
        until(() -> GameManager.current == menu);
        assertNull("mode 2 releases the game", GameManager.game);
        assertEquals("no intro on the way back", 1, MenuScreen.state);
    }

    @Test
    public void settingsPanelTogglesMusic() {
        title();
        press(DOWN, SELECT);
        assertEquals(6, MenuScreen.state);
        press(SELECT);
        assertEquals("the music entry opens the toggle", 5, MenuScreen.state);
        press(DOWN, SOFT1);
        assertFalse("option 1 turns the music off", GameCore.soundOn);
        press(LEFT, SELECT);
        assertTrue(GameCore.soundOn);
        press(SOFT2);
        assertEquals(1, MenuScreen.state);
    }

    @Test
    public void keyPagesOpenAndGoBack() {
        title();
        press(DOWN, DOWN, DOWN, SELECT);
        assertEquals("entry 3 shows page 1", 4, MenuScreen.state);
        frame();
        press(SOFT2, DOWN, SELECT);
        assertEquals("entry 4 shows page 0", 3, MenuScreen.state);
        frame();
        press(SOFT2);
        assertEquals(1, MenuScreen.state);
    }

    @Test
    public void exitAndConnectOpensThePageAndEnds() {
        title();
        press(DOWN, DOWN, SELECT);
        assertEquals(7, MenuScreen.state);
        frame();
        press(SOFT2);
        assertEquals(1, MenuScreen.state);
        // From state 1 the cursor is still on entry 2, so SELECT reopens that page and SOFT1 there
        // records one request and ends the run.
        press(SELECT, SOFT1);
        assertEquals(Arrays.asList("http://games.example"), requests);
        assertTrue(ended());
    }

    @Test
    public void quitConfirmationLeadsToMoreGames() {
        title();
        press(UP, SELECT, SOFT1);
        assertEquals("left soft goes back", 1, MenuScreen.state);
        // SOFT2 on the confirmation opens state 9; SOFT2 there ends without a request, while SOFT1
        // on state 9 in the second run records one.
        press(SELECT, SOFT2);
        assertEquals(9, MenuScreen.state);
        frame();
        press(SOFT2);
        assertTrue(requests.isEmpty());
        assertTrue(ended());

        // title() is called again after ended() so a second run can be checked within the same
        // test.
        title();
        press(UP, SELECT, SOFT2, SOFT1);
        assertEquals(Arrays.asList("http://games.example"), requests);
        assertTrue(ended());
    }
}
