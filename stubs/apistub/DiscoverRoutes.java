/* Stand-in for the school's API server: the discover/* routes (activities, parenting articles with likes and comments). */
package apistub;

import static apistub.ApiServer.*;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DiscoverRoutes {
	static Object handle(ApiServer s, String action, Map<String, String> p, JSONObject me) throws JSONException {
		switch (action) {
		case "activityArea": {
			JSONArray a = new JSONArray();
			for (JSONObject o : newestFirst(s.select("activities", o -> true))) {
				a.put(copy(o, "id", "type_id", "type", "pic", "content", "add_time", "url"));
			}
			return ok("").put("list", a);
		}
		case "parentingCapsule": {
			JSONObject groups = new JSONObject();
			for (JSONObject o : page(newestFirst(s.select("parenting", o -> true)), p)) {
				if (groups.optJSONArray(o.optString("time")) == null) {
					groups.put(o.optString("time"), new JSONArray());
				}
				groups.getJSONArray(o.optString("time")).put(copy(o, "id", "type_id", "type", "content", "pic", "intro", "add_time", "time"));
			}
			return ok("").put("list", groups);
		}
		case "commentList": {
			JSONObject article = s.find("parenting", p(p, "parenting_id"));
			if (article == null) {
				return fail("文章不存在");
			}
			JSONArray a = new JSONArray();
			for (JSONObject c : page(newestFirst(s.select("comments", o -> article.optString("id").equals(o.optString("mtip_id")))), p)) {
				JSONObject u = CircleRoutes.author(s, c.optString("type"), c.optString("user_id"));
				a.put(copy(c, "id", "mtip_id", "user_id", "type", "content", "add_time").put("logo", u == null ? "" : u.optString("logo"))
						.put("name", u == null ? "" : u.optString("name")).put("time", c.optString("add_time")));
			}
			return ok("").put("love_nums", loveNums(article)).put("is_love", isLove(article, me)).put("list", a);
		}
		case "setComment": {
			JSONObject article = s.find("parenting", p(p, "parenting_id"));
			if (article == null) {
				return fail("文章不存在");
			}
			if (p(p, "content") == null) {
				return fail("请输入评论内容");
			}
			s.table("comments").put(new JSONObject().put("id", s.nextId("comments")).put("mtip_id", article.getString("id"))
					.put("user_id", me.getString("id")).put("type", "2").put("content", p(p, "content")).put("add_time", now()));
			return ok("评论成功");
		}
		case "setLove":
		case "unSetLove": {
			JSONObject article = s.find("parenting", p(p, "parenting_id"));
			if (article == null) {
				return fail("文章不存在");
			}
			boolean on = action.equals("setLove");
			if (!setLove(article, me.getString("id"), on)) {
				return fail(on ? "已经赞过了" : "还没有赞过");
			}
			return ok(on ? "点赞成功" : "取消赞").put("love_nums", loveNums(article));
		}
		case "parentingDetail":
		case "activityDetail": {
			boolean parenting = action.equals("parentingDetail");
			JSONObject o = s.find(parenting ? "parenting" : "activities", p(p, parenting ? "parenting_id" : "activity_id"));
			return o == null ? h5("内容不存在", "", "")
					: h5(o.optString(parenting ? "intro" : "title"), o.optString("add_time"), o.optString("content"));
		}
		}
		return null;
	}
}
