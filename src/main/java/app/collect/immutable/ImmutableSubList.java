/*
 * Presents the range from offset to offset+length of a parent ImmutableList as a list of its own.
 * It translates each index by adding offset and reports the parent's backing array with a shifted
 * internal range.
 */
package app.collect.immutable;

import app.format.CursorColumnFormatter;

import java.util.Objects;

public final class ImmutableSubList extends ImmutableList {
    public final transient int length;
    public final ImmutableList list;
    public final transient int offset;

    public ImmutableSubList(ImmutableList immutableList, int i, int i2) {
        Objects.requireNonNull(immutableList);
        this.list = immutableList;
        // Offset and length are not checked here, so callers must pass a range that lies inside
        // the parent.
        this.offset = i;
        this.length = i2;
    }

    @Override
    public final Object[] internalArray() {
        return this.list.internalArray();
    }

    @Override
    public final int internalOffset() {
        return this.list.internalOffset() + this.offset;
    }

    @Override
    public final int endOffset() {
        return this.list.internalOffset() + this.offset + this.length;
    }

    @Override
    public final ImmutableList subList(int i, int i2) {
        CursorColumnFormatter.checkPositionIndexes(i, i2, this.length);
        int i3 = this.offset;
        // Maps directly onto the parent so that views never nest: with offset 2, subList(1, 3)
        // becomes parent.subList(3, 5).
        return this.list.subList(i + i3, i2 + i3);
    }

    @Override
    public final Object get(int i) {
        CursorColumnFormatter.checkElementIndex(i, this.length);
        return this.list.get(i + this.offset);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
