// Stand-in for R8's name of kotlin.sequences.SequencesKt: hands each call on to kotlin-stdlib.
package O2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class k_2 {

    private k_2() {
    }

    /** SequencesKt.asSequence(iterator). */
    public static <T> Sequence<T> A(Iterator<? extends T> iterator) {
        return SequencesKt.asSequence(iterator);
    }

    /** SequencesKt.distinct. */
    public static <T> Sequence<T> B(Sequence<? extends T> sequence) {
        return SequencesKt.distinct(sequence);
    }

    /** SequencesKt.plus(sequence, elements). */
    public static <T> Sequence<T> D(Sequence<? extends T> sequence, Sequence<? extends T> elements) {
        return SequencesKt.plus(sequence, elements);
    }

    /** SequencesKt.sequenceOf(vararg). */
    public static <T> Sequence<T> E(T[] elements) {
        return SequencesKt.sequenceOf(elements);
    }

    /** SequencesKt.toCollection. */
    public static <T, C extends Collection<? super T>> C F(Sequence<? extends T> sequence, C destination) {
        return SequencesKt.toCollection(sequence, destination);
    }

    /** SequencesKt.toList. */
    public static <T> List<T> G(Sequence<? extends T> sequence) {
        return SequencesKt.toList(sequence);
    }
}
