/*
 * No-argument kotlin.Function shape returning an untyped value from get.
 */
package app.functions;

import kotlin.Function;

public interface ThrowingSupplier extends Function {
    Object get();
}
