/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the web pages that the app's web views open
 * (BASE_URL + /web/...), a plain page for each path the code opens. A page is the signed-in user's: the server
 * knows the user by the access_token header the app sends with the page's address. A page whose token the server
 * refuses asks the app through its bridge (window.AndroidInterface), as the app's WebViewActivity expects: an
 * expired token is renewed (requestRefreshAccessToken), a token taken over by another sign-in ends the session
 * (requestMultiLogin). A path the server has no page for is its "404 Not Found" page.
 * Also the fitness-centre prototype's /api/piif/* (proto/pi/model) and its centre search (SearchFitnessModel's
 * /api/fitness/workplace/list, unless another part answers it): the centres' members and their fitness
 * measurements come from seed.json's "piif"; a user who certifies as a centre member (getMbrCert) keeps that
 * certificate (Store.piifCerts) until getMbrUncert.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Reply;
import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

final class WebApi {
    /** The pages the app opens, by path, with their titles. */
    private static final Map<String, String> PAGES = Map.ofEntries(
            Map.entry("/web/mobilereport/report_list.view", "모바일 리포트"),
            Map.entry("/web/mobilereport/report_home.view", "주간 리포트"),
            Map.entry("/web/mobilereport/premiumHome.view", "프리미엄 리포트"),
            Map.entry("/web/setting/contactUs.view", "문의하기"),
            Map.entry("/web/setting/noticeList.view", "공지사항"),
            Map.entry("/web/setting/faqList.view", "자주 묻는 질문"),
            Map.entry("/web/setting/deviceManual.view", "기기 사용 설명서"),
            Map.entry("/web/setting/license.view", "오픈소스 라이선스"),
            Map.entry("/web/setting/shoes.view", "신발 관리"),
            Map.entry("/web/setting/passwordModify.view", "비밀번호 변경"),
            Map.entry("/web/setting/useTerms.view", "이용약관"),
            Map.entry("/web/setting/infoPersonalCollectMall.view", "개인정보 수집 및 이용 동의"),
            Map.entry("/web/workout/workoutFitnessInfo.view", "피트니스 센터"),
            Map.entry("/web/workout/workoutFitnessInfoImg.view", "피트니스 센터 안내"),
            Map.entry("/web/healthcare/healthcarebodyInfo.view", "내 몸 정보"),
            Map.entry("/web/healthcare/healthcareTotalInput.view", "건강 정보 입력"),
            Map.entry("/web/healthcare/healthcareObesityInput.view", "비만 정보 입력"),
            Map.entry("/web/healthcare/healthcareLiverInput.view", "간 기능 입력"),
            Map.entry("/web/healthcare/healthcareCholesterolInput.view", "콜레스테롤 입력"),
            Map.entry("/web/healthcare/healthcareBloodSugarInput.view", "혈당 입력"),
            Map.entry("/web/healthcare/healthcareBloodPressureInput.view", "혈압 입력"),
            Map.entry("/web/healthcare/healthcareCardiovascularTest.view", "심뇌혈관 위험도"),
            Map.entry("/web/heartrate/infoHeartrate.view", "심박수 안내"),
            Map.entry("/web/meal/infoNutrient.view", "영양소 안내"),
            Map.entry("/web/meal/infoFoodGroup.view", "식품군 안내"),
            Map.entry("/web/meal/infoSugar.view", "당류 안내"),
            Map.entry("/web/meal/infoNatrium.view", "나트륨 안내"),
            Map.entry("/web/meal/drinkInfo.view", "음료 안내"),
            Map.entry("/web/meal/searchFood.view", "음식 검색"),
            Map.entry("/web/survey/surveyMain.view", "설문"),
            Map.entry("/web/survey/surveyMeal.view", "식사 설문"),
            Map.entry("/web/goal/goalInfo.view", "목표 안내"),
            Map.entry("/web/goal/goalModify.view", "목표 수정"),
            Map.entry("/web/event/eventList.view", "이벤트"),
            Map.entry("/web/ctms/coaching_list.view", "코칭"),
            Map.entry("/web/ctms/coaching_view.view", "코칭 보기"),
            Map.entry("/web/ctms/coaching_message_view.view", "코칭 메시지"),
            Map.entry("/web/activity/recommendDetail.view", "추천 운동"));

    private final Store store;
    private final Function<String, Object> auth;

    /** auth: the user of an access token, or the code the server answers for it (Api.auth). */
    WebApi(Store store, Function<String, Object> auth) {
        this.store = store;
        this.auth = auth;
    }

