/*
 * Stub backend, home, subjects, ranking, collections, transaction messages. Part of the small working replacement of the app's HTTP backend (see StubBackend).
 *
 * Store (seed-home.json): "activityTypes" (the home tabs), "activities" (typeId, featured = shown on
 * the home page, productIds), "subjects" (the home projects: subPic, subPics each with a productId,
 * likedBy = the users who like it, comments {commentId, userId, content, commentTime ms}), "banners",
 * "rankings" (per product the [24h, 3 days, 7 days] clicks, sales and wants), "dealMessages" (a
 * seller's transaction (msgType 0, orderNo) and off-shelf (msgType 1, productId, salePriceId)
 * messages). Collections are the product area's "collections" (sellerId = the collector;
 * collectType 0 product, 2 activity); a liked product keeps its likers in "likedBy" beside its
 * likeClickNum.
 */
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static stubbackend.StubBackend.badToken;
import static stubbackend.StubBackend.fail;
import static stubbackend.StubBackend.num;
import static stubbackend.StubBackend.ok;
import static stubbackend.StubBackend.str;

public final class HomeApi {

	/** The metrics behind rankType / 3 (clicks, sales, wants); rankType % 3 is the span (24h, 3 days, 7 days). */
	private static final String[] RANK_METRICS = {"clicks", "sales", "wants"};

	private HomeApi() {
	}

	static void register(StubBackend b) {
		b.handlers.put("activity!activityType", HomeApi::activityType);
		b.handlers.put("activity!indexData", HomeApi::indexData);
		b.handlers.put("activity!indexActivity", HomeApi::indexActivity);
		b.handlers.put("activity!subjectData", HomeApi::subjectData);
		b.handlers.put("activity!subjectComData", HomeApi::subjectComData);
		b.handlers.put("activity!subjectCom", HomeApi::subjectCom);
		b.handlers.put("product!likeClick", HomeApi::likeClick);
		b.handlers.put("activity!collectActivityList", HomeApi::collectActivityList);
		b.handlers.put("product!collectProductList", HomeApi::collectProductList);
		b.handlers.put("product!productType", HomeApi::productType);
		b.handlers.put("product!rankList", HomeApi::rankList);
		b.handlers.put("news!dealAndUndercarriageMsg", HomeApi::dealAndUndercarriageMsg);
	}

	// ---------------------------------------------------------------- home

	/** activity!activityType: pageNo, pageSize. HomePromotionList {types}: the activity types. */
	static JsonObject activityType(StubBackend b, StubBackend.Req r) {
		JsonArray types = new JsonArray();
		for (JsonObject t : page(objects(b.list("activityTypes")), r)) {
			JsonObject type = new JsonObject();
			type.addProperty("typeId", str(t, "typeId"));
			type.addProperty("typeName", str(t, "typeName"));
			types.add(type);
		}
		JsonObject data = new JsonObject();
		data.add("types", types);
		return ok(data);
	}

