/*
 * Server endpoints, the helper plugin's file and package name, and the sound mode values. Each
 * endpoint is a fixed path appended to one base URL.
 */
package com.sydera.gimeiwallper.byl_custom;

/**
 * 常量：接口地址、插件信息
 */
public class Constants {

    //接口基础路径（系统属性 api.base 可指向别的服务器）
    public static final String BASE_URL = System.getProperty("api.base", "http://api.wallpaper-app.example/api/");

    /**
     * Every URL is joined once, when this class is first initialised. An api.base value must
     * therefore be set before that point, and it must end with "/" because the paths are appended
     * with no separator.
     */
    public static final String URL_UPDATE_VERSION = BASE_URL + "app/version";
    public static final String URL_HOME_LIST = BASE_URL + "video/home";
    public static final String URL_CATEGORY_LIST = BASE_URL + "category/index";
    public static final String URL_CATEGORY_DETAIL = BASE_URL + "category/detail";
    public static final String URL_SEARCH_TAG = BASE_URL + "search/index";
    public static final String URL_SEARCH = BASE_URL + "search/video";
    public static final String URL_SEARCH_HOT_TAG = BASE_URL + "search/tag";
    public static final String URL_ALBUM_DETAIL = BASE_URL + "album/detail";
    public static final String URL_BANNER = BASE_URL + "app/banner";
    public static final String URL_TRANS_THEME = BASE_URL + "video/theme";
    public static final String URL_CALL_VIDEO = BASE_URL + "video/call";
    public static final String URL_COUNT = BASE_URL + "video/count";
    public static final String URL_SUBMIT_PRASISE = BASE_URL + "video/praise";
    public static final String URL_SHARE = BASE_URL + "app/share";
    public static final String URL_COMMENT_LIST = BASE_URL + "comment/list";
    public static final String URL_SUBMIT_COMMENT = BASE_URL + "comment/submit";
    public static final String URL_FEEDBACK = BASE_URL + "app/feedback";
    public static final String URL_THIRD_LOGIN = BASE_URL + "user/third_login";
    public static final String URL_USER_INFO = BASE_URL + "user/info";
    public static final String URL_SAVE_CATEGORY = BASE_URL + "user/save_category";

    //插件（起势助手）
    public static final String QISHI_ZHUO_MIAN = "qishizhushou.apk";
    /**
     * WallUtil.isAvilible looks for this package to tell whether the plugin is installed.
     */
    public static final String QISHI_PLUG_PACKAGE = "com.dordario.plue";

    //声音模式
    public enum SoundModel {
        /**
         * Whether sound is off or on.
         */
        SOUND_CLOSE,
        SOUND_OPEN
    }
}
