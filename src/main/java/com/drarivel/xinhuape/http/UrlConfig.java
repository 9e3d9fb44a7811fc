/*
 * Holds the server addresses and paired request identifiers for a client of one PHP backend. Each
 * API path is the shared VERSION prefix joined to a module and action, such as
 * "patriarch/kindergarten/adpic", and most paths sit next to an int CODE_ constant. The H5 page
 * links near the top are complete URLs, while the rest are relative route strings. The class keeps
 * no state and has no methods, so every member is a compile-time constant that Java copies into
 * each class that uses it; changing a value means rebuilding those callers too.
 */
package com.drarivel.xinhuape.http;

public class UrlConfig {
    /**
     * The five full H5 URLs below start with this same entry script and pass the route as the r
     * query value. For example, KINDERGARTEN_NOTICEDETAIL reads as ROOT_URL + "?r=" + VERSION +
     * "kindergarten/noticeDetail&".
     */
    public static final String ROOT_URL="http://app-server.example/index.php";
    /**
     * This ends in a slash, so a relative image path from the server is appended directly, with no
     * separator added.
     */
    public static final String PICPAHT="http://app-server.example/";//图片前缀
    /**
     * The trailing slash is part of the value. Concatenating a module path such as
     * "kindergarten/adpic" gives "patriarch/kindergarten/adpic" with no extra join step.
     */
    public static final String VERSION ="patriarch/";
    /**
     * Each path is paired by name with the CODE_ constant that follows it. The int values do not
     * follow declaration order: 17, 18, 19, 20, then 23 before 22. All int codes in this class are
     * distinct, so a new one must not reuse an existing value.
     */
    public static final String KINGDERFARTEN_ADPIC =VERSION +"kindergarten/adpic";//幼儿园 轮播
    public static final int CODE_KINGDERFARTEN_ADPIC=17;
    /**
     * Like the next three detail links, this ends in "&", so the caller appends its own
     * "key=value" parameters straight after it.
     */
    public static final String KINDERGARTEN_NOTICEDETAIL = "http://app-server.example/index.php?r=patriarch/kindergarten/noticeDetail&";
    public static final String KINDERGARTEN_NEWSDETAIL= "http://app-server.example/index.php?r=patriarch/kindergarten/newsDetail&";
    public static final String ACTIVITY_AREA= "http://app-server.example/index.php?r=patriarch/discover/activityDetail&";
    public static final String DISCOVER_PARENTINGDETAIL="http://app-server.example/index.php?r=patriarch/discover/parentingDetail&";
    /**
     * Unlike the other H5 links, this one is a format string. Its positional specifiers take the
     * id as argument 1 and the token as argument 2, e.g. String.format(USER_ABOUTUS, id, token).
     */
    public static final String USER_ABOUTUS="http://app-server.example/index.php?r=patriarch/user/aboutUs&id=%1$s&token=%2$s";//关于我们
    //上面是h5跳转
    public static final String KINDERGARTEN_PHOTOALBUM=VERSION +"kindergarten/photoAlbum";//幼儿园 相册
    public static final int CODE_KINDERGARTEN_PHOTOALBUM=18;

    public static final String KINDERGARTEN_SCHEDULE=VERSION +"kindergarten/schedule";//幼儿园 课表
    public static final int CODE_KINDERGARTEN_SCHEDULE=19;

    public static final String KINDERGARTEN_NOTICES=VERSION +"kindergarten/notices";//幼儿园 通告
    public static final int CODE_KINDERGARTEN_NOTICES=20;

    public static final String KINDERGARTEN_NEWSLIST=VERSION +"kindergarten/newsList";//幼儿园 新闻列表
    public static final int CODE_KINDERGARTEN_NEWSLIST=23;
    public static final String KINDERGARTEN_SCHOOLDETAIL=VERSION +"kindergarten/schoolDetail";//幼儿园 详情
    public static final int CODE_KINDERGARTEN_SCHOOLDETAIL=22;

