// Stand-in for R8's name of kotlin.text.RegexOption: hands the constant on to kotlin-stdlib.
package P2;

import kotlin.text.RegexOption;

public final class i_2 {

    /** RegexOption.IGNORE_CASE. */
    public static final RegexOption IGNORE_CASE = RegexOption.IGNORE_CASE;

    private i_2() {
    }
}
