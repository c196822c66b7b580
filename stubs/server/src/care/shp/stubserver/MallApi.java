/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the mall (/api/mall/*) and the
 * postcode search (/api/zipcode/search), with the shapes of care.shp.model.server.SHPMall*Model.
 * Categories, products, delivery groups and postcodes come from seed.json's "mall"; the basket and
 * the orders are kept from what the app sends (Store.mall). Option amounts are surcharges on the
 * product's sale amount, as the app adds them.
 *
 * Payment: an order's page (shpShopOrderUrl) stands for the card company's payment page. It
 * answers unpaid (requestPayment 9999) unless the order was approved by the call that only a test
 * or a person at the console makes: POST /api/mall/ordr/pymnt {"ordrNo": ...}.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Reply;
import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import static care.shp.stubserver.Api.map;
import static care.shp.stubserver.Api.ok;

/**
 * Answers the mall and postcode routes from the seed data plus per-user state in Store.mall, and
 * register puts the signed handlers and the one open approval route into the caller's maps.
 * Requests become Line lists through readLines, which checks the product, the option and the
 * stock, and sheet prices any list of lines by delivery group, so the basket, the order sheets,
 * order registration, the finish screen and the order history share one amount calculation. An
 * order is WAITING from registerOrder and becomes PAID only through approve, which also drops the
 * basket rows that the last sheetOfCart recorded (sheetOfProducts clears that record). It becomes
 * CANCELLED only from PAID, and payPage reads that status. Rejections come back as code and
 * message maps, but array throws IllegalStateException when a request lacks the dlvrGrpList or
 * cartList array.
 */
final class MallApi {
    static final String PAY_PAGE = "/api/mall/ordr/pymnt";
    private static final String WAITING = "C21101", PAID = "C21103", CANCELLED = "C21104";
    private static final Map<String, String> STATUS = Map.of(WAITING, "결제대기", PAID, "결제완료", CANCELLED, "주문취소");
    private static final DateTimeFormatter DTM = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm").withZone(ZoneId.systemDefault());

    /** What the mall keeps (a field of Store, so that --state keeps it too). */
    static final class Data {
        int nextCart = 1;
        int nextOrder = 1001;
        Map<String, List<Line>> carts = new LinkedHashMap<>();       // usrId -> basket rows
        Map<String, List<String>> ordering = new LinkedHashMap<>();  // usrId -> cartSeqs of the last basket order sheet
        Map<String, Order> orders = new LinkedHashMap<>();           // ordrSeq -> order
    }

    /** One product (and option) with its quantity: a basket row or an order line. */
    static final class Line {
        String cartSeq;
        String prdSeq;
        String optnSeq;
        int qnty;
    }

    static final class Order {
        String ordrSeq, usrId, ordrNm, rcvrNm, rcvrPhoneNo, dlvrZipcode, dlvrAddr1, dlvrAddr2, addInf, statusCd;
        long ordrAt, pymntAt;
        List<Line> lines = new ArrayList<>();
        List<String> cartSeqs = new ArrayList<>();
    }

    private final Store store;
    private final JsonObject seed;

    MallApi(Store store) {
        this.store = store;
        this.seed = store.seed.getAsJsonObject("mall");
    }

    void register(Map<String, Function<Req, Map<String, Object>>> open, Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("GET /api/mall/prd/category", this::categories);
        signed.put("GET /api/mall/prd/list", this::productList);
        signed.put("GET /api/mall/prd/detail", this::detail);
        signed.put("POST /api/mall/prd/addCart", this::addCart);
        signed.put("GET /api/mall/prd/cartList", this::cartList);
        signed.put("POST /api/mall/prd/deleteCart", this::deleteCart);
        signed.put("POST /api/mall/ordr/pymntPrd", this::sheetOfProducts);
        signed.put("POST /api/mall/ordr/pymntCart", this::sheetOfCart);
        signed.put("POST /api/mall/ordr/register", this::registerOrder);
        signed.put("GET /api/mall/ordr/finish", this::finish);
        signed.put("GET /api/mall/ordr/list", this::orderList);
        signed.put("POST /api/mall/ordr/cancel", this::cancel);
        signed.put("GET /api/zipcode/search", this::zipcode);
        open.put("POST " + PAY_PAGE, this::approve);
    }

    private Data data() {
        return store.mall;
    }

    // ---------------------------------------------------------------- products

    /** SHPMallCategoryModel */
    private Map<String, Object> categories(Req r, User u) {
        return ok("categoryList", seed.getAsJsonArray("categories"));
    }

    /** SHPMallPrdListModel: the category's products (name containing searchWord), one page. */
    private Map<String, Object> productList(Req r, User u) {
        String type = nz(r.get("prdType"));
        String word = nz(r.get("searchWord"));
        List<Object> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!type.equals(str(p, "ctgryCd")) || !str(p, "prdNm").contains(word)) continue;
            found.add(map("prdSeq", str(p, "prdSeq"), "prdNm", str(p, "prdNm"), "prdDscrpt", str(p, "prdDscrpt"),
                    "amt", num(p, "amt"), "saleAmt", num(p, "saleAmt"), "dscntAmt", num(p, "amt") - num(p, "saleAmt"),
                    "qnty", num(p, "qnty"), "fileNm", str(p, "fileNm"), "filePath", str(p, "filePath")));
        }
        List<Object> page = page(found, r.get("page"));
        return ok("prdList", page, "nextPageYn", more(found, r.get("page")));
    }

    /** SHPMallDetailModel: 9807 for a product the mall does not hold. */
    private Map<String, Object> detail(Req r, User u) {
        JsonObject p = product(r.get("prdSeq"));
        if (p == null) return fail("9807", "상품이 없습니다.");
        JsonObject g = group(str(p, "dlvrGrpSeq"));
        List<Object> options = new ArrayList<>();
        if (p.has("prdOptn")) {
            for (JsonElement e : p.getAsJsonArray("prdOptn")) {
                JsonObject grp = e.getAsJsonObject();
                List<Object> list = new ArrayList<>();
                for (JsonElement o : grp.getAsJsonArray("prdOptnList")) {
                    JsonObject opt = o.getAsJsonObject();
                    list.add(map("optnSeq", str(opt, "optnSeq"), "optnGrpNm", str(grp, "optnGrpNm"), "optnNm", str(opt, "optnNm"),
                            "saleAmt", num(opt, "saleAmt"), "qnty", num(opt, "qnty"), "amt", num(opt, "amt"),
                            "ordrNo", num(opt, "ordrNo"), "optnGrpSeq", str(grp, "optnGrpSeq")));
                }
                options.add(map("optnGrpSeq", str(grp, "optnGrpSeq"), "optnGrpNm", str(grp, "optnGrpNm"), "prdOptnList", list));
            }
        }
        // The detail images: a seed picture at its address here; one without a picture has no path.
        List<Object> detailImgs = new ArrayList<>();
        if (p.has("prdDetailImg")) {
            for (JsonElement e : p.getAsJsonArray("prdDetailImg")) {
                JsonObject img = e.getAsJsonObject();
                detailImgs.add(map("fileName", str(img, "picture"), "ordrNo", str(img, "ordrNo"),
                        "filePath", img.has("picture") ? r.base() + "/files/picture/" + str(img, "picture") : null));
            }
        }
        Map<String, Object> prd = map("prdSeq", str(p, "prdSeq"), "prdNm", str(p, "prdNm"), "prdDscrpt", str(p, "prdDscrpt"),
                "saleAmt", num(p, "saleAmt"), "qnty", num(p, "qnty"), "amt", num(p, "amt"), "prdOptn", options,
                "body", str(p, "body"), "prdDetailImg", detailImgs, "prdMainImg", List.of());
        return ok("prdDetail", map("dlvrGrpSeq", str(g, "dlvrGrpSeq"), "dlvrGrpNm", str(g, "dlvrGrpNm"),
                "dlvrCndtnAmt", num(g, "dlvrCndtnAmt"), "dlvrGrpDlvrAmt", num(g, "dlvrGrpDlvrAmt"), "prd", prd));
    }

    // ---------------------------------------------------------------- basket

    /** SHPMallAddBasketModel: a row per product and option; the same one again adds to its quantity. */
    private Map<String, Object> addCart(Req r, User u) {
        List<Line> lines = new ArrayList<>();
        String err = readLines(r, lines);
        if (err != null) return failOf(err);
        List<Line> cart = data().carts.computeIfAbsent(u.usrId, k -> new ArrayList<>());
        for (Line l : lines) {
            Line row = cart.stream().filter(c -> c.prdSeq.equals(l.prdSeq) && eq(c.optnSeq, l.optnSeq)).findFirst().orElse(null);
            int qnty = l.qnty + (row == null ? 0 : row.qnty);
            if (qnty > stock(l)) return failOf("9804");
            if (row == null) {
                l.cartSeq = String.valueOf(data().nextCart++);
                cart.add(l);
            } else {
                row.qnty = qnty;
            }
        }
        return ok();
    }

    /** SHPMallBasketListModel: the rows by delivery group, with the group's and the basket's amounts. */
    private Map<String, Object> cartList(Req r, User u) {
        List<Line> cart = data().carts.getOrDefault(u.usrId, List.of());
        Map<String, Object> sheet = sheet(cart, true);
        return ok("cartList", sheet);
    }

    /** SHPMallCartDeleteModel */
    private Map<String, Object> deleteCart(Req r, User u) {
        Set<String> seqs = new LinkedHashSet<>();
        for (JsonElement e : array(r, "cartList")) seqs.add(str(e.getAsJsonObject(), "cartSeq"));
        List<Line> cart = data().carts.getOrDefault(u.usrId, new ArrayList<>());
        if (seqs.isEmpty() || cart.stream().noneMatch(l -> seqs.contains(l.cartSeq))) return failOf("9001");
        cart.removeIf(l -> seqs.contains(l.cartSeq));
        return ok();
    }

    // ---------------------------------------------------------------- orders

    /** SHPMallPrdOrderPaymentModel: the order sheet (UserOrderData) of the products bought now. */
    private Map<String, Object> sheetOfProducts(Req r, User u) {
        List<Line> lines = new ArrayList<>();
        String err = readLines(r, lines);
        if (err != null) return failOf(err);
        data().ordering.remove(u.usrId);
        return ok("ordrPymntList", orderSheet(u, lines));
    }

    /** SHPMallCartOrderPaymentModel: the order sheet of the checked basket rows. */
    private Map<String, Object> sheetOfCart(Req r, User u) {
        List<Line> cart = data().carts.getOrDefault(u.usrId, List.of());
        List<Line> lines = new ArrayList<>();
        for (JsonElement g : array(r, "dlvrGrpList")) {
            for (JsonElement e : list(g.getAsJsonObject(), "prdList")) {
                String seq = str(e.getAsJsonObject(), "cartSeq");
                Line row = cart.stream().filter(c -> c.cartSeq.equals(seq)).findFirst().orElse(null);
                if (row == null) return failOf("9001");
                if (row.qnty > stock(row)) return failOf("9804");
                lines.add(row);
            }
        }
        if (lines.isEmpty()) return failOf("9001");
        data().ordering.put(u.usrId, lines.stream().map(l -> l.cartSeq).toList());
        return ok("ordrPymntList", orderSheet(u, lines));
    }

    /** The order sheet, delivery details filled from the user's last order. */
    private Map<String, Object> orderSheet(User u, List<Line> lines) {
        Map<String, Object> sheet = sheet(lines, false);
        Order last = null;
        for (Order o : data().orders.values()) if (o.usrId.equals(u.usrId)) last = o;
        sheet.put("rcvrNm", last != null ? last.rcvrNm : memberName(u));
        if (last != null) {
            sheet.putAll(map("rcvrPhoneNo", last.rcvrPhoneNo, "dlvrZipcode", last.dlvrZipcode,
                    "dlvrAddr1", last.dlvrAddr1, "dlvrAddr2", last.dlvrAddr2));
        }
        sheet.put("ordrDlvrInputYn", last != null ? "Y" : "N");
        return sheet;
    }

    /** SHPMallOrderRegisterModel: an order waiting for payment, and the address of its payment page. */
    private Map<String, Object> registerOrder(Req r, User u) {
        for (String k : List.of("ordrUsrNm", "ordrPhoneNo", "dlvrZipcode", "dlvrAddr1", "dlvrAddr2")) {
            if (nz(r.get(k)).isBlank()) return failOf("9001");
        }
        List<Line> lines = new ArrayList<>();
        String err = readLines(r, lines);
        if (err != null) return failOf(err);
        int total = (int) sheet(lines, false).get("totAmt");
        if (total != intOf(r.get("totAmt"))) return fail("9804", "주문 금액이 바뀌었습니다. 다시 주문해 주세요.");
        Order o = new Order();
        o.ordrSeq = String.valueOf(data().nextOrder++);
        o.usrId = u.usrId;
        o.lines = lines;
        o.cartSeqs = data().ordering.getOrDefault(u.usrId, List.of());
        o.ordrNm = nz(r.get("ordrPrdNm")).isBlank() ? str(product(lines.get(0).prdSeq), "prdNm") : r.get("ordrPrdNm").trim();
        o.rcvrNm = r.get("ordrUsrNm").trim();
        o.rcvrPhoneNo = r.get("ordrPhoneNo");
        o.dlvrZipcode = r.get("dlvrZipcode");
        o.dlvrAddr1 = r.get("dlvrAddr1").trim();
        o.dlvrAddr2 = r.get("dlvrAddr2").trim();
        o.addInf = r.get("addInf");
        o.statusCd = WAITING;
        o.ordrAt = System.currentTimeMillis();
        data().orders.put(o.ordrSeq, o);
        System.out.println("[MALL] order " + o.ordrSeq + " of " + u.usrId + ": " + total + "원, waiting for payment");
        return ok("adrs", o.dlvrAddr1 + " " + o.dlvrAddr2, "hpNo", o.rcvrPhoneNo, "mbrNm", memberName(u), "ordrNm", o.ordrNm,
                "ordrNo", o.ordrSeq, "payAmt", total, "shpShopOrderUrl", PAY_PAGE + "?ordrNo=" + o.ordrSeq);
    }

    /** The card payment is approved (a test's or a person's own call; the app never makes it). */
    private Map<String, Object> approve(Req r) {
        Order o = data().orders.get(nz(r.get("ordrNo")));
        if (o == null || !WAITING.equals(o.statusCd)) return failOf("9001");
        o.statusCd = PAID;
        o.pymntAt = System.currentTimeMillis();
        data().carts.getOrDefault(o.usrId, new ArrayList<>()).removeIf(l -> o.cartSeqs.contains(l.cartSeq));
        System.out.println("[MALL] order " + o.ordrSeq + " paid");
        return ok();
    }

    /** The payment page: its script hands the result to the app's bridge, as a payment page does when it ends. */
    Reply payPage(Req r) {
        Order o = data().orders.get(nz(r.get("ordrNo")));
        if (o == null) return Reply.html(404, "결제", "<p>없는 주문입니다.</p>");
        boolean paid = !WAITING.equals(o.statusCd);
        String code = paid ? "0000" : "9999";
        String message = paid ? "결제가 완료되었습니다." : "결제가 승인되지 않았습니다.";
        return Reply.html(200, "결제", "<p>주문 " + o.ordrSeq + " " + o.ordrNm + "</p>\n<script>AndroidInterface.requestPayment('"
                + code + "', '" + message + "', '" + o.ordrSeq + "');</script>");
    }

    /** SHPMallOrderFinishModel: 9904 for an order of someone else or one not paid. */
    private Map<String, Object> finish(Req r, User u) {
        Order o = data().orders.get(nz(r.get("ordrSeq")));
        if (o == null || !o.usrId.equals(u.usrId) || WAITING.equals(o.statusCd)) return fail("9904", "잘못된 주문입니다.");
        Map<String, Object> sheet = sheet(o.lines, false);
        return ok("ordrFinish", map("pymntDtm", DTM.format(Instant.ofEpochMilli(o.pymntAt)), "pymntTyp", "신용카드",
                "prdAmt", sheet.get("totPrdAmt"), "dlvrAmt", sheet.get("totDlvrAmt"), "totAmt", sheet.get("totAmt"),
                "rcvrNm", o.rcvrNm, "rcvrPhoneNo", o.rcvrPhoneNo, "dlvrZipcode", o.dlvrZipcode,
                "dlvrAddr1", o.dlvrAddr1, "dlvrAddr2", o.dlvrAddr2));
    }

    /** SHPMallOrderShippingListModel: the paid and cancelled orders of the last `months` months, newest first. */
    private Map<String, Object> orderList(Req r, User u) {
        ZonedDateTime since = ZonedDateTime.now().minusMonths(Math.max(1, intOf(r.get("months"))));
        List<Object> found = new ArrayList<>();
        List<Order> mine = new ArrayList<>(data().orders.values());
        java.util.Collections.reverse(mine);
        for (Order o : mine) {
            if (o.usrId.equals(u.usrId) && !WAITING.equals(o.statusCd) && o.ordrAt >= since.toInstant().toEpochMilli()) {
                found.add(orderData(o));
            }
        }
        return ok("ordrList", page(found, r.get("page")), "nextPageYn", more(found, r.get("page")));
    }

    /** SHPMallOrderCancelModel: a paid order of this user is cancelled. */
    private Map<String, Object> cancel(Req r, User u) {
        Order o = data().orders.get(nz(r.get("sp_order_no")));
        if (o == null || !o.usrId.equals(u.usrId)) return fail("9904", "잘못된 주문입니다.");
        if (!PAID.equals(o.statusCd)) return fail("9805", "취소할 수 없는 주문입니다.");
        o.statusCd = CANCELLED;
        System.out.println("[MALL] order " + o.ordrSeq + " cancelled");
        return ok();
    }

    private Map<String, Object> orderData(Order o) {
        Map<String, Object> d = sheet(o.lines, false);
        for (Object g : (List<?>) d.get("dlvrGrpList")) {
            for (Object p : (List<?>) ((Map<?, ?>) g).get("prdList")) {
                @SuppressWarnings("unchecked") Map<String, Object> prd = (Map<String, Object>) p;
                prd.put("statusCd", o.statusCd);
                prd.put("statusNm", STATUS.get(o.statusCd));
            }
        }
        d.putAll(map("ordrSeq", o.ordrSeq, "rcvrNm", o.rcvrNm, "rcvrPhoneNo", o.rcvrPhoneNo, "dlvrZipcode", o.dlvrZipcode,
                "dlvrAddr1", o.dlvrAddr1, "dlvrAddr2", o.dlvrAddr2, "ordrDlvrInputYn", "Y", "pymntTyp", "신용카드",
                "pymntTypCd", "CARD", "ordrDtm", DTM.format(Instant.ofEpochMilli(o.ordrAt)),
                "pymntDtm", DTM.format(Instant.ofEpochMilli(o.pymntAt))));
        return d;
    }

    /**
     * Lines by delivery group with their amounts (UserOrderData / the basket's CartListVO): a line costs
     * (product sale amount + option surcharge) x quantity; a group's delivery is free from its condition amount.
     */
    private Map<String, Object> sheet(List<Line> lines, boolean basket) {
        List<Object> groups = new ArrayList<>();
        int totPrd = 0, totDlvr = 0;
        for (JsonElement ge : seed.getAsJsonArray("dlvrGrps")) {
            JsonObject g = ge.getAsJsonObject();
            List<Object> prds = new ArrayList<>();
            int prdAmt = 0;
            for (Line l : lines) {
                JsonObject p = product(l.prdSeq);
                if (!str(p, "dlvrGrpSeq").equals(str(g, "dlvrGrpSeq"))) continue;
                JsonObject opt = option(p, l.optnSeq);
                int surcharge = opt == null ? 0 : num(opt, "saleAmt");
                int amt = (num(p, "saleAmt") + surcharge) * l.qnty;
                prdAmt += amt;
                Map<String, Object> prd = map("prdSeq", l.prdSeq, "prdNm", str(p, "prdNm"), "fileNm", str(p, "fileNm"),
                        "filePath", str(p, "filePath"), "qnty", l.qnty, "saleAmt", num(p, "saleAmt"), "prdAmt", amt);
                if (basket) prd.put("cartSeq", l.cartSeq);
                if (opt != null) {
                    prd.put("optnSeq", l.optnSeq);
                    prd.put("optnNm", str(opt, "optnNm"));
                    prd.put("ordrPrdOptnList", List.of(map("optnGrpSeq", str(opt, "optnGrpSeq"), "optnSeq", l.optnSeq,
                            "optnNm", str(opt, "optnNm"), "prdNm", str(p, "prdNm"), "qnty", l.qnty, "saleAmt", surcharge, "prdAmt", amt)));
                } else if (basket) prd.put("ordrPrdOptnList", List.of()); // the basket's row reads the list of a product without options too
                prds.add(prd);
            }
            if (prds.isEmpty()) continue;
            int fee = num(g, "dlvrGrpDlvrAmt");
            int dlvr = prdAmt >= num(g, "dlvrCndtnAmt") ? 0 : fee;
            totPrd += prdAmt;
            totDlvr += dlvr;
            groups.add(map("dlvrGrpSeq", str(g, "dlvrGrpSeq"), "dlvrGrpNm", str(g, "dlvrGrpNm"), "dlvrCndtnAmt", num(g, "dlvrCndtnAmt"),
                    "dlvrGrpOrgDlvrAmt", fee, "dlvrGrpDlvrAmt", dlvr, "tempDlvrGrpDlvrAmt", dlvr, "dlvrGrpPrdAmt", prdAmt,
                    "dlvrGrpTotAmt", prdAmt + dlvr, "prdList", prds));
        }
        if (!lines.isEmpty() && !basket) {
            // The list row names the first product and counts the others ("... 외 N건").
            @SuppressWarnings("unchecked")
            Map<String, Object> first = (Map<String, Object>) ((List<?>) ((Map<?, ?>) groups.get(0)).get("prdList")).get(0);
            if (lines.size() > 1) first.put("prdNmAdd", String.valueOf(lines.size() - 1));
        }
        return map("dlvrGrpList", groups, "totPrdAmt", totPrd, "totDlvrAmt", totDlvr, "totAmt", totPrd + totDlvr);
    }

    /** The products of a request's dlvrGrpList: one line per chosen option, or the product's quantity without one. */
    private String readLines(Req r, List<Line> into) {
        for (JsonElement g : array(r, "dlvrGrpList")) {
            for (JsonElement e : list(g.getAsJsonObject(), "prdList")) {
                JsonObject prd = e.getAsJsonObject();
                JsonObject p = product(str(prd, "prdSeq"));
                if (p == null) return "9807";
                List<JsonElement> options = new ArrayList<>();
                for (JsonElement o : list(prd, "ordrPrdOptnList")) {
                    if (str(o.getAsJsonObject(), "optnSeq") != null) options.add(o);
                }
                if (options.isEmpty() && p.has("prdOptn")) return "9001";
                if (options.isEmpty()) into.add(line(str(prd, "prdSeq"), null, num(prd, "qnty")));
                for (JsonElement o : options) {
                    String optnSeq = str(o.getAsJsonObject(), "optnSeq");
                    if (option(p, optnSeq) == null) return "9001";
                    // An order line carries the quantity on the product, a basket line on the option.
                    int qnty = num(o.getAsJsonObject(), "qnty") > 0 ? num(o.getAsJsonObject(), "qnty") : num(prd, "qnty");
                    into.add(line(str(prd, "prdSeq"), optnSeq, qnty));
                }
            }
        }
        if (into.isEmpty()) return "9001";
        for (Line l : into) if (l.qnty <= 0 || l.qnty > stock(l)) return "9804";
        return null;
    }

    // ---------------------------------------------------------------- postcodes

    /**
     * SHPMallAddressSearchModel: searchType W the cities, C the districts of searchValue's city (areaNm),
     * R / J / B the addresses in wideNm / citySectionNm whose road, lot (dong and number) or building name holds searchValue.
     */
    private Map<String, Object> zipcode(Req r, User u) {
        String type = nz(r.get("searchType"));
        String value = nz(r.get("searchValue")).trim();
        List<Object> found = new ArrayList<>();
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement e : seed.getAsJsonArray("zipcodes")) {
            JsonObject z = e.getAsJsonObject();
            String wide = str(z, "wideNm"), city = str(z, "citySectionNm");
            switch (type) {
                case "W" -> names.add(wide);
                case "C" -> { if (wide.equals(value) && !city.isEmpty()) names.add(city); }
                case "R", "J", "B" -> {
                    String in = nz(r.get("citySectionNm")).trim();
                    if (!wide.equals(nz(r.get("wideNm")).trim()) || !(in.isEmpty() || in.equals(city)) || value.isEmpty()) continue;
                    String text = type.equals("R") ? str(z, "streetNm") + " " + str(z, "streetBun")
                            : type.equals("J") ? str(z, "hDongNm") + " " + str(z, "jiBun") : str(z, "buildNm");
                    if (!text.contains(value)) continue;
                    found.add(map("zipcode", str(z, "zipcode"), "overAddr", (wide + " " + city).trim(), "streetNm", str(z, "streetNm"),
                            "streetBun", str(z, "streetBun"), "hDongNm", str(z, "hDongNm"), "jiBun", str(z, "jiBun"),
                            "buildNm", str(z, "buildNm"), "braket", str(z, "braket"), "areaNm", wide));
                }
                default -> { return failOf("9001"); }
            }
        }
        for (String n : names) found.add(map("areaNm", n));
        String page = type.matches("[RJB]") ? r.get("pageCnt") : "1";
        List<Object> shown = type.matches("[RJB]") ? page(found, page) : found;
        return ok("zipcode", map("zipcodeList", shown, "nextPageYn", type.matches("[RJB]") ? more(found, page) : "N"));
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject product(String prdSeq) {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("prdSeq").getAsString().equals(prdSeq)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject group(String dlvrGrpSeq) {
        for (JsonElement e : seed.getAsJsonArray("dlvrGrps")) {
            if (e.getAsJsonObject().get("dlvrGrpSeq").getAsString().equals(dlvrGrpSeq)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The option of the product, with its group's optnGrpSeq added. */
    private static JsonObject option(JsonObject p, String optnSeq) {
        if (optnSeq == null || !p.has("prdOptn")) return null;
        for (JsonElement g : p.getAsJsonArray("prdOptn")) {
            for (JsonElement o : g.getAsJsonObject().getAsJsonArray("prdOptnList")) {
                if (optnSeq.equals(str(o.getAsJsonObject(), "optnSeq"))) {
                    JsonObject opt = o.getAsJsonObject().deepCopy();
                    opt.addProperty("optnGrpSeq", str(g.getAsJsonObject(), "optnGrpSeq"));
                    return opt;
                }
            }
        }
        return null;
    }

    private int stock(Line l) {
        JsonObject p = product(l.prdSeq);
        JsonObject opt = option(p, l.optnSeq);
        return num(opt != null ? opt : p, "qnty");
    }

    private static Line line(String prdSeq, String optnSeq, int qnty) {
        Line l = new Line();
        l.prdSeq = prdSeq;
        l.optnSeq = optnSeq;
        l.qnty = qnty;
        return l;
    }

    private List<Object> page(List<Object> all, String page) {
        int size = seed.get("pageSize").getAsInt();
        int from = Math.max(0, (Math.max(1, intOf(page)) - 1) * size);
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private String more(List<Object> all, String page) {
        return Math.max(1, intOf(page)) * seed.get("pageSize").getAsInt() < all.size() ? "Y" : "N";
    }

    private static String memberName(User u) {
        return u.userName != null ? u.userName : u.nickName;
    }

    private static Map<String, Object> fail(String code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, Object> failOf(String code) {
        return switch (code) {
            case "9804" -> fail(code, "주문할 수 있는 수량을 넘었습니다.");
            case "9807" -> fail(code, "상품이 없습니다.");
            default -> Api.fail(code);
        };
    }

    private static JsonArray array(Req r, String key) {
        if (r.json == null || !r.json.has(key) || !r.json.get(key).isJsonArray()) throw new IllegalStateException("no " + key);
        return r.json.getAsJsonArray(key);
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int intOf(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
