/*
 * Three-argument kotlin.Function shape whose process step may throw IOException.
 */
package app.functions;

import java.io.IOException;
import kotlin.Function;

public interface Processor extends Function {
    Object process(Object state, Object state2, Object state3) throws IOException;
}
