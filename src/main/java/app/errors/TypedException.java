/*
 * Abstract checked exception whose message comes from sequence. type is required non-null and then
 * discarded.
 */
package app.errors;

import kotlin.jvm.internal.Intrinsics;

public abstract class TypedException extends Exception {
   public TypedException(String type, CharSequence sequence) {
      super(sequence != null ? sequence.toString() : null);
      Intrinsics.checkNotNullParameter(type, "type");
   }
}
