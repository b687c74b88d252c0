/*
 * Stub backend, other sellers, the seller's store, orders and refunds, search.
 * Part of the small working replacement of the app's HTTP backend (see StubBackend).
 *
 * Store (seed-store.json): "orders" (sellerId = the selling seller, buyerId = a buyer of the chat
 * area's "buyers"; orderType is the status: 0 to pay, 1 to ship, 2 shipped, 3 done, 4 refund; in
 * status 4 refundType 0/1 is a pending request, 2 refunded, 3 refused; products are quotes with their
 * chosen norm values; refund = the buyer's request {refundType 0 return and refund / 1 refund only,
 * remark, refundPic} and the seller's handling) and "comments" (buyers' comments on a store, one per
 * completed order). Follows are the product area's "collections" with collectType 1; seller!sellerData,
 * product!collect and product!deleteCollect are ProductApi's.
 *
 * An order answers as MyOrderInfo whose single "sellers" entry carries the order's buyer as the chat
 * peer (sellerId = the buyer's chat name, name, iconUrl): the app opens the chat with the customer
 * through sellers[0], and lists the products from it.
 */
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static stubbackend.StubBackend.badToken;
import static stubbackend.StubBackend.fail;
import static stubbackend.StubBackend.num;
import static stubbackend.StubBackend.ok;
import static stubbackend.StubBackend.str;

public final class StoreApi {

	/** A quote started within this many days counts as a new product (newProductFT). */
	static final int NEW_DAYS = 3;

	/** Order states (MyOrderInfo.orderType). */
	static final int TO_PAY = 0, TO_SHIP = 1, SHIPPED = 2, DONE = 3, REFUND = 4;

	/** Days of automatic take-delivery given when an order ships. */
	static final int TAKE_DAYS = 10;

	private StoreApi() {
	}

	static void register(StubBackend b) {
		b.handlers.put("seller!addDeleteFollow", StoreApi::addDeleteFollow);
		b.handlers.put("seller!sellerGoodsList", StoreApi::sellerGoodsList);
		b.handlers.put("seller!sellerProductSearch", StoreApi::sellerProductSearch);
		b.handlers.put("seller!searchOfSeller", StoreApi::searchOfSeller);
		b.handlers.put("product!searchOfProduct", StoreApi::searchOfProduct);
		b.handlers.put("product!searchOfProductType", StoreApi::searchOfProductType);
		b.handlers.put("activity!searchOfActivity", StoreApi::searchOfActivity);
		b.handlers.put("activity!activityGoods", StoreApi::activityGoods);
		b.handlers.put("store!myStoreDate", StoreApi::myStoreDate);
		b.handlers.put("store!storeDateUpdate", StoreApi::storeDateUpdate);
		b.handlers.put("store!storeComment", StoreApi::storeComment);
		b.handlers.put("info!queryOrders", StoreApi::queryOrders);
		b.handlers.put("info!orderDetail", StoreApi::orderDetail);
		b.handlers.put("goods!sendOutGoods", StoreApi::sendOutGoods);
		b.handlers.put("info!reSetTake", StoreApi::reSetTake);
		b.handlers.put("goods!drawbackDate", StoreApi::drawbackDate);
		b.handlers.put("goods!drawbackHandle", StoreApi::drawbackHandle);
	}

	// ---------------------------------------------------------------- other sellers

