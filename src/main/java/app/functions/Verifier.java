package app.functions;

import java.security.NoSuchAlgorithmException;

/**
 * Takes four untyped values; verify may fail with NoSuchAlgorithmException.
 */
public interface Verifier extends t2.a_2 {
    Object verify(Object state, Object state2, Object state3, Object state4) throws NoSuchAlgorithmException;
}
