package app.functions;

import java.io.IOException;

/**
 * Takes three untyped values; process may fail with an IOException.
 */
public interface Processor extends t2.a_2 {
    Object process(Object state, Object state2, Object state3) throws IOException;
}
