package app.functions;

/**
 * Supplies one value from no input; get declares no checked exception.
 */
public interface ThrowingSupplier extends t2.a_2 {
    Object get();
}
