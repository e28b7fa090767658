/*
 * Holds an int code, a ConnectionResult and a zav as a safe-parcelable value, and writes them into
 * a Parcel in a fixed field layout. Android uses the Parcelable.Creator in CREATOR to rebuild
 * instances from a Parcel.
 */
package app.signin2;

import flagB.AnimationUpdateListener;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.zav;
import app.tunnel.vpn.ThrowableUtils;

public final class AccountResult extends AbstractSafeParcelable {
    public final ConnectionResult account;

    public final zav config;

    public final int code;

    public AccountResult(int code, ConnectionResult account, zav accountFilter) {
        this.code = code;
        this.account = account;
        this.config = accountFilter;
    }

    /**
     * The argument 3 is used only here in this document; IntentResult passes 1 and
     * StringListResult passes 2.
     */
    public static final Parcelable.Creator<AccountResult> CREATOR =
        new AnimationUpdateListener(3);

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The fields are written between a begin and end header pair, under ids 1 to 3 in this
        // order. A reader of this parcel matches these ids and this order, so changing either
        // breaks it.
        int header = ThrowableUtils.beginHeader(parcel, 20293);
        ThrowableUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(code);
        ThrowableUtils.writeParcelable(parcel, 2, account, flags);
        ThrowableUtils.writeParcelable(parcel, 3, config, flags);
        ThrowableUtils.endHeader(parcel, header);
    }
}
