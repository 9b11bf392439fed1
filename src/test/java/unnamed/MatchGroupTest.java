/*
 * MatchGroup equality and hashCode take both the matched value and its IntRange into account, so a
 * difference in either one makes two groups unequal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import kotlin.ranges.IntRange;

import org.junit.Test;

public class MatchGroupTest {
    @Test
    public void equalOnlyWithTheSameValueAndRange() {
        MatchGroup group = new MatchGroup("ab", new IntRange(0, 1));
        assertEquals(group, new MatchGroup("ab", new IntRange(0, 1)));
        assertEquals(group.hashCode(), new MatchGroup("ab", new IntRange(0, 1)).hashCode());
        assertNotEquals(group, new MatchGroup("ab", new IntRange(1, 2)));
        assertNotEquals(group, new MatchGroup("ac", new IntRange(0, 1)));
    }
}
