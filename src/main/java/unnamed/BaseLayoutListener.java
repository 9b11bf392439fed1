package unnamed;

/**
 * Common type of the listeners told about a layout pass.
 */
public interface BaseLayoutListener {
}
