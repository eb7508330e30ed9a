// Stand-in for com.jaiselrahman FilePicker's MediaFile, which no registry serves: one file the picker
// returns (FilePickerActivity.MEDIA_FILES); the app reads its path.
package com.jaiselrahman.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile implements Parcelable {
    private String path;

    public MediaFile() {
    }

    /** The file's location on the device (MediaStore's DATA column). */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            MediaFile f = new MediaFile();
            f.path = in.readString();
            return f;
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
