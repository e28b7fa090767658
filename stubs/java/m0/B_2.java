// Stand-in for R8's class of statics merged into m0 (kotlin CollectionsKt and CloseableKt, and
// CredentialProviderPlayServicesImpl.Companion of credentials-play-services-auth, which is not on the
// class path): hands each call on to the library.
package m0;

import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

public final class B_2 {

    private B_2() {
    }

    /** CollectionsKt.listOf(element). */
    public static <T> List<T> B(T element) {
        return CollectionsKt.listOf(element);
    }

    /** CloseableKt.closeFinally. */
    public static void h(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    /** CollectionsKt.createListBuilder. */
    public static <E> List<E> m() {
        return CollectionsKt.createListBuilder();
    }

    /** CollectionsKt.build. */
    public static <E> List<E> b(List<E> builder) {
        return CollectionsKt.build(builder);
    }

    /** cancellationReviewerWithCallback: runs the callback unless the signal is cancelled. */
    public static void d(CancellationSignal signal, Function0 callback) {
        if (!H.i_2.a(signal)) {
            callback.invoke();
        }
    }
}
