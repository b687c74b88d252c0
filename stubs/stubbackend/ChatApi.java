/*
 * Stub backend, messages, custom message rules, collected shops. Part of the small working replacement of the app's HTTP backend (see StubBackend).
 * Store arrays (seed-chat.json): "buyers" (chat peers b1, b2), "pushMessages" (product pushes to a seller),
 * "officils" (official notices, for everybody), "customizeds" (a seller's custom message rules; ownerId is
 * the seller owning the rule). Followed shops are the product area's "collections" with collectType 1.
 */
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubbackend.StubBackend.badToken;
import static stubbackend.StubBackend.fail;
import static stubbackend.StubBackend.num;
import static stubbackend.StubBackend.ok;
import static stubbackend.StubBackend.str;

public final class ChatApi {

	/** UserInfo fields answered for a chat peer (buyer or seller). */
	private static final String[] PEER_FIELDS = {"userId", "sellerId", "name", "name_", "nickName", "iconUrl"};

	private ChatApi() {
	}

	static void register(StubBackend b) {
		b.handlers.put("info!otherUserData", ChatApi::otherUserData);
		b.handlers.put("message!sumMsg", ChatApi::sumMsg);
		b.handlers.put("message!officilMsg", ChatApi::officilMsg);
		b.handlers.put("message!customizedMsg", ChatApi::customizedMsg);
		b.handlers.put("message!customizedAddOrUpdate", ChatApi::customizedAddOrUpdate);
		b.handlers.put("message!customizedDelete", ChatApi::customizedDelete);
		b.handlers.put("seller!collectsellerList", ChatApi::collectSellerList);
	}

	/** info!otherUserData: token (optional), userIds (JSON array of chat names). UserData {users}; unknown ids skipped. */
	static JsonObject otherUserData(StubBackend b, StubBackend.Req r) {
		JsonArray users = new JsonArray();
		String ids = r.p("userIds");
		if (ids != null) {
			for (JsonElement id : JsonParser.parseString(ids).getAsJsonArray()) {
				JsonObject peer = peer(b, id.isJsonNull() ? null : id.getAsString());
				if (peer == null) {
					continue;
				}
				JsonObject u = new JsonObject();
				for (String f : PEER_FIELDS) {
					if (peer.has(f)) {
						u.add(f, peer.get(f));
					}
				}
				// the app keys its user map by the chat name it asked for
				u.addProperty("userId", id.getAsString());
				if (!u.has("name_")) {
					u.add("name_", peer.get("name"));
				}
				users.add(u);
			}
		}
		JsonObject data = new JsonObject();
		data.add("users", users);
		return ok(data);
	}

