// Stand-in for the shop's remote server: the calls of the app's local web pages (Html5Activity): goods praises and
// comments, hot searches, top lists, Top-life goods and article praises, game high scores and prizes.
package stubserver;

import static stubserver.ShopServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class PageRoutes {
	static void register() {
		route("Mall/getGoodsInfo", r -> { // the goods record, with its praises and comments for the detail pages
			JSONObject g = goods(r);
			Set<Integer> p = set(store().goodsPraises, g.optInt("id"));
			return ok(put(copy(g), "description", g.optString("content"),
					"praise_num", p.size(), "is_praise", p.contains(r.num("user_id")) ? 1 : 0, "comments", comments(g)));
		});
		route("Mall/praiseGoods", r -> {
			need(set(store().goodsPraises, goods(r).optInt("id")).add(user(r).optInt("id")), "您已经赞过了");
			return ok(null);
		});
		route("Mall/cancelPraiseGoods", r -> {
			need(set(store().goodsPraises, goods(r).optInt("id")).remove(user(r).optInt("id")), "您还没有赞过");
			return ok(true);
		});
		route("Mall/getGoodsComments", r -> ok(json("list", comments(goods(r)))));
		route("Mall/getHotSearch", r -> { // the names of the most praised goods
			JSONArray list = new JSONArray();
			for (JSONObject g : ranked(store().goods.values(), 8)) {
				list.put(g.optString("name"));
			}
			return ok(json("list", list));
		});
		route("TopLife/getTopList", r -> { // a list per goods category: its most praised goods
			need(Store.find(store().cats, "cat_id", r.str("toplist_id")), "榜单不存在");
			JSONArray list = new JSONArray();
			for (JSONObject g : ranked(MallRoutes.select(store().goods.values(),
					g -> g.optString("cat_id").equals(r.str("toplist_id"))), 10)) {
				list.put(json("goods_id", g.optInt("id"), "name", g.optString("name"), "price", g.optString("price")));
			}
			return ok(json("list", list));
		});
		route("TopLife/getGoodsInfo", r -> {
			JSONObject g = goods(r);
			return ok(json("id", g.optInt("id"), "goods_id", g.optString("id"), "name", g.optString("name"),
					"price", g.optString("price"), "description", g.optString("content")));
		});
		route("TopLife/isHaveBeenLiked", r -> ok(json("flag", article(r).contains(user(r).optInt("id")) ? 1 : 0)));
		route("TopLife/praise", r -> {
			need(article(r).add(user(r).optInt("id")), "您已经赞过了");
			return ok(null);
		});
		route("TopLife/cancelPraise", r -> {
			need(article(r).remove(user(r).optInt("id")), "您还没有赞过");
			return ok(null);
		});
		route("Game/uploadScore", r -> { // keeps each user's best score of the game; answers the best ten
			int userId = user(r).optInt("id"), score = r.num("score");
			need(r.str("game_id").matches("[12]"), "游戏不存在");
			need(score >= 0, "分数有误");
			Map<Integer, Integer> best = store().highScores.computeIfAbsent(r.str("game_id"), k -> new HashMap<>());
			best.merge(userId, score, Math::max);
			List<Map.Entry<Integer, Integer>> all = new ArrayList<>(best.entrySet());
			all.sort((a, b) -> b.getValue() - a.getValue());
			JSONArray list = new JSONArray();
			for (int i = 0; i < all.size() && i < 10; i++) {
				list.put(json("nickname", store().user(all.get(i).getKey()).optString("nickname"),
						"score", all.get(i).getValue()));
			}
			return ok(json("list", list));
		});
		route("Game/receivePrize", r -> { // one prize per user and lottery
			int userId = user(r).optInt("id");
			need(!r.str("lottery_id").isEmpty(), "抽奖活动不存在");
			need(set(store().prizes, r.str("lottery_id")).add(userId), "您已经领取过该奖品");
			return ok(null);
		});
	}

	private static JSONObject goods(Request r) {
		return need(store().goods.get(r.num("goods_id")), "商品不存在");
	}

	/** The users who praised the Top-life article evaluation_id. */
	private static Set<Integer> article(Request r) {
		need(!r.str("evaluation_id").isEmpty(), "文章不存在");
		return set(store().articlePraises, r.str("evaluation_id"));
	}

	/** The goods' comments, newest first, as {nickname, content, time}. */
	private static JSONArray comments(JSONObject g) {
		JSONArray list = new JSONArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<JSONObject> all = MallRoutes.select(store().comments, c -> c.optString("goods_id").equals(g.optString("id")));
		Collections.reverse(all);
		for (JSONObject c : all) {
			list.put(json("nickname", c.optString("nickname"), "content", c.optString("content"),
					"time", f.format(new Date(c.optLong("created_time") * 1000))));
		}
		return list;
	}

	/** At most n of the goods, the most praised first (stored order among equals). */
	private static List<JSONObject> ranked(Collection<JSONObject> goods, int n) {
		List<JSONObject> list = new ArrayList<>(goods);
		list.sort((a, b) -> set(store().goodsPraises, b.optInt("id")).size() - set(store().goodsPraises, a.optInt("id")).size());
		return list.subList(0, Math.min(n, list.size()));
	}

	private static <K> Set<Integer> set(Map<K, Set<Integer>> sets, K key) {
		return sets.computeIfAbsent(key, k -> new HashSet<>());
	}
}
