/* Stand-in for the school's API server: the circle/* routes (the kindergarten's circle of posts, likes, publishing). */
package apistub;

import static apistub.ApiServer.*;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CircleRoutes {
	static Object handle(ApiServer s, String action, Map<String, String> p, JSONObject me) throws JSONException {
		switch (action) {
		case "shareList": {
			String kid = p(p, "kid", me.optString("k_id"));
			JSONArray a = new JSONArray();
			for (JSONObject o : page(newestFirst(s.select("circles", o -> kid.equals(o.optString("k_id")))), p)) {
				JSONObject author = author(s, o.optString("type"), o.optString("user_id"));
				a.put(copy(o, "id", "k_id", "type", "content", "pic_ids", "user_id", "add_time")
						.put("name", author == null ? "" : author.optString("name"))
						.put("rank", author == null ? "0" : author.optString("rank", "0"))
						.put("logo", author == null ? "" : author.optString("logo")).put("is_love", isLove(o, me))
						.put("love_nums", loveNums(o)).put("comment_nums", o.optString("comment_nums", "0"))
						.put("pictures", s.pictures(o.optString("pic_ids"))));
			}
			return ok("").put("list", a);
		}
		case "shareListInfo":
			return ok("").put("id", me.getString("id")).put("logo", me.optString("logo")).put("name", me.optString("name"))
					.put("appellation", me.optString("appellation")).put("rank", me.optString("rank", "0"))
					.put("bg_pic", me.optString("bg_pic"));
		case "growthRecord":
		case "otherShareList": {
			boolean teacher = action.equals("otherShareList");
			String uid = teacher ? p(p, "pid") : p(p, "uid", me.getString("id"));
			if (author(s, teacher ? "1" : "2", uid) == null) {
				return fail("用户不存在");
			}
			JSONArray a = new JSONArray();
			for (JSONObject o : page(newestFirst(s.select("circles", o -> uid.equals(o.optString("user_id"))
					&& teacher == "1".equals(o.optString("type")))), p)) {
				a.put(copy(o, "id", "k_id", "content", "pic_ids", "user_id", "type", "add_time")
						.put("day_time", day(o.optString("add_time"))).put("month_time", month(o.optString("add_time")))
						.put("is_love", isLove(o, me)).put("love_nums", loveNums(o)).put("comment_nums", o.optString("comment_nums", "0"))
						.put("pictures", s.pictures(o.optString("pic_ids"))));
			}
			return ok("").put("list", a);
		}
		case "titleInfo": {
			JSONObject u = author(s, p(p, "type", "2"), p(p, "pid"));
			if (u == null) {
				return fail("用户不存在");
			}
			return ok("").put("id", u.optString("id")).put("logo", u.optString("logo")).put("name", u.optString("name"))
					.put("rank", u.optString("rank", "0")).put("bg_pic", u.optString("bg_pic"));
		}
		case "setLove":
		case "unSetLove": {
			JSONObject post = s.find("circles", p(p, "circle_id"));
			if (post == null) {
				return fail("动态不存在");
			}
			boolean on = action.equals("setLove");
			setLove(post, me.getString("id"), on);
			return ok(on ? "点赞成功" : "取消赞").put("love_nums", loveNums(post));
		}
		case "releaseCircle": {
			String content = p(p, "content", ""), picIds = p(p, "pic_ids", "");
			JSONArray pics = s.pictures(picIds);
			if (pics.length() < (picIds.isEmpty() ? 0 : picIds.split(",").length)) {
				return fail("图片不存在");
			}
			if (content.isEmpty() && pics.length() == 0) {
				return fail("请输入内容或选择图片");
			}
			s.table("circles").put(new JSONObject().put("id", s.nextId("circles")).put("k_id", p(p, "kid", me.optString("k_id")))
					.put("type", "2").put("content", content).put("pic_ids", picIds).put("user_id", me.getString("id"))
					.put("add_time", now()).put("loves", new JSONArray()).put("comment_nums", "0"));
			return ok("发布成功");
		}
		}
		return null;
	}

	/** The author of a post: a teacher when type is "1", else a parent. */
	static JSONObject author(ApiServer s, String type, String id) throws JSONException {
		return s.find("1".equals(type) ? "teachers" : "parents", id);
	}
}
