package app.functions;

/**
 * Maps one untyped input to one untyped output through transform.
 */
public interface Transformer extends t2.a_2 {
    Object transform(Object input);
}
