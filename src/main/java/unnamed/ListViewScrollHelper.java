/*
 * Static wrappers that forward ListView scroll checks and scrolling through a nested delegate.
 */
package unnamed;

import android.widget.ListView;

public abstract class ListViewScrollHelper {

    public static abstract class ListViewScrollDelegate {
        public static void scrollListBy(ListView listView, int y) {
            listView.scrollListBy(y);
        }

        /**
         * A negative direction checks scrolling up and a positive one scrolling down.
         */
        public static boolean canScrollList(ListView listView, int direction) {
            return listView.canScrollList(direction);
        }
    }

    public static boolean canScroll(ListView listView, int direction) {
        return ListViewScrollDelegate.canScrollList(listView, direction);
    }

    public static void scrollBy(ListView listView, int y) {
        ListViewScrollDelegate.scrollListBy(listView, y);
    }
}