	/**
	 * seller!addDeleteFollow: token (required), sellerId, sellerFT = the current state (1 following:
	 * unfollow; else follow). The follow is a collection of type 1 of the token seller; the followed
	 * seller's and store's followerNum count it. Following oneself is refused.
	 */
	static JsonObject addDeleteFollow(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return badToken();
		}
		JsonObject seller = b.find("sellers", "sellerId", r.p("sellerId"));
		if (seller == null) {
			return fail("该买手不存在");
		}
		String sellerId = str(seller, "sellerId");
		if (sellerId.equals(str(me, "sellerId"))) {
			return fail("不能关注自己");
		}
		JsonObject follow = ProductApi.findCollect(b, me, 1, sellerId);
		int change = 0;
		if ("1".equals(r.p("sellerFT"))) {
			if (follow != null) {
				b.list("collections").remove(follow);
				change = -1;
			}
		} else if (follow == null) {
			JsonObject c = new JsonObject();
			c.addProperty("collectId", b.newId("c"));
			c.addProperty("sellerId", str(me, "sellerId"));
			c.addProperty("collectType", 1);
			c.addProperty("followSellerId", sellerId);
			c.addProperty("time", System.currentTimeMillis());
			b.list("collections").add(c);
			change = 1;
		}
		if (change != 0) {
			JsonObject store = b.find("stores", "storeId", str(seller, "storeId"));
			for (JsonObject o : new JsonObject[] {seller, store}) {
				if (o != null) {
					o.addProperty("followerNum", String.valueOf(Math.max(0, num(o, "followerNum", 0) + change)));
				}
			}
		}
		return ok();
	}

	/**
	 * seller!sellerGoodsList: sellerId, newProductFT (1 only quotes of the last NEW_DAYS days), type
	 * (sort by 0 price, 1 sales, 2 quote time), sortingMethod (1 ascending, 0 descending), typeId
	 * ("all" or a product type), pageNo, pageSize. The seller's selling quotes, one ProductInfo each,
	 * with the total in resultNum.
	 */
	static JsonObject sellerGoodsList(StubBackend b, StubBackend.Req r) {
		if (b.find("sellers", "sellerId", r.p("sellerId")) == null) {
			return fail("该买手不存在");
		}
		boolean onlyNew = "1".equals(r.p("newProductFT"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject q : sellingQuotes(b, r.p("sellerId"), r.p("typeId"), null)) {
			if (!onlyNew || isNew(q)) {
				found.add(q);
			}
		}
		final int type = Integer.parseInt(r.p("type", "0"));
		Comparator<JsonObject> by = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				switch (type) {
				case 1:
					return Integer.compare(num(x, "soldNum", 0), num(y, "soldNum", 0));
				case 2:
					return Long.compare(x.get("startTime").getAsLong(), y.get("startTime").getAsLong());
				default:
					return Double.compare(price(x, "quotedPrice"), price(y, "quotedPrice"));
				}
			}
		};
		Collections.sort(found, "0".equals(r.p("sortingMethod", "1")) ? Collections.reverseOrder(by) : by);
		JsonObject data = new JsonObject();
		data.add("products", quoteItems(b, page(found, r)));
		data.addProperty("resultNum", String.valueOf(found.size()));
		return ok(data);
	}

	/**
	 * seller!sellerProductSearch: sellerId, keyWord (part of the product name), typeId ("all" or a
	 * product type), pageNo, pageSize. The seller's selling quotes that match, newest first.
	 */
	static JsonObject sellerProductSearch(StubBackend b, StubBackend.Req r) {
		if (b.find("sellers", "sellerId", r.p("sellerId")) == null) {
			return fail("该买手不存在");
		}
		List<JsonObject> found = sellingQuotes(b, r.p("sellerId"), r.p("typeId"), r.p("keyWord"));
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return Long.compare(y.get("startTime").getAsLong(), x.get("startTime").getAsLong());
			}
		});
		JsonObject data = new JsonObject();
		data.add("products", quoteItems(b, page(found, r)));
		return ok(data);
	}

	/** The seller's quotes that sell now, on products of typeId ("all" or null: any) whose name holds keyWord. */
	private static List<JsonObject> sellingQuotes(StubBackend b, String sellerId, String typeId, String keyWord) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject q : ProductApi.quotes(b, null, sellerId)) {
			JsonObject product = b.find("products", "productId", str(q, "productId"));
			if (product == null || ProductApi.state(q) != ProductApi.SELLING) {
				continue;
			}
			if (typeId != null && !"all".equals(typeId) && !typeId.equals(str(product, "typeId"))) {
				continue;
			}
			if (matches(str(product, "productName"), keyWord)) {
				found.add(q);
			}
		}
		return found;
	}

	private static boolean isNew(JsonObject quote) {
		return quote.get("startTime").getAsLong() >= System.currentTimeMillis() - NEW_DAYS * ProductApi.DAY;
	}

	/** ProductInfo of each quote: the product, the quote's price, stock, start and norm values. */
	private static JsonArray quoteItems(StubBackend b, List<JsonObject> quotes) {
		JsonArray items = new JsonArray();
		for (JsonObject q : quotes) {
			JsonObject product = b.find("products", "productId", str(q, "productId"));
			JsonObject p = new JsonObject();
			p.addProperty("productId", str(product, "productId"));
			p.addProperty("salePriceId", str(q, "salePriceId"));
			p.addProperty("productName", str(product, "productName"));
			p.addProperty("productPic", str(product, "productPic"));
			p.addProperty("quotedPrice", str(q, "quotedPrice"));
			p.addProperty("number", str(q, "number"));
			p.addProperty("beginTime", q.get("startTime").getAsLong());
			p.addProperty("newProductFT", isNew(q) ? 1 : 0);
			p.add("norms", norms(product, q.getAsJsonArray("normsValues")));
			items.add(p);
		}
		return items;
	}

	/** NormsBean list: each norm type of the product with the chosen value (normsValue) and all its values. */
	private static JsonArray norms(JsonObject product, JsonArray chosen) {
		JsonArray list = new JsonArray();
		if (product == null || chosen == null) {
			return list;
		}
		for (JsonElement t : product.getAsJsonArray("norms")) {
			JsonObject type = t.getAsJsonObject();
			for (JsonElement c : chosen) {
				if (!str(type, "normsTypeId").equals(str(c.getAsJsonObject(), "normsTypeId"))) {
					continue;
				}
				JsonObject n = new JsonObject();
				n.addProperty("normsTypeId", str(type, "normsTypeId"));
				n.addProperty("normsTypeName", str(type, "normsTypeName"));
				JsonObject value = new JsonObject();
				value.addProperty("normsValueId", str(c.getAsJsonObject(), "normsValueId"));
				value.addProperty("normsValueName", str(c.getAsJsonObject(), "normsValueName"));
				n.add("normsValue", value);
				n.add("normsValues", type.getAsJsonArray("normsValues").deepCopy());
				list.add(n);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- search

	/**
	 * seller!searchOfSeller: keyWord (part of the name; none matches all), type (sort by 0 overall =
	 * followers, 1 turnover rate, 2 praise rate), orderBy (1 ascending, 0 descending), pageNo,
	 * pageSize. SellerInfo of each, with the total in resultNum.
	 */
	static JsonObject searchOfSeller(StubBackend b, StubBackend.Req r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("sellers")) {
			JsonObject s = e.getAsJsonObject();
			if (matches(str(s, "name"), r.p("keyWord")) || matches(str(s, "nickName"), r.p("keyWord"))) {
				found.add(s);
			}
		}
		final int type = Integer.parseInt(r.p("type", "0"));
		Comparator<JsonObject> by = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return Double.compare(key(x), key(y));
			}

			private double key(JsonObject s) {
				switch (type) {
				case 1:
					return percent(str(s, "turnoverRate"));
				case 2:
					return percent(str(s, "rateOfPraise"));
				default:
					return num(s, "followerNum", 0);
				}
			}
		};
		Collections.sort(found, "0".equals(r.p("orderBy", "1")) ? Collections.reverseOrder(by) : by);
		JsonArray sellers = new JsonArray();
		for (JsonObject s : page(found, r)) {
			sellers.add(ProductApi.sellerInfo(b, s, null));
		}
		JsonObject data = new JsonObject();
		data.add("sellers", sellers);
		data.addProperty("resultNum", String.valueOf(found.size()));
		return ok(data);
	}

	/**
	 * product!searchOfProduct: token (optional), clientType, keyWord (part of the name; none matches
	 * all), type (sort by 0 price, 1 sales, 2 clicks), orderBy (1 ascending, 0 descending), pageNo,
	 * pageSize. Catalogue products with collectFT for the token seller, total in resultNum.
	 */
	static JsonObject searchOfProduct(StubBackend b, StubBackend.Req r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("products")) {
			if (matches(str(e.getAsJsonObject(), "productName"), r.p("keyWord"))) {
				found.add(e.getAsJsonObject());
			}
		}
		return productPage(b, r, found);
	}

	/**
	 * product!searchOfProductType: as searchOfProduct, but the products of the category detailedId
	 * ("0" or none: all categories) whatever the keyword (the category's own name).
	 */
	static JsonObject searchOfProductType(StubBackend b, StubBackend.Req r) {
		String detailedId = r.p("detailedId");
		if (detailedId == null || "0".equals(detailedId)) {
			return searchOfProduct(b, r);
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("products")) {
			if (detailedId.equals(str(e.getAsJsonObject(), "detailedId"))) {
				found.add(e.getAsJsonObject());
			}
		}
		return productPage(b, r, found);
	}

	private static JsonObject productPage(final StubBackend b, StubBackend.Req r, List<JsonObject> found) {
		final int type = Integer.parseInt(r.p("type", "0"));
		Comparator<JsonObject> by = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return Double.compare(key(x), key(y));
			}

			private double key(JsonObject p) {
				switch (type) {
				case 1:
					return sold(b, str(p, "productId"));
				case 2:
					return num(p, "likeClickNum", 0);
				default:
					return price(p, "salePrice");
				}
			}
		};
		Collections.sort(found, "0".equals(r.p("orderBy", "1")) ? Collections.reverseOrder(by) : by);
		JsonObject me = b.seller(r);
		JsonArray products = new JsonArray();
		for (JsonObject p : page(found, r)) {
			products.add(productItem(b, p, me));
		}
		JsonObject data = new JsonObject();
		data.add("products", products);
		data.addProperty("resultNum", String.valueOf(found.size()));
		return ok(data);
	}

	/** The pieces sold of a product over every seller's quotes. */
	private static int sold(StubBackend b, String productId) {
		int sold = 0;
		for (JsonObject q : ProductApi.quotes(b, productId, null)) {
			sold += num(q, "soldNum", 0);
		}
		return sold;
	}

	/** ProductInfo of a catalogue product as search, ranking and promotion lists show it; collectFT for `me`. */
	private static JsonObject productItem(StubBackend b, JsonObject product, JsonObject me) {
		JsonObject p = new JsonObject();
		for (String f : new String[] {"productId", "productName", "productPic", "salePrice", "labelPrice",
				"referencePrice", "updateTime", "sameProduct", "fire", "newProductFT"}) {
			if (product.has(f)) {
				p.add(f, product.get(f).deepCopy());
			}
		}
		p.addProperty("collectNum", String.valueOf(num(product, "collectNum", 0)));
		p.addProperty("collectFT",
				me != null && ProductApi.findCollect(b, me, 0, str(product, "productId")) != null ? 1 : 0);
		return p;
	}

	/**
	 * activity!searchOfActivity: keyWord (part of the name; none matches all), pageNo, pageSize.
	 * ActivityInfo of each, total in resultNum.
	 */
	static JsonObject searchOfActivity(StubBackend b, StubBackend.Req r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("activities")) {
			if (matches(str(e.getAsJsonObject(), "activityName"), r.p("keyWord"))) {
				found.add(e.getAsJsonObject());
			}
		}
		JsonObject me = b.seller(r);
		JsonArray activitys = new JsonArray();
		for (JsonObject a : page(found, r)) {
			JsonObject info = new JsonObject();
			info.addProperty("activityId", str(a, "activityId"));
			info.addProperty("activityName", str(a, "activityName"));
			info.addProperty("activityPic", str(a, "activityPic"));
			info.addProperty("collectFT",
					me != null && ProductApi.findCollect(b, me, 2, str(a, "activityId")) != null ? 1 : 0);
			activitys.add(info);
		}
		JsonObject data = new JsonObject();
		data.add("activitys", activitys);
		data.addProperty("resultNum", String.valueOf(found.size()));
		return ok(data);
	}

	/** activity!activityGoods: token (optional), clientType, activityId. The activity's products, all, with collectFT. */
	static JsonObject activityGoods(StubBackend b, StubBackend.Req r) {
		JsonObject activity = b.find("activities", "activityId", r.p("activityId"));
		if (activity == null) {
			return fail("该活动不存在");
		}
		JsonObject me = b.seller(r);
		JsonArray products = new JsonArray();
		if (activity.has("productIds")) {
			for (JsonElement id : activity.getAsJsonArray("productIds")) {
				JsonObject product = b.find("products", "productId", id.getAsString());
				if (product != null) {
					products.add(productItem(b, product, me));
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("products", products);
		return ok(data);
	}

	// ---------------------------------------------------------------- my store

	/**
	 * store!myStoreDate: storeId. StoreBasicInfo: the store's texts and picture, with counters from
	 * the data: productNum selling quotes, volume completed orders, payNum paid orders, refundNum
	 * refunded orders, countComment comments, praiseNum comments scored 1 or 2, followerNum.
	 */
	static JsonObject myStoreDate(StubBackend b, StubBackend.Req r) {
		JsonObject store = b.find("stores", "storeId", r.p("storeId"));
		if (store == null) {
			return fail("店铺不存在");
		}
		String sellerId = str(store, "sellerId");
		JsonObject info = new JsonObject();
		for (String f : new String[] {"storeId", "backgroundPic", "storeIntroduce", "purInstructions",
				"overseasAddress", "deliveryType"}) {
			info.addProperty(f, str(store, f));
		}
		info.addProperty("followerNum", String.valueOf(num(store, "followerNum", 0)));
		int selling = 0;
		for (JsonObject q : ProductApi.quotes(b, null, sellerId)) {
			if (ProductApi.state(q) == ProductApi.SELLING) {
				selling++;
			}
		}
		int done = 0, paid = 0, refunded = 0;
		for (JsonObject o : orders(b, sellerId)) {
			int state = num(o, "orderType", TO_PAY);
			done += state == DONE ? 1 : 0;
			paid += state != TO_PAY ? 1 : 0;
			refunded += state == REFUND && num(o, "refundType", 0) == 2 ? 1 : 0;
		}
		int comments = 0, praised = 0;
		for (JsonObject c : comments(b, str(store, "storeId"))) {
			comments++;
			praised += num(c, "score", 0) >= 1 ? 1 : 0;
		}
		info.addProperty("productNum", String.valueOf(selling));
		info.addProperty("volume", String.valueOf(done));
		info.addProperty("payNum", String.valueOf(paid));
		info.addProperty("refundNum", String.valueOf(refunded));
		info.addProperty("countComment", String.valueOf(comments));
		info.addProperty("praiseNum", String.valueOf(praised));
		return ok(info);
	}

	/**
	 * store!storeDateUpdate: storeId, and each of backgroundPic, storeIntroduce, purInstructions,
	 * deliveryType that is sent (the app sends only non-empty ones). Updates those fields.
	 */
	static JsonObject storeDateUpdate(StubBackend b, StubBackend.Req r) {
		JsonObject store = b.find("stores", "storeId", r.p("storeId"));
		if (store == null) {
			return fail("店铺不存在");
		}
		for (String f : new String[] {"backgroundPic", "storeIntroduce", "purInstructions", "deliveryType"}) {
			if (r.p(f) != null) {
				store.addProperty(f, r.p(f));
			}
		}
		return ok();
	}

	/** store!storeComment: storeId, pageNo, pageSize. The buyers' comments on the store, newest first. */
	static JsonObject storeComment(StubBackend b, StubBackend.Req r) {
		if (b.find("stores", "storeId", r.p("storeId")) == null) {
			return fail("店铺不存在");
		}
		List<JsonObject> found = comments(b, r.p("storeId"));
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return str(y, "commentTime").compareTo(str(x, "commentTime"));
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject c : page(found, r)) {
			list.add(commentInfo(b, c));
		}
		JsonObject data = new JsonObject();
		data.add("comments", list);
		return ok(data);
	}

	private static List<JsonObject> comments(StubBackend b, String storeId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("comments")) {
			if (storeId != null && storeId.equals(str(e.getAsJsonObject(), "storeId"))) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** CommentInfo: the text as remark and content, the score, pictures, and the buyer (as user, name, iconUrl). */
	private static JsonObject commentInfo(StubBackend b, JsonObject c) {
		JsonObject buyer = buyer(b, str(c, "userId"));
		JsonObject info = new JsonObject();
		info.addProperty("commentTime", str(c, "commentTime"));
		info.addProperty("remark", str(c, "remark"));
		info.addProperty("content", str(c, "remark"));
		info.addProperty("score", str(c, "score"));
		info.add("commentPics", c.has("commentPics") ? c.get("commentPics").deepCopy() : new JsonArray());
		info.addProperty("name", str(buyer, "name"));
		info.addProperty("iconUrl", str(buyer, "iconUrl"));
		JsonObject user = new JsonObject();
		user.addProperty("userId", str(buyer, "userId"));
		user.addProperty("name", str(buyer, "name"));
		user.addProperty("name_", str(buyer, "name_"));
		user.addProperty("iconUrl", str(buyer, "iconUrl"));
		info.add("user", user);
		return info;
	}

	/** The buyer (or seller) of that chat name; one carrying only the id when unknown. */
	private static JsonObject buyer(StubBackend b, String userId) {
		JsonObject buyer = b.find("buyers", "userId", userId);
		if (buyer == null) {
			buyer = b.find("sellers", "sellerId", userId);
		}
		if (buyer == null) {
			buyer = new JsonObject();
			buyer.addProperty("userId", userId);
			buyer.addProperty("name", userId);
			buyer.addProperty("name_", userId);
		} else if (!buyer.has("userId") || !userId.equals(str(buyer, "userId"))) {
			buyer = buyer.deepCopy();
			buyer.addProperty("userId", userId);
		}
		return buyer;
	}

	// ---------------------------------------------------------------- orders

	/** info!queryOrders: token (required), clientType, orderType. The token seller's orders in that state, newest first. */
	static JsonObject queryOrders(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return badToken();
		}
		int state = Integer.parseInt(r.p("orderType", "0"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : orders(b, str(me, "sellerId"))) {
			if (num(o, "orderType", TO_PAY) == state) {
				found.add(o);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return str(y, "createTime").compareTo(str(x, "createTime"));
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject o : found) {
			list.add(orderInfo(b, o));
		}
		JsonObject data = new JsonObject();
		data.add("orders", list);
		return ok(data);
	}

	/** info!orderDetail: orderNo. OrderDetailInfo {order} in the shape of queryOrders. */
	static JsonObject orderDetail(StubBackend b, StubBackend.Req r) {
		JsonObject order = b.find("orders", "orderNo", r.p("orderNo"));
		if (order == null) {
			return fail("订单不存在");
		}
		JsonObject data = new JsonObject();
		data.add("order", orderInfo(b, order));
		return ok(data);
	}

	/**
	 * goods!sendOutGoods: orderId, deliveryType (the courier), deliveryNum (the tracking number). An
	 * order to ship becomes shipped with TAKE_DAYS days of automatic take-delivery.
	 */
	static JsonObject sendOutGoods(StubBackend b, StubBackend.Req r) {
		JsonObject order = b.find("orders", "orderId", r.p("orderId"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (num(order, "orderType", TO_PAY) != TO_SHIP) {
			return fail("该订单不是待发货状态");
		}
		if (r.p("deliveryType") == null || r.p("deliveryNum") == null) {
			return fail("请填写快递公司和快递单号");
		}
		order.addProperty("orderType", SHIPPED);
		order.addProperty("deliveryType", r.p("deliveryType"));
		order.addProperty("deliveryNum", r.p("deliveryNum"));
		order.addProperty("deliveryTime", now());
		order.addProperty("takeDay", TAKE_DAYS);
		order.addProperty("isSetTake", 0);
		return ok();
	}

	/** info!reSetTake: orderId, day (1 to 7). A shipped order's take-delivery time is extended once. */
	static JsonObject reSetTake(StubBackend b, StubBackend.Req r) {
		JsonObject order = b.find("orders", "orderId", r.p("orderId"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (num(order, "orderType", TO_PAY) != SHIPPED) {
			return fail("该订单不是待收货状态");
		}
		if (num(order, "isSetTake", 0) != 0) {
			return fail("已延长过收货时间");
		}
		int day;
		try {
			day = Integer.parseInt(r.p("day", ""));
		} catch (NumberFormatException e) {
			day = 0;
		}
		if (day < 1 || day > 7) {
			return fail("延长天数为1到7天");
		}
		order.addProperty("takeDay", num(order, "takeDay", TAKE_DAYS) + day);
		order.addProperty("isSetTake", 1);
		return ok();
	}

	/** goods!drawbackDate: orderId. The buyer's refund request: DrawBack {remark, refundPic, refundType}. */
	static JsonObject drawbackDate(StubBackend b, StubBackend.Req r) {
		JsonObject order = b.find("orders", "orderId", r.p("orderId"));
		if (order == null) {
			return fail("订单不存在");
		}
		JsonObject refund = order.getAsJsonObject("refund");
		if (num(order, "orderType", TO_PAY) != REFUND || refund == null) {
			return fail("该订单没有退款申请");
		}
		JsonObject data = new JsonObject();
		data.addProperty("remark", str(refund, "remark"));
		data.addProperty("refundPic", str(refund, "refundPic"));
		data.addProperty("refundType", num(refund, "refundType", 0));
		return ok(data);
	}

	/**
	 * goods!drawbackHandle: orderId, type (1 agree, 0 refuse), remark, refundPic (the seller's proof,
	 * an uploaded URL). A pending request becomes refunded (2) or refused (3); the answer and proof
	 * are kept with the request. A refusal needs the proof and a reason.
	 */
	static JsonObject drawbackHandle(StubBackend b, StubBackend.Req r) {
		JsonObject order = b.find("orders", "orderId", r.p("orderId"));
		if (order == null) {
			return fail("订单不存在");
		}
		JsonObject refund = order.getAsJsonObject("refund");
		int refundType = num(order, "refundType", 0);
		if (num(order, "orderType", TO_PAY) != REFUND || refund == null) {
			return fail("该订单没有退款申请");
		}
		if (refundType != 0 && refundType != 1) {
			return fail("该退款已处理");
		}
		boolean agree = "1".equals(r.p("type"));
		if (!agree && (r.p("refundPic") == null || r.p("remark") == null)) {
			return fail("拒绝退款请上传凭证并说明理由");
		}
		order.addProperty("refundType", agree ? 2 : 3);
		refund.addProperty("handleRemark", r.p("remark"));
		refund.addProperty("handlePic", r.p("refundPic"));
		refund.addProperty("handleTime", now());
		return ok();
	}

	private static List<JsonObject> orders(StubBackend b, String sellerId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("orders")) {
			if (sellerId != null && sellerId.equals(str(e.getAsJsonObject(), "sellerId"))) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/**
	 * MyOrderInfo of an order: state, times, payment, delivery, address, the comment of a completed
	 * one, and sellers = [the buyer as chat peer with the products, their count and sum].
	 */
	static JsonObject orderInfo(StubBackend b, JsonObject order) {
		JsonObject info = new JsonObject();
		for (String f : new String[] {"orderId", "orderNo", "createTime", "payTime", "takeTime", "deliveryType",
				"deliveryNum"}) {
			if (order.has(f)) {
				info.addProperty(f, str(order, f));
			}
		}
		String buyerId = str(order, "buyerId");
		info.addProperty("userId", buyerId);
		for (String f : new String[] {"orderType", "refundType", "payType", "takeDay", "isSetTake"}) {
			info.addProperty(f, num(order, f, 0));
		}
		info.add("address", order.has("address") ? order.get("address").deepCopy() : new JsonObject());
		JsonArray products = new JsonArray();
		int count = 0;
		double total = 0;
		for (JsonElement e : order.getAsJsonArray("products")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject product = b.find("products", "productId", str(item, "productId"));
			int n = num(item, "productNum", 1);
			double amount = price(item, "quotedPrice") * n;
			JsonObject p = new JsonObject();
			p.addProperty("orderId", str(order, "orderId"));
			p.addProperty("productId", str(item, "productId"));
			p.addProperty("salePriceId", str(item, "salePriceId"));
			p.addProperty("productName", str(product, "productName"));
			p.addProperty("productPic", str(product, "productPic"));
			p.addProperty("quotedPrice", str(item, "quotedPrice"));
			p.addProperty("productNum", String.valueOf(n));
			p.addProperty("preaMount", money(amount));
			p.addProperty("remark", str(item, "remark"));
			p.add("norms", norms(product, item.getAsJsonArray("normsValues")));
			products.add(p);
			count += n;
			total += amount;
		}
		JsonObject buyer = buyer(b, buyerId);
		JsonObject peer = new JsonObject();
		peer.addProperty("sellerId", buyerId);
		peer.addProperty("name", str(buyer, "name"));
		peer.addProperty("iconUrl", str(buyer, "iconUrl"));
		peer.addProperty("totalNum", count);
		peer.addProperty("totalPrice", money(total));
		peer.add("products", products);
		JsonArray sellers = new JsonArray();
		sellers.add(peer);
		info.add("sellers", sellers);
		info.addProperty("totalNum", String.valueOf(count));
		info.addProperty("totalPrice", money(total));
		for (JsonElement e : b.list("comments")) {
			if (str(order, "orderId").equals(str(e.getAsJsonObject(), "orderId"))) {
				info.add("comment", commentInfo(b, e.getAsJsonObject()));
			}
		}
		return info;
	}

	// ---------------------------------------------------------------- helpers

	/** True when keyWord is empty or a part of text (case ignored). */
	private static boolean matches(String text, String keyWord) {
		return keyWord == null || keyWord.trim().isEmpty()
				|| (text != null && text.toLowerCase().contains(keyWord.trim().toLowerCase()));
	}

	/** The page of pageNo (1-based) and pageSize (10 if missing); past the end is empty. */
	private static <T> List<T> page(List<T> all, StubBackend.Req r) {
		int pageNo = Math.max(1, Integer.parseInt(r.p("pageNo", "1")));
		int pageSize = Math.max(1, Integer.parseInt(r.p("pageSize", "10")));
		int from = Math.min(all.size(), (pageNo - 1) * pageSize);
		return all.subList(from, Math.min(all.size(), from + pageSize));
	}

	private static double price(JsonObject o, String key) {
		try {
			return Double.parseDouble(str(o, key));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** "98%" as 98; missing or bad as 0. */
	private static double percent(String text) {
		try {
			return Double.parseDouble(text.replace("%", ""));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