    /** A reply for the paths of this part, null for others. */
    Reply handle(Req r) {
        if (r.path.startsWith("/api/piif/") || r.path.equals("/api/fitness/workplace/list")) {
            Object user = auth.apply(r.headers.get("access_token"));
            if (!(user instanceof User u)) return Reply.json(200, Api.fail((String) user));
            Map<String, Object> reply = switch (r.method + " " + r.path) {
                case "POST /api/piif/getMbrCert" -> certify(r, u);
                case "GET /api/piif/getMbrInfo" -> Api.ok("certInfo", store.piifCerts.get(u.usrId));
                case "POST /api/piif/getMbrUncert" -> store.piifCerts.remove(u.usrId) != null ? Api.ok() : fail(EXPIRED);
                case "GET /api/piif/getNps100List" -> measurements(r);
                case "GET /api/fitness/workplace/list" -> centers(r);
                default -> null;
            };
            return reply == null ? null : Reply.json(200, reply);
        }
        if (!r.method.equals("GET") || !r.path.startsWith("/web/")) return null;
        String title = PAGES.get(r.path);
        if (title == null && r.path.startsWith("/web/easypay")) title = "결제";
        if (title == null) return Reply.html(404, "404 Not Found", "<p>" + r.path + "</p>");
        Object user = auth.apply(r.headers.get("access_token"));
        if (user instanceof User u) {
            return Reply.html(200, title, "<p>" + (u.nickName != null ? u.nickName : u.usrId) + "님의 " + title + "</p>"
                    + (r.query.isEmpty() ? "" : "<p>" + r.query + "</p>"));
        }
        String script = "9004".equals(user) ? "AndroidInterface.requestRefreshAccessToken();" : "AndroidInterface.requestMultiLogin();";
        return Reply.html(200, title, "<p>로그인 정보를 확인하고 있습니다.</p><script>" + script + "</script>");
    }

    // ---------------------------------------------------------------- fitness centre (proto/pi)

