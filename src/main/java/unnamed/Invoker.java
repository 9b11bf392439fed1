/*
 * One-argument function type marked as a Kotlin Function, taking and returning untyped Object
 * values.
 */
package unnamed;

import kotlin.Function;

public interface Invoker extends Function {

	public Object invoke(Object args);
}