	/** activity!indexData: token (optional), sellerId (ignored). HomeResults {banners, activitys, subjects}: the home page's. */
	static JsonObject indexData(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		JsonArray banners = new JsonArray();
		for (JsonObject banner : objects(b.list("banners"))) {
			JsonObject o = new JsonObject();
			o.addProperty("bannerId", str(banner, "bannerId"));
			o.addProperty("bannerPic", str(banner, "bannerPic"));
			o.addProperty("productId", str(banner, "productId"));
			banners.add(o);
		}
		JsonArray activitys = new JsonArray();
		for (JsonObject activity : objects(b.list("activities"))) {
			if (flag(activity, "featured")) {
				activitys.add(activityInfo(b, me, activity));
			}
		}
		JsonArray subjects = new JsonArray();
		for (JsonObject subject : objects(b.list("subjects"))) {
			if (flag(subject, "featured")) {
				JsonObject o = new JsonObject();
				o.addProperty("subjectId", str(subject, "subjectId"));
				o.addProperty("subPic", str(subject, "subPic"));
				subjects.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("banners", banners);
		data.add("activitys", activitys);
		data.add("subjects", subjects);
		return ok(data);
	}

	/** activity!indexActivity: token (optional), typeId ("all" or none: every type), pageNo, pageSize. ActivityData {activitys, resultNum}. */
	static JsonObject indexActivity(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		String typeId = r.p("typeId");
		List<JsonObject> matching = new ArrayList<JsonObject>();
		for (JsonObject activity : objects(b.list("activities"))) {
			if (typeId == null || typeId.equals("all") || typeId.equals(str(activity, "typeId"))) {
				matching.add(activity);
			}
		}
		JsonArray activitys = new JsonArray();
		for (JsonObject activity : page(matching, r)) {
			activitys.add(activityInfo(b, me, activity));
		}
		JsonObject data = new JsonObject();
		data.add("activitys", activitys);
		data.addProperty("resultNum", String.valueOf(matching.size()));
		return ok(data);
	}

	// ---------------------------------------------------------------- subjects

	/** activity!subjectData: token (optional), subjectId. SubjectData with the counts and the token user's likeClikeFT. */
	static JsonObject subjectData(StubBackend b, StubBackend.Req r) {
		JsonObject subject = b.find("subjects", "subjectId", r.p("subjectId"));
		if (subject == null) {
			return fail("该专题不存在");
		}
		JsonObject me = b.seller(r);
		JsonObject data = new JsonObject();
		data.addProperty("subjectId", str(subject, "subjectId"));
		data.addProperty("subName", str(subject, "subName"));
		data.addProperty("subContent", str(subject, "subContent"));
		data.addProperty("likeClikeNum", array(subject, "likedBy").size());
		data.addProperty("commentNum", array(subject, "comments").size());
		data.addProperty("likeClikeFT", me != null && contains(array(subject, "likedBy"), str(me, "sellerId")) ? 1 : 0);
		data.addProperty("collectFT", 0);
		data.add("subPics", array(subject, "subPics"));
		return ok(data);
	}

	/** activity!subjectComData: subjectId, pageNo, pageSize. CommentBean {comments}: newest first, commentTime in ms. */
	static JsonObject subjectComData(StubBackend b, StubBackend.Req r) {
		JsonObject subject = b.find("subjects", "subjectId", r.p("subjectId"));
		if (subject == null) {
			return fail("该专题不存在");
		}
		List<JsonObject> all = objects(array(subject, "comments"));
		Collections.sort(all, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return Long.compare(Long.parseLong(str(y, "commentTime")), Long.parseLong(str(x, "commentTime")));
			}
		});
		JsonArray comments = new JsonArray();
		for (JsonObject c : page(all, r)) {
			JsonObject o = new JsonObject();
			o.addProperty("commentTime", str(c, "commentTime"));
			o.addProperty("content", str(c, "content"));
			o.addProperty("remark", str(c, "content"));
			o.add("user", user(b, str(c, "userId")));
			comments.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("comments", comments);
		return ok(data);
	}

	/** activity!subjectCom: token (required), subjectId, content. Adds the token seller's comment now. */
	static JsonObject subjectCom(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return badToken();
		}
		JsonObject subject = b.find("subjects", "subjectId", r.p("subjectId"));
		if (subject == null) {
			return fail("该专题不存在");
		}
		String content = r.p("content");
		if (content == null || content.trim().isEmpty()) {
			return fail("请输入评论内容");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("commentId", b.newId("sc"));
		comment.addProperty("userId", str(me, "sellerId"));
		comment.addProperty("content", content);
		comment.addProperty("commentTime", System.currentTimeMillis());
		array(subject, "comments").add(comment);
		return ok();
	}

	/**
	 * product!likeClick: token (required), subjectId or productId, likeClickFT = the current state
	 * (1: liked, so the like is taken back; otherwise the token seller likes it).
	 */
	static JsonObject likeClick(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return badToken();
		}
		JsonObject target = r.p("subjectId") != null ? b.find("subjects", "subjectId", r.p("subjectId"))
				: b.find("products", "productId", r.p("productId"));
		if (target == null) {
			return fail(r.p("subjectId") != null ? "该专题不存在" : "该商品不存在");
		}
		boolean like = !"1".equals(r.p("likeClickFT"));
		JsonArray likedBy = array(target, "likedBy");
		String sellerId = str(me, "sellerId");
		boolean changed = false;
		if (like && !contains(likedBy, sellerId)) {
			likedBy.add(sellerId);
			changed = true;
		} else if (!like) {
			for (Iterator<JsonElement> it = likedBy.iterator(); it.hasNext(); ) {
				if (sellerId.equals(it.next().getAsString())) {
					it.remove();
					changed = true;
				}
			}
		}
		if (changed && target.has("productId")) {
			target.addProperty("likeClickNum", Math.max(0, num(target, "likeClickNum", 0) + (like ? 1 : -1)));
		}
		return ok();
	}

	// ---------------------------------------------------------------- collections

	/** activity!collectActivityList: token (required), pageNo, pageSize. {collects: [{collectId, activity}], collectNum}, newest first. */
	static JsonObject collectActivityList(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return badToken();
		}
		List<JsonObject> mine = collections(b, me, 2);
		JsonArray collects = new JsonArray();
		for (JsonObject c : page(mine, r)) {
			JsonObject o = new JsonObject();
			o.addProperty("collectId", str(c, "collectId"));
			o.add("activity", activityInfo(b, me, b.find("activities", "activityId", str(c, "activityId"))));
			collects.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("collects", collects);
		data.addProperty("collectNum", String.valueOf(mine.size()));
		return ok(data);
	}

