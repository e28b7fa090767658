/*
 * Decodes incoming binder transactions by their transaction code. Codes 3, 4, 6, 7 and 9 each read
 * their expected parcelables from the data parcel in a set order, finish the read, and write a
 * no-exception reply before returning true. Every other code returns false and leaves the reply
 * untouched.
 */
package app.signin2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;
import ipc.ParcelReader;
import com.google.android.gms.internal.base.zab;

/**
 * Reads incoming callback transactions. Code 8, which forwards its result to the handler, stands in
 * SignInCallbackStubLibraryParts (it needs the sign-in coordinator's private handler).
 */
public abstract class SignInCallbackStub extends zab {
    @Override
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        Parcelable parcelable;
        switch (code) {
            // Code 3 carries a ConnectionResult followed by an IntentResult. A Parcel is consumed
            // in sequence, so the two reads must stay in this order.
            case 3: {
                parcelable = (ConnectionResult) ParcelReader.readParcelable(data, ConnectionResult.CREATOR);
                parcelable = (IntentResult) ParcelReader.readParcelable(data, IntentResult.CREATOR);
                ParcelReader.finishRead(data);
                break;
            }
            case 4: {
                parcelable = (Status) ParcelReader.readParcelable(data, Status.CREATOR);
                ParcelReader.finishRead(data);
                break;
            }
            case 6: {
                parcelable = (Status) ParcelReader.readParcelable(data, Status.CREATOR);
                ParcelReader.finishRead(data);
                break;
            }
            case 7: {
                parcelable = (Status) ParcelReader.readParcelable(data, Status.CREATOR);
                // Code 7 carries a Status and then a GoogleSignInAccount, read in that order.
                parcelable = (GoogleSignInAccount) ParcelReader.readParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelReader.finishRead(data);
                break;
            }
            case 9: {
                parcelable = (StringListResult) ParcelReader.readParcelable(data, StringListResult.CREATOR);
                ParcelReader.finishRead(data);
                break;
            }
            // Unmatched codes return false before anything is written to reply.
            default: {
                return false;
            }
        }
        // This is reached only after the case for the code has read its data and called
        // finishRead.
        reply.writeNoException();
        return true;
    }

    public SignInCallbackStub(int code, String descriptor) {
        super(descriptor);
    }
}
