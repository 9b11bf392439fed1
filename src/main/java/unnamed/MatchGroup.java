/*
 * Immutable pair of matched text and its index range, with equality and hashing over both fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class MatchGroup {
    public final String value;
    public final IntRange range;

    public MatchGroup(String value, IntRange range) {
        // A null argument fails here at construction rather than later at use.
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(range, "range");
        this.value = value;
        this.range = range;
    }

    public final String getValue() {
        return this.value;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MatchGroup)) {
            return false;
        }
        MatchGroup matchGroup = (MatchGroup) obj;
        if (!Intrinsics.areEqual(this.value, matchGroup.value)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.range, matchGroup.range)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines both fields with the 31 multiplier, consistent with equals, which compares the
        // same two fields.
        return this.value.hashCode() * 31 + this.range.hashCode();
    }

    public String toString() {
        return "MatchGroup(value=" + this.value + ", range=" + this.range + ")";
    }
}
