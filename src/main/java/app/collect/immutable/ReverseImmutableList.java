/*
 * Views a forward ImmutableList in reverse order without copying it. Each access maps index i to
 * size-1-i, and size and contains are passed straight to the forward list.
 */
package app.collect.immutable;

import app.format.CursorColumnFormatter;

public final class ReverseImmutableList extends ImmutableList {
    public final transient ImmutableList forward;

    public ReverseImmutableList(ImmutableList immutableList) {
        forward = immutableList;
    }

    @Override
    public final boolean contains(Object obj) {
        return this.forward.contains(obj);
    }

    @Override
    public final ImmutableList reverse() {
        // Reversing twice returns the original list instead of wrapping it a second time.
        return this.forward;
    }

    @Override
    public final ImmutableList subList(int i, int i2) {
        CursorColumnFormatter.checkPositionIndexes(i, i2, this.forward.size());
        // For size 5, subList(1, 3) takes forward.subList(2, 4) and reverses it, which yields
        // forward element 3 followed by element 2.
        return this.forward.subList(this.forward.size() - i2, this.forward.size() - i).reverse();
    }

    @Override
    public final Object get(int i) {
        CursorColumnFormatter.checkElementIndex(i, this.forward.size());
        return this.forward.get((this.forward.size() - 1) - i);
    }

    @Override
    public final int indexOf(Object obj) {
        // The first match counted from the reversed front is the last match in forward order,
        // which is why lastIndexOf is used.
        int lastIndexOf = this.forward.lastIndexOf(obj);
        if (lastIndexOf >= 0) {
            return (this.forward.size() - 1) - lastIndexOf;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        int indexOf = this.forward.indexOf(obj);
        if (indexOf >= 0) {
            return (this.forward.size() - 1) - indexOf;
        }
        return -1;
    }

    @Override
    public final int size() {
        return this.forward.size();
    }
}
