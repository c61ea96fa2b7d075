/*
 * Parcels as empty: the parcel constructor reads nothing and writeToParcel writes nothing. Any
 * field added later must be written and read back in the same order in both.
 */
package com.sydera.gimeiwallper.model_data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable part of MineInfoData.VideoBeanX; no fields of it are read anywhere yet.
 */
public class UserBean implements Parcelable {

    public UserBean() {
    }

    protected UserBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The Creator the Parcelable contract requires for unparceling.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
