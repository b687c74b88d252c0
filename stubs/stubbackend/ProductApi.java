/*
 * Stub backend, products, quotes and scanning: barcode look-up and
 * reports, new goods, product details, collections of products, the cart, sellers' quotes (add,
 * edit, delete, the list of a product's quotes, a store's own quotes by state) and a seller's
 * public data. Part of the small working replacement of the app's HTTP backend (see StubBackend).
 *
 * Store (seed-product.json): "productTypes", "products" (two norm types each), "quotes" (one
 * seller's sale price for one product with one value of each norm type: salePriceId, sellerId,
 * productId, normsValues, quotedPrice, number = stock, soldNum, startTime, endTime, status 1 once
 * edited), "collections" (sellerId = the collector; collectType 0 product / 1 followed seller /
 * 2 activity with productId / followSellerId / activityId), "newGoods", "qrUploads", "carts".
 * The seed gives a quote's validity as "startDay" (days from now) and "days"; register() turns
 * them into startTime/endTime epoch ms, so the seed's quotes are selling, expired or sold out
 * whenever the backend starts.
 */
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubbackend.StubBackend.fail;
import static stubbackend.StubBackend.num;
import static stubbackend.StubBackend.ok;
import static stubbackend.StubBackend.str;

public final class ProductApi {

	static final long DAY = 24L * 60 * 60 * 1000;

	/** ProductDetailInfo fields copied as they are from the catalogue product. */
	private static final String[] DETAIL_FIELDS = {"productId", "productName", "userAnnounce", "labelPrice", "salePrice",
			"saleTime", "sale", "saleRMB", "exchangeRate", "likeClickNum", "proParamPic", "detailPics", "norms",
			"productPics", "productPic", "labelPriceRMB", "rate", "taxRate", "referencePrice", "raleUpdateTime",
			"sellerAnnounce", "beginTime"};

	/** Quote states of store!storeGoodsList's "type". */
	static final int SELLING = 0, EXPIRED = 1, SOLD_OUT = 2;

	private ProductApi() {
	}

	static void register(StubBackend b) {
		long now = System.currentTimeMillis();
		for (JsonElement e : b.list("quotes")) {
			JsonObject q = e.getAsJsonObject();
			if (q.has("startDay")) {
				long start = now + num(q, "startDay", 0) * DAY;
				q.addProperty("startTime", start);
				q.addProperty("endTime", start + num(q, "days", 10) * DAY);
				q.remove("startDay");
				q.remove("days");
			}
		}
		for (JsonElement e : b.list("products")) {
			updateCounts(b, str(e.getAsJsonObject(), "productId"), null);
		}
		for (JsonElement e : b.list("sellers")) {
			updateCounts(b, null, str(e.getAsJsonObject(), "sellerId"));
		}
		b.handlers.put("basic!QRInquiry", ProductApi::qrInquiry);
		b.handlers.put("basic!QRUpload", ProductApi::qrUpload);
		b.handlers.put("goods!addNewGoods", ProductApi::addNewGoods);
		b.handlers.put("product!queryProductDetail", ProductApi::queryProductDetail);
		b.handlers.put("product!collect", ProductApi::collect);
		b.handlers.put("product!deleteCollect", ProductApi::deleteCollect);
		b.handlers.put("product!addToShoppingCart", ProductApi::addToShoppingCart);
		b.handlers.put("goods!GoodsQuotedPrice", ProductApi::quotedPrice);
		b.handlers.put("goods!deleteQuotedPrice", ProductApi::deleteQuotedPrice);
		b.handlers.put("seller!merchantOfferList", ProductApi::merchantOfferList);
		b.handlers.put("seller!sellerData", ProductApi::sellerData);
		b.handlers.put("seller!storeProductDetail", ProductApi::storeProductDetail);
		b.handlers.put("seller!storeProductInfo", ProductApi::storeProductInfo);
		b.handlers.put("store!storeGoodsList", ProductApi::storeGoodsList);
	}

	// ---------------------------------------------------------------- scanning and new goods

