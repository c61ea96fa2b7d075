/*
 * Plain mutable holder filled through its setters and read back through its getters; every field
 * stays null until its setter runs, and each getter returns the value last stored.
 */
package com.sydera.gimeiwallper.model_data.about_wx;

/**
 * The WeChat account fields handed back by the sign-in, sent on to the registration request.
 */
public class WeChatUserData {
    /**
     * city has a setter but no getter, so callers can store it but cannot read it back through
     * this class.
     */
    private String city;
    private String iconurl;
    private String name;
    private String openid;
    private String gender;
    private String country;

    public void setCity(String city) {
        this.city = city;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
