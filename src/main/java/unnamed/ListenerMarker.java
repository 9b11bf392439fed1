/*
 * Marker interface that tags listener types as Kotlin function types.
 */
package unnamed;

import kotlin.Function;

public interface ListenerMarker extends Function {
}
