package unnamed;

/**
 * While locked, key presses are ignored; the next key release unlocks, so a held key does not
 * choose twice.
 */
public final class InputLock {

    public static boolean locked;

    public static final void setLocked(boolean lock) {
        // Presses stay ignored until GameManager's keyReleased calls setLocked(false).
        locked = lock;
    }
}
