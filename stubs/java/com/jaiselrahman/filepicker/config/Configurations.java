// Stand-in for com.jaiselrahman FilePicker's Configurations, which no registry serves: what
// FilePickerActivity shows and how many files it lets the user pick (passed as FilePickerActivity.CONFIGS).
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;
import com.jaiselrahman.filepicker.model.MediaFile;
import java.util.ArrayList;

public class Configurations implements Parcelable {
    private final boolean checkPermission;
    private final ArrayList<MediaFile> selectedMediaFiles; // shown already picked; may be null
    private final boolean imageCapture;
    private final boolean showVideos;
    private final boolean skipZeroSizeFiles;
    private final int maxSelection; // -1: no limit

    private Configurations(Builder b) {
        checkPermission = b.checkPermission;
        selectedMediaFiles = b.selectedMediaFiles;
        imageCapture = b.imageCapture;
        showVideos = b.showVideos;
        skipZeroSizeFiles = b.skipZeroSizeFiles;
        maxSelection = b.maxSelection;
    }

    public boolean isCheckPermission() {
        return checkPermission;
    }

    public ArrayList<MediaFile> getSelectedMediaFiles() {
        return selectedMediaFiles;
    }

    /** Stored only: the stand-in picker offers no camera. */
    public boolean isImageCaptureEnabled() {
        return imageCapture;
    }

    public boolean isShowVideos() {
        return showVideos;
    }

    public boolean isSkipZeroSizeFiles() {
        return skipZeroSizeFiles;
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public static class Builder {
        private boolean checkPermission;
        private ArrayList<MediaFile> selectedMediaFiles;
        private boolean imageCapture;
        private boolean showVideos = true;
        private boolean skipZeroSizeFiles;
        private int maxSelection = -1;

        public Builder setCheckPermission(boolean checkPermission) {
            this.checkPermission = checkPermission;
            return this;
        }

        public Builder setSelectedMediaFiles(ArrayList<MediaFile> selectedMediaFiles) {
            this.selectedMediaFiles = selectedMediaFiles;
            return this;
        }

        public Builder enableImageCapture(boolean imageCapture) {
            this.imageCapture = imageCapture;
            return this;
        }

        public Builder setShowVideos(boolean showVideos) {
            this.showVideos = showVideos;
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skipZeroSizeFiles) {
            this.skipZeroSizeFiles = skipZeroSizeFiles;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            this.maxSelection = maxSelection;
            return this;
        }

        public Configurations build() {
            return new Configurations(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checkPermission ? 1 : 0);
        dest.writeTypedList(selectedMediaFiles); // null is written as null
        dest.writeInt(imageCapture ? 1 : 0);
        dest.writeInt(showVideos ? 1 : 0);
        dest.writeInt(skipZeroSizeFiles ? 1 : 0);
        dest.writeInt(maxSelection);
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            return new Builder().setCheckPermission(in.readInt() == 1)
                    .setSelectedMediaFiles(in.createTypedArrayList(MediaFile.CREATOR))
                    .enableImageCapture(in.readInt() == 1)
                    .setShowVideos(in.readInt() == 1)
                    .setSkipZeroSizeFiles(in.readInt() == 1)
                    .setMaxSelection(in.readInt())
                    .build();
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };
}
