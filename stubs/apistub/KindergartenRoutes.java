/* Stand-in for the school's API server: the kindergarten/* routes (banner, class album, timetable, notices, news, teachers, mailbox). */
package apistub;

import static apistub.ApiServer.*;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class KindergartenRoutes {
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	static Object handle(ApiServer s, String action, Map<String, String> p, JSONObject me) throws JSONException {
		String kid = p(p, "kid", me == null ? "" : me.optString("k_id"));
		String cid = p(p, "cid");
		switch (action) {
		case "adpic": {
			JSONArray a = new JSONArray();
			for (JSONObject o : s.select("ads", o -> kid.equals(o.optString("k_id")))) {
				a.put(copy(o, "id", "url", "logo", "k_id", "content", "type"));
			}
			return ok("").put("list", a);
		}
		case "photoAlbum": {
			JSONArray a = new JSONArray();
			for (JSONObject o : page(newestFirst(s.select("albums", o -> kid.equals(o.optString("k_id"))
					&& (cid == null || o.optString("cid").isEmpty() || cid.equals(o.optString("cid"))))), p)) {
				JSONObject row = copy(o, "id", "k_id", "g_id", "cid", "content", "pic_ids", "teacher_id", "add_time", "class_id", "name")
						.put("is_love", isLove(o, me)).put("love_nums", loveNums(o)).put("comment_nums", o.optString("comment_nums", "0"));
				JSONArray pics = s.pictures(o.optString("pic_ids"));
				for (int i = 0; i < pics.length(); i++) {
					String picId = pics.getJSONObject(i).getString("id");
					pics.getJSONObject(i).put("is_save", s.select("user_albums", u -> me.optString("id").equals(u.optString("user_id"))
							&& picId.equals(u.optString("pic_id"))).isEmpty() ? "0" : "1");
				}
				a.put(row.put("pictures", pics));
			}
			return ok("").put("list", a);
		}
		case "setLove":
		case "unSetLove": {
			JSONObject album = s.find("albums", p(p, "album_id"));
			if (album == null) {
				return fail("相册不存在");
			}
			boolean on = action.equals("setLove");
			setLove(album, me.getString("id"), on);
			return ok(on ? "点赞成功" : "取消赞").put("love_nums", loveNums(album));
		}
		case "schedule": {
			List<JSONObject> all = s.select("schedule", o -> kid.equals(o.optString("k_id"))
					&& (cid == null || cid.equals(o.optString("cid"))));
			int today = LocalDate.now().getDayOfWeek().getValue();
			JSONArray days = new JSONArray();
			for (int d = 1; d <= 7; d++) {
				JSONArray lessons = new JSONArray();
				for (JSONObject o : all) {
					if (o.optString("day_time").equals(String.valueOf(d))) {
						lessons.put(copy(o, "id", "k_id", "g_id", "content", "time_quantum", "day_time"));
					}
				}
				if (d <= 5 || lessons.length() > 0) {
					days.put(new JSONObject().put("time", WEEK[d - 1]).put("is_today", d == today ? "1" : "0").put("list", lessons));
				}
			}
			return ok("").put("list", days);
		}
		case "notices":
		case "newsList": {
			boolean news = action.equals("newsList");
			JSONArray a = new JSONArray();
			for (JSONObject o : page(newestFirst(s.select(news ? "news" : "notices", o -> kid.equals(o.optString("k_id")))), p)) {
				a.put(news ? copy(o, "id", "k_id", "content", "title", "intro", "pic", "add_time")
						: copy(o, "id", "content", "intro", "k_id", "title", "add_time"));
			}
			return ok("").put("list", a);
		}
		case "schoolDetail": {
			JSONObject k = s.find("kindergartens", kid);
			if (k == null) {
				return fail("幼儿园不存在");
			}
			return ok("").put("content", k.optString("content")).put("pictures", s.pictures(k.optString("pic_ids")));
		}
		case "teacherShow": {
			JSONArray a = new JSONArray();
			for (JSONObject t : page(s.select("teachers", o -> kid.equals(o.optString("k_id"))), p)) {
				JSONObject row = copy(t, "id", "name", "phone", "token", "logo", "password", "technical_post", "gender", "rank",
						"liveness", "age", "intro", "k_id", "pic_ids").put("token", "").put("password", "");
				a.put(row.put("pictures", s.pictures(t.optString("pic_ids"))));
			}
			return ok("").put("list", a);
		}
		case "emailTo":
			if (p(p, "content") == null) {
				return fail("请输入内容");
			}
			s.table("emails").put(new JSONObject().put("id", s.nextId("emails")).put("user_id", me.getString("id"))
					.put("k_id", p(p, "k_id", me.optString("k_id"))).put("content", p(p, "content")).put("add_time", now()));
			return ok("发送成功");
		case "saveTo": {
			JSONObject pic = s.find("pictures", p(p, "pid"));
			if (pic == null) {
				return fail("图片不存在");
			}
			String uid = me.getString("id");
			if (s.first("user_albums", o -> uid.equals(o.optString("user_id")) && pic.optString("id").equals(o.optString("pic_id"))) != null) {
				return fail("已经保存过了");
			}
			String time = now();
			s.table("user_albums").put(new JSONObject().put("id", s.nextId("user_albums")).put("user_id", uid)
					.put("pic_id", pic.getString("id")).put("pic", p(p, "url", pic.optString("pic"))).put("add_time", time)
					.put("day_time", day(time)).put("month_time", month(time)));
			return ok("保存成功");
		}
		case "noticeDetail":
		case "newsDetail": {
			JSONObject o = s.find(action.equals("newsDetail") ? "news" : "notices", p(p, action.equals("newsDetail") ? "news_id" : "nid"));
			if (o == null) {
				return h5("内容不存在", "", "");
			}
			return h5(o.optString("title").isEmpty() ? o.optString("intro") : o.optString("title"), o.optString("add_time"), o.optString("content"));
		}
		}
		return null;
	}
}
