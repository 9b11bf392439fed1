package unnamed;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

/**
 * List view over elementAt and count; size is final and always equals count.
 */
public abstract class BaseIndexedList extends AbstractList implements List, KMutableList {
    public abstract Object elementAt(int i);

    public abstract int count();

    @Override // java.util.AbstractList, java.util.List
    public final int size() {
        return count();
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object remove(int i) {
        return elementAt(i);
    }
}
