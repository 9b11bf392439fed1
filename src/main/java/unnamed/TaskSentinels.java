package unnamed;

public abstract class TaskSentinels {
    public static final mh0 removedTask = new mh0("REMOVED_TASK");
    public static final mh0 closedEmpty = new mh0("CLOSED_EMPTY");

    public static final mh0 getClosedEmpty() {
        return closedEmpty;
    }
}
