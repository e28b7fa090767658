/*
 * Decides whether a failure counts as unrecoverable by scanning a list of throwables derived from
 * it. A transient keystore failure anywhere in the list wins and yields false. Otherwise any JSON
 * parse error, InvalidRequirementException, bad padding, block-size or authentication-tag error,
 * or permanently invalidated key yields true.
 */
package app.connection;

import app.access.MappingFunction;
import app.access.TaskDispatcher;

import android.os.Build;
import android.security.KeyStoreException;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import java.util.Iterator;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import kotlin.sequences.SequencesKt;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorClassifier {
    
    public static boolean isUnrecoverableCryptoError(Throwable failure) {
        Throwable lambda;
        MappingFunction mapper = new MappingFunction(19);
        
        // The list is built eagerly from a sequence whose first element comes from TaskDispatcher
        // and whose later elements come from MappingFunction; both loops below walk this same
        // list.
        List causes = SequencesKt.toList(SequencesKt.<Throwable>generateSequence(new TaskDispatcher(failure, 6), mapper));
        
        // a transient keystore failure (API 33+) anywhere in the chain gives false
        if (!causes.isEmpty()) {
            Iterator iterator = causes.iterator();
            do {
                if (!iterator.hasNext()) break;
                lambda = (Throwable) iterator.next();
                Intrinsics.checkNotNullParameter(lambda, "p0");
                // Below API 33 KeyStoreException has no transient-failure query, so this loop
                // never returns on older devices.
                if (Build.VERSION.SDK_INT < 33 || !(lambda instanceof KeyStoreException) ||
                    !((KeyStoreException)lambda).isTransientFailure()) continue;
                
                return false;
            } while (true);
        }
        
        // otherwise true if any cause is a parse, integrity or key-invalidation error
        if (!causes.isEmpty()) {
            Iterator causeIterator = causes.iterator();
            do {
                if (!causeIterator.hasNext()) break;
                lambda = (Throwable) causeIterator.next();
                if (lambda instanceof JSONException ||
                    lambda instanceof InvalidRequirementException ||
                    lambda instanceof AEADBadTagException ||
                    lambda instanceof BadPaddingException ||
                    lambda instanceof IllegalBlockSizeException ||
                    lambda instanceof KeyPermanentlyInvalidatedException) {
                    return true;
                }
            } while (true);
        }
        
        // Reached on an empty list or when nothing matched, e.g. a lone IOException gives false.
        return false;
    }
}