	/** basic!QRInquiry: barCode. ScanData {productId} of the catalogue product with that code. */
	static JsonObject qrInquiry(StubBackend b, StubBackend.Req r) {
		if (r.p("barCode") == null) {
			return fail("没有识别到条码");
		}
		JsonObject product = b.find("products", "barCode", r.p("barCode"));
		if (product == null) {
			return fail("暂无该条码的商品信息");
		}
		JsonObject data = new JsonObject();
		data.addProperty("productId", str(product, "productId"));
		return ok(data);
	}

	/** basic!QRUpload: barCode. Records the code as a request to add its product (store "qrUploads"). */
	static JsonObject qrUpload(StubBackend b, StubBackend.Req r) {
		if (r.p("barCode") == null) {
			return fail("没有识别到条码");
		}
		JsonObject up = new JsonObject();
		up.addProperty("barCode", r.p("barCode"));
		up.addProperty("time", System.currentTimeMillis());
		b.list("qrUploads").add(up);
		return ok();
	}

	/**
	 * goods!addNewGoods: token (required), productPics (JSON array of uploaded URLs), barCode, remark.
	 * Stores the submission ("newGoods") and, for a code the catalogue lacks, a catalogue product
	 * with those pictures and no norms, which QRInquiry then finds.
	 */
	static JsonObject addNewGoods(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.seller(r);
		if (seller == null) {
			return StubBackend.badToken();
		}
		if (num(seller, "certification", 0) == 0) {
			return fail("请申请买手认证");
		}
		JsonArray pics = new JsonArray();
		if (r.p("productPics") != null) {
			try {
				pics = JsonParser.parseString(r.p("productPics")).getAsJsonArray();
			} catch (RuntimeException e) {
				return fail("商品图片有误");
			}
		}
		if (pics.size() == 0) {
			return fail("请上传商品图片");
		}
		String barCode = r.p("barCode");
		JsonObject goods = new JsonObject();
		goods.addProperty("goodsId", b.newId("g"));
		goods.addProperty("sellerId", str(seller, "sellerId"));
		goods.addProperty("barCode", barCode);
		goods.add("productPics", pics);
		goods.addProperty("remark", r.p("remark"));
		goods.addProperty("status", 0);
		goods.addProperty("time", System.currentTimeMillis());
		JsonObject product = b.find("products", "barCode", barCode);
		if (product == null) {
			product = newProduct(b, barCode, r.p("remark"), pics);
		}
		goods.addProperty("productId", str(product, "productId"));
		b.list("newGoods").add(goods);
		return ok();
	}

