/*
 * One-argument kotlin.Function shape mapping an untyped input to an output.
 */
package app.functions;

import kotlin.Function;

public interface Transformer extends Function {
    Object transform(Object input);
}
