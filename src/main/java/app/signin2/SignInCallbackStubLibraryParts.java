package app.signin2;

import task.DownloadProgress;

import android.os.Parcel;
import android.os.Parcelable;

import client.CardStyle;
import ipc.ParcelReader;

/**
 * Code 8 of play-services-base's sign-in callback stub (com.google.android.gms.signin.internal.zad),
 * which R8 merged with the sign-in coordinator (common.api.internal.zact): it posts the sign-in
 * response on the coordinator's handler through its runnable (zacr). The library keeps that handler
 * private and the runnable package-private, and no public call does the same, so this file stays
 * out of the build.
 */
final class SignInCallbackStubLibraryParts {
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        Parcelable parcelable;
        switch (code) {
            // Only this code acts on its payload. It casts this to CardStyle, so a subclass that
            // is not a CardStyle gets a ClassCastException here.
            case 8: {
                parcelable = (AccountResult) ParcelReader.readParcelable(data, AccountResult.CREATOR);
                ParcelReader.finishRead(data);
                ((CardStyle) this).handler.post(
                    new DownloadProgress((CardStyle) this, (AccountResult) parcelable));
                break;
            }
        }
        return true;
    }
}
