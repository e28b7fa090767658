// Stand-in for R8's class of play-services-base's SafeParcel creators of signin.internal (zab, zah,
// zal) merged into one, building the app's copies of those parcelables (app.signin2): kind 1 is
// IntentResult, 2 StringListResult, 3 AccountResult; each reads its fields as the library does.
package flagB;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.signin2.AccountResult;
import app.signin2.IntentResult;
import app.signin2.StringListResult;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zav;

import java.util.ArrayList;

/**
 * Reads one SafeParcel object whose type is picked by kind, rather than by a separate creator
 * class per type as in the library. Kind 1 gives an IntentResult and kind 2 a StringListResult.
 * Every other kind, including 0 or a negative number, falls to the AccountResult branch, both in
 * createFromParcel and in newArray.
 */
public final class AnimationUpdateListener implements Parcelable.Creator {
    public final int kind;

    public AnimationUpdateListener(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        switch (kind) {
            case 1: {
                int version = 0;
                int resultCode = 0;
                Intent data = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1: version = SafeParcelReader.readInt(parcel, header); break;
                        case 2: resultCode = SafeParcelReader.readInt(parcel, header); break;
                        case 3: data = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR); break;
                        default: SafeParcelReader.skipUnknownField(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new IntentResult(version, resultCode, data);
            }
            case 2: {
                ArrayList<String> items = null;
                String token = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1: items = SafeParcelReader.createStringList(parcel, header); break;
                        case 2: token = SafeParcelReader.createString(parcel, header); break;
                        default: SafeParcelReader.skipUnknownField(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new StringListResult(token, items);
            }
            default: {
                int code = 0;
                ConnectionResult account = null;
                zav config = null;
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1: code = SafeParcelReader.readInt(parcel, header); break;
                        case 2: account = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR); break;
                        case 3: config = SafeParcelReader.createParcelable(parcel, header, zav.CREATOR); break;
                        default: SafeParcelReader.skipUnknownField(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new AccountResult(code, account, config);
            }
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 1: return new IntentResult[size];
            case 2: return new StringListResult[size];
            default: return new AccountResult[size];
        }
    }
}
