package app.signin2;

import task.DownloadProgress;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;
import client.CardStyle;
import ipc.ParcelReader;
import com.google.android.gms.internal.base.zab;

/** Reads incoming callback transactions; only code 8 forwards its result to the handler. */
public abstract class SignInCallbackStub extends zab {
    /**
     * Each known code reads its parcelables in order and finishes the read before the reply is
     * written. An unknown code returns false and leaves reply untouched.
     */
    @Override
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        Parcelable parcelable;
        switch (code) {
            case 3: {
                // The Reference is read only to move past it in data. The second read replaces it
                // in the variable.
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
                parcelable = (GoogleSignInAccount) ParcelReader.readParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelReader.finishRead(data);
                break;
            }
            // Only this code acts on its payload. It casts this to CardStyle, so a subclass that
            // is not a CardStyle gets a ClassCastException here.
            case 8: {
                parcelable = (AccountResult) ParcelReader.readParcelable(data, AccountResult.CREATOR);
                ParcelReader.finishRead(data);
                ((CardStyle) this).handler.post(
                    new DownloadProgress((CardStyle) this, (AccountResult) parcelable));
                break;
            }
            case 9: {
                parcelable = (StringListResult) ParcelReader.readParcelable(data, StringListResult.CREATOR);
                ParcelReader.finishRead(data);
                break;
            }
            default: {
                return false;
            }
        }
        // Every known code replies with no exception, whether or not its payload was used.
        reply.writeNoException();
        return true;
    }

    public SignInCallbackStub(int code, String descriptor) {
        super(descriptor);
    }
}
