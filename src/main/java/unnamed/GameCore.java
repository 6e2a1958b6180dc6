package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound and music, the shared renderer, and for one game its data and inventory.
 */
public final class GameCore {

    public static boolean soundOn;
    public static boolean showLogo = true;
    public static Renderer renderer;
    private static Player player;

    /** /res/data/game.txt: heroes, enemies, skills, items, shop goods, gold and bag. */
    public TextResource data;
    public Inventory inventory;

    public GameCore() {
        data = TextResource.load("/res/data/game.txt");
        inventory = new Inventory(data);
    }

    /** Makes a MIDI player from /res/music/name; starts it when play is set and sound is on. */
    public static final void loadMusic(String name, int loopCount, boolean play) {
        // The previous player is stopped and closed first, so at most one plays.
        stopMusic();
        try {
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(GameCore.class.getResourceAsStream(
                    new StringBuffer("/res/music/").append(name).toString()), "audio/midi");
            // The player is realized before its loop count is set; a loop count of -1 repeats
            // without end.
            player.realize();
            player.setLoopCount(loopCount);
        } catch (Exception e) {
            e.printStackTrace();
            // After any failure the player is null, so play and stop do nothing until the next
            // load.
            player = null;
        }
        if (play) {
            playMusic();
        }
    }

    public static final void playMusic() {
        try {
            // With sound off the player stays loaded but is not started.
            if (player != null && soundOn) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void stopMusic() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
