// Stand-in for the shop's remote server: accounts (User/*, UserInfo/*).
package stubserver;

import static stubserver.ShopServer.*;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class UserRoutes {
	/** UserInfo/editorInfo: type → user field. */
	static final Map<Integer, String> EDIT_TYPES = new HashMap<>(Map.of(1, "nickname", 2, "city", 3, "sex"));
	/** UserInfo/save_info: the keys AccountManager names. */
	static final Set<String> INFO_KEYS = Set.of("sex", "city", "email", "introduction", "birthday", "nickname", "passwd");
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		route("User/login", r -> { // LoginManager posts phone, TopicManager posts a bare JSON {name, password}
			JSONObject u = store().userByPhone(r.data.optString("phone", r.str("name")));
			need(u != null && !u.optString("password").isEmpty()
					&& u.optString("password").equals(r.str("password")), "手机号或密码错误");
			return ok(info(put(u, "last_login_time", now())));
		});
		route("User/thirdPartyLogin", UserRoutes::thirdPartyLogin);
		route("User/getCode", r -> { // registration
			String phone = phone(r);
			refuse(store().userByPhone(phone) != null, "该手机号已注册");
			return sendCode(phone);
		});
		route("User/passwordRecover", r -> { // forgot (trade) password; with old_phone, a change of phone
			String phone = phone(r);
			Store s = store();
			if (r.data.has("old_phone")) {
				need(s.userByPhone(phone) == null, "该手机号已被使用");
				refuse(s.userByPhone(r.str("old_phone")) == null, "原手机号未注册");
			} else {
				refuse(s.userByPhone(phone) == null, "该手机号未注册");
			}
			return sendCode(phone);
		});
		route("User/registerOne", UserRoutes::checkCode);
		route("User/registerTwo", r -> {
			Store s = store();
			String phone = phone(r), pwd = r.str("password"), nickname = r.str("nickname");
			need(s.checked.contains(phone), "请先验证手机号");
			need(s.userByPhone(phone) == null, "该手机号已注册");
			need(!nickname.isEmpty(), "昵称不能为空");
			need(!pwd.isEmpty() && pwd.equals(r.str("confirm_password")), "两次输入的密码不一致");
			JSONObject ref = need(s.userByInvitation(r.str("invitation")), "邀请码不存在");
			s.newUser(phone, pwd, nickname, ref.optString("id"));
			s.checked.remove(phone);
			return ok(null);
		});
		route("User/validateCode", r -> setPassword(r, "password"));
		route("User/validateCode2", r -> setPassword(r, "tradepwd"));
		route("User/bindDealer", r -> { // for BindDealerActivity: {user_id, invitation}
			JSONObject u = user(r);
			need(u.optString("userpid").matches("0?"), "已绑定推荐人");
			JSONObject ref = need(store().userByInvitation(r.str("invitation")), "邀请码不存在");
			need(ref != u, "不能绑定自己的邀请码");
			return ok(info(put(u, "userpid", ref.optString("id"))));
		});
		route("User/mark", r -> {
			put(user(r), "mark", 1);
			return ok(null);
		});
		route("User/checkMark", r -> ok(json("mark", user(r).optInt("mark"))));
		route("UserInfo/showInfo", r -> ok(info(user(r))));
		route("UserInfo/editorInfo", r -> {
			JSONObject u = user(r);
			set(u, need(EDIT_TYPES.get(r.num("type")), "不支持的修改类型"), r.str("val"));
			return ok(null);
		});
		route("UserInfo/save_info", r -> {
			JSONObject u = user(r, "uid");
			String key = r.str("key"), value = r.str("value");
			need(INFO_KEYS.contains(key), "不支持的修改项");
			if (key.equals("passwd")) {
				need(u.optString("password").equals(r.str("npwd")), "原密码错误");
				need(!value.isEmpty(), "新密码不能为空");
				put(u, "password", value);
			} else {
				set(u, key, value);
			}
			return ok(null);
		});
		route("UserInfo/saveIdImg", r -> {
			JSONObject u = user(r);
			need(r.data.has("cardimg") || r.data.has("cardimg2"), "请上传身份证照片");
			put(u, "cardimg", r.data.optString("cardimg", u.optString("cardimg")),
					"cardimg2", r.data.optString("cardimg2", u.optString("cardimg2")));
			return ok(null);
		});
		route("UserInfo/save_headimg", r -> { // multipart: data {user_id} and the image img[0]
			JSONObject u = user(r);
			String part = need(r.files.keySet().stream().filter(k -> k.startsWith("img")).findFirst().orElse(null),
					"请选择头像图片");
			put(u, "head_img", store().upload(r, part, "head" + u.optInt("id")));
			return ok(null);
		});
		route("UserInfo/show_headimg", r -> ok(new JSONArray().put(json("large", user(r).optString("head_img")))));
		route("UserInfo/getHtml", r -> {
			int type = r.num("type");
			need(type == 1 || type == 2, "没有这个页面");
			return ok(json("filepath", type == 1 ? "http://app.example/web/download/agreement.html"
					: "http://agreement.example/phpcms/templates/default/TopLifeApp/UseAgreement.html"));
		});
	}

	/** Signs in the user of (type, open_id), made from the platform's profile on the first sign-in. */
	private static JSONObject thirdPartyLogin(Request r) {
		String type = r.str("type"), openId = r.str("open_id");
		need(!type.isEmpty() && !openId.isEmpty(), "授权信息不完整");
		JSONObject u = null;
		for (JSONObject o : store().users.values()) {
			if (type.equals(o.optString("type")) && openId.equals(o.optString("open_id"))) {
				u = o;
			}
		}
		if (u == null) {
			u = put(store().newUser("", "", r.data.optString("nickname", "用户"), "0"), "type", type, "open_id", openId);
			for (String k : new String[] { "head_img", "city", "sex" }) {
				put(u, k, r.str(k).isEmpty() ? u.opt(k) : r.str(k));
			}
		}
		return ok(info(put(u, "token", r.str("token"), "last_login_time", now())));
	}

	/** Sends a code by printing it to the server's log, and keeps it. */
	private static JSONObject sendCode(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1_000_000));
		store().codes.put(phone, code);
		store().checked.remove(phone);
		System.out.println("[stub shop] verification code for " + phone + ": " + code);
		return json("code", 1000, "msg", "system ok");
	}

	/** User/registerOne: marks the phone checked; with old_phone, moves that user to the phone. */
	private static JSONObject checkCode(Request r) {
		Store s = store();
		String phone = phone(r), code = r.str("validation_code");
		need(!code.isEmpty() && code.equals(s.codes.get(phone)), "验证码错误");
		if (r.data.has("old_phone")) {
			JSONObject u = need(s.userByPhone(r.str("old_phone")), "原手机号未注册");
			need(s.userByPhone(phone) == null, "该手机号已被使用");
			put(u, "phone", phone);
		} else {
			s.checked.add(phone);
		}
		s.codes.remove(phone);
		return ok(null);
	}

	/** validateCode, validateCode2: sets the (trade) password of a phone whose code was checked. */
	private static JSONObject setPassword(Request r, String field) {
		Store s = store();
		String phone = phone(r), pwd = r.str("password");
		JSONObject u = s.userByPhone(phone);
		need(!pwd.isEmpty(), "密码不能为空");
		need(u != null && s.checked.remove(phone), "请先验证手机号");
		put(u, field, pwd);
		return ok(null);
	}

	private static void set(JSONObject u, String field, String value) {
		need(!value.trim().isEmpty(), "内容不能为空");
		need(!field.equals("sex") || value.matches("[12]"), "性别只能是1（男）或2（女）");
		put(u, field, value.trim());
	}

	private static String phone(Request r) {
		String phone = r.str("phone");
		need(phone.matches("1\\d{10}"), "请输入正确的手机号码");
		return phone;
	}

	/** Refuses a code request with 1103 (RegisterActivity1 shows its own text for it). */
	private static void refuse(boolean refused, String msg) {
		if (refused) {
			throw new Refusal(1103, msg);
		}
	}

	/** The login reply's data: an array holding the user. */
	private static JSONArray info(JSONObject u) {
		return new JSONArray().put(store().view(u));
	}
}
