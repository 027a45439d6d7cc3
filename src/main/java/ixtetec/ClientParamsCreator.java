/*
 * Writes ClientParams into a Parcel and rebuilds it from tagged fields. Each field carries a
 * header int whose low 16 bits give its id. createFromParcel reads headers until the recorded end
 * and dispatches on that id. Writer and reader must agree on ids 1 to 8 and 10 to 15; neither uses
 * 9. As a Parcelable.Creator, createFromParcel and newArray are what the platform calls to
 * unmarshal these objects.
 */
package ixtetec;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public final class ClientParamsCreator implements Parcelable.Creator {
    public static void writeToParcel(ClientParams clientParams, Parcel parcel, int flags) {
        int header = v6.c_2.i(parcel, 20293);

        // Int field headers hold the field id in the low half and the size (4) in the high half.
        int versionCode = clientParams.versionCode;
        // 262145 is 0x40001, id 1 with size 4; by the same pattern 262146 is id 2 and 262147 is id
        // 3.
        parcel.writeInt(262145);
        parcel.writeInt(versionCode);


        int clientFlags = clientParams.flags;
        parcel.writeInt(262146);
        parcel.writeInt(clientFlags);

        int sessionId = clientParams.sessionId;
        parcel.writeInt(262147);
        parcel.writeInt(sessionId);

        v6.c_2.e(parcel, 4, clientParams.accountName, false);
        v6.c_2.c(parcel, 5, clientParams.callback, false);
        v6.c_2.h(parcel, 6, clientParams.scopes, flags, false);
        v6.c_2.a(parcel, 7, clientParams.extras, false);
        v6.c_2.d(parcel, 8, clientParams.account, flags, false);
        v6.c_2.h(parcel, 10, clientParams.features, flags, false);
        v6.c_2.h(parcel, 11, clientParams.featuresExtra, flags, false);

        boolean skipConsent = clientParams.skipConsent;
        // 262156 is 0x4000C, id 12; booleans go out as int 1 or 0.
        parcel.writeInt(262156);
        parcel.writeInt(skipConsent ? 1 : 0);


        int gravity = clientParams.gravity;
        // 262157 is 0x4000D, id 13; the next header, 262158, is 0x4000E, id 14.
        parcel.writeInt(262157);
        parcel.writeInt(gravity);

        boolean useDefault = clientParams.useDefault;
        parcel.writeInt(262158);
        parcel.writeInt(useDefault ? 1 : 0);

        v6.c_2.e(parcel, 15, clientParams.packageName, false);
        v6.c_2.j(parcel, header);
    }


    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = v6.b_2.q(parcel);

        // Every local starts at its zero value, so a field missing from the parcel reaches the
        // constructor as 0, false or null.
        int versionCode = 0;
        int clientFlags = 0;
        int sessionId = 0;
        String accountName = null;
        IBinder iBinder = null;
        Scope[] scopes = null;
        Bundle bundle = null;
        Account account = null;
        r6.c_2[] features = null;
        r6.c_2[] featuresExtra = null;

        boolean skipConsent = false;
        int gravity = 0;
        boolean useDefault = false;

        String packageName = null;

        // Fields are matched by id, not position, so their order in the parcel does not matter,
        // and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int fieldHeader = parcel.readInt();
            // The char cast keeps only the low 16 bits, so header 262145 (0x40001) selects case 1.
            switch ((char) fieldHeader) {
                case 1:
                    versionCode = v6.b_2.m(parcel, fieldHeader);
                    break;
                case 2:
                    clientFlags = v6.b_2.m(parcel, fieldHeader);
                    break;
                case 3:
                    sessionId = v6.b_2.m(parcel, fieldHeader);
                    break;
                case 4:
                    accountName = v6.b_2.e(parcel, fieldHeader);
                    break;
                case 5:
                    iBinder = v6.b_2.l(parcel, fieldHeader);
                    break;
                case 6:
                    scopes = v6.b_2.h(parcel, fieldHeader, Scope.CREATOR);
                    break;
                case 7:
                    bundle = v6.b_2.a(parcel, fieldHeader);
                    break;
                case 8:
                    account = v6.b_2.d(parcel, fieldHeader, Account.CREATOR);
                    break;
                case 10:
                    features = v6.b_2.h(parcel, fieldHeader, r6.c_2.CREATOR);
                    break;
                case 11:
                    featuresExtra = v6.b_2.h(parcel, fieldHeader, r6.c_2.CREATOR);
                    break;
                case 12:
                    skipConsent = v6.b_2.j(parcel, fieldHeader);
                    break;
                case 13:
                    gravity = v6.b_2.m(parcel, fieldHeader);
                    break;
                case 14:
                    useDefault = v6.b_2.j(parcel, fieldHeader);
                    break;
                case 15:
                    packageName = v6.b_2.e(parcel, fieldHeader);
                    break;
                default:
                    // Ids not listed, including 9, land here instead of in any named field.
                    v6.b_2.p(parcel, fieldHeader);
                    break;
            }
        }

        v6.b_2.i(parcel, end);
        return new ClientParams(versionCode, clientFlags, sessionId, accountName, iBinder, scopes, bundle, account,
                features, featuresExtra, skipConsent, gravity, useDefault, packageName);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of length i filled with nulls, as Parcelable.Creator requires.
        return new ClientParams[i];
    }
}
