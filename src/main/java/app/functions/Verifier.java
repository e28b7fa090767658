/*
 * Four-argument kotlin.Function shape whose verify step may throw NoSuchAlgorithmException.
 */
package app.functions;

import java.security.NoSuchAlgorithmException;
import kotlin.Function;

public interface Verifier extends Function {
    Object verify(Object state, Object state2, Object state3, Object state4) throws NoSuchAlgorithmException;
}
