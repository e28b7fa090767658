// Stand-in for a made-up name of kotlin.sequences.SequencesKt functions: hands each call on to
// kotlin-stdlib, with the arguments that R8 folded into its one joinToString call.
package app.sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class SequenceUtils {

    private SequenceUtils() {
    }

    /** SequencesKt.asSequence(iterator). */
    public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        return SequencesKt.asSequence(iterator);
    }

    /** SequencesKt.joinToString(sequence, ",", "{", "}", transform): a JSON object's members. */
    public static String joinToString(Sequence sequence, Function1 transform) {
        return SequencesKt.joinToString(sequence, ",", "{", "}", -1, "...", transform);
    }

    /** SequencesKt.toList. */
    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        return SequencesKt.toList(sequence);
    }
}
