// Stand-in for the shop's remote server: the circle (Circle/*): subjects, likes, shares, comments, kicks, quiets.
package stubserver;

import static stubserver.ShopServer.*;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/** A subject's author owns its circle: only the owner kicks and silences; kicked users are shut out. */
final class CircleRoutes {
	static void register() {
		route("Circle/getSubject", r -> {
			JSONObject s = subject(r), view = author(copy(s));
			int userId = member(r, s);
			JSONArray goods = new JSONArray(), ids = (JSONArray) view.remove("goods");
			for (int i = 0; i < ids.length(); i++) {
				goods.put(store().goods.get(ids.getInt(i)));
			}
			List<JSONObject> comments = comments(s);
			put(view, "like_num", set(store().likes, s).size(), "is_like", set(store().likes, s).contains(userId) ? 1 : 0,
					"comment_num", comments.size(), "comments", new JSONArray(comments), "subject_goods", goods);
			JSONObject permission = json("is_admin", userId == s.optInt("user_id") ? 1 : 0,
					"is_quiet", set(store().quiets, s).contains(userId) ? 1 : 0);
			return put(ok(json("result", json("subject", view))), "permission", permission);
		});
		route("Circle/addSubjectLike", r -> like(r, true, "已经点过赞了"));
		route("Circle/cancelLiked", r -> like(r, false, "还没有点赞"));
		route("Circle/addShareSubject", r -> {
			JSONObject s = subject(r);
			member(r, s);
			return ok(json("share_num", put(s, "share_num", s.optInt("share_num") + 1).optInt("share_num")));
		});
		route("Circle/addKick", r -> ownerAction(r, "kick_user_id", store().kicks, "该用户已被踢出"));
		route("Circle/addQuiet", r -> ownerAction(r, "quiet_user_id", store().quiets, "该用户已被禁言"));
		route("Circle/deleteSubjectComment", r -> { // by its author or the owner
			JSONObject c = need(store().subjectComments.get(r.num("subject_comment_id")), "评论不存在");
			int userId = user(r).optInt("id");
			need(userId == c.optInt("user_id") || userId == store().subjects.get(c.optInt("subject_id")).optInt("user_id"),
					"只能删除自己的评论");
			store().subjectComments.remove(c.optInt("id"));
			return ok(null);
		});
		route("Circle/getSubjectCommentList", r -> {
			JSONObject s = subject(r);
			member(r, s);
			return ok(page(comments(s), r.data));
		});
	}

	private static JSONObject like(Request r, boolean like, String already) {
		JSONObject s = subject(r);
		Set<Integer> likes = set(store().likes, s);
		need(like ? likes.add(member(r, s)) : likes.remove(member(r, s)), already);
		return ok(json("like_num", likes.size()));
	}

	/** addKick, addQuiet: the owner puts the user named by key, found through one of the subject's comments, in a set. */
	private static JSONObject ownerAction(Request r, String key, Map<Integer, Set<Integer>> sets, String already) {
		JSONObject c = need(store().subjectComments.get(r.num("comment_id")), "评论不存在");
		JSONObject s = store().subjects.get(c.optInt("subject_id"));
		int target = r.num(key);
		need(user(r).optInt("id") == s.optInt("user_id"), "只有圈主可以这样做");
		need(store().user(target) != null && target != s.optInt("user_id"), "不能对这个用户这样做");
		need(set(sets, s).add(target), already);
		return ok(null);
	}

	private static JSONObject subject(Request r) {
		return need(store().subjects.get(r.num("subject_id")), "帖子不存在");
	}

	/** The asking user's id, unless kicked out of the subject's circle. */
	private static int member(Request r, JSONObject s) {
		int userId = user(r).optInt("id");
		need(!set(store().kicks, s).contains(userId), "你已被移出该圈子");
		return userId;
	}

	private static List<JSONObject> comments(JSONObject s) {
		List<JSONObject> list = MallRoutes.select(store().subjectComments.values(), c -> c.optInt("subject_id") == s.optInt("id"));
		list.replaceAll(c -> author(copy(c)));
		return list;
	}

	/** Adds the nickname and head image of the record's user. */
	private static JSONObject author(JSONObject o) {
		JSONObject u = store().user(o.optInt("user_id"));
		return put(o, "nickname", u.optString("nickname"), "head_img", u.optString("head_img"));
	}

	private static Set<Integer> set(Map<Integer, Set<Integer>> sets, JSONObject s) {
		return sets.computeIfAbsent(s.optInt("id"), k -> new HashSet<>());
	}
}
