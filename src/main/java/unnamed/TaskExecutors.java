/*
 * One cached thread pool, built when the class loads and never shut down here, that every caller
 * shares for work kept off the main thread.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor for work that must not run on the main thread.
 */
public abstract class TaskExecutors {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static ExecutorService getBackgroundExecutor() {
        return BACKGROUND;
    }
}
