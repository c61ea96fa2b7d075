/*
 * Builds the server endpoint URLs used by the comment, follow, like, login and update requests. A
 * base address is chosen once, from the test flag on MainActivity. Each endpoint is that base plus
 * a fixed path.
 */
package com.sydera.gimeiwallper.model_comment;

import com.sydera.gimeiwallper.MainActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;

public class URLContent {


    //配置基础路径
    private static String getUrlBase(){
        // When MainActivity.isTest is true, a fixed test host is used instead of
        // Constants.BASE_URL.
        return MainActivity.isTest ? "http://203.0.113.10/api/" : Constants.BASE_URL;
    }


    /**
     * Evaluated once, when the class is initialised. Static fields initialise in textual order, so
     * this must stay above every endpoint that concatenates it, or they would begin with "null".
     * Changing MainActivity.isTest after the class has loaded does not change any of these URLs.
     */
    public static String URL_BASE = getUrlBase();

    /**
     * 视频播放列表
     */
    public static String URL_PLAYER_LIST = URL_BASE + "video/index";

    /**
     * 关注的列表
     */
    public static String URL_FOLLOW_LIST = URL_BASE + "video/attention";

    /**
     * 我的页面
     */
    public static String URL_MINE_INFO = URL_BASE + "video/user";

    /**
     * 改变关注
     */
    public static String URL_CHANGE_FOLLOW = URL_BASE + "user/attention";

    /**
     * 视频点赞
     */
    public static String URL_VIDEO_LIKE = URL_BASE + "user/dig";

    /**
     * 评论列表数据
     */
    public static String URL_COMMENT_LIST = URL_BASE + "comment/index";

    /**
     * 改变评论的点赞
     */
    public static String URL_COMMENT_LIST_CHANGE = URL_BASE + "comment/dig_list";

    /**
     * 评论提交
     */
    public static String URL_COMMENT_SUBMIT = URL_BASE + "comment/reply";

    /**
     * 微信登录
     */
    public static String URL_WECHAT_REGISTER = URL_BASE + "user/register_wx";

    /**
     * 获取验证码
     */
    public static String URL_SEND_CODE = URL_BASE + "Util/sendMsg";

    /**
     * 手机号登录
     */
    public static String URL_LOGIN_PHONE = URL_BASE + "User/register_ph";


    /**
     * 版本更新
     */
    public static String URL_VERSION_UPDATE = URL_BASE + "index/update";

    /**
     * AES测试
     */
    public static String URL_AES_TEST = URL_BASE + "index/testr";

    /**
     * 用户删除测试
     */
    public static String URL_TEST_USER= URL_BASE + "user/delete";

    /**
     * 视频删除测试
     */
    public static String URL_TEST_VIDEO= URL_BASE + "video/delete";
}
