/*
 * Stub backend, profile, phone, password, seller verification. Part of the small working replacement of the app's HTTP backend (see StubBackend).
 * The seller's own profile (indiv!sellerDate) and the SMS codes (base!identifingCode) are AccountApi's.
 * Store "sellerVerifications": one record per seller (SellerVerifyInfo fields plus sellerId);
 * store "inviteCodes": the invitation codes of the last verification step, each used once (usedBy).
 */
package stubbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubbackend.StubBackend.badToken;
import static stubbackend.StubBackend.fail;
import static stubbackend.StubBackend.ok;
import static stubbackend.StubBackend.str;

public final class ProfileApi {

	/** Verification states (SellerVerifyInfo.status_): none yet, waiting for the invitation code, verified. */
	static final int VERIFY_NONE = 0;
	static final int VERIFY_WAIT_CODE = 1;
	static final int VERIFY_DONE = 3;

	/** SellerVerifyInfo fields the form sends. */
	private static final String[] VERIFY_FIELDS = {"name", "overseasAddress", "driverNum", "phone", "driverFront",
			"driverBack", "bankBill", "handCard"};

	private ProfileApi() {
	}

	static void register(StubBackend b) {
		b.handlers.put("info!dataPerfect", ProfileApi::dataPerfect);
		b.handlers.put("info!updatePhone", ProfileApi::updatePhone);
		b.handlers.put("info!updatePwd", ProfileApi::updatePwd);
		b.handlers.put("indiv!querySellerConfirm", ProfileApi::querySellerConfirm);
		b.handlers.put("indiv!sellerCertification", ProfileApi::sellerCertification);
		b.handlers.put("indiv!sellerCodeSubmit", ProfileApi::sellerCodeSubmit);
	}

	/** info!dataPerfect: token, and name, iconUrl, nickName each only when sent. Sets the fields sent. */
	static JsonObject dataPerfect(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		for (String f : new String[] {"name", "iconUrl", "nickName"}) {
			if (r.p(f) != null) {
				seller.addProperty(f, r.p(f));
			}
		}
		return ok();
	}

	/** info!updatePhone: token, phone, code (the last code sent to phone for binding, type 2). */
	static JsonObject updatePhone(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		String phone = r.p("phone");
		if (phone == null || r.p("code") == null || !AccountApi.checkCode(b, phone, "2", r.p("code"))) {
			return fail("验证码错误");
		}
		seller.addProperty("phone", phone);
		return ok();
	}

	/** info!updatePwd: token, oldPassword, newPassword (md5 hex). The old one must match. */
	static JsonObject updatePwd(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		if (r.p("oldPassword") == null || !r.p("oldPassword").equals(str(seller, "password"))) {
			return fail("原密码错误");
		}
		if (r.p("newPassword") == null) {
			return fail("请输入新密码");
		}
		seller.addProperty("password", r.p("newPassword"));
		return ok();
	}

	/** indiv!querySellerConfirm: token. The seller's verification record, or {status_:0} when there is none. */
	static JsonObject querySellerConfirm(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		JsonObject record = b.find("sellerVerifications", "sellerId", str(seller, "sellerId"));
		if (record == null) {
			JsonObject none = new JsonObject();
			none.addProperty("status_", VERIFY_NONE);
			return ok(none);
		}
		return ok(record);
	}

	/**
	 * indiv!sellerCertification: token, name, overseasAddress, driverNum, phone, and the uploaded photos'
	 * URLs driverFront, driverBack, bankBill, handCard when sent. Keeps the record, waiting for the code.
	 */
	static JsonObject sellerCertification(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		if (r.p("name") == null || r.p("overseasAddress") == null || r.p("driverNum") == null || r.p("phone") == null) {
			return fail("请填写完整的认证资料");
		}
		String sellerId = str(seller, "sellerId");
		JsonObject record = b.find("sellerVerifications", "sellerId", sellerId);
		if (record == null) {
			record = new JsonObject();
			record.addProperty("sellerId", sellerId);
			b.list("sellerVerifications").add(record);
		}
		for (String f : VERIFY_FIELDS) {
			if (r.p(f) != null) {
				record.addProperty(f, r.p(f));
			} else {
				record.remove(f);
			}
		}
		record.addProperty("status_", VERIFY_WAIT_CODE);
		record.addProperty("time", System.currentTimeMillis());
		return ok();
	}

	/**
	 * indiv!sellerCodeSubmit: token, code. With the record waiting for it and an unused invitation code,
	 * the seller is verified: certification 1 and seller level 1 (may quote and upload).
	 */
	static JsonObject sellerCodeSubmit(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		JsonObject record = b.find("sellerVerifications", "sellerId", str(seller, "sellerId"));
		if (record == null || StubBackend.num(record, "status_", VERIFY_NONE) != VERIFY_WAIT_CODE) {
			return fail("请先提交认证资料");
		}
		JsonObject invite = null;
		for (JsonElement e : b.list("inviteCodes")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "code").equals(r.p("code")) && str(c, "usedBy") == null) {
				invite = c;
			}
		}
		if (invite == null) {
			return fail("邀请码错误");
		}
		invite.addProperty("usedBy", str(seller, "sellerId"));
		record.addProperty("status_", VERIFY_DONE);
		seller.addProperty("certification", 1);
		seller.addProperty("sellerLv", 1);
		return ok();
	}
}
