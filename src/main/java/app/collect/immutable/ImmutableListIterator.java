/*
 * Walks an ImmutableList in both directions using a cursor that sits between elements and ranges
 * from 0 to size, where size is read once at construction. next reads the element at the cursor
 * and then advances, while previous steps back and then reads, so alternating the two returns the
 * same element. Every mutating operation throws UnsupportedOperationException.
 */
package app.collect.immutable;

import app.format.CursorColumnFormatter;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ImmutableListIterator implements ListIterator, Iterator {
    public final ImmutableList list;
    public final int size;
    public int position;

    public ImmutableListIterator(ImmutableList sublist, int i) {
        list = sublist;
        int size = sublist.size();
        this.size = size;
        // A start equal to size is allowed and places the iterator at the end: for size 3, a start
        // of 3 makes hasNext false and makes previous return index 2.
        if (i >= 0 && i <= size) {
            this.position = i;
            return;
        }
        throw new IndexOutOfBoundsException(CursorColumnFormatter.positionIndexMessage(i, size, "index"));
    }

    public final Object elementAt(int i) {
        return list.get(i);
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return this.position < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.position > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            int i = this.position;
            this.position = i + 1;
            return elementAt(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.position;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            int i = this.position - 1;
            this.position = i;
            return elementAt(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        // At the start this is -1, as the ListIterator contract requires.
        return this.position - 1;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
