package app.errors;

import I2.i_2;

public abstract class TypedException extends Exception {
   public TypedException(String type, CharSequence sequence) {
      // A null sequence leaves the message null rather than the text "null".
      super(sequence != null ? sequence.toString() : null);
      i_2.e(type, "type");
   }
}
