package com.sydera.gimeiwallper.model_data.about_login;

/**
 * Login response. The third-party login answers uid, token and user_info; the phone and WeChat
 * registration answers id, nickname, thumb, gender, address and login_num.
 */
public class UserData {

    public String uid;
    public String token;
    public UserInfo user_info;

    private int id;
    private String nickname;
    private String thumb;
    private int gender;
    private String address;
    private int login_num;

    public static class UserInfo {
        public String nickname;
        public String avatar;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public int getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public int getLogin_num() {
        return login_num;
    }
}