	/** A buyer or seller by its chat name (userId or sellerId), or null. */
	private static JsonObject peer(StubBackend b, String id) {
		if (id == null) {
			return null;
		}
		for (String list : new String[]{"buyers", "sellers"}) {
			JsonObject o = b.find(list, "userId", id);
			if (o == null) {
				o = b.find(list, "sellerId", id);
			}
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	/** message!sumMsg: token (required), pageNo, pageSize. TakeMessage {messages}: the seller's product pushes, newest first. */
	static JsonObject sumMsg(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		String sellerId = str(seller, "sellerId");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("pushMessages")) {
			JsonObject m = e.getAsJsonObject();
			if (sellerId.equals(str(m, "sellerId")) && b.find("products", "productId", str(m, "productId")) != null) {
				mine.add(m);
			}
		}
		newestFirst(mine, "msgTime");
		JsonArray messages = new JsonArray();
		for (JsonObject m : page(mine, r)) {
			JsonObject item = new JsonObject();
			item.addProperty("msgId", str(m, "msgId"));
			item.addProperty("msgTime", str(m, "msgTime"));
			item.add("product", pushedProduct(b, sellerId, b.find("products", "productId", str(m, "productId"))));
			messages.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("messages", messages);
		return ok(data);
	}

	/** The ProductInfo of a push row: name, picture, sale (tenths), fire, collectNum and the seller's collectFT. */
	private static JsonObject pushedProduct(StubBackend b, String sellerId, JsonObject p) {
		JsonObject o = new JsonObject();
		o.addProperty("productId", str(p, "productId"));
		o.addProperty("productName", str(p, "productName"));
		o.addProperty("productPic", str(p, "productPic"));
		o.addProperty("sale", String.valueOf(num(p, "sale", 100)));
		o.addProperty("fire", num(p, "fire", 0));
		o.addProperty("collectNum", str(p, "collectNum") == null ? "0" : str(p, "collectNum"));
		int collectFT = 0;
		for (JsonElement e : b.list("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (sellerId.equals(str(c, "sellerId")) && num(c, "collectType", -1) == 0
					&& str(p, "productId").equals(str(c, "productId"))) {
				collectFT = 1;
			}
		}
		o.addProperty("collectFT", collectFT);
		return o;
	}

	/** message!officilMsg: token (required), pageNo, pageSize. TakeMessage {officils}: the notices, newest first. */
	static JsonObject officilMsg(StubBackend b, StubBackend.Req r) {
		if (b.seller(r) == null) {
			return badToken();
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("officils")) {
			all.add(e.getAsJsonObject());
		}
		newestFirst(all, "officilTime");
		JsonArray officils = new JsonArray();
		for (JsonObject o : page(all, r)) {
			officils.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("officils", officils);
		return ok(data);
	}

	/** message!customizedMsg: token (required). CustomMessage {customizeds}: the seller's rules with the names resolved. */
	static JsonObject customizedMsg(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		JsonArray rules = new JsonArray();
		for (JsonElement e : b.list("customizeds")) {
			JsonObject c = e.getAsJsonObject();
			if (!str(seller, "sellerId").equals(str(c, "ownerId"))) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("customizedId", str(c, "customizedId"));
			item.addProperty("customizedKey", str(c, "customizedKey"));
			item.addProperty("detailedId", str(c, "detailedId"));
			item.addProperty("detailedName", detailedName(b, str(c, "detailedId")));
			item.addProperty("sellerId", str(c, "sellerId"));
			item.addProperty("sellerName", sellerName(b, str(c, "sellerId")));
			rules.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("customizeds", rules);
		return ok(data);
	}

	/**
	 * message!customizedAddOrUpdate: token (required), customizedId (update only), customizedKey (required),
	 * detailedId and sellerId (an id or "all").
	 */
	static JsonObject customizedAddOrUpdate(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		String key = r.p("customizedKey");
		if (key == null || key.trim().isEmpty()) {
			return fail("请输入关键字");
		}
		String detailedId = r.p("detailedId", "all");
		String sellerId = r.p("sellerId", "all");
		if (!detailedId.equals("all") && detailedName(b, detailedId) == null) {
			return fail("类目不存在");
		}
		if (!sellerId.equals("all") && b.find("sellers", "sellerId", sellerId) == null) {
			return fail("商铺不存在");
		}
		JsonObject rule;
		if (r.p("customizedId") != null) {
			rule = ownRule(b, seller, r.p("customizedId"));
			if (rule == null) {
				return fail("定制消息不存在");
			}
		} else {
			rule = new JsonObject();
			rule.addProperty("customizedId", b.newId("cm"));
			rule.addProperty("ownerId", str(seller, "sellerId"));
			b.list("customizeds").add(rule);
		}
		rule.addProperty("customizedKey", key.trim());
		rule.addProperty("detailedId", detailedId);
		rule.addProperty("sellerId", sellerId);
		return ok();
	}

	/** message!customizedDelete: token (required), customizedId. */
	static JsonObject customizedDelete(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return badToken();
		}
		JsonObject rule = ownRule(b, seller, r.p("customizedId"));
		if (rule == null) {
			return fail("定制消息不存在");
		}
		b.list("customizeds").remove(rule);
		return ok();
	}

	private static JsonObject ownRule(StubBackend b, JsonObject seller, String customizedId) {
		JsonObject rule = b.find("customizeds", "customizedId", customizedId);
		return rule != null && str(seller, "sellerId").equals(str(rule, "ownerId")) ? rule : null;
	}

	/** "全部" for "all", else the detail's name from the product types, or null when unknown. */
	private static String detailedName(StubBackend b, String detailedId) {
		if (detailedId == null || detailedId.equals("all")) {
			return "全部";
		}
		for (JsonElement t : b.list("productTypes")) {
			JsonElement details = t.getAsJsonObject().get("detailedTypes");
			if (details == null || !details.isJsonArray()) {
				continue;
			}
			for (JsonElement d : details.getAsJsonArray()) {
				if (detailedId.equals(str(d.getAsJsonObject(), "detailedId"))) {
					return str(d.getAsJsonObject(), "detailedName");
				}
			}
		}
		return null;
	}

	private static String sellerName(StubBackend b, String sellerId) {
		if (sellerId == null || sellerId.equals("all")) {
			return "全部";
		}
		return str(b.find("sellers", "sellerId", sellerId), "name");
	}

	/**
	 * seller!collectsellerList: token (required), pageNo, pageSize. CollectSellerListResult {collects:[{collectId,
	 * seller}], collectNum}: the shops the seller follows, latest first.
	 */
	static JsonObject collectSellerList(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return badToken();
		}
		List<JsonObject> follows = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (str(me, "sellerId").equals(str(c, "sellerId")) && num(c, "collectType", -1) == 1
					&& b.find("sellers", "sellerId", str(c, "followSellerId")) != null) {
				follows.add(c);
			}
		}
		newestFirst(follows, "time");
		JsonArray collects = new JsonArray();
		for (JsonObject c : page(follows, r)) {
			JsonObject s = b.find("sellers", "sellerId", str(c, "followSellerId"));
			JsonObject seller = new JsonObject();
			seller.addProperty("sellerId", str(s, "sellerId"));
			seller.addProperty("sellerName", str(s, "name"));
			seller.addProperty("sellerPic", str(s, "iconUrl"));
			seller.addProperty("name", str(s, "name_"));
			seller.addProperty("iconUrl", str(s, "iconUrl"));
			seller.addProperty("overseasAddress", str(s, "overseasAddress"));
			seller.addProperty("followerNum", str(s, "followerNum"));
			seller.addProperty("followFT", 1);
			seller.addProperty("quotedNum", String.valueOf(quoteCount(b, str(s, "sellerId"))));
			JsonObject item = new JsonObject();
			item.addProperty("collectId", str(c, "collectId"));
			item.add("seller", seller);
			collects.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("collects", collects);
		data.addProperty("collectNum", String.valueOf(follows.size()));
		return ok(data);
	}

	private static int quoteCount(StubBackend b, String sellerId) {
		int n = 0;
		for (JsonElement e : b.list("quotes")) {
			if (sellerId.equals(str(e.getAsJsonObject(), "sellerId"))) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- paging

	/** Sorts by the field's text (times "yyyy-MM-dd HH:mm" or epoch ms of one length), highest first; stable. */
	private static void newestFirst(List<JsonObject> list, final String field) {
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				String xText = str(x, field) == null ? "" : str(x, field);
				String yText = str(y, field) == null ? "" : str(y, field);
				return xText.length() != yText.length() ? yText.length() - xText.length() : yText.compareTo(xText);
			}
		});
	}

	/** The 1-based page pageNo of pageSize items (default 1 and 10); past the end an empty list. */
	private static List<JsonObject> page(List<JsonObject> all, StubBackend.Req r) {
		int pageNo = Math.max(1, Integer.parseInt(r.p("pageNo", "1")));
		int pageSize = Math.max(1, Integer.parseInt(r.p("pageSize", "10")));
		int from = Math.min(all.size(), (pageNo - 1) * pageSize);
		return all.subList(from, Math.min(all.size(), from + pageSize));
	}
}