	private static JsonObject newProduct(StubBackend b, String barCode, String remark, JsonArray pics) {
		String productId = b.newId("p");
		JsonObject p = new JsonObject();
		p.addProperty("productId", productId);
		p.addProperty("productName", remark != null ? remark : "新商品" + (barCode == null ? "" : barCode));
		p.addProperty("barCode", barCode);
		p.addProperty("productPic", pics.get(0).getAsString());
		JsonArray productPics = new JsonArray();
		for (int i = 0; i < pics.size(); i++) {
			JsonObject pic = new JsonObject();
			pic.addProperty("pictureId", productId + "-pic" + (i + 1));
			pic.addProperty("productId", productId);
			pic.addProperty("picAddress", pics.get(i).getAsString());
			pic.add("labels", new JsonArray());
			productPics.add(pic);
		}
		p.add("productPics", productPics);
		p.add("detailPics", pics.deepCopy());
		p.add("norms", new JsonArray());
		p.addProperty("labelPrice", "0");
		p.addProperty("salePrice", "0");
		p.addProperty("sale", 100);
		p.addProperty("saleRMB", "0");
		p.addProperty("labelPriceRMB", "0");
		p.addProperty("exchangeRate", "6.5");
		p.addProperty("rate", "6.5");
		p.addProperty("taxRate", "0.1");
		p.addProperty("referencePrice", "0");
		p.addProperty("userAnnounce", remark);
		long now = System.currentTimeMillis();
		p.addProperty("saleTime", now);
		p.addProperty("beginTime", now);
		p.addProperty("raleUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
		p.addProperty("likeClickNum", 0);
		p.addProperty("collectNum", "0");
		p.addProperty("sameProduct", "0");
		p.addProperty("newProductFT", 1);
		p.addProperty("fire", 0);
		p.addProperty("updateTime", "1分钟");
		b.list("products").add(p);
		return p;
	}

	// ---------------------------------------------------------------- details

	/**
	 * product!queryProductDetail: token (optional), clientType, productId. The catalogue product with
	 * collectFT from the token seller's collections and normsPrices = that seller's own quotes on it.
	 */
	static JsonObject queryProductDetail(StubBackend b, StubBackend.Req r) {
		JsonObject product = b.find("products", "productId", r.p("productId"));
		if (product == null) {
			return fail("暂无当前商品信息");
		}
		JsonObject me = b.seller(r);
		JsonObject d = detail(b, product, me);
		d.add("normsPrices", normsPrices(b, product, me));
		return ok(d);
	}

	/**
	 * seller!storeProductDetail: productId (or a salePriceId), sellerId, token (optional). The product
	 * as that seller sells it: normsPrices = the seller's quotes on it, mySalePrices = the token
	 * seller's; salePrice, number and the validity come from the quote named (or the seller's first).
	 */
	static JsonObject storeProductDetail(StubBackend b, StubBackend.Req r) {
		JsonObject product = b.find("products", "productId", r.p("productId"));
		JsonObject quote = null;
		if (product == null) {
			quote = b.find("quotes", "salePriceId", r.p("productId"));
			product = quote == null ? null : b.find("products", "productId", str(quote, "productId"));
		}
		if (product == null) {
			return fail("暂无当前商品信息");
		}
		return ok(sellerDetail(b, product, quote, r.p("sellerId"), b.seller(r)));
	}

	/** seller!storeProductInfo: salePriceId (or a productId), token (optional). As storeProductDetail for that quote. */
	static JsonObject storeProductInfo(StubBackend b, StubBackend.Req r) {
		JsonObject quote = b.find("quotes", "salePriceId", r.p("salePriceId"));
		JsonObject product = quote == null ? b.find("products", "productId", r.p("salePriceId"))
				: b.find("products", "productId", str(quote, "productId"));
		if (product == null) {
			return fail("暂无当前商品信息");
		}
		return ok(sellerDetail(b, product, quote, null, b.seller(r)));
	}

	private static JsonObject sellerDetail(StubBackend b, JsonObject product, JsonObject quote, String sellerId,
			JsonObject me) {
		if (sellerId == null) {
			sellerId = quote != null ? str(quote, "sellerId") : me != null ? str(me, "sellerId") : null;
		}
		JsonObject seller = b.find("sellers", "sellerId", sellerId);
		if (quote == null && seller != null) {
			List<JsonObject> theirs = quotes(b, str(product, "productId"), sellerId);
			quote = theirs.isEmpty() ? null : theirs.get(0);
		}
		JsonObject d = detail(b, product, me);
		d.add("normsPrices", normsPrices(b, product, seller));
		d.add("mySalePrices", normsPrices(b, product, me));
		if (quote != null) {
			d.addProperty("salePrice", str(quote, "quotedPrice"));
			d.addProperty("number", str(quote, "number"));
			d.addProperty("beginTime", quote.get("startTime").getAsLong());
			d.addProperty("endTime", quote.get("endTime").getAsLong());
		} else {
			d.addProperty("number", "0");
		}
		return d;
	}

	/** The ProductDetailInfo fields of a catalogue product, collectFT for `me`. */
	private static JsonObject detail(StubBackend b, JsonObject product, JsonObject me) {
		JsonObject d = new JsonObject();
		for (String f : DETAIL_FIELDS) {
			if (product.has(f)) {
				d.add(f, product.get(f).deepCopy());
			}
		}
		d.addProperty("collectFT", me != null && findCollect(b, me, 0, str(product, "productId")) != null ? 1 : 0);
		d.addProperty("likeClickFT", 0);
		return d;
	}

	/** NormsPricesBean list of the seller's quotes on the product ([] for no seller). */
	private static JsonArray normsPrices(StubBackend b, JsonObject product, JsonObject seller) {
		JsonArray list = new JsonArray();
		if (seller == null) {
			return list;
		}
		for (JsonObject q : quotes(b, str(product, "productId"), str(seller, "sellerId"))) {
			JsonObject np = new JsonObject();
			np.addProperty("salePriceId", str(q, "salePriceId"));
			np.addProperty("quotedPrice", str(q, "quotedPrice"));
			np.addProperty("number", str(q, "number"));
			np.addProperty("startTime", q.get("startTime").getAsLong());
			np.addProperty("endTime", q.get("endTime").getAsLong());
			np.add("normsValues", values(q));
			np.addProperty("type", 1);
			np.addProperty("status", num(q, "status", 0));
			list.add(np);
		}
		return list;
	}

	/** The quote's norm values as NormsValuesBean (id and name). */
	private static JsonArray values(JsonObject quote) {
		JsonArray list = new JsonArray();
		for (JsonElement e : quote.getAsJsonArray("normsValues")) {
			JsonObject v = new JsonObject();
			v.addProperty("normsValueId", str(e.getAsJsonObject(), "normsValueId"));
			v.addProperty("normsValueName", str(e.getAsJsonObject(), "normsValueName"));
			list.add(v);
		}
		return list;
	}

	// ---------------------------------------------------------------- collections and cart

	/**
	 * product!collect: token (required), collectType (0 product with productId, 2 activity with
	 * activityId). Adds the collection once and counts it on the product; a request naming nothing
	 * to collect is refused.
	 */
	static JsonObject collect(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return StubBackend.badToken();
		}
		int type = Integer.parseInt(r.p("collectType", "0"));
		String id = type == 0 ? r.p("productId") : type == 2 ? r.p("activityId") : null;
		if (id == null) {
			return fail("请选择要收藏的商品或活动");
		}
		JsonObject target = type == 0 ? b.find("products", "productId", id) : b.find("activities", "activityId", id);
		if (target == null) {
			return fail(type == 0 ? "该商品不存在" : "该活动不存在");
		}
		if (findCollect(b, me, type, id) == null) {
			JsonObject c = new JsonObject();
			c.addProperty("collectId", b.newId("c"));
			c.addProperty("sellerId", str(me, "sellerId"));
			c.addProperty("collectType", type);
			c.addProperty(type == 0 ? "productId" : "activityId", id);
			c.addProperty("time", System.currentTimeMillis());
			b.list("collections").add(c);
			target.addProperty("collectNum", String.valueOf(num(target, "collectNum", 0) + 1));
		}
		return ok();
	}