    public static final String KINDERGARTEN_TEACHERSHOW=VERSION +"kindergarten/teacherShow";//幼儿园 师生天地
    public static final int CODE_KINDERGARTEN_TEACHERSHOW=25;
    public static final String USER_LOGIN=VERSION +"user/login";//登录
    public static final int CODE_USER_LOGIN=81;
    public static final String USER_MYALBUMS=VERSION +"user/myAlbums";//我的相册
    /**
     * This code's name drops "MY", so it pairs with USER_MYALBUMS even though the names differ.
     */
    public static final int CODE_USER_ALBUMS=82;
    public static final String USER_DELALBUM=VERSION +"user/delAlbum";//删除相册
    public static final int CODE_USER_DELALBUM=83;
    public static final String USER_ATTENDANCE = VERSION +"user/attendance";//考勤
    public static final int CODE_USER_ATTENDANCE=84;
    public static final String USER_RANKING_LIST = VERSION +"user/rankingList";//排行榜
    public static final int CODE_USER_RANKING_LIST=85;
    public static final String USER_HELP_LIST=VERSION +"user/helpList";//帮助列表
    public static final int CODE_USER_HELP_LIST=87;
    public static final String CIRCLE_GROWTHRECORD = VERSION +"circle/growthRecord";//成长记录
    public static final int CODE_CIRCLE_GROWTHRECORD=50;
    public static final String CIRCLE_TITLEINFO=VERSION +"circle/titleInfo";//图标&背景
    public static final int CODE_CIRCLE_TITLEINFO=51;
    public static final String CIRCLE_OTHERSHARELIST=VERSION +"circle/otherShareList";//其它 动态分享列表
    public static final int CODE_CIRCLE_OTHERSHARELIST=52;
    public static final String CIRCLE_SETLOVE = VERSION +"circle/setLove";//点赞
    public static final int CODE_CIRCLE_SETLOVE=54;
    public static final String CIRCLE_UNSETLOVE=VERSION +"circle/unSetLove";//取消点赞
    public static final int CODE_CIRCLE_UNSETLOVE=55;
    public static final String CIRCLE_UPLOADPIC = VERSION +"circle/uploadPic";//上传图片
    public static final int CODE_CIRCLE_UPLOADPIC=57;

    public static final String DISCOVER_ACTIVITYAREA=VERSION +"discover/activityArea";//活动专区
    public static final int CODE_DISCOVER_ACTIVITYAREA=65;

    public static final String DISCOVER_PARENTINGCAPSULE=VERSION +"discover/parentingCapsule";//育儿胶囊
    public static final int CODE_DISCOVER_PARENTINGCAPSULE=67;

    public static final String DISCOVER_COMMENTLIST=VERSION +"discover/commentList";//评论列表
    public static final int CODE_DISCOVER_COMMENTLIST=69;

    public static final String DISCOVER_SETLOVE=VERSION +"discover/setLove";//点赞
    public static final int CODE_DISCOVER_SETLOVE=70;

    public static final String DISCOVER_UNSETLOVE=VERSION +"discover/unSetLove";//取消点赞
    public static final int CODE_DISCOVER_UNSETLOVE=71;

    public static final String DISCOVER_SETCOMMENT=VERSION +"discover/setComment";//发表评论
    public static final int CODE_DISCOVER_SETCOMMENT=72;

    public static final String INFORMATION_LINK_TEACHER=VERSION +"information/linkTeacher";//联系老师
    public static final int CODE_INFORMATION_LINK_TEACHER=35;

