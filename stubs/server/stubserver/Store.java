// Stand-in for the shop's remote server: its in-memory data, seeded fresh on every ShopServer.start().
package stubserver;

import static stubserver.ShopServer.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records are JSONObjects with the fields the replies carry; ids come from one counter. Seeded users:
 * <ul>
 * <li>id 1, phone 13800000001, password 123456: no referrer (userpid "0": login then goes to BindDealerActivity),
 * invitation code KW0001, no trade password, score 100, balance (price) 0.00; owns the circle subject;</li>
 * <li>id 2, phone 13800000002, password 654321: referred by user 1 (userpid "1"), invitation code KW0002,
 * trade password 888888, score 1000, balance 500.00; has a shipped order (status 3).</li>
 * </ul>
 * Goods 3-23: type 0 达人定制 (12, for paging), 1 TOP生活, 2 高级定制, 3 积分商城 (paid in score, not for the cart);
 * group goods 24-25, ads 26-31, user 2's order 32, the circle subject 33 with comments 34 (user 1) and 35 (user 2).
 */
public final class Store {
	public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
	/** The verification code last sent to each phone, and the phones whose code has been checked. */
	public final Map<String, String> codes = new HashMap<>();
	public final Set<String> checked = new HashSet<>();
	public final Map<Integer, JSONObject> goods = new LinkedHashMap<>();
	public final List<JSONObject> cats = new ArrayList<>(), groupGoods = new ArrayList<>(), ads = new ArrayList<>();
	/** user id → goods id → cart line (Store.line). */
	public final Map<Integer, Map<Integer, JSONObject>> carts = new HashMap<>();
	public final Map<Integer, JSONObject> addresses = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
	public final List<JSONObject> comments = new ArrayList<>(), afterSales = new ArrayList<>();
	public final Map<Integer, JSONObject> subjects = new LinkedHashMap<>(), subjectComments = new LinkedHashMap<>();
	/** subject id → ids of the users who liked it, were kicked out of its circle, were silenced there. */
	public final Map<Integer, Set<Integer>> likes = new HashMap<>(), kicks = new HashMap<>(), quiets = new HashMap<>();
	/** Served files by path: uploads under /uploads/; /img/NAME.png is made on demand. */
	public final Map<String, byte[]> files = new HashMap<>();
	private int lastId;

