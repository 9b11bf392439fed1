/*
 * Four panel states: open, closed, and the two transitions between them.
 */
package unnamed;

public enum PanelState {
    Open,
    Close,
    Opening,
    Closing
}
