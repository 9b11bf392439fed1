/*
 * Single-method callback that receives a loaded page's info as a string.
 */
package unnamed;

/**
 * Hands a loaded page's info (title bar settings included) to the screen that shows it.
 */
public interface PageCallback {
    void onPageLoaded(String pageInfo);
}
