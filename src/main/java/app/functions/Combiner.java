package app.functions;

/**
 * Merges two untyped values into one result through combine.
 */
public interface Combiner extends t2.a_2 {
    Object combine(Object state, Object state2);
}
