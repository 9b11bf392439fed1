/*
 * Returns wall-clock milliseconds from System.currentTimeMillis, which can jump when the device
 * clock is changed.
 */
package unnamed;

/**
 * The clock the screens read to measure how long a page was shown.
 */
public abstract class TimeUtil {
    public static long currentMillis() {
        return System.currentTimeMillis();
    }
}
