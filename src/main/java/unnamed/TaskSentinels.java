/*
 * Holds two named sentinel symbols, one for a removed task and one for a closed, empty state,
 * shared as static singletons.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public abstract class TaskSentinels {
    public static final Symbol removedTask = new Symbol("REMOVED_TASK");
    public static final Symbol closedEmpty = new Symbol("CLOSED_EMPTY");

    public static final Symbol getClosedEmpty() {
        return closedEmpty;
    }
}
