/* Stand-in for the school's API server: the information/* routes (contacts of the class, teacher and parent cards). */
package apistub;

import static apistub.ApiServer.*;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InformationRoutes {
	static Object handle(ApiServer s, String action, Map<String, String> p, JSONObject me) throws JSONException {
		switch (action) {
		case "addressListByAn": {
			String kid = p(p, "kid", me.optString("k_id")), cid = p(p, "cid", me.optString("cid"));
			JSONArray teachers = new JSONArray(), parents = new JSONArray(), groups = new JSONArray();
			for (JSONObject t : s.select("teachers", o -> kid.equals(o.optString("k_id")) && cid.equals(o.optString("cid")))) {
				teachers.put(copy(t, "id", "hx_name", "name", "phone", "token", "logo", "password", "technical_post", "gender", "rank",
						"liveness", "age", "intro", "k_id", "pic_ids", "bg_pic").put("token", "").put("password", ""));
			}
			for (JSONObject u : s.select("parents", o -> o != me && kid.equals(o.optString("k_id")) && cid.equals(o.optString("cid")))) {
				parents.put(UserRoutes.parentRow(u, true));
			}
			for (JSONObject g : s.select("groups", o -> kid.equals(o.optString("k_id")) && cid.equals(o.optString("cid")))) {
				groups.put(copy(g, "id", "name", "owner_id", "k_id", "g_id", "s_id", "desc", "groupid"));
			}
			return ok("").put("teachers", teachers).put("parents", parents).put("groups", groups);
		}
		case "linkTeacher": {
			JSONObject t = s.find("teachers", p(p, "tid"));
			if (t == null) {
				return fail("老师不存在");
			}
			return ok("").put("id", t.optString("id")).put("logo", t.optString("logo")).put("name", t.optString("name"))
					.put("age", t.optString("age")).put("gender", t.optString("gender")).put("rank", t.optString("rank", "0"))
					.put("technical_post", t.optString("technical_post")).put("intro", t.optString("intro"))
					.put("phone", t.optString("phone")).put("pictures", s.pictures(t.optString("pic_ids")));
		}
		case "linkPatriarch": {
			JSONObject u = s.find("parents", p(p, "pid"));
			if (u == null) {
				return fail("家长不存在");
			}
			JSONArray pics = new JSONArray();
			for (JSONObject post : newestFirst(s.select("circles", o -> !"1".equals(o.optString("type"))
					&& u.optString("id").equals(o.optString("user_id"))))) {
				JSONArray a = s.pictures(post.optString("pic_ids"));
				for (int i = 0; i < a.length(); i++) {
					pics.put(a.get(i));
				}
			}
			return ok("").put("id", u.optString("id")).put("logo", u.optString("logo")).put("name", u.optString("name"))
					.put("appellation", u.optString("appellation")).put("rank", u.optString("rank", "0"))
					.put("intro", u.optString("intro")).put("pictures", pics);
		}
		}
		return null;
	}
}
