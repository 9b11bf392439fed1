package unnamed;

/**
 * Set on a badge to be told when the badge is dragged away; the badges here are not dragged.
 */
public interface DragDismissDelegate {
}
