package unnamed;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

/**
 * List base whose remove(int) goes to removeAt and size to count.
 */
public abstract class BaseIndexedList extends AbstractList implements List, KMutableList {
    public abstract Object removeAt(int i);

    public abstract int count();

    @Override // java.util.AbstractList, java.util.List
    public final int size() {
        return count();
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object remove(int i) {
        return removeAt(i);
    }
}
