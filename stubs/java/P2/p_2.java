// Stand-in for R8's name of kotlin.text.StringsKt (its __StringNumberConversionsJVMKt part): hands
// the call on to kotlin-stdlib.
package P2;

import kotlin.text.StringsKt;

public final class p_2 {

    private p_2() {
    }

    /**
     * The screen check of kotlin-stdlib's number parsing (a private regex there), through the
     * public function that applies exactly that check: true when the text is a valid
     * floating-point literal.
     */
    public static boolean z(String text) {
        return StringsKt.toDoubleOrNull(text) != null;
    }
}
