package unnamed;

import static org.junit.Assert.assertTrue;

import com.MainMIDlet;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's headless device in the test JVM, set up as its Headless does, and the game
 * driven as the phone drives it: frames of update and paint, and the device's key codes.
 */
final class Phone {

    /**
     * MicroEmulator's codes for the arrows, select and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
    /** The URLs the MIDlet asked the platform to open. */
    static final List<String> requests = new ArrayList<String>();
    static GameManager manager;
    private static final Graphics screen;

    static {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.add(url);
                // The URL is recorded, and false tells the MIDlet it need not exit before the
                // request is handled.
                return false;
            }
        };
        // Sets up the device that displays and fonts depend on; this must happen before the screen
        // image below is created.
        new Common(context).initParams(new ArrayList<String>(),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // 240 by 320, the size the game draws for.
        screen = Image.createImage(240, 320).getGraphics();
    }

    /** Starts the program afresh as MainMIDlet.startApp does, with the test running the loop. */
    static void start() {
        MainMIDlet.midlet = new MainMIDlet();
        // Static state carries over between tests, so each start resets it, with sound off and
        // escape allowed.
        requests.clear();
        GameManager.loadMode = 0;
        GameCore.soundOn = false;
        GameContext.noEscape = false;
        manager = new GameManager();
    }

    /** One turn of the loop: the current screen's update, then a paint. */
    static void frame() {
        GameManager.current.update();
        manager.paint(screen);
    }

    static void until(BooleanSupplier done) {
        // A 20-second limit, checked before each frame.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frame();
            // Lets other threads run between frames.
            Thread.yield();
        }
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            // Each key is pressed and released before the next one.
            manager.keyPressed(keyCode);
            manager.keyReleased(keyCode);
        }
    }

    /** Starts and answers the sound prompt with no, up to the opened title menu. */
    static MenuScreen title() {
        start();
        ConfigData.adDelays = new short[] {1};
        until(() -> {
            // SOFT2 answers no to the sound prompt; it is pressed every frame until the title menu
            // is open, which is state 1.
            press(SOFT2);
            return MenuScreen.state == 1;
        });
        return (MenuScreen) GameManager.current;
    }

    /** Title entry 0, through the loading screen into the battle. */
    static GameContext battle() {
        title();
        press(SELECT);
        until(() -> GameManager.current instanceof GameContext);
        return GameManager.game;
    }

    static boolean ended() {
        // True once the MIDlet has exited.
        return MIDletBridge.getCurrentMIDlet() == null;
    }

    /** A private field of the battle's FightUI, such as menuState: 210 the command menu, 201
     *  skills, 202 bag, 203 shop, 205 list, 207 target. */
    static Object fight(String name) {
        try {
            Field field = FightUI.class.getDeclaredField(name);
            // Opens the private field; any reflective failure fails the test.
            field.setAccessible(true);
            return field.get(GameManager.game.fight);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
