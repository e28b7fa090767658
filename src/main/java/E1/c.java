/*
 * Shares one kind-0 b_2 builder and creates profile and email scopes on load.
 */
package E1;

import com.google.android.gms.common.api.Scope;

public abstract class c {

    public static final b_2 a = new b_2(0);

    static {
        new Scope("profile");
        new Scope("email");
    }
}
