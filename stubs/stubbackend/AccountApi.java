/*
 * Stub backend, account endpoints: start-up (openData, checkVersion), login, register, password
 * retrieval, third-party sign-in and binding, verification codes, logout, address metadata and the
 * seller's own profile (indiv!sellerDate). Part of the small working replacement of the app's HTTP
 * backend (see StubBackend).
 */
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Random;

import static stubbackend.StubBackend.fail;
import static stubbackend.StubBackend.ok;
import static stubbackend.StubBackend.str;

public final class AccountApi {

	private static final Random RANDOM = new Random();

	/** UserInfo fields copied as they are from the seller record. */
	private static final String[] USER_FIELDS = {"sellerId", "userId", "name", "name_", "nickName", "iconUrl",
			"phone", "storeId", "overseasAddress", "certification", "sellerLv", "bindEmail", "followerNum",
			"turnoverRate", "rateOfPraise", "productNum"};

	private AccountApi() {
	}

	static void register(StubBackend b) {
		b.handlers.put("basic!openData", AccountApi::openData);
		b.handlers.put("base!checkVersion", AccountApi::checkVersion);
		b.handlers.put("basic!sellerLogin", AccountApi::login);
		b.handlers.put("basic!sellerRegister", AccountApi::sellerRegister);
		b.handlers.put("basic!sellerRetrievePwd", AccountApi::retrievePwd);
		b.handlers.put("base!identifingCode", AccountApi::identifyingCode);
		b.handlers.put("base!logout", AccountApi::logout);
		b.handlers.put("basic!validSellerLoginByThird", AccountApi::thirdLogin);
		b.handlers.put("basic!sellerLoginByThird", AccountApi::thirdBind);
		b.handlers.put("base!queryAddrMeta", AccountApi::addrMeta);
		b.handlers.put("indiv!sellerDate", AccountApi::sellerDate);
	}

	/**
	 * The UserInfo answer for a seller: profile fields, payPwd 0/2, the third identity the token
	 * signed in with (else the last bound one), the token.
	 */
	public static JsonObject userInfo(StubBackend b, JsonObject seller, String token) {
		JsonObject u = new JsonObject();
		for (String f : USER_FIELDS) {
			if (seller.has(f)) {
				u.add(f, seller.get(f));
			}
		}
		u.addProperty("payPwd", str(seller, "payPassword") == null ? 0 : 2);
		JsonArray thirds = b.list("thirdAccounts");
		JsonElement used = token == null ? null : b.obj("thirdSessions").get(token);
		if (used != null) {
			thirds = new JsonArray();
			thirds.add(used);
		}
		for (JsonElement e : thirds) {
			JsonObject t = e.getAsJsonObject();
			if (str(seller, "sellerId").equals(str(t, "sellerId"))) {
				u.addProperty("thirdType", str(t, "thirdType"));
				u.addProperty("thirdId", str(t, "thirdId"));
				u.addProperty("thirdName", str(t, "thirdName"));
			}
		}
		if (token != null) {
			u.addProperty("token", token);
		}
		return u;
	}

	/** Issues a token and answers the seller's UserInfo. */
	static JsonObject loggedIn(StubBackend b, JsonObject seller, StubBackend.Req r) {
		return loggedIn(b, seller, r, null);
	}

	/** As above; a third-party sign-in's token keeps the identity it used (store "thirdSessions"). */
	static JsonObject loggedIn(StubBackend b, JsonObject seller, StubBackend.Req r, JsonObject third) {
		if (r.p("external") != null) {
			seller.addProperty("external", r.p("external"));
		}
		String token = b.issueToken(str(seller, "sellerId"));
		if (third != null) {
			b.obj("thirdSessions").add(token, third);
		}
		return ok(userInfo(b, seller, token));
	}

