/*
 * Packs a user profile and that user's video list into an Android Parcel and rebuilds it from one.
 * writeToParcel writes the user first and the list second, and the Parcel constructor reads them
 * back in that same order. The nested UserBeanX and VideoBeanX follow the same write-then-read
 * pattern for their own fields. Each type's CREATOR is what Android calls to rebuild an instance.
 * A field added on the write side must be added at the same position on the read side, or every
 * later read picks up the wrong bytes.
 */
package com.sydera.gimeiwallper.model_data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MineInfoData implements Parcelable {
    /**
     * Carried as a nested Parcelable, so null survives the trip: writeParcelable records the null
     * and readParcelable returns null again.
     */
    private UserBeanX user;
    /**
     * Written with writeList, which encodes each element by its runtime type, and read back with
     * readArrayList; a null list comes back as null.
     */
    private ArrayList<VideoInfoBean> video;

    public UserBeanX getUser() {
        return user;
    }

    public void setUser(UserBeanX user) {
        this.user = user;
    }

    public ArrayList<VideoInfoBean> getVideo() {
        return video;
    }

    public void setVideo(ArrayList<VideoInfoBean> video) {
        this.video = video;
    }

    /**
     * The two reads must stay in the order writeToParcel uses: user, then the list.
     */
    public MineInfoData(Parcel in) {
        this.user = in.readParcelable(UserBeanX.class.getClassLoader());
        this.video = in.readArrayList(VideoBeanX.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeList(this.video);
    }

    /**
     * Android looks this static field up by name to rebuild instances; newArray only allocates,
     * and the caller fills the slots.
     */
    public static final Creator<MineInfoData> CREATOR = new Creator<MineInfoData>() {
        @Override
        public MineInfoData createFromParcel(Parcel in) {
            return new MineInfoData(in);
        }

        @Override
        public MineInfoData[] newArray(int size) {
            return new MineInfoData[size];
        }
    };

    /**
     * Profile of one user, flattened as three ints and eight strings in a fixed order.
     */
    public static class UserBeanX implements Parcelable {
        private int id;
        private String nickname;
        private String address;
        private int gender;
        private String thumb;
        private String signature;
        /**
         * The counts here are held as String, not int, so any arithmetic on them needs parsing
         * first.
         */
        private String fans_count;
        private String dig_count;
        private String age;
        private String xinzuo;
        private int is_attention;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getFans_count() {
            return fans_count;
        }

        public void setFans_count(String fans_count) {
            this.fans_count = fans_count;
        }

        public String getDig_count() {
            return dig_count;
        }

        public void setDig_count(String dig_count) {
            this.dig_count = dig_count;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getXinzuo() {
            return xinzuo;
        }

        public void setXinzuo(String xinzuo) {
            this.xinzuo = xinzuo;
        }

        public int getIs_attention() {
            return is_attention;
        }

        public void setIs_attention(int is_attention) {
            this.is_attention = is_attention;
        }

        /**
         * Reads must match writeToParcel field for field. Both nickname and address are read with
         * readString, so swapping those two lines would silently swap their values instead of
         * failing.
         */
        public UserBeanX(Parcel in) {
            id = in.readInt();
            nickname = in.readString();
            address = in.readString();
            gender = in.readInt();
            thumb = in.readString();
            signature = in.readString();
            fans_count = in.readString();
            dig_count = in.readString();
            age = in.readString();
            xinzuo = in.readString();
            is_attention = in.readInt();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(nickname);
            dest.writeString(address);
            dest.writeInt(gender);
            dest.writeString(thumb);
            dest.writeString(signature);
            dest.writeString(fans_count);
            dest.writeString(dig_count);
            dest.writeString(age);
            dest.writeString(xinzuo);
            dest.writeInt(is_attention);
        }

        public static final Creator<UserBeanX> CREATOR = new Creator<UserBeanX>() {
            @Override
            public UserBeanX createFromParcel(Parcel in) {
                return new UserBeanX(in);
            }

            @Override
            public UserBeanX[] newArray(int size) {
                return new UserBeanX[size];
            }
        };
    }

    /**
     * Pairs a UserBean with a VideoBean, each carried as a nested Parcelable, user first.
     */
    public static class VideoBeanX implements Parcelable {
        private UserBean user;
        private VideoBean video;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public VideoBean getVideo() {
            return video;
        }

        public void setVideo(VideoBean video) {
            this.video = video;
        }

        /**
         * Reads user before video to mirror writeToParcel, and each read passes its own class's
         * loader so the nested type can be found.
         */
        public VideoBeanX(Parcel in) {
            this.user = in.readParcelable(UserBean.class.getClassLoader());
            this.video = in.readParcelable(VideoBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.user, flags);
            dest.writeParcelable(this.video, flags);
        }

        public static final Creator<VideoBeanX> CREATOR = new Creator<VideoBeanX>() {
            @Override
            public VideoBeanX createFromParcel(Parcel in) {
                return new VideoBeanX(in);
            }

            @Override
            public VideoBeanX[] newArray(int size) {
                return new VideoBeanX[size];
            }
        };
    }
}
