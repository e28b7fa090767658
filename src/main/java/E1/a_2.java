/*
 * Options value for a Google Play services API whose equality carries no data: any two a_2 objects
 * compare equal, and hashCode hashes a fixed array, so every instance has the same hash, which
 * keeps it consistent with equals.
 */
package E1;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class a_2 implements Api.ApiOptions.Optional {

    public static final a_2 e = new a_2();

    @Override
    public final boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        if(!(o instanceof a_2)) {
            return false;
        }
        ((a_2)o).getClass();
        return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