	Store() {
		newUser("13800000001", "123456", "小明", "0");
		put(newUser("13800000002", "654321", "小红", "1"), "tradepwd", "888888", "score", "1000", "price", "500.00",
				"sex", "2", "city", "上海");
		String[] cat = { "服饰", "家居", "食品" };
		for (int i = 1; i <= 3; i++) {
			cats.add(json("cat_id", String.valueOf(i), "name", cat[i - 1], "img", img("cat" + i)));
		}
		for (int i = 1; i <= 12; i++) {
			newGoods(0, 1, "达人定制款 No." + i, 59 + 10 * i, 0);
		}
		newGoods(1, 2, "TOP生活 香薰蜡烛", 88, 0);
		JSONObject tea = newGoods(1, 3, "TOP生活 绿茶礼盒", 128, 0);
		newGoods(1, 2, "TOP生活 保温杯", 99, 0);
		JSONObject suit = newGoods(2, 1, "高级定制 西装", 2999, 0);
		newGoods(2, 1, "高级定制 旗袍", 1999, 0);
		newGoods(2, 1, "高级定制 皮鞋", 1299, 0);
		newGoods(3, 2, "积分兑换 雨伞", 0, 300);
		newGoods(3, 2, "积分兑换 茶杯", 0, 200);
		newGoods(3, 2, "积分兑换 笔记本", 0, 100);
		for (JSONObject g : new JSONObject[] { tea, suit }) {
			groupGoods.add(put(copy(g), "id", nextId(), "group_price", money(g.optDouble("price") * 0.8),
					"end_time", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 86400), "join_num", 3));
		}
		for (int i = 0; i < 6; i++) {
			int id = nextId();
			ads.add(json("id", id, "type", 1 + i / 2, "img", img("ad" + id), "url", ""));
		}
		int id = nextId();
		orders.put(id, json("id", id, "order_code", "KW" + now() + id, "user_id", 2, "created_time", now(),
				"price", suit.optString("price"), "score", 0, "status", 3, "pay_type", 1, "post_type", 1, "type", 1,
				"goods", new JSONArray().put(put(line(suit, 1, "标准版"), "commented", 0))));
		id = nextId();
		subjects.put(id, json("id", id, "user_id", 1, "circle_id", "1", "title", "春季穿搭分享", "content",
				"这季的达人定制款怎么搭？欢迎晒图。", "img", img("subject" + id), "created_time", now(), "share_num", 0,
				"goods", new JSONArray().put(3).put(4)));
		for (int u = 1; u <= 2; u++) {
			int c = nextId();
			subjectComments.put(c, json("id", c, "subject_id", id, "user_id", u, "content", u == 1 ? "先放两套我的搭配。"
					: "No.2 很好看！", "created_time", now()));
		}
		byte[] page = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>使用本应用即表示您同意本协议。</body></html>"
				.getBytes(StandardCharsets.UTF_8);
		files.put("/phpcms/templates/default/TopLifeApp/UseAgreement.html", page);
		files.put("/web/download/agreement.html", page);
	}

	public int nextId() {
		return ++lastId;
	}

	public JSONObject user(int id) {
		return users.get(id);
	}

	public JSONObject userByPhone(String phone) {
		return find(users.values(), "phone", phone);
	}

	public JSONObject userByInvitation(String code) {
		return find(users.values(), "invitation", code);
	}

	/** A new user (also a test's own fixture); userpid is the referrer's id ("0": none); tradepwd is the trade password. */
	public JSONObject newUser(String phone, String password, String nickname, String userpid) {
		int id = nextId();
		JSONObject u = json("id", id, "phone", phone, "password", password, "tradepwd", "", "nickname", nickname,
				"sex", "1", "city", "北京", "head_img", img("head" + id), "userpid", userpid,
				"invitation", String.format("KW%04d", id), "score", "100", "price", "0.00", "birthday", "",
				"email", "", "introduction", "", "cardimg", "", "cardimg2", "", "reg_time", now(), "last_login_time", "",
				"circle_id", "1", "mark", 0);
		users.put(id, u);
		return u;
	}

	/** The user as replies show it: no passwords; tradecode is "" while no trade password is set. */
	JSONObject view(JSONObject user) {
		JSONObject v = copy(user);
		v.remove("password");
		v.remove("token");
		String trade = String.valueOf(v.remove("tradepwd"));
		return put(v, "tradecode", trade.isEmpty() ? "" : Integer.toHexString(trade.hashCode()));
	}

	/** New goods of the list type and category, 50 in stock (also a test's own fixture). */
	public JSONObject newGoods(int type, int cat, String name, double price, int score) {
		int id = nextId();
		JSONObject g = json("id", id, "goods_id", String.valueOf(id), "name", name, "price", money(price),
				"score", score, "img", img("goods" + id), "goods_num", 50, "type", type, "cat_id", String.valueOf(cat),
				"content", name + "，品质之选。", "goods_attr", "标准版,豪华版");
		goods.put(id, g);
		return g;
	}

	/** A cart or order line: the goods with the amount (goods_num) and the chosen goods_attr. */
	static JSONObject line(JSONObject g, int num, String attr) {
		return json("id", g.optInt("id"), "goods_id", g.optString("id"), "name", g.optString("name"),
				"price", g.optString("price"), "score", g.optInt("score"), "img", g.optString("img"),
				"goods_num", num, "goods_attr", attr);
	}

	Map<Integer, JSONObject> cart(int userId) {
		return carts.computeIfAbsent(userId, k -> new LinkedHashMap<>());
	}

	/** Keeps an uploaded file part under /uploads/ and returns its URL on the host the app called. */
	String upload(Request r, String part, String prefix) {
		String name = r.fileNames.get(part), path = "/uploads/" + prefix + "_" + nextId()
				+ (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
		files.put(path, r.files.get(part));
		return "http://" + (r.host.equals("null") ? "www.shop.example" : r.host) + path;
	}

	byte[] file(String path) {
		if (!path.startsWith("/img/") || !path.endsWith(".png")) {
			return files.get(path);
		}
		return files.computeIfAbsent(path, p -> { // a 16x16 PNG of one colour picked by the name
			BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 256; i++) {
				im.setRGB(i % 16, i / 16, Color.HSBtoRGB((p.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(im, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	static String img(String name) {
		return "http://www.shop.example/img/" + name + ".png";
	}

	static JSONObject find(Iterable<JSONObject> records, String field, String value) {
		for (JSONObject o : records) {
			if (!value.isEmpty() && value.equals(o.optString(field))) {
				return o;
			}
		}
		return null;
	}

	/** Of the web pages (PageRoutes): goods id → users who praised it; Top-life article id → users who praised it;
	 * lottery id → users who took its prize; game id → user id → best score. */
	public final Map<Integer, Set<Integer>> goodsPraises = new HashMap<>();
	public final Map<String, Set<Integer>> articlePraises = new HashMap<>(), prizes = new HashMap<>();
	public final Map<String, Map<Integer, Integer>> highScores = new HashMap<>();
}
