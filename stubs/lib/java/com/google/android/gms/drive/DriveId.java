/*
 * Stands in for com.google.android.gms.drive.DriveId of Play services Drive: here the name of a
 * file in the drive folder.
 */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
    final String name;

    DriveId(String name) {
        this.name = name;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
