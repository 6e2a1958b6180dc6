package unnamed;

/**
 * The intro images shown after the logo: one image, its delay in ms and its background colour.
 */
public final class ConfigData {

    /**
     * The three arrays run in parallel: entry i of each describes one intro image.
     */
    public static String[] adImages = {"/res/menu/ad.png"};
    public static short[] adDelays = {1500};
    public static int[] adColors = {0x000000};
}
