/**
 * Stand-in for UMeng share's SHARE_MEDIA: the platforms the app uses, each with the package of its
 * client app and the name its stand-in account shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq", "QQ用户"),
    WEIXIN("com.tencent.mm", "微信用户"),
    WEIXIN_CIRCLE("com.tencent.mm", "微信用户");

    private final String clientPackage;
    private final String userName;

    SHARE_MEDIA(String clientPackage, String userName) {
        this.clientPackage = clientPackage;
        this.userName = userName;
    }

    public String getClientPackage() {
        return clientPackage;
    }

    public String getUserName() {
        return userName;
    }
}
