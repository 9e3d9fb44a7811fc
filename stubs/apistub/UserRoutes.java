/* Stand-in for the school's API server: the user/* routes (account, settings, my album, leave, ranking, help). */
package apistub;

import static apistub.ApiServer.*;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserRoutes {
	static Object handle(ApiServer s, String action, Map<String, String> p, JSONObject me) throws JSONException {
		switch (action) {
		case "login": {
			JSONObject u = s.first("parents", o -> o.optString("phone").equals(p(p, "phone", "")));
			if (p(p, "phone") == null || p(p, "password") == null) {
				return fail("请输入手机号和密码");
			}
			if (u == null || !u.optString("password").equals(p.get("password"))) {
				return fail("手机号或密码错误");
			}
			JSONObject o = ok("登录成功").put("id", u.getString("id")).put("phone", u.optString("phone"))
					.put("token", s.newSession(u.getString("id")));
			for (String k : new String[] { "logo", "bg_pic", "appellation", "rank", "liveness", "intro", "name", "birthday", "gender" }) {
				o.put(k, u.optString(k));
			}
			return o.put("kid", u.optString("k_id")).put("cid", u.optString("cid")).put("gid", u.optString("g_id"))
					.put("hx_name", u.optString("hx_name"));
		}
		case "getCheckCode": {
			String phone = p(p, "phone");
			if (phone == null) {
				return fail("请输入手机号");
			}
			if (s.first("parents", o -> phone.equals(o.optString("phone"))) == null) {
				return fail("该手机号未注册");
			}
			s.obj("codes").put(phone, String.format("%06d", s.random.nextInt(1000000)));
			return ok("验证码已发送");
		}
		case "getPwd": {
			String phone = p(p, "phone"), code = p(p, "code"), pwd = p(p, "pwd");
			JSONObject u = phone == null ? null : s.first("parents", o -> phone.equals(o.optString("phone")));
			if (u == null) {
				return fail("该手机号未注册");
			}
			if (code == null || !code.equals(s.obj("codes").optString(phone, null))) {
				return fail("验证码错误");
			}
			if (pwd == null) {
				return fail("请输入新密码");
			}
			u.put("password", pwd);
			s.obj("codes").remove(phone);
			return ok("密码已重置");
		}
		case "getUserInfo":
			return ok("").put("id", me.getString("id")).put("logo", me.optString("logo"))
					.put("appellation", me.optString("appellation")).put("birthday", me.optString("birthday"));
		case "resetAppellation":
			return set(me, "appellation", p(p, "appellation"), "请选择称呼");
		case "resetBirthday":
			return set(me, "birthday", p(p, "birthday"), "请选择生日");
		case "resetLogo":
			return set(me, "logo", p(p, "url"), "请上传头像");
		case "resetBg":
			return set(me, "bg_pic", p(p, "url"), "请上传背景");
		case "resetPwd":
			if (!me.optString("password").equals(p.get("oldPwd"))) {
				return fail("原密码错误");
			}
			return set(me, "password", p(p, "newPwd"), "请输入新密码");
		case "feedback":
			if (p(p, "content") == null) {
				return fail("请输入反馈内容");
			}
			s.table("feedback").put(new JSONObject().put("id", s.nextId("feedback")).put("user_id", me.getString("id"))
					.put("content", p(p, "content")).put("add_time", now()));
			return ok("感谢您的反馈");
		case "androidVersion": {
			JSONObject v = s.obj("android");
			if (p(p, "version") == null) {
				return fail("缺少版本号");
			}
			if (compare(p(p, "version"), v.optString("version")) >= 0) {
				return new JSONObject().put("state", 2).put("message", "当前已是最新版本");
			}
			String apk = v.optString("apk");
			return ok("发现新版本").put("version", v.optString("version"))
					.put("apk", apk.startsWith("http") ? apk : "http://app-server.example/" + apk);
		}
		case "myAlbums": {
			JSONObject months = new JSONObject();
			for (JSONObject a : page(newestFirst(s.select("user_albums", o -> me.optString("id").equals(o.optString("user_id")))), p)) {
				JSONObject m = months.optJSONObject(a.optString("month_time"));
				if (m == null) {
					months.put(a.optString("month_time"), m = new JSONObject());
				}
				if (m.optJSONArray(a.optString("day_time")) == null) {
					m.put(a.optString("day_time"), new JSONArray());
				}
				m.getJSONArray(a.optString("day_time")).put(copy(a, "id", "user_id", "pic_id", "pic", "add_time", "day_time", "month_time"));
			}
			return ok("").put("list", months);
		}
		case "delAlbum": {
			String id = p(p, "album_id");
			if (id == null) {
				return fail("缺少album_id");
			}
			JSONArray a = s.table("user_albums");
			for (int i = 0; i < a.length(); i++) {
				if (id.equals(a.getJSONObject(i).optString("id")) && me.getString("id").equals(a.getJSONObject(i).optString("user_id"))) {
					a.remove(i);
					return ok("删除成功");
				}
			}
			return fail("相册不存在");
		}
		case "attendance": {
			String from = p(p, "start_time"), end = p(p, "end_time"), days = p(p, "interval_time");
			if (from == null || end == null) {
				return fail("请选择请假时间");
			}
			try {
				long n = ChronoUnit.DAYS.between(LocalDate.parse(from.substring(0, 10)), LocalDate.parse(end.substring(0, 10))) + 1;
				if (n < 1) {
					return fail("结束时间不能早于开始时间");
				}
				days = days == null ? String.valueOf(n) : days;
			} catch (RuntimeException e) {
				// times not in yyyy-MM-dd form: kept as sent
			}
			String cid = p(p, "cid", me.optString("cid"));
			JSONObject teacher = s.first("teachers", o -> cid.equals(o.optString("cid")));
			s.table("leaves").put(new JSONObject().put("id", s.nextId("leaves")).put("k_id", p(p, "kid", me.optString("k_id")))
					.put("g_id", p(p, "gid", me.optString("g_id"))).put("cid", cid)
					.put("t_id", teacher == null ? "" : teacher.optString("id")).put("u_id", me.getString("id"))
					.put("from_time", from).put("end_time", end).put("interval_time", days == null ? "" : days)
					.put("content", p(p, "content", "")).put("add_time", now()).put("type", "0"));
			return ok("提交成功");
		}
		case "offTheList": {
			List<JSONObject> l = page(newestFirst(s.select("leaves", o -> me.optString("id").equals(o.optString("u_id")))), p);
			JSONArray a = new JSONArray();
			for (JSONObject o : l) {
				a.put(copy(o, "id", "k_id", "g_id", "cid", "t_id", "u_id", "from_time", "end_time", "interval_time", "content", "add_time", "type"));
			}
			return ok("").put("list", a);
		}
		case "rankingList": {
			String kid = p(p, "kid", me.optString("k_id"));
			List<JSONObject> all = s.select("parents", o -> kid.equals(o.optString("k_id")));
			all.sort((a, b) -> num(b.optString("rank")) != num(a.optString("rank"))
					? Long.compare(num(b.optString("rank")), num(a.optString("rank")))
					: Long.compare(num(b.optString("liveness")), num(a.optString("liveness"))));
			int place = all.indexOf(me) + 1;
			JSONArray a = new JSONArray();
			for (JSONObject o : page(all, p)) {
				a.put(parentRow(o, false));
			}
			return ok("").put("info", parentRow(me, false).put("ranking", place == 0 ? "" : String.valueOf(place))).put("list", a);
		}
		case "helpList": {
			JSONArray a = new JSONArray();
			for (JSONObject o : s.select("help", o -> true)) {
				a.put(copy(o, "id", "title", "content"));
			}
			return ok("").put("list", a);
		}
		case "aboutUs": {
			JSONObject about = s.obj("about");
			return h5(about.optString("title", "关于我们"), "", about.optString("content"));
		}
		}
		return null;
	}

	private static JSONObject set(JSONObject me, String key, String value, String missing) throws JSONException {
		if (value == null) {
			return fail(missing);
		}
		me.put(key, value);
		return ok("修改成功");
	}

	/** A parent as the lists show it (token and password never sent). */
	static JSONObject parentRow(JSONObject u, boolean hx) throws JSONException {
		JSONObject o = copy(u, "id");
		if (hx) {
			o.put("hx_name", u.optString("hx_name"));
		}
		for (String k : new String[] { "k_id", "g_id", "cid", "s_id", "phone", "token", "logo", "bg_pic", "password", "appellation",
				"rank", "liveness", "intro", "name" }) {
			o.put(k, k.equals("token") || k.equals("password") ? "" : u.optString(k));
		}
		return o;
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d < 0 ? -1 : 1;
			}
		}
		return 0;
	}
}
