// Stand-in for R8's name of play-services-base's parcel-reading helper (com.google.android.gms.internal.base.zac):
// hands each call on to it.
package ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.base.zac;

public final class ParcelReader {

    private ParcelReader() {
    }

    /** Reads a null flag, then the parcelable through the creator. */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return (T) zac.zaa(parcel, creator);
    }

    /** Throws when unread data is left in the parcel. */
    public static void finishRead(Parcel parcel) {
        zac.zab(parcel);
    }
}
