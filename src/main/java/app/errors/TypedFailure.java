/*
 * Concrete TypedException that only forwards type and message text.
 */
package app.errors;

public final class TypedFailure extends TypedException {
   public TypedFailure(String type, CharSequence sequence) {
      super(type, sequence);
   }
}