	/**
	 * product!deleteCollect: token (required) and one of collectId, productId, sellerId (a followed
	 * seller), activityId. Removes the token seller's matching collections and uncounts them; an
	 * unknown one is no error.
	 */
	static JsonObject deleteCollect(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return StubBackend.badToken();
		}
		for (Iterator<JsonElement> it = b.list("collections").iterator(); it.hasNext(); ) {
			JsonObject c = it.next().getAsJsonObject();
			if (!str(me, "sellerId").equals(str(c, "sellerId"))) {
				continue;
			}
			int type = num(c, "collectType", 0);
			boolean match = r.p("collectId") != null ? r.p("collectId").equals(str(c, "collectId"))
					: r.p("productId") != null ? type == 0 && r.p("productId").equals(str(c, "productId"))
					: r.p("sellerId") != null ? type == 1 && r.p("sellerId").equals(str(c, "followSellerId"))
					: r.p("activityId") != null && type == 2 && r.p("activityId").equals(str(c, "activityId"));
			if (!match) {
				continue;
			}
			it.remove();
			JsonObject target = type == 0 ? b.find("products", "productId", str(c, "productId"))
					: type == 2 ? b.find("activities", "activityId", str(c, "activityId")) : null;
			if (target != null) {
				target.addProperty("collectNum", String.valueOf(Math.max(0, num(target, "collectNum", 0) - 1)));
			}
			if (type == 1) {
				for (String list : new String[] {"sellers", "stores"}) {
					JsonObject followed = b.find(list, "sellerId", str(c, "followSellerId"));
					if (followed != null) {
						followed.addProperty("followerNum",
								String.valueOf(Math.max(0, num(followed, "followerNum", 0) - 1)));
					}
				}
			}
		}
		return ok();
	}

	/** The seller's collection of that type and id, or null. */
	static JsonObject findCollect(StubBackend b, JsonObject me, int type, String id) {
		String key = type == 0 ? "productId" : type == 1 ? "followSellerId" : "activityId";
		for (JsonElement e : b.list("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (str(me, "sellerId").equals(str(c, "sellerId")) && num(c, "collectType", 0) == type
					&& id != null && id.equals(str(c, key))) {
				return c;
			}
		}
		return null;
	}

	/** product!addToShoppingCart: token, salePriceId, productNum. Adds the quote to the token seller's cart ("carts"). */
	static JsonObject addToShoppingCart(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return StubBackend.badToken();
		}
		JsonObject quote = b.find("quotes", "salePriceId", r.p("salePriceId"));
		if (quote == null) {
			return fail("该报价不存在");
		}
		int count = Integer.parseInt(r.p("productNum", "1"));
		for (JsonElement e : b.list("carts")) {
			JsonObject c = e.getAsJsonObject();
			if (str(me, "sellerId").equals(str(c, "sellerId")) && str(quote, "salePriceId").equals(str(c, "salePriceId"))) {
				c.addProperty("productNum", String.valueOf(num(c, "productNum", 0) + count));
				return ok();
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("cartId", b.newId("cart"));
		c.addProperty("sellerId", str(me, "sellerId"));
		c.addProperty("salePriceId", str(quote, "salePriceId"));
		c.addProperty("productId", str(quote, "productId"));
		c.addProperty("productNum", String.valueOf(count));
		b.list("carts").add(c);
		return ok();
	}

	// ---------------------------------------------------------------- quotes

	/**
	 * goods!GoodsQuotedPrice: token (required), productId, salePriceId (only to edit), norms (JSON
	 * [{normsTypeId, normsValueId}]), productNum, quotedPrice, days (default 10). A certified seller
	 * only. A new quote needs one value of each of the product's norm types; an edit keeps its values
	 * when norms is empty. Either way the quote is valid from now for `days` days.
	 */
	static JsonObject quotedPrice(StubBackend b, StubBackend.Req r) {
		JsonObject me = b.seller(r);
		if (me == null) {
			return StubBackend.badToken();
		}
		if (num(me, "certification", 0) != 1) {
			return fail("请申请买手认证");
		}
		double price;
		int number, days;
		try {
			price = Double.parseDouble(r.p("quotedPrice", ""));
			number = Integer.parseInt(r.p("productNum", "1"));
			days = Integer.parseInt(r.p("days", "10"));
		} catch (NumberFormatException e) {
			return fail("请输入正确的价格、数量和天数");
		}
		if (price <= 0 || number < 0 || days <= 0) {
			return fail("请输入正确的价格、数量和天数");
		}
		JsonObject quote = null;
		JsonObject product;
		if (r.p("salePriceId") != null) {
			quote = b.find("quotes", "salePriceId", r.p("salePriceId"));
			if (quote == null || !str(me, "sellerId").equals(str(quote, "sellerId"))) {
				return fail("该报价不存在");
			}
			product = b.find("products", "productId", str(quote, "productId"));
		} else {
			product = b.find("products", "productId", r.p("productId"));
			if (product == null) {
				return fail("该商品不存在");
			}
		}
		JsonArray chosen = null;
		JsonArray norms = parseNorms(r.p("norms"));
		if (norms == null) {
			return fail("规格有误");
		}
		if (norms.size() > 0 || quote == null) {
			chosen = chosenValues(product, norms);
			if (chosen == null) {
				return fail("请选择完整的规格");
			}
			for (JsonObject other : quotes(b, str(product, "productId"), str(me, "sellerId"))) {
				if (other != quote && sameValues(values(other), chosen)) {
					return fail("该规格已有报价，请编辑原报价");
				}
			}
		}
		if (quote == null) {
			quote = new JsonObject();
			quote.addProperty("salePriceId", b.newId("q"));
			quote.addProperty("sellerId", str(me, "sellerId"));
			quote.addProperty("productId", str(product, "productId"));
			quote.addProperty("soldNum", "0");
			b.list("quotes").add(quote);
		} else {
			quote.addProperty("status", 1);
		}
		if (chosen != null) {
			quote.add("normsValues", chosen);
		}
		quote.addProperty("quotedPrice", r.p("quotedPrice"));
		quote.addProperty("number", String.valueOf(number));
		long now = System.currentTimeMillis();
		quote.addProperty("startTime", now);
		quote.addProperty("endTime", now + days * DAY);
		updateCounts(b, str(product, "productId"), str(me, "sellerId"));
		return ok();
	}

	/** goods!deleteQuotedPrice: productId, quotedPriceId (no token). Deletes that quote. */
	static JsonObject deleteQuotedPrice(StubBackend b, StubBackend.Req r) {
		JsonObject quote = b.find("quotes", "salePriceId", r.p("quotedPriceId"));
		if (quote == null || (r.p("productId") != null && !r.p("productId").equals(str(quote, "productId")))) {
			return fail("该报价不存在");
		}
		b.list("quotes").remove(quote);
		updateCounts(b, str(quote, "productId"), str(quote, "sellerId"));
		return ok();
	}

	/**
	 * seller!merchantOfferList: token, productId, norms (JSON pairs the quote's values must contain),
	 * type (sort: 0 overall = newest quote, 1 price, 2 sales, 3 praise rate), orderBy (0 descending,
	 * 1 ascending). Every seller's valid quotes on the product, unpaged.
	 */
	static JsonObject merchantOfferList(StubBackend b, StubBackend.Req r) {
		JsonArray norms = parseNorms(r.p("norms"));
		if (norms == null) {
			return fail("规格有误");
		}
		final int type = Integer.parseInt(r.p("type", "0"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject q : quotes(b, r.p("productId"), null)) {
			if (state(q) != SELLING) {
				continue;
			}
			boolean all = true;
			for (JsonElement n : norms) {
				boolean has = false;
				for (JsonElement v : q.getAsJsonArray("normsValues")) {
					has |= str(n.getAsJsonObject(), "normsValueId").equals(str(v.getAsJsonObject(), "normsValueId"));
				}
				all &= has;
			}
			if (all) {
				found.add(q);
			}
		}
		Comparator<JsonObject> by = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return Double.compare(key(x), key(y));
			}

			private double key(JsonObject q) {
				switch (type) {
				case 1:
					return Double.parseDouble(str(q, "quotedPrice"));
				case 2:
					return num(q, "soldNum", 0);
				case 3:
					return percent(str(b.find("sellers", "sellerId", str(q, "sellerId")), "rateOfPraise"));
				default:
					return q.get("startTime").getAsLong();
				}
			}
		};
		Collections.sort(found, "1".equals(r.p("orderBy", "0")) ? by : Collections.reverseOrder(by));
		JsonArray quotes = new JsonArray();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (JsonObject q : found) {
			JsonObject item = new JsonObject();
			item.addProperty("salePriceId", str(q, "salePriceId"));
			item.addProperty("salePrice", str(q, "quotedPrice"));
			item.addProperty("number", num(q, "number", 0));
			item.addProperty("beginTime", fmt.format(new Date(q.get("startTime").getAsLong())));
			item.add("seller", sellerInfo(b, b.find("sellers", "sellerId", str(q, "sellerId")), null));
			quotes.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("quotes", quotes);
		return ok(data);
	}

	/**
	 * store!storeGoodsList: storeId, type (0 selling, 1 expired, 2 sold out), rankType (0 price high
	 * to low, 1 price low to high, 2 sales high to low, 3 quoted earliest first, 4 least time left
	 * first), pageNo, pageSize. The store owner's quotes in that state, one page, with the state's
	 * total in productNum.
	 */
	static JsonObject storeGoodsList(StubBackend b, StubBackend.Req r) {
		JsonObject store = b.find("stores", "storeId", r.p("storeId"));
		if (store == null) {
			return fail("店铺不存在");
		}
		int type = Integer.parseInt(r.p("type", "0"));
		final int rankType = Integer.parseInt(r.p("rankType", "0"));
		int pageNo = Math.max(1, Integer.parseInt(r.p("pageNo", "1")));
		int pageSize = Math.max(1, Integer.parseInt(r.p("pageSize", "10")));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject q : quotes(b, null, str(store, "sellerId"))) {
			if (state(q) == type) {
				found.add(q);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				switch (rankType) {
				case 0:
					return Double.compare(price(y), price(x));
				case 1:
					return Double.compare(price(x), price(y));
				case 2:
					return Integer.compare(num(y, "soldNum", 0), num(x, "soldNum", 0));
				case 3:
					return Long.compare(x.get("startTime").getAsLong(), y.get("startTime").getAsLong());
				default:
					return Long.compare(x.get("endTime").getAsLong(), y.get("endTime").getAsLong());
				}
			}

			private double price(JsonObject q) {
				return Double.parseDouble(str(q, "quotedPrice"));
			}
		});
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		JsonArray products = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < found.size() && i < pageNo * pageSize; i++) {
			JsonObject q = found.get(i);
			JsonObject product = b.find("products", "productId", str(q, "productId"));
			JsonObject row = new JsonObject();
			row.addProperty("salePriceId", str(q, "salePriceId"));
			row.addProperty("productId", str(q, "productId"));
			row.addProperty("productName", str(product, "productName"));
			row.addProperty("productPic", str(product, "productPic"));
			row.addProperty("quotedPrice", str(q, "quotedPrice"));
			row.addProperty("surplusNum", str(q, "number"));
			row.addProperty("soldNum", str(q, "soldNum"));
			row.addProperty("startTime", day.format(new Date(q.get("startTime").getAsLong())));
			row.addProperty("endTime", day.format(new Date(q.get("endTime").getAsLong())));
			row.addProperty("type", type == EXPIRED ? 0 : 1);
			products.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("products", products);
		data.addProperty("productNum", String.valueOf(found.size()));
		return ok(data);
	}

	/** A quote's state: expired once its end has passed, else sold out without stock, else selling. */
	static int state(JsonObject quote) {
		if (quote.get("endTime").getAsLong() < System.currentTimeMillis()) {
			return EXPIRED;
		}
		return num(quote, "number", 0) <= 0 ? SOLD_OUT : SELLING;
	}

	/** The quotes on productId (any if null) of sellerId (any if null), in store order. */
	static List<JsonObject> quotes(StubBackend b, String productId, String sellerId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("quotes")) {
			JsonObject q = e.getAsJsonObject();
			if ((productId == null || productId.equals(str(q, "productId")))
					&& (sellerId == null || sellerId.equals(str(q, "sellerId")))) {
				list.add(q);
			}
		}
		return list;
	}

	/** Recounts a product's quoting sellers (sameProduct) and a seller's quoted products (productNum, also on the store). */
	private static void updateCounts(StubBackend b, String productId, String sellerId) {
		JsonObject product = b.find("products", "productId", productId);
		if (product != null) {
			Map<String, Boolean> sellers = new LinkedHashMap<String, Boolean>();
			for (JsonObject q : quotes(b, productId, null)) {
				sellers.put(str(q, "sellerId"), true);
			}
			product.addProperty("sameProduct", String.valueOf(sellers.size()));
		}
		JsonObject seller = b.find("sellers", "sellerId", sellerId);
		if (seller != null) {
			Map<String, Boolean> products = new LinkedHashMap<String, Boolean>();
			for (JsonObject q : quotes(b, null, sellerId)) {
				products.put(str(q, "productId"), true);
			}
			seller.addProperty("productNum", String.valueOf(products.size()));
			JsonObject store = b.find("stores", "storeId", str(seller, "storeId"));
			if (store != null) {
				store.addProperty("productNum", String.valueOf(products.size()));
			}
		}
	}

	/** The norms field: a JSON array of {normsTypeId, normsValueId}; missing is empty, bad is null. */
	private static JsonArray parseNorms(String text) {
		if (text == null) {
			return new JsonArray();
		}
		try {
			return JsonParser.parseString(text).getAsJsonArray();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** One value of each of the product's norm types, taken from the pairs (with type ids), or null. */
	private static JsonArray chosenValues(JsonObject product, JsonArray pairs) {
		JsonArray chosen = new JsonArray();
		for (JsonElement t : product.getAsJsonArray("norms")) {
			JsonObject type = t.getAsJsonObject();
			JsonObject pick = null;
			for (JsonElement p : pairs) {
				if (!str(type, "normsTypeId").equals(str(p.getAsJsonObject(), "normsTypeId"))) {
					continue;
				}
				for (JsonElement v : type.getAsJsonArray("normsValues")) {
					if (str(v.getAsJsonObject(), "normsValueId").equals(str(p.getAsJsonObject(), "normsValueId"))) {
						if (pick != null) {
							return null;
						}
						pick = v.getAsJsonObject().deepCopy();
						pick.addProperty("normsTypeId", str(type, "normsTypeId"));
					}
				}
			}
			if (pick == null) {
				return null;
			}
			chosen.add(pick);
		}
		return chosen.size() == pairs.size() ? chosen : null;
	}

	private static boolean sameValues(JsonArray a, JsonArray b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (JsonElement x : a) {
			boolean has = false;
			for (JsonElement y : b) {
				has |= str(x.getAsJsonObject(), "normsValueId").equals(str(y.getAsJsonObject(), "normsValueId"));
			}
			if (!has) {
				return false;
			}
		}
		return true;
	}

	private static double percent(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Double.parseDouble(text.replace("%", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- sellers

	/** seller!sellerData: token (optional), sellerId. SellerInfo from the seller and the store; followFT for the token seller. */
	static JsonObject sellerData(StubBackend b, StubBackend.Req r) {
		JsonObject seller = b.find("sellers", "sellerId", r.p("sellerId"));
		if (seller == null) {
			return fail("暂无当前买手信息");
		}
		return ok(sellerInfo(b, seller, b.seller(r)));
	}

	/** SellerInfo of a seller: profile, store texts and picture, the categories quoted in, followFT for `me`. */
	static JsonObject sellerInfo(StubBackend b, JsonObject seller, JsonObject me) {
		JsonObject store = b.find("stores", "storeId", str(seller, "storeId"));
		JsonObject s = new JsonObject();
		s.addProperty("sellerId", str(seller, "sellerId"));
		s.addProperty("sellerName", str(seller, "name"));
		s.addProperty("name", str(seller, "name"));
		s.addProperty("sellerPic", str(seller, "iconUrl"));
		s.addProperty("iconUrl", str(seller, "iconUrl"));
		s.addProperty("overseasAddress", str(seller, "overseasAddress"));
		s.addProperty("rateOfPraise", str(seller, "rateOfPraise"));
		s.addProperty("turnoverRate", str(seller, "turnoverRate"));
		s.addProperty("followerNum", str(seller, "followerNum"));
		s.addProperty("productNum", str(seller, "productNum"));
		if (store != null) {
			s.addProperty("backgroundPic", str(store, "backgroundPic"));
			s.addProperty("productIntroduce", str(store, "storeIntroduce"));
			s.addProperty("purInstructions", str(store, "purInstructions"));
		}
		s.addProperty("followFT", me != null && findCollect(b, me, 1, str(seller, "sellerId")) != null ? 1 : 0);
		Map<String, Boolean> typeIds = new LinkedHashMap<String, Boolean>();
		for (JsonObject q : quotes(b, null, str(seller, "sellerId"))) {
			String typeId = str(b.find("products", "productId", str(q, "productId")), "typeId");
			if (typeId != null) {
				typeIds.put(typeId, true);
			}
		}
		JsonArray types = new JsonArray();
		for (String typeId : typeIds.keySet()) {
			JsonObject t = b.find("productTypes", "typeId", typeId);
			JsonObject bean = new JsonObject();
			bean.addProperty("typeId", typeId);
			bean.add("typeName", t == null ? null : new JsonPrimitive(str(t, "typeName")));
			types.add(bean);
		}
		s.add("productTypes", types);
		return s;
	}
}
