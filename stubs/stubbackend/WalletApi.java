/*
 * Stub backend, wallet, pay password, feedback, addresses: the
 * wallet data and withdrawal, the pay password (set, change, check, reset by "mail"), feedback, the
 * seller's delivery addresses, and the download of the seeded app version. Part of the small working
 * replacement of the app's HTTP backend (see StubBackend).
 */
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubbackend.StubBackend.badToken;
import static stubbackend.StubBackend.fail;
import static stubbackend.StubBackend.ok;
import static stubbackend.StubBackend.str;

public final class WalletApi {

	private static final Random RANDOM = new Random();

	/** AddressData fields answered to the app (the store's records also carry sellerId). */
	private static final String[] ADDRESS_FIELDS = {"addressId", "name", "name_", "phone", "province", "city",
			"county", "detail", "postcode", "address", "defaultAddress"};

	private WalletApi() {
	}

	static void register(StubBackend b) {
		b.handlers.put("wallet!walletData", WalletApi::walletData);
		b.handlers.put("wallet!validatePayPwd", WalletApi::validatePayPwd);
		b.handlers.put("wallet!drawMoney", WalletApi::drawMoney);
		b.handlers.put("wallet!putUpPayPwd", WalletApi::putUpPayPwd);
		b.handlers.put("wallet!updatePayPwd", WalletApi::updatePayPwd);
		b.handlers.put("indiv!reSetPayPwd", WalletApi::reSetPayPwd);
		b.handlers.put("info!feedback", WalletApi::feedback);
		b.handlers.put("info!queryAddr", WalletApi::queryAddr);
		b.handlers.put("info!defaultAddress", WalletApi::defaultAddress);
		b.handlers.put("info!addOrUpdateAddr", WalletApi::addOrUpdateAddr);
		b.handlers.put("info!deleteAddr", WalletApi::deleteAddr);
		b.handlers.put("info!updateDefaultAddr", WalletApi::updateDefaultAddr);
		// base!checkVersion answers the stored version: its downloadUrl serves a small package
		String url = str(b.obj("version"), "downloadUrl");
		if (url != null) {
			b.putFile(url.substring(url.lastIndexOf('/') + 1), versionPackage(str(b.obj("version"), "versionName")));
		}
	}

	// ---------------------------------------------------------------- wallet

