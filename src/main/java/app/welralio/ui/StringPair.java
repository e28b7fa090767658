/*
 * Two immutable strings kept together; equality is by identity, since equals is not overridden.
 */
package app.welralio.ui;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