	/** product!collectProductList: token (required), clientType, pageNo, pageSize. {collects: [{userId, collectId, product}], collectNum}, newest first. */
	static JsonObject collectProductList(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return badToken();
		}
		List<JsonObject> mine = collections(b, me, 0);
		JsonArray collects = new JsonArray();
		for (JsonObject c : page(mine, r)) {
			JsonObject o = new JsonObject();
			o.addProperty("userId", str(me, "sellerId"));
			o.addProperty("collectId", str(c, "collectId"));
			o.add("product", productInfo(b, me, b.find("products", "productId", str(c, "productId"))));
			collects.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("collects", collects);
		data.addProperty("collectNum", String.valueOf(mine.size()));
		return ok(data);
	}

	/** The seller's collections of that type whose target still exists, newest first. */
	private static List<JsonObject> collections(StubBackend b, JsonObject me, int type) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject c : objects(b.list("collections"))) {
			if (str(me, "sellerId").equals(str(c, "sellerId")) && num(c, "collectType", 0) == type
					&& (type == 0 ? b.find("products", "productId", str(c, "productId"))
					: b.find("activities", "activityId", str(c, "activityId"))) != null) {
				mine.add(c);
			}
		}
		Collections.sort(mine, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return Long.compare(time(y), time(x));
			}
		});
		return mine;
	}

	private static long time(JsonObject o) {
		String t = str(o, "time");
		return t == null ? 0 : Long.parseLong(t);
	}

	// ---------------------------------------------------------------- ranking

	/**
	 * product!productType: detailedType. {productTypes}: every type with its categories both as
	 * detailedTypes (ProductTypeListInfo) and detailedInfos (RankingSearchBean).
	 */
	static JsonObject productType(StubBackend b, StubBackend.Req r) {
		JsonArray productTypes = new JsonArray();
		for (JsonObject t : objects(b.list("productTypes"))) {
			JsonObject type = new JsonObject();
			type.addProperty("typeId", str(t, "typeId"));
			type.addProperty("typeName", str(t, "typeName"));
			type.addProperty("rankingType", num(t, "rankingType", 0));
			JsonArray detailedTypes = new JsonArray();
			JsonArray detailedInfos = new JsonArray();
			for (JsonObject d : objects(array(t, "detailedTypes"))) {
				JsonObject detail = new JsonObject();
				detail.addProperty("detailedId", str(d, "detailedId"));
				detail.addProperty("detailedName", str(d, "detailedName"));
				detail.addProperty("detailedPic", str(d, "detailedPic"));
				detailedTypes.add(detail);
				JsonObject info = detail.deepCopy();
				info.addProperty("typeId", str(t, "typeId"));
				detailedInfos.add(info);
			}
			type.add("detailedTypes", detailedTypes);
			type.add("detailedInfos", detailedInfos);
			productTypes.add(type);
		}
		JsonObject data = new JsonObject();
		data.add("productTypes", productTypes);
		return ok(data);
	}

	/**
	 * product!rankList: token (optional), rankType 0..8 (clicks, sales, wants over 24h, 3 days, 7
	 * days; anything else is 0), typeId ("all" or a product type), clientType, pageNo, pageSize.
	 * RanKingData {products}: the type's products by that count, highest first.
	 */
	static JsonObject rankList(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		int rankType = Integer.parseInt(r.p("rankType", "0"));
		if (rankType < 0 || rankType > 8) {
			rankType = 0;
		}
		final String metric = RANK_METRICS[rankType / 3];
		final int span = rankType % 3;
		String typeId = r.p("typeId");
		List<JsonObject> ranked = new ArrayList<JsonObject>();
		for (JsonObject p : objects(b.list("products"))) {
			if (typeId == null || typeId.equals("all") || typeId.equals(str(p, "typeId"))) {
				ranked.add(p);
			}
		}
		Collections.sort(ranked, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				int c = Integer.compare(count(b, y, metric, span), count(b, x, metric, span));
				return c != 0 ? c : str(x, "productId").compareTo(str(y, "productId"));
			}
		});
		JsonArray products = new JsonArray();
		for (JsonObject p : page(ranked, r)) {
			products.add(productInfo(b, me, p));
		}
		JsonObject data = new JsonObject();
		data.add("products", products);
		return ok(data);
	}

	/** The product's count of that metric over that span, 0 without a ranking record. */
	private static int count(StubBackend b, JsonObject product, String metric, int span) {
		JsonObject ranking = b.find("rankings", "productId", str(product, "productId"));
		JsonArray counts = ranking == null ? null : array(ranking, metric);
		return counts == null || counts.size() <= span ? 0 : counts.get(span).getAsInt();
	}

	// ---------------------------------------------------------------- messages

	/**
	 * news!dealAndUndercarriageMsg: token (optional: without it there are no messages), msgType (0
	 * transaction, 1 off-shelf), pageNo, pageSize. GetMessagesData {messages}: the seller's, newest first.
	 */
	static JsonObject dealAndUndercarriageMsg(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		String msgType = r.p("msgType", "0");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject m : objects(b.list("dealMessages"))) {
			if (me != null && str(me, "sellerId").equals(str(m, "sellerId")) && msgType.equals(str(m, "msgType"))) {
				mine.add(m);
			}
		}
		Collections.sort(mine, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return str(y, "messageTime").compareTo(str(x, "messageTime"));
			}
		});
		JsonArray messages = new JsonArray();
		for (JsonObject m : page(mine, r)) {
			JsonObject o = new JsonObject();
			for (String f : new String[]{"messageId", "messageContent", "messageTime", "orderNo", "productId", "salePriceId"}) {
				if (m.has(f)) {
					o.add(f, m.get(f));
				}
			}
			JsonObject product = b.find("products", "productId", str(m, "productId"));
			if (product != null) {
				o.addProperty("productPic", str(product, "productPic"));
			}
			messages.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("messages", messages);
		return ok(data);
	}

	// ---------------------------------------------------------------- shapes

	/** ActivityInfo, with the seller's collectFT (0 without a seller). */
	static JsonObject activityInfo(StubBackend b, JsonObject me, JsonObject activity) {
		JsonObject o = new JsonObject();
		o.addProperty("activityId", str(activity, "activityId"));
		o.addProperty("activityName", str(activity, "activityName"));
		o.addProperty("activityPic", str(activity, "activityPic"));
		o.addProperty("collectFT", me != null && ProductApi.findCollect(b, me, 2, str(activity, "activityId")) != null ? 1 : 0);
		return o;
	}

	/** ProductInfo of a catalogue product for the lists, with the seller's collectFT (0 without a seller). */
	static JsonObject productInfo(StubBackend b, JsonObject me, JsonObject p) {
		JsonObject o = new JsonObject();
		for (String f : new String[]{"productId", "productName", "productPic", "salePrice", "labelPrice",
				"referencePrice", "updateTime", "sameProduct"}) {
			if (p.has(f)) {
				o.add(f, p.get(f));
			}
		}
		o.addProperty("collectNum", String.valueOf(num(p, "collectNum", 0)));
		o.addProperty("likeClikeNum", String.valueOf(num(p, "likeClickNum", 0)));
		o.addProperty("fire", num(p, "fire", 0));
		o.addProperty("collectFT", me != null && ProductApi.findCollect(b, me, 0, str(p, "productId")) != null ? 1 : 0);
		return o;
	}

	/** UserInfo of a commenting buyer or seller (by userId or sellerId). */
	private static JsonObject user(StubBackend b, String id) {
		JsonObject found = b.find("buyers", "userId", id);
		if (found == null) {
			found = b.find("sellers", "sellerId", id);
		}
		JsonObject u = new JsonObject();
		u.addProperty("userId", id);
		if (found != null) {
			for (String f : new String[]{"sellerId", "name", "name_", "nickName", "iconUrl"}) {
				if (found.has(f)) {
					u.add(f, found.get(f));
				}
			}
		}
		return u;
	}

	// ---------------------------------------------------------------- helpers

	private static List<JsonObject> objects(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** The page pageNo (1-based, default 1) of pageSize (default 10) items; past the end is empty. */
	private static List<JsonObject> page(List<JsonObject> all, StubBackend.Req r) {
		int pageNo = Math.max(1, Integer.parseInt(r.p("pageNo", "1")));
		int pageSize = Math.max(1, Integer.parseInt(r.p("pageSize", "10")));
		int from = Math.min(all.size(), (pageNo - 1) * pageSize);
		return all.subList(from, Math.min(all.size(), from + pageSize));
	}

	/** The object's array field (created empty if missing). */
	private static JsonArray array(JsonObject o, String name) {
		JsonElement e = o.get(name);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			o.add(name, e);
		}
		return e.getAsJsonArray();
	}

	private static boolean contains(JsonArray array, String value) {
		for (JsonElement e : array) {
			if (value.equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static boolean flag(JsonObject o, String name) {
		return o.has(name) && o.get(name).getAsBoolean();
	}
}
