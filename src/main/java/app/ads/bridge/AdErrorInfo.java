package app.ads.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import common.CheckBoxStyleables;
import parcels.ParcelableBase;

public final class AdErrorInfo extends ParcelableBase {
    public static final Parcelable.Creator<AdErrorInfo> CREATOR = new AdErrorInfoCreator();

    public final int versionCode;

    public final int code;

    public final String message;
    public final int subCode;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written with id headers, so a reader can match by id and skip unknown ones.
        int start = CheckBoxStyleables.beginObject(parcel, 20293);
        int i = this.code;
        // Header size 4 marks a single int payload, here the code as field 1.
        CheckBoxStyleables.writeHeader(parcel, 1, 4);
        parcel.writeInt(i);
        CheckBoxStyleables.writeString(parcel, 2, this.message);
        CheckBoxStyleables.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.subCode);
        int i2 = this.versionCode;
        // The version code travels as field 1000, apart from the data fields 1 to 3.
        CheckBoxStyleables.writeHeader(parcel, 1000, 4);
        parcel.writeInt(i2);
        CheckBoxStyleables.finishObject(parcel, start);
    }

    public AdErrorInfo(int versionCode, int code, int subCode, String message) {
        this.versionCode = versionCode;
        this.code = code;
        this.message = message;
        this.subCode = subCode;
    }
}
