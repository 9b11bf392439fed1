/*
 * BaseIndexedList supplies List behaviour on top of the removeAt, count and get hooks, and the
 * test backs those hooks with an ArrayList. remove(0) must return the removed "a" through
 * removeAt, and the size and remaining element must then reflect the backing list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BaseIndexedListTest {
    @Test
    public void removeByIndexTakesTheElementOut() {
        List<Object> items = new ArrayList<>(Arrays.asList("a", "b"));
        BaseIndexedList list = new BaseIndexedList() {
            @Override
            public Object removeAt(int i) {
                return items.remove(i);
            }

            @Override
            public int count() {
                return items.size();
            }

            @Override
            public Object get(int i) {
                return items.get(i);
            }
        };
        assertEquals("a", list.remove(0));
        assertEquals(1, list.size());
        assertEquals("b", list.get(0));
    }
}
