/*
 * Builds and dispatches the client's server requests. Each static method fills a fresh HashMap of
 * string parameters and adds an r entry naming the server route. It then hands the map to
 * VolleyHelper.requestGet or requestPost, along with the same fixed endpoint URL, a named
 * UrlConfig request code, the caller's callback and the caller's tag. The class keeps no state of
 * its own: most methods read the session id and token, and sometimes kid, cid or gid, from
 * UserInfo's static getters at the moment of the call. Every method that sends a content field
 * uses POST, and every other one uses GET.
 */
package com.drarivel.xinhuape.http;

import android.content.Context;

import com.drarivel.xinhuape.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use them without an instance; only userLogin, getPwd and
 * getCheckCode send no id and token.
 */
public class VolleyMethod {
	/**
	 * 利用volley以get方式登录,r参数是patriarch/user/login,附带手机号+密码
	 * 
	 * @param phone
	 *            登录手机号
	 * @param pwd
	 *            登录密码
	 */
	public static void userLogin(Context context,
			final VolleyHelper.ObserverCallBack callBack, String phone, String pwd,
			Object tag) {

		// Only phone, password and the route go into the map, so this request does not depend on
		// anything UserInfo holds.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("password", pwd);
		map.put("r", "patriarch/user/login");
		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_LOGIN, tag);
	}

	/**
	 * Posts a circle entry; picIds is passed through unchanged as pic_ids, and the session id,
	 * token and kid come from UserInfo.
	 */
	public static void publish(Context context,
			final VolleyHelper.ObserverCallBack callBack, String picIds, String content,
			Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		// HashMap accepts null values, so if UserInfo has no id yet, null is stored here rather
		// than failing; what happens to it next is up to VolleyHelper.
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("pic_ids", picIds);
		map.put("content", content);
		map.put("kid", UserInfo.getKid());
		map.put("r", "patriarch/circle/releaseCircle");
		// POST rather than GET, like every other method here that carries a content field.
		VolleyHelper.requestPost(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_CIRCLE_RELEASECIRCLE, tag);
	}

	/**
	 * Needs no session: only pwd, code, phone and the route are sent, and each is passed as given
	 * with no checks.
	 */
	public static void getPwd(Context context,
			final VolleyHelper.ObserverCallBack callBack, String pwd, String code, String phone,
			Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("pwd", pwd);
		map.put("code", code);
		map.put("phone", phone);
		map.put("r", "patriarch/user/getPwd");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_GETPWD, tag);
	}

	/**
	 * The smallest request here: one caller value, phone, plus the route.
	 */
	public static void getCheckCode(Context context,
			final VolleyHelper.ObserverCallBack callBack, String phone, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("r", "patriarch/user/getCheckCode");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_GETCHECKCODE, tag);
	}

	/**
	 * page is a caller-supplied string sent as is, for example "1"; id, token and kid are read
	 * from UserInfo at call time.
	 */
	public static void shareList(Context context,
			final VolleyHelper.ObserverCallBack callBack, String page, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", UserInfo.getKid());
		map.put("page", page);
		map.put("r", "patriarch/circle/shareList");
		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_CIRCLE_SHARELIST, tag);
	}

	/**
	 * Takes nothing beyond context, callback and tag, so the map holds just id, token and the
	 * route.
	 */
	public static void shareHead(Context context,
			final VolleyHelper.ObserverCallBack callBack, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("r", "patriarch/circle/shareListInfo");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_CIRCLE_SHARELISTINFO, tag);
	}

	/**
	 * uid comes from the caller and is separate from the session id sent under id, so one request
	 * carries both identities.
	 */
	public static void growthRecord(Context context,
			final VolleyHelper.ObserverCallBack callBack, String uid, String page,
			Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("uid", uid);
		map.put("page", page);

		map.put("r", "patriarch/circle/growthRecord");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_CIRCLE_GROWTHRECORD, tag);
	}

	/**
	 * Like growthRecord, the caller's pid travels next to the session id; page is a string passed
	 * through unformatted.
	 */
	public static void otherList(Context context,
			final VolleyHelper.ObserverCallBack callBack, String pid, String page,
			Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("pid", pid);
		map.put("page", page);
		map.put("r", "patriarch/circle/otherShareList");
		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_CIRCLE_OTHERSHARELIST, tag);
	}

	/**
	 * Sends circle_id with the session id, token and kid; unSetLove builds the identical map and
	 * differs only in route and request code.
	 */
	public static void setLove(Context context,
			final VolleyHelper.ObserverCallBack callBack, String circle_id, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("circle_id", circle_id);
		map.put("kid", UserInfo.getKid());

		map.put("r", "patriarch/circle/setLove");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_CIRCLE_SETLOVE, tag);
	}

	/**
	 * Mirror of setLove; if one gains or loses a parameter, the other likely needs the same change
	 * to stay symmetrical.
	 */
	public static void unSetLove(Context context,
			final VolleyHelper.ObserverCallBack callBack, String circle_id, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("circle_id", circle_id);
		map.put("kid", UserInfo.getKid());

		map.put("r", "patriarch/circle/unSetLove");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_CIRCLE_UNSETLOVE, tag);
	}

	/**
	 * Both pid and type are sent as the caller gives them; nothing here validates or defaults
	 * type.
	 */
	public static void otherShareHead(Context context,
			final VolleyHelper.ObserverCallBack callBack, String pid, String type, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("pid", pid);
		map.put("type", type);
		map.put("r", "patriarch/circle/titleInfo");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_CIRCLE_TITLEINFO, tag);
	}

	/**
	 * page is an int here, unlike most list methods, which take it as a String.
	 */
	public static void myAlbums(Context context,
			final VolleyHelper.ObserverCallBack callBack, int page, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		// page + "" turns the int into text, e.g. 3 becomes "3" and -1 becomes "-1", so the map
		// stays Map<String, String>.
		map.put("page", page + "");
		map.put("r", "patriarch/user/myAlbums");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_ALBUMS, tag);
	}

	/**
	 * kid, cid and gid come from the arguments, not UserInfo, so callers may send values other
	 * than the session's own.
	 */
	public static void attendance(Context context,
			final VolleyHelper.ObserverCallBack callBack, String start_time,
			String end_time, String interval_time, String kid, String cid,
			String gid, String content, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("start_time", start_time);
		map.put("end_time", end_time);
		map.put("interval_time", interval_time);
		map.put("kid", kid);
		map.put("cid", cid);
		map.put("gid", gid);
		map.put("content", content);

		map.put("r", "patriarch/user/attendance");

		// Uses POST because a content field is included, matching publish, feedback, emailTo and
		// disComm.
		VolleyHelper.requestPost(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_ATTENDANCE, tag);
	}

	/**
	 * kid is a parameter here rather than UserInfo.getKid(), so a caller can ask for another
	 * kindergarten's list.
	 */
	public static void rankingList(Context context,
			final VolleyHelper.ObserverCallBack callBack, String kid, String page,
			Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", kid);
		map.put("page", page);

		map.put("r", "patriarch/user/rankingList");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_RANKING_LIST, tag);
	}

	/**
	 * Session-only request: id, token and route, with no paging.
	 */
	public static void helpList(Context context,
			final VolleyHelper.ObserverCallBack callBack, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());

		map.put("r", "patriarch/user/helpList");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_HELP_LIST, tag);
	}

	/**
	 * oldPwd and newPwd are sent as given, together with the session id and token.
	 */
	public static void resetPwd(Context context,
			final VolleyHelper.ObserverCallBack callBack, String oldPwd, String newPwd,
			Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		// Putting r before the other keys changes nothing: a HashMap keeps no insertion order, and
		// each key here is put exactly once.
		map.put("r", "patriarch/user/resetPwd");
		map.put("oldPwd", oldPwd);
		map.put("newPwd", newPwd);

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_RESETPWD, tag);
	}

	/**
	 * The url value is passed through unchanged; this method does not upload anything, it only
	 * sends the string.
	 */
	public static void resetLogo(Context context,
			final VolleyHelper.ObserverCallBack callBack, String url, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("r", "patriarch/user/resetLogo");
		map.put("url", url);

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_RESETLOGO, tag);
	}

	/**
	 * appellation is sent as a raw string under the same session pair; the request code constant
	 * is used with its spelling as it stands.
	 */
	public static void resetAppellation(Context context,
			final VolleyHelper.ObserverCallBack callBack, String appellation, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("r", "patriarch/user/resetAppellation");
		map.put("appellation", appellation);

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_RESETAPPELLATIION, tag);
	}

	/**
	 * birthday is sent unformatted; no format or range check happens here.
	 */
	public static void resetBirthday(Context context,
			final VolleyHelper.ObserverCallBack callBack, String birthday, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("r", "patriarch/user/resetBirthday");
		map.put("birthday", birthday);

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_RESETBIRTHDAY, tag);
	}

	/**
	 * Session-only request; the result arrives through callBack, not as a return value.
	 */
	public static void getUserInfo(Context context,
			final VolleyHelper.ObserverCallBack callBack, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("r", "patriarch/user/getUserInfo");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_GETUSERINFO, tag);
	}

	/**
	 * Reads kid, cid and gid all from UserInfo, unlike attendance and addressListByAn, which take
	 * them as arguments.
	 */
	public static void gartenAlbum(Context context,
			final VolleyHelper.ObserverCallBack callBack, String page,
			Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", UserInfo.getKid());
		map.put("cid", UserInfo.getCid());
		map.put("gid", UserInfo.getGid());
		map.put("page", page);

		map.put("r", "patriarch/kindergarten/photoAlbum");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_PHOTOALBUM, tag);
	}

	/**
	 * Sends the content together with the session id and token.
	 */
	public static void feedback(Context context,
			final VolleyHelper.ObserverCallBack callBack, String content, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("r", "patriarch/user/feedback");
		map.put("content", content);

		// POST, as for every method here that sends content.
		VolleyHelper.requestPost(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_FEEDBACK, tag);
	}

	/**
	 * version is the caller's string, sent under the session pair.
	 */
	public static void androidVersion(Context context,
			final VolleyHelper.ObserverCallBack callBack, String version, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("r", "patriarch/user/androidVersion");
		map.put("version", version);

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_ANDROID_VERSION, tag);
	}

	/**
	 * Sends kid from UserInfo with the session pair; the UrlConfig constant name is used as it
	 * stands.
	 */
	public static void adPic(Context context,
			final VolleyHelper.ObserverCallBack callBack, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", UserInfo.getKid());

		map.put("r", "patriarch/kindergarten/adpic");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINGDERFARTEN_ADPIC, tag);
	}

	/**
	 * Sends the session's kid, gid and cid with no paging parameter.
	 */
	public static void schedule(Context context,
			final VolleyHelper.ObserverCallBack callBack, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", UserInfo.getKid());
		map.put("gid", UserInfo.getGid());
		map.put("cid", UserInfo.getCid());

		map.put("r", "patriarch/kindergarten/schedule");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_SCHEDULE, tag);
	}

	/**
	 * Paged by a caller string; kid is taken from UserInfo.
	 */
	public static void notices(Context context,
			final VolleyHelper.ObserverCallBack callBack, String page, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", UserInfo.getKid());
		map.put("page", page);

		map.put("r", "patriarch/kindergarten/notices");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_NOTICES, tag);
	}

	/**
	 * Same parameter set as notices; only the route and request code differ.
	 */
	public static void news(Context context,
			final VolleyHelper.ObserverCallBack callBack, String page, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", UserInfo.getKid());
		map.put("page", page);

		map.put("r", "patriarch/kindergarten/newsList");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_NEWSLIST, tag);
	}

	/**
	 * Session pair plus kid from UserInfo, with no paging.
	 */
	public static void schoolDetail(Context context,
			final VolleyHelper.ObserverCallBack callBack, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", UserInfo.getKid());
		map.put("r", "patriarch/kindergarten/schoolDetail");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_SCHOOLDETAIL, tag);
	}

	/**
	 * Sends the kindergarten id under the key k_id, not kid as the other methods do, so any
	 * server-side lookup must use that name.
	 */
	public static void emailTo(Context context,
			final VolleyHelper.ObserverCallBack callBack, String content, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("k_id", UserInfo.getKid());
		map.put("content", content);
		map.put("r", "patriarch/kindergarten/emailTo");

		// POST because of the content field.
		VolleyHelper.requestPost(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_EMAILTO, tag);
	}

	/**
	 * Combines the session's kid, gid and cid with a caller page string, like gartenAlbum but on a
	 * different route.
	 */
	public static void teacherShow(Context context,
			final VolleyHelper.ObserverCallBack callBack, String page, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", UserInfo.getKid());
		map.put("gid", UserInfo.getGid());
		map.put("cid", UserInfo.getCid());
		map.put("page", page);

		map.put("r", "patriarch/kindergarten/teacherShow");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_TEACHERSHOW, tag);
	}

	/**
	 * pid and url are both caller values passed through unchanged.
	 */
	public static void saveAlbum(Context context,
			final VolleyHelper.ObserverCallBack callBack, String pid, String url, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("pid", pid);
		map.put("url", url);
		map.put("r", "patriarch/kindergarten/saveTo");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_SAVETO, tag);
	}

	/**
	 * Takes page as an int, like myAlbums, and converts it the same way.
	 */
	public static void offTheList(final Context context,
			final VolleyHelper.ObserverCallBack callBack, int page, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		// For example, page 0 is sent as "0"; there is no lower bound check.
		map.put("page", page + "");
		map.put("r", "patriarch/user/offTheList");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_OFF_THE_LIST, tag);
	}

	/**
	 * album_id is sent as given under the session pair.
	 */
	public static void delAlbum(Context context,
			final VolleyHelper.ObserverCallBack callBack, String album_id, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("album_id", album_id);

		map.put("r", "patriarch/user/delAlbum");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_DELALBUM, tag);
	}

	/**
	 * Same shape as resetLogo: url plus the session pair, on a different route and request code.
	 */
	public static void resetBg(Context context,
			final VolleyHelper.ObserverCallBack callBack, String url, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("url", url);
		map.put("r", "patriarch/user/resetBg");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_USER_RESETBG, tag);
	}

	/**
	 * Session-only request with no paging.
	 */
	public static void activityArea(Context context,
			final VolleyHelper.ObserverCallBack callBack, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());

		map.put("r", "patriarch/discover/activityArea");
		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_DISCOVER_ACTIVITYAREA, tag);
	}

	/**
	 * Paged list keyed only by the session pair and page.
	 */
	public static void parentingCapsule(Context context,
			final VolleyHelper.ObserverCallBack callBack, String page, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("page", page);
		map.put("r", "patriarch/discover/parentingCapsule");
		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_DISCOVER_PARENTINGCAPSULE, tag);
	}

	/**
	 * Album like sends album_id and kid on the kindergarten route, whereas setLove sends circle_id
	 * on the circle route.
	 */
	public static void albumSetLove(Context context,
			final VolleyHelper.ObserverCallBack callBack, String album_id, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("album_id", album_id);
		map.put("kid", UserInfo.getKid());

		map.put("r", "patriarch/kindergarten/setLove");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_SETLOVE, tag);
	}

	/**
	 * Mirror of albumSetLove; the two maps match key for key.
	 */
	public static void albumUnSetLove(Context context,
			final VolleyHelper.ObserverCallBack callBack, String album_id, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("album_id", album_id);
		map.put("kid", UserInfo.getKid());

		map.put("r", "patriarch/kindergarten/unSetLove");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_KINDERGARTEN_UNSETLOVE, tag);
	}

	/**
	 * kid, gid and cid all come from the arguments, so the caller chooses which group's list is
	 * fetched.
	 */
	public static void addressListByAn(Context context,
			final VolleyHelper.ObserverCallBack callBack, String kid, String gid,
			String cid, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("kid", kid);
		map.put("gid", gid);
		map.put("cid", cid);
		map.put("r", "patriarch/information/addressListByAn");
		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_INFORMATION_ADDRESSLISTBYAN, tag);
	}

	/**
	 * parenting_id selects the item and page selects the slice, both as caller strings.
	 */
	public static void disCommList(Context context,
			final VolleyHelper.ObserverCallBack callBack, String parenting_id, String page,
			Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("parenting_id", parenting_id);
		map.put("page", page);

		map.put("r", "patriarch/discover/commentList");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_DISCOVER_COMMENTLIST, tag);
	}

	/**
	 * Adds a comment for parenting_id and is sent by POST because it carries content.
	 */
	public static void disComm(Context context,
			final VolleyHelper.ObserverCallBack callBack, String parenting_id,
			String content, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("parenting_id", parenting_id);
		map.put("content", content);

		map.put("r", "patriarch/discover/setComment");

		VolleyHelper.requestPost(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_DISCOVER_SETCOMMENT, tag);
	}

	/**
	 * Unlike setLove and albumSetLove, no kid is added; only parenting_id joins the session pair.
	 */
	public static void disSetLove(Context context,
			final VolleyHelper.ObserverCallBack callBack, String parenting_id, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("parenting_id", parenting_id);

		map.put("r", "patriarch/discover/setLove");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_DISCOVER_SETLOVE, tag);
	}

	/**
	 * Mirror of disSetLove, with the same keys on the unSetLove route.
	 */
	public static void disSetUnLove(Context context,
			final VolleyHelper.ObserverCallBack callBack, String parenting_id, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("parenting_id", parenting_id);

		map.put("r", "patriarch/discover/unSetLove");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_DISCOVER_UNSETLOVE, tag);
	}

	/**
	 * tid is the caller's value, sent under the session pair.
	 */
	public static void linkTeacher(Context context,
			final VolleyHelper.ObserverCallBack callBack, String tid, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("tid", tid);
		map.put("r", "patriarch/information/linkTeacher");

		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_INFORMATION_LINK_TEACHER, tag);
	}

	/**
	 * Same shape as linkTeacher, with pid in place of tid.
	 */
	public static void linkPatriarch(Context context,
			final VolleyHelper.ObserverCallBack callBack, String pid, Object tag) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UserInfo.getId());
		map.put("token", UserInfo.getToken());
		map.put("pid", pid);
		map.put("r", "patriarch/information/linkPatriarch");

		// tag is handed on unchanged, as in every method here.
		VolleyHelper.requestGet(context, "http://service.example/index.php", map,
				callBack,
				UrlConfig.CODE_INFORMATION_LINK_PATRIARCH, tag);
	}

}
