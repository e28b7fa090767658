package app.errors;

import I2.i_2;

public abstract class CodedException extends Exception {
   public static final int DEFAULT_CODE = 0;

   public CodedException(String type, CharSequence sequence) {
      // As in TypedException, a null sequence gives a null message.
      super(sequence != null ? sequence.toString() : null);
      i_2.e(type, "type");
   }
}