	/** basic!openData: token (required), external. Records the open; a bad token answers -1. */
	static JsonObject openData(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return StubBackend.badToken();
		}
		seller.addProperty("external", r.p("external", "1"));
		seller.addProperty("lastOpenTime", System.currentTimeMillis());
		return ok();
	}

	/** base!checkVersion: type, clientType. Answers the stored VersionInfo. */
	static JsonObject checkVersion(StubBackend b, StubBackend.Req r) {
		return ok(b.obj("version"));
	}

	/** basic!sellerLogin: email, password (md5 hex), external. */
	static JsonObject login(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.find("sellers", "email", r.p("email"));
		if (seller == null || r.p("password") == null || !r.p("password").equals(str(seller, "password"))) {
			return fail("账号或密码错误");
		}
		return loggedIn(b, seller, r);
	}

	/** basic!sellerRegister: external, email, password (md5 hex), overseasAddress. */
	static JsonObject sellerRegister(StubBackend b, StubBackend.Req r) {
		String email = r.p("email");
		String password = r.p("password");
		if (email == null || !email.contains("@") || password == null) {
			return fail("请填写正确的邮箱和密码");
		}
		if (b.find("sellers", "email", email) != null) {
			return fail("该邮箱已注册");
		}
		return loggedIn(b, newSeller(b, email, password, r.p("overseasAddress")), r);
	}

	/** A new, active, not yet certified seller with an empty store. */
	static JsonObject newSeller(StubBackend b, String email, String password, String overseasAddress) {
		String sellerId = b.newId("s");
		String storeId = b.newId("st");
		String name = email.substring(0, email.indexOf('@'));
		JsonObject s = new JsonObject();
		s.addProperty("sellerId", sellerId);
		s.addProperty("userId", "u-" + sellerId);
		s.addProperty("email", email);
		s.addProperty("password", password);
		s.addProperty("name", name);
		s.addProperty("nickName", name);
		s.addProperty("overseasAddress", overseasAddress);
		s.addProperty("external", "1");
		s.addProperty("storeId", storeId);
		s.addProperty("certification", 0);
		s.addProperty("sellerLv", 0);
		s.addProperty("bindEmail", 2);
		s.addProperty("balance", "0.00");
		s.addProperty("freezingAmount", "0.00");
		s.addProperty("followerNum", "0");
		s.addProperty("turnoverRate", "0%");
		s.addProperty("rateOfPraise", "0%");
		s.addProperty("productNum", "0");
		b.list("sellers").add(s);
		JsonObject store = new JsonObject();
		store.addProperty("storeId", storeId);
		store.addProperty("sellerId", sellerId);
		store.addProperty("storeIntroduce", "");
		store.addProperty("purInstructions", "");
		store.addProperty("overseasAddress", overseasAddress);
		store.addProperty("deliveryType", "直邮");
		store.addProperty("followerNum", "0");
		store.addProperty("volume", "0");
		store.addProperty("productNum", "0");
		store.addProperty("payNum", "0");
		store.addProperty("refundNum", "0");
		store.addProperty("countComment", "0");
		store.addProperty("praiseNum", "0");
		b.list("stores").add(store);
		return s;
	}

	/** basic!sellerRetrievePwd: email. Sets a new 6-digit password and "mails" it (store "mails"). */
	static JsonObject retrievePwd(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.find("sellers", "email", r.p("email"));
		if (seller == null) {
			return fail("该邮箱未注册");
		}
		String plain = String.format("%06d", RANDOM.nextInt(1000000));
		seller.addProperty("password", md5(plain));
		JsonObject mail = new JsonObject();
		mail.addProperty("email", r.p("email"));
		mail.addProperty("password", plain);
		mail.addProperty("time", System.currentTimeMillis());
		b.list("mails").add(mail);
		return ok();
	}

	/** base!identifingCode: phone (or email), type (0 register, 1 password, 2 bind phone, 3 pay password). */
	static JsonObject identifyingCode(StubBackend b, StubBackend.Req r) {
		String target = r.p("phone", r.p("email"));
		if (target == null) {
			return fail("请输入手机号码");
		}
		String type = r.p("type", "0");
		removeCode(b, target, type);
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JsonObject c = new JsonObject();
		c.addProperty("target", target);
		c.addProperty("type", type);
		c.addProperty("code", code);
		c.addProperty("time", System.currentTimeMillis());
		b.list("smsCodes").add(c);
		JsonObject data = new JsonObject();
		data.addProperty("code", code);
		return ok(data);
	}

	/** True (and the code is used up) when `code` is the last one sent to target for this type. */
	public static boolean checkCode(StubBackend b, String target, String type, String code) {
		for (JsonElement e : b.list("smsCodes")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "target").equals(target) && str(c, "type").equals(type) && str(c, "code").equals(code)) {
				removeCode(b, target, type);
				return true;
			}
		}
		return false;
	}

	private static void removeCode(StubBackend b, String target, String type) {
		for (Iterator<JsonElement> it = b.list("smsCodes").iterator(); it.hasNext(); ) {
			JsonObject c = it.next().getAsJsonObject();
			if (str(c, "target").equals(target) && str(c, "type").equals(type)) {
				it.remove();
			}
		}
	}

	/** base!logout: token. Drops it; success even when it was unknown. */
	static JsonObject logout(StubBackend b, StubBackend.Req r) {
		b.dropToken(r.token());
		return ok();
	}

	/**
	 * basic!validSellerLoginByThird: thirdType, thirdId, thirdName, external. Logs in a bound identity;
	 * an unbound one is refused (status 0).
	 */
	static JsonObject thirdLogin(StubBackend b, StubBackend.Req r) {
		JsonObject bound = findThird(b, r.p("thirdType"), r.p("thirdId"));
		JsonObject seller = bound == null ? null : b.find("sellers", "sellerId", str(bound, "sellerId"));
		if (seller == null) {
			// not bound yet: the identity comes back without a token, for the app to bind it
			JsonObject identity = new JsonObject();
			identity.addProperty("thirdType", r.p("thirdType"));
			identity.addProperty("thirdId", r.p("thirdId"));
			identity.addProperty("thirdName", r.p("thirdName"));
			return ok(identity);
		}
		if (r.p("thirdName") != null) {
			bound.addProperty("thirdName", r.p("thirdName"));
		}
		return loggedIn(b, seller, r, bound);
	}

	/**
	 * basic!sellerLoginByThird: thirdType, thirdId, thirdName, email, password (md5), overseasAddress,
	 * external. Binds the identity to the seller of that email (password must match) or to a new
	 * seller, and logs in.
	 */
	static JsonObject thirdBind(StubBackend b, StubBackend.Req r) {
		String type = r.p("thirdType");
		String id = r.p("thirdId");
		String email = r.p("email");
		String password = r.p("password");
		if (type == null || id == null || email == null || !email.contains("@") || password == null) {
			return fail("请填写正确的邮箱和密码");
		}
		JsonObject seller = b.find("sellers", "email", email);
		if (seller == null) {
			seller = newSeller(b, email, password, r.p("overseasAddress"));
		} else if (!password.equals(str(seller, "password"))) {
			return fail("该邮箱已注册，密码错误");
		}
		String sellerId = str(seller, "sellerId");
		for (Iterator<JsonElement> it = b.list("thirdAccounts").iterator(); it.hasNext(); ) {
			JsonObject t = it.next().getAsJsonObject();
			boolean sameIdentity = type.equals(str(t, "thirdType")) && id.equals(str(t, "thirdId"));
			boolean sameSlot = type.equals(str(t, "thirdType")) && sellerId.equals(str(t, "sellerId"));
			if (sameIdentity || sameSlot) {
				it.remove();
			}
		}
		JsonObject t = new JsonObject();
		t.addProperty("thirdType", type);
		t.addProperty("thirdId", id);
		t.addProperty("thirdName", r.p("thirdName"));
		t.addProperty("sellerId", sellerId);
		b.list("thirdAccounts").add(t);
		return loggedIn(b, seller, r, t);
	}

	private static JsonObject findThird(StubBackend b, String type, String id) {
		if (type == null || id == null) {
			return null;
		}
		for (JsonElement e : b.list("thirdAccounts")) {
			JsonObject t = e.getAsJsonObject();
			if (type.equals(str(t, "thirdType")) && id.equals(str(t, "thirdId"))) {
				return t;
			}
		}
		return null;
	}

	/** base!queryAddrMeta: no fields. Answers AddressMetaBean {meta:[ProvinceInfo]}. */
	static JsonObject addrMeta(StubBackend b, StubBackend.Req r) {
		JsonObject data = new JsonObject();
		data.add("meta", b.list("addressMeta"));
		return ok(data);
	}

	/** indiv!sellerDate: token (required). The token's seller's full UserInfo, token copied. */
	static JsonObject sellerDate(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return StubBackend.badToken();
		}
		return ok(userInfo(b, seller, r.token()));
	}

	/** Lower-case md5 hex, as the app's CommonUtils.md5 sends passwords. */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StubBackend.UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
