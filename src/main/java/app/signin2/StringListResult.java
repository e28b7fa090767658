/*
 * Carries an optional string list and a token as a safe-parcelable Result. getStatus derives
 * success from the token alone. writeToParcel writes the list as field 1 and the token as field 2.
 */
package app.signin2;

import flagB.AnimationUpdateListener;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import app.tunnel.vpn.ThrowableUtils;

import java.util.ArrayList;

/** Parcelable result holding an optional string list and token; a non-null token counts as success. */
public final class StringListResult extends AbstractSafeParcelable implements Result {

    public final ArrayList items;

    public final String token;

    public StringListResult(String token, ArrayList items) {
        this.items = items;
        this.token = token;
    }

    @Override
    public final Status getStatus() {
        // The list plays no part here: a non-null token with a null list still gives
        // RESULT_SUCCESS, and a null token with a full list gives RESULT_CANCELED.
        if (token != null) {
            return Status.RESULT_SUCCESS;
        }
        return Status.RESULT_CANCELED;
    }

    public static final Parcelable.Creator<StringListResult> CREATOR =
        new AnimationUpdateListener(2);

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ThrowableUtils.beginHeader(parcel, 20293);
        ArrayList items = this.items;
        // A null list is skipped entirely, so field 1 is simply absent from the parcel. A non-null
        // list is wrapped in its own header around writeStringList.
        if (items != null) {
            int i2 = ThrowableUtils.beginHeader(parcel, 1);
            parcel.writeStringList(items);
            ThrowableUtils.endHeader(parcel, i2);
        }
        // The token is written as field 2 whether or not the list was present.
        ThrowableUtils.writeString(parcel, 2, token);
        ThrowableUtils.endHeader(parcel, header);
    }
}