    public static final String INFORMATION_LINK_PATRIARCH=VERSION +"information/linkPatriarch";//联系家长
    public static final int CODE_INFORMATION_LINK_PATRIARCH=36;
    public static final String USER_GETPWD = VERSION +"user/getPwd";//找回密码
    /**
     * This and the next code are five-digit values, while the other user endpoints use 1297 to
     * 1314. Nothing here ties a code's size to its module.
     */
    public static final int CODE_USER_GETPWD=20817;
    public static final String USER_GETCHECKCODE = VERSION +"user/getCheckCode";//获取验证码
    public static final int CODE_USER_GETCHECKCODE=20818;
    public static final String USER_RESETPWD = VERSION +"user/resetPwd";//修改密码
    public static final int CODE_USER_RESETPWD=1298;
    public static final String USER_RESETLOGO=VERSION +"user/resetLogo";//修改头像
    public static final int CODE_USER_RESETLOGO=1299;
    public static final String USER_RESETBG=VERSION +"user/resetBg";//修改背景
    public static final int CODE_USER_RESETBG=1300;
    public static final String USER_UPLOADBG = VERSION +"user/uploadBg";//上传背景
    public static final int CODE_USER_UPLOADBG=1297;
    public static final String CIRCLE_SHARELIST = VERSION +"circle/shareList";//分享列表
    public static final int CODE_CIRCLE_SHARELIST=786;
    public static final String CIRCLE_SHARELISTINFO=VERSION +"circle/shareListInfo";//我的分享信息
    public static final int CODE_CIRCLE_SHARELISTINFO=785;
    public static final String CIRCLE_RELEASECIRCLE=VERSION +"circle/releaseCircle";//发布动态
    public static final int CODE_CIRCLE_RELEASECIRCLE=784;
    public static final String KINDERGARTEN_EMAILTO=VERSION +"kindergarten/emailTo";//意见箱
    public static final int CODE_KINDERGARTEN_EMAILTO=272;
    public static final String KINDERGARTEN_SAVETO=VERSION +"kindergarten/saveTo";//价值箱
    public static final int CODE_KINDERGARTEN_SAVETO=273;
    public static final String KINDERGARTEN_SETLOVE=VERSION +"kindergarten/setLove";//点赞
    public static final int CODE_KINDERGARTEN_SETLOVE=274;
    public static final String KINDERGARTEN_UNSETLOVE=VERSION +"kindergarten/unSetLove";//取消点赞
    public static final int CODE_KINDERGARTEN_UNSETLOVE=275;
    /**
     * The "ByAn" suffix is kept exactly as the server route expects it. The trailing comment marks
     * this one as a POST request.
     */
    public static final String INFORMATION_ADDRESSLISTBYAN=VERSION +"information/addressListByAn";//通讯录Post
    public static final int CODE_INFORMATION_ADDRESSLISTBYAN=546;
    /**
     * The code for this path is declared further down as CODE_USER_ANDROID_VERSION = 1312, not
     * right after it as with the other pairs.
     */
    public static final String USER_ANDROID_VERSION=VERSION +"user/androidVersion";//版本跟新
    public static final String USER_FEEDBACK=VERSION +"user/feedback";//意见反馈
    public static final int CODE_USER_FEEDBACK=1305;

    public static final String USER_GETUSERINFO=VERSION +"user/getUserInfo";//用户信息
    public static final int CODE_USER_GETUSERINFO=1304;
    public static final int CODE_USER_ANDROID_VERSION=1312;
    public static final String USER_RESETBIRTHDAY=VERSION +"user/resetBirthday";//设置生日
    public static final int CODE_USER_RESETBIRTHDAY=1303;
    public static final String USER_RESETAPPELLATION = VERSION +"user/resetAppellation";//修改称呼
    /**
     * The constant name spells APPELLATIION with a double I, unlike its path constant
     * USER_RESETAPPELLATION. Code that uses it must match this spelling.
     */
    public static final int CODE_USER_RESETAPPELLATIION=1302;//修改称呼

    /**
     * This path pairs with the last code in the class. Its names lack the USER_ prefix used by the
     * other user routes, even though the path sits under "user/".
     */
    public static final String OFF_THE_LIST = VERSION +"user/offTheList";//退出登录
    public static final int CODE_OFF_THE_LIST=1314;//退出登录

}