    /** SearchFitnessModel as the fitness-centre search (FitnessSearchActivity) sends it: the centres whose name holds searchWord. */
    private Map<String, Object> centers(Req r) {
        String word = r.get("searchWord") == null ? "" : r.get("searchWord").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : store.seed.getAsJsonObject("piif").getAsJsonArray("centers")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "ftnsNm").contains(word)) list.add(Api.map("ftnsId", str(c, "ftnsId"), "ftnsNm", str(c, "ftnsNm")));
        }
        return Api.ok("fitnessList", list);
    }

    /** FitnessAuthModel: a member of the centre ftnsId with this e-mail (userId) and name; else 9910. */
    private Map<String, Object> certify(Req r, User u) {
        JsonObject m = member(o -> r.get("ftnsId").equals(str(o, "ftnsId")) && r.get("userId").equalsIgnoreCase(str(o, "userId"))
                && r.get("userName").equals(str(o, "userName")));
        if (m == null) return fail(NOT_MEMBER);
        JsonObject center = center(str(m, "ftnsId"));
        Map<String, Object> cert = Api.map("piifUsrPrflSeq", store.piifCerts.size() + 1, "endpNo", str(center, "endpNo"),
                "brchNo", str(center, "brchNo"), "brchNm", str(center, "brchNm"), "ftnsRstrtNm", str(center, "brchNm"),
                "piUserId", str(m, "userId"), "piUserNm", str(m, "userName"), "usrId", u.usrId, "delYn", "N",
                "mbshMbrNo", str(m, "mbshMbrNo"), "unMbrNo", str(m, "unMbrNo"), "mbrGradeCd", str(m, "mbrGradeCd"),
                "expirDt", str(m, "expirDt"), "crtDtm", Api.today(), "crtUsrId", u.usrId);
        store.piifCerts.put(u.usrId, cert);
        return Api.ok("unMbrNo", str(m, "unMbrNo"));
    }

    /**
     * FitnessHomeModel: the member's measurements on msmtDt (the latest when empty), the dates measured, and the
     * grades of the latest, of the chosen date and the centre's average (of each member's latest) per item.
     */
    private Map<String, Object> measurements(Req r) {
        JsonObject m = member(o -> str(o, "unMbrNo").equals(r.get("unMbrNo")));
        if (m == null) return fail(EXPIRED);
        TreeMap<String, JsonObject> byDate = new TreeMap<>();
        for (JsonElement e : m.getAsJsonArray("measurements")) byDate.put(str(e.getAsJsonObject(), "msmtDt"), e.getAsJsonObject());
        String date = r.get("msmtDt") == null || r.get("msmtDt").isEmpty() || "null".equals(r.get("msmtDt")) ? byDate.lastKey() : r.get("msmtDt");
        JsonObject chosen = byDate.get(date);
        List<Map<String, Object>> data = new ArrayList<>();
        int seq = 0;
        if (chosen != null) {
            for (Map.Entry<String, JsonElement> g : chosen.getAsJsonObject("grades").entrySet()) {
                data.add(Api.map("msmtDt", date, "ctznHeltMsmtItemCd", g.getKey(), "ctznHeltMsmtItemNm", ITEMS.get(g.getKey()),
                        "unMbrNo", str(m, "unMbrNo"), "histSeq", ++seq, "msmtGrade", g.getValue().getAsInt(),
                        "categoryType", EXERCISE.contains(g.getKey()) ? "exercise" : "health", "age", m.get("age").getAsInt()));
            }
        }
        List<Map<String, Object>> dates = new ArrayList<>();
        int n = 0;
        for (String d : byDate.descendingKeySet()) dates.add(Api.map("msmtDt", d, "msmtDtDy", d, "rnum", ++n));
        Map<String, Object> avg = new LinkedHashMap<>();
        Map<String, Integer> count = new LinkedHashMap<>();
        String center = str(m, "ftnsId");
        for (JsonElement e : store.seed.getAsJsonObject("piif").getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            if (!center.equals(str(o, "ftnsId"))) continue;
            JsonObject latest = null;
            for (JsonElement x : o.getAsJsonArray("measurements")) {
                if (latest == null || str(x.getAsJsonObject(), "msmtDt").compareTo(str(latest, "msmtDt")) > 0) latest = x.getAsJsonObject();
            }
            if (latest == null) continue;
            for (Map.Entry<String, JsonElement> g : latest.getAsJsonObject("grades").entrySet()) {
                avg.merge("itemCd" + g.getKey(), g.getValue().getAsDouble(), (a, b) -> (Double) a + (Double) b);
                count.merge("itemCd" + g.getKey(), 1, Integer::sum);
            }
        }
        count.forEach((k, c) -> avg.put(k, (Double) avg.get(k) / c));
        avg.put("msmtDt", Api.today());
        Map<String, Object> legend = new LinkedHashMap<>();
        ITEMS.forEach((k, v) -> legend.put("itemCd" + k, v));
        return Api.ok("brchNm", str(center(center), "brchNm"), "dataList", data, "msmtList", dates,
                "evaluation", Api.map("legend", legend, "ftnsAvgData", avg, "crntData", grades(byDate.lastEntry().getValue()),
                        "slctData", chosen == null ? null : grades(chosen)));
    }

    /** The fitness items (FitnessManager's codes) and those of exercise fitness; the others are health fitness. */
    private static final Map<String, String> ITEMS = new TreeMap<>(Map.of("100", "심폐지구력", "110", "유연성", "120", "근력",
            "130", "근지구력", "140", "근기능(상지, 하지)", "150", "민첩성", "160", "순발력", "170", "협응력", "180", "평형성"));
    private static final List<String> EXERCISE = List.of("150", "160", "170", "180");

    private static Map<String, Object> grades(JsonObject measurement) {
        Map<String, Object> g = new LinkedHashMap<>();
        measurement.getAsJsonObject("grades").entrySet().forEach(e -> g.put("itemCd" + e.getKey(), e.getValue().getAsDouble()));
        g.put("msmtDt", str(measurement, "msmtDt"));
        return g;
    }

    private static final String NOT_MEMBER = "9910", EXPIRED = "9911";

    private static Map<String, Object> fail(String code) {
        Map<String, Object> m = Api.fail(code);
        m.put("message", code.equals(NOT_MEMBER) ? "피트니스 센터 회원 정보가 없습니다." : "피트니스 센터 인증이 만료되었습니다.");
        return m;
    }

    JsonObject member(java.util.function.Predicate<JsonObject> test) {
        for (JsonElement e : store.seed.getAsJsonObject("piif").getAsJsonArray("members")) {
            if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject center(String ftnsId) {
        for (JsonElement e : store.seed.getAsJsonObject("piif").getAsJsonArray("centers")) {
            if (ftnsId.equals(str(e.getAsJsonObject(), "ftnsId"))) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