	/** wallet!walletData: token. WalletInfo {balance, freezingAmount, bills newest first}. */
	static JsonObject walletData(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		JsonArray bills = new JsonArray();
		JsonArray all = b.list("bills");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject bill = all.get(i).getAsJsonObject();
			if (str(seller, "sellerId").equals(str(bill, "sellerId"))) {
				bills.add(bill);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("balance", str(seller, "balance"));
		data.addProperty("freezingAmount", str(seller, "freezingAmount"));
		data.add("bills", bills);
		return ok(data);
	}

	/** wallet!validatePayPwd: token, password (md5). Refused when wrong or never set. */
	static JsonObject validatePayPwd(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		if (str(seller, "payPassword") == null) {
			return fail("请先设置支付密码");
		}
		if (!str(seller, "payPassword").equals(r.p("password"))) {
			return fail("支付密码错误");
		}
		return ok();
	}

	/**
	 * wallet!drawMoney: token, money, name, bankCard, bank. Takes the amount from the balance into the
	 * frozen amount and records a pending withdrawal bill (type 1).
	 */
	static JsonObject drawMoney(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		if (r.p("name") == null || r.p("bankCard") == null || r.p("bank") == null) {
			return fail("请填写完整的银行卡信息");
		}
		BigDecimal money;
		try {
			money = new BigDecimal(r.p("money", ""));
		} catch (NumberFormatException e) {
			return fail("请输入正确的提现金额");
		}
		BigDecimal balance = amount(seller, "balance");
		if (money.signum() <= 0) {
			return fail("请输入正确的提现金额");
		}
		if (money.compareTo(balance) > 0) {
			return fail("余额不足");
		}
		seller.addProperty("balance", text(balance.subtract(money)));
		seller.addProperty("freezingAmount", text(amount(seller, "freezingAmount").add(money)));
		String card = r.p("bankCard");
		JsonObject bill = new JsonObject();
		bill.addProperty("billId", b.newId("wb"));
		bill.addProperty("sellerId", str(seller, "sellerId"));
		bill.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		bill.addProperty("money", text(money));
		bill.addProperty("remark", r.p("bank") + " 尾号" + card.substring(Math.max(0, card.length() - 4)));
		bill.addProperty("type", 1);
		bill.addProperty("name", r.p("name"));
		bill.addProperty("bankCard", card);
		b.list("bills").add(bill);
		return ok();
	}

	private static BigDecimal amount(JsonObject o, String key) {
		String s = str(o, key);
		return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	private static String text(BigDecimal amount) {
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	// ---------------------------------------------------------------- pay password

	/** wallet!putUpPayPwd: token, password (md5). Sets the pay password (UserInfo.payPwd becomes 2). */
	static JsonObject putUpPayPwd(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		if (r.p("password") == null) {
			return fail("请输入支付密码");
		}
		seller.addProperty("payPassword", r.p("password"));
		return ok();
	}

	/** wallet!updatePayPwd: token, oldPassword, newPassword (md5). */
	static JsonObject updatePayPwd(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		if (r.p("oldPassword") == null || !r.p("oldPassword").equals(str(seller, "payPassword"))) {
			return fail("原密码错误");
		}
		if (r.p("newPassword") == null) {
			return fail("请输入新密码");
		}
		seller.addProperty("payPassword", r.p("newPassword"));
		return ok();
	}

	/** indiv!reSetPayPwd: token. Sets a new 6-digit pay password and "mails" it (store "mails"). */
	static JsonObject reSetPayPwd(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		String plain = String.format("%06d", RANDOM.nextInt(1000000));
		seller.addProperty("payPassword", AccountApi.md5(plain));
		JsonObject mail = new JsonObject();
		mail.addProperty("email", str(seller, "email"));
		mail.addProperty("payPassword", plain);
		mail.addProperty("time", System.currentTimeMillis());
		b.list("mails").add(mail);
		return ok();
	}

	// ---------------------------------------------------------------- feedback

	/** info!feedback: token, suggestion. Keeps it in "feedbacks". */
	static JsonObject feedback(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		String text = r.p("suggestion");
		if (text == null || text.trim().isEmpty()) {
			return fail("请输入反馈意见");
		}
		JsonObject f = new JsonObject();
		f.addProperty("sellerId", str(seller, "sellerId"));
		f.addProperty("suggestion", text);
		f.addProperty("time", System.currentTimeMillis());
		b.list("feedbacks").add(f);
		return ok();
	}

	// ---------------------------------------------------------------- addresses

	/** info!queryAddr: token. AddressListInfo {address:[AddressData]} of the token's seller. */
	static JsonObject queryAddr(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : b.list("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (str(seller, "sellerId").equals(str(a, "sellerId"))) {
				list.add(answer(a));
			}
		}
		JsonObject data = new JsonObject();
		data.add("address", list);
		return ok(data);
	}

	/** info!defaultAddress: token. The seller's default AddressData, or {} when there is none. */
	static JsonObject defaultAddress(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		for (JsonElement e : b.list("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (str(seller, "sellerId").equals(str(a, "sellerId")) && StubBackend.num(a, "defaultAddress", 0) == 1) {
				return ok(answer(a));
			}
		}
		return ok();
	}

	/**
	 * info!addOrUpdateAddr: token, addrId (editing only), name, phone, province, city, county, detail,
	 * default_ ("1"/"0"), postcode. A new address gets an id; the seller's first one is the default.
	 */
	static JsonObject addOrUpdateAddr(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		String sellerId = str(seller, "sellerId");
		String[] required = {"name", "phone", "province", "city", "county", "detail"};
		for (String field : required) {
			if (r.p(field) == null) {
				return fail("请填写完整的收货地址");
			}
		}
		JsonObject a;
		if (r.p("addrId") != null) {
			a = ownAddress(b, seller, r.p("addrId"));
			if (a == null) {
				return fail("收货地址不存在");
			}
		} else {
			a = new JsonObject();
			a.addProperty("addressId", b.newId("wa"));
			a.addProperty("sellerId", sellerId);
			a.addProperty("defaultAddress", ownAddresses(b, sellerId) == 0 ? 1 : 0);
			b.list("addresses").add(a);
		}
		for (String field : required) {
			a.addProperty(field, r.p(field));
		}
		a.addProperty("name_", r.p("name"));
		a.addProperty("postcode", r.p("postcode", ""));
		a.addProperty("address", r.p("province") + r.p("city") + r.p("county") + r.p("detail"));
		if ("1".equals(r.p("default_"))) {
			makeDefault(b, a);
		} else if (r.p("addrId") != null) {
			a.addProperty("defaultAddress", 0);
		}
		return ok();
	}

	/** info!deleteAddr: token, addrId. Deletes that address of the token's seller. */
	static JsonObject deleteAddr(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		JsonObject a = ownAddress(b, seller, r.p("addrId"));
		if (a == null) {
			return fail("收货地址不存在");
		}
		b.list("addresses").remove(a);
		return ok();
	}

	/** info!updateDefaultAddr: token, addrId. Makes it the seller's only default address. */
	static JsonObject updateDefaultAddr(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		JsonObject a = ownAddress(b, seller, r.p("addrId"));
		if (a == null) {
			return fail("收货地址不存在");
		}
		makeDefault(b, a);
		return ok();
	}

	/** The seller's address of that id, or null when there is none or it is another seller's. */
	private static JsonObject ownAddress(StubBackend b, JsonObject seller, String id) {
		JsonObject a = b.find("addresses", "addressId", id);
		return a != null && str(seller, "sellerId").equals(str(a, "sellerId")) ? a : null;
	}

	private static void makeDefault(StubBackend b, JsonObject address) {
		for (JsonElement e : b.list("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (str(address, "sellerId").equals(str(a, "sellerId"))) {
				a.addProperty("defaultAddress", a == address ? 1 : 0);
			}
		}
	}

	private static int ownAddresses(StubBackend b, String sellerId) {
		int n = 0;
		for (JsonElement e : b.list("addresses")) {
			if (sellerId.equals(str(e.getAsJsonObject(), "sellerId"))) {
				n++;
			}
		}
		return n;
	}

	private static JsonObject answer(JsonObject a) {
		JsonObject o = new JsonObject();
		for (String f : ADDRESS_FIELDS) {
			if (a.has(f)) {
				o.add(f, a.get(f));
			}
		}
		return o;
	}

	// ---------------------------------------------------------------- version download

	/** A small zip standing in for the version's package. */
	private static byte[] versionPackage(String versionName) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("com.evdarex.as.seller " + versionName + "\n").getBytes(StubBackend.UTF8));
			zip.closeEntry();
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
