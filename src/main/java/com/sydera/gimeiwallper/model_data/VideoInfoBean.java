/*
 * Describes one video entry: counts, text, cover and playback and share links, the owner's id and
 * display data, category, and a slot for a TTDrawFeedAd object. It is a plain holder of private
 * fields with getters and setters, plus one public field. Because it implements Serializable, Java
 * serialization writes every non-transient field, including that ad reference.
 */
package com.sydera.gimeiwallper.model_data;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

import java.io.Serializable;

public class VideoInfoBean implements Serializable {

    private int comment_num;//评论数量
    private String cover;//封面
    private String introduction;//简介
    private int like_num;//点赞数量
    private String nickname;//用户昵称
    /**
     * Stored as text, unlike the int counts, so nothing here checks or parses it.
     */
    private String size;//视频大小
    private int userid;//用户ID
    /**
     * This is an int, not a boolean, and the class puts no limit on its values.
     */
    private int voice;//是否需要声音处理
    private int view_count;//播放次数
    private String view_url;//视频播放地址
    private String title;//标题
    private String avatar;//头像
    private String category_name;//分类名称
    private String categoryid;//分类id
    private String share_url;//分享链接
    private int down_num;//下载数量
    private int vid;//视频id
    /**
     * This is also an int flag, and nothing in this class links it to the ad field; setting one
     * leaves the other unchanged.
     */
    private int is_advertising; //是否是广告
    /**
     * This is the only public field and has no accessors. It is not transient, so serializing this
     * object also tries to serialize the ad object whenever it is non-null.
     */
    public TTDrawFeedAd ad;

    /**
     * vid has a getter but no setter, so outside code cannot assign it except through
     * deserialization or reflection; a freshly constructed object keeps 0.
     */
    public int getVid() {
        return vid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setDown_num(int down_num) {
        this.down_num = down_num;
    }

    public int getDown_num() {
        return down_num;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserid() {
        return userid;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getVoice() {
        return voice;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_url(String view_url) {
        this.view_url = view_url;
    }

    public String getView_url() {
        return view_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setIs_advertising(int is_advertising) {
        this.is_advertising = is_advertising;
    }

    public int getIs_advertising() {
        return is_advertising;
    }
}
