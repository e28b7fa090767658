/*
 * Wraps an int version, an int result code and an Intent as a safe-parcelable Result. getStatus
 * turns the code into a Status, and writeToParcel writes the three fields under ids 1 to 3.
 */
package app.signin2;

import flagB.AnimationUpdateListener;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import app.tunnel.vpn.ThrowableUtils;

/**
 * Parcelable result holding a version, a result code and an optional intent. A result code of 0 counts as success.
 */
public final class IntentResult extends AbstractSafeParcelable implements Result {
    public final int version;

    public final int resultCode;

    public final Intent data;

    public IntentResult(
        int version,
        int resultCode,
        Intent data
    ) {
        this.version = version;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        // Any nonzero code maps to RESULT_CANCELED, negative ones included: 0 gives
        // RESULT_SUCCESS, while -1 or 5 give RESULT_CANCELED.
        if (resultCode == 0) {
            return Status.RESULT_SUCCESS;
        }
        return Status.RESULT_CANCELED;
    }

    public static final Parcelable.Creator<IntentResult> CREATOR = new AnimationUpdateListener(1);

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ThrowableUtils.beginHeader(parcel, 20293);
        // Each int field gets its own header (its id, then 4) right before its writeInt, and the
        // value must follow its header directly. The intent, as field 3, goes through
        // writeParcelable instead.
        ThrowableUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        ThrowableUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(resultCode);
        ThrowableUtils.writeParcelable(parcel, 3, data, flags);
        ThrowableUtils.endHeader(parcel, header);
    }
}
