/*
 * Two-argument kotlin.Function shape returning an untyped combined value.
 */
package app.functions;

import kotlin.Function;

public interface Combiner extends Function {
    Object combine(Object state, Object state2);
}
