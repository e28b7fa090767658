/*
 * Backs an immutable list with a plain array and exposes only its first length slots, through get,
 * size, copyInto and the internal range from 0 to length. The constructor stores the given array
 * directly rather than copying it.
 */
package app.collect.immutable;

import app.format.CursorColumnFormatter;

import java.util.Objects;

public final class ImmutableArrayList extends ImmutableList {
    public static final ImmutableArrayList EMPTY = new ImmutableArrayList(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    public ImmutableArrayList(int i, Object[] objArr) {
        elements = objArr;
        length = i;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int internalOffset() {
        return 0;
    }

    @Override
    public final int endOffset() {
        return this.length;
    }

    @Override
    public final int copyInto(Object[] objArr) {
        Object[] objArr2 = this.elements;
        int i = this.length;
        // The target must have room for at least length slots or arraycopy throws, and the method
        // returns the number of elements written.
        System.arraycopy(objArr2, 0, objArr, 0, i);
        return i;
    }

    @Override
    public final Object get(int i) {
        CursorColumnFormatter.checkElementIndex(i, this.length);
        Object obj = this.elements[i];
        // A null slot inside the valid range throws NullPointerException instead of being
        // returned.
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
