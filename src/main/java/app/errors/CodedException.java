/*
 * Abstract checked exception whose message is the text of sequence, or null. type must be non-null
 * but is not stored.
 */
package app.errors;

import kotlin.jvm.internal.Intrinsics;

public abstract class CodedException extends Exception {
   public static final int DEFAULT_CODE = 0;

   public CodedException(String type, CharSequence sequence) {
      super(sequence != null ? sequence.toString() : null);
      Intrinsics.checkNotNullParameter(type, "type");
   }
}
