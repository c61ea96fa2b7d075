/*
 * Empty Parcelable: writeToParcel writes nothing and the Parcel constructor reads nothing, so any
 * instance rebuilt through CREATOR carries no state.
 */
package com.sydera.gimeiwallper.model_data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable part of MineInfoData.VideoBeanX; no fields of it are read anywhere yet.
 */
public class VideoBean implements Parcelable {

    public VideoBean() {
    }

    protected VideoBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The platform looks up this field by its name to unparcel the type.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
