/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the home screen's endpoints
 * (/api/home/*), the daily values the app sends (DailySaveModel: water, heart rate, steps per date),
 * goals, health stories (articles) and the diary's reads. Field names are those of the app's models
 * (HomeDashboardModel, DailySaveModel, GoalSetting*Model, Article*Model, Diary*Model, ...).
 * What a member sends is kept per member (Store.homes) and later reads are computed from it;
 * articles and the defaults come from seed.json ("home", "articles").
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

import static care.shp.stubserver.Api.fail;
import static care.shp.stubserver.Api.map;
import static care.shp.stubserver.Api.ok;

final class HomeApi {
    /** What one member has sent, by date (yyyyMMdd). */
    static final class Home {
        Map<String, Day> days = new TreeMap<>();
        boolean goalSet;
        double goalWeight;
        int goalSteps;
        int goalWater;
        Map<Integer, Integer> articleHits = new LinkedHashMap<>();   // articleSeq -> times opened
        Map<Integer, Integer> articleShares = new LinkedHashMap<>(); // articleSeq -> times shared
        List<Integer> articleLikes = new ArrayList<>();
    }

    static final class Day {
        int water;                                          // mL drunk that day (WaterList.value)
        Map<String, Integer> steps = new LinkedHashMap<>(); // steps per source (band, watch, phone) that day
        Map<String, Integer> walkCal = new LinkedHashMap<>();
        double hmin;
        double hmax;
        double havg;
        String sleepStart;                                  // yyyyMMddHHmmss
        String sleepEnd;
        int deepMinutes;
        int lightMinutes;
    }

    private final Store store;
    private final ChallengeApi challenge;
    private final MealApi meals;
    private final Api api;

    HomeApi(Store store, ChallengeApi challenge, MealApi meals, Api api) {
        this.store = store;
        this.challenge = challenge;
        this.meals = meals;
        this.api = api;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("POST /api/home/daily/save", this::dailySave);
        signed.put("GET /api/home/dashboard/v3", this::dashboard);
        signed.put("POST /api/profile/popup/update", this::profilePopupUpdate);
        signed.put("GET /api/goal/info", this::goalInfo);
        signed.put("POST /api/goal/v2/save", this::goalSave);
        signed.put("GET /api/article/list", this::articleList);
        signed.put("GET /api/article/detail", this::articleDetail);
        signed.put("POST /api/article/like", this::articleLike);
        signed.put("POST /api/article/updateShareCnt", this::articleShare);
        signed.put("GET /api/water/infoTodayWater", this::todayWater);
        signed.put("POST /api/sleep/save/hand", this::sleepSave);
        signed.put("GET /api/caloriebalance/statistics/calorie", this::diaryCalorie);
        signed.put("GET /api/caloriebalance/statistics/walk", this::diaryWalk);
        signed.put("GET /api/caloriebalance/statistics/water", this::diaryWater);
        signed.put("GET /api/heartrate/graph", this::diaryHeartRate);
        signed.put("GET /api/sleep/graph", this::diarySleep);
        signed.put("GET /api/healthranking/info", this::healthRanking);
        signed.put("GET /api/home/recordDate", this::recordDate);
    }

    /** CalendarInfoModel (monthDate yyyyMM): the month's days (yyyyMMdd) with an exercise record and with a meal. */
    private Map<String, Object> recordDate(Req r, User u) {
        String month = nz(r.get("monthDate"), "");
        if (month.length() != 6) return fail("9001");
        java.util.Set<String> exercise = new java.util.TreeSet<>(), intake = new java.util.TreeSet<>();
        for (JsonObject rec : store.exercises.getOrDefault(u.usrId, List.of())) {
            String day = str(rec, "startDateTime").substring(0, 8);
            if (day.startsWith(month)) exercise.add(day);
        }
        MealApi.Meals mine = store.meals.get(u.usrId);
        if (mine != null) for (MealApi.Meal m : mine.meals.values()) if (m.intakeDate.startsWith(month)) intake.add(m.intakeDate);
        return ok("exerciseDate", new ArrayList<>(exercise), "intakeDate", new ArrayList<>(intake));
    }

    Home homeOf(User u) {
        return store.homes.computeIfAbsent(u.usrId, k -> new Home());
    }

    Day day(User u, String date) {
        return homeOf(u).days.computeIfAbsent(date, k -> new Day());
    }

    /** Day of the stored values, or an empty one. */
    Day peek(User u, String date) {
        Day d = homeOf(u).days.get(date);
        return d != null ? d : new Day();
    }

    static int steps(Day d) {
        return d.steps.values().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    static int walkCalories(Day d) {
        return d.walkCal.values().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    // ---------------------------------------------------------------- DailySaveModel

    /**
     * DailySaveModel: waterList [{date, inputType, value}] (the day's total), heartList [{chkupdt, hmin, hmax, havg}],
     * walkList [{walkCount, walkCalory, walkDate, bandYn, wtchOs, wtchNm}] (each source sends its day's count so far).
     */
    private Map<String, Object> dailySave(Req r, User u) {
        if (r.json == null) return fail("9001");
        for (JsonObject w : objects(r.json, "waterList")) {
            String date = date(str(w, "date"));
            if (date == null) return fail("9001");
            day(u, date).water = (int) Double.parseDouble(nz(str(w, "value"), "0"));
        }
        for (JsonObject h : objects(r.json, "heartList")) {
            String date = date(str(h, "chkupdt"));
            if (date == null) return fail("9001");
            Day d = day(u, date);
            double min = h.get("hmin").getAsDouble(), max = h.get("hmax").getAsDouble();
            d.hmin = d.hmin > 0 ? Math.min(d.hmin, min) : min;
            d.hmax = Math.max(d.hmax, max);
            d.havg = h.get("havg").getAsDouble();
        }
        for (JsonObject w : objects(r.json, "walkList")) {
            String date = date(str(w, "walkDate"));
            if (date == null) return fail("9001");
            Day d = day(u, date);
            String source = nz(str(w, "bandYn"), "N") + "/" + nz(str(w, "wtchOs"), "") + "/" + nz(str(w, "wtchNm"), "");
            d.steps.merge(source, w.get("walkCount").getAsInt(), Math::max);
            d.walkCal.merge(source, w.has("walkCalory") ? w.get("walkCalory").getAsInt() : 0, Math::max);
        }
        System.out.println("[DAILY] " + u.usrId + ": " + homeOf(u).days.keySet());
        return ok();
    }

    // ---------------------------------------------------------------- HomeDashboardModel

    /** HomeDashboardModel: today's values from what the member sent (the body card: the newest My Body values), defaults and lists from the seed; premium classes (prmuVodYn) for the seed's programme users. */
    private Map<String, Object> dashboard(Req r, User u) {
        JsonObject h = store.seed.getAsJsonObject("home");
        String today = Api.today();
        Day d = peek(u, today);
        int step = steps(d);
        int glStep = goalSteps(u);
        int glWater = goalWater(u);
        List<Object> body = List.of(
                map("itmDiv", "ITM001", "itmTitle", "체중", "itmVl", api.menuApi.bodyNewest(u, "C00801", u.weight > 0 ? String.valueOf(u.weight) : "-"), "itmUnit", "kg"),
                map("itmDiv", "ITM002", "itmTitle", "체지방률", "itmVl", api.menuApi.bodyNewest(u, "C00805", "-"), "itmUnit", "%"),
                map("itmDiv", "ITM003", "itmTitle", "골격근량", "itmVl", api.menuApi.bodyNewest(u, "C00827", "-"), "itmUnit", "kg"),
                map("itmDiv", "ITM004", "itmTitle", "물", "itmVl", String.valueOf(d.water), "itmUnit", "mL"),
                map("itmDiv", "ITM005", "itmTitle", "수면", "itmVl", sleepText(peek(u, yesterday(today)), d)));
        int burned = walkCalories(d);
        List<Object> activity = new ArrayList<>(List.of(
                map("atvtDiv", "ATVT001", "atvtTitle", "기초대사량", "atvtVl1", String.valueOf(Api.bmr(u))),
                meals.intakeCard(u, today),
                map("atvtDiv", "ATVT003", "atvtTitle", "소모 칼로리", "atvtVl1", String.valueOf(burned), "atvtVl2", "0", "atvtVl3", "0",
                        "atvtVl4", "0")));
        if (d.havg > 0) {
            activity.add(map("atvtDiv", "ATVT004", "atvtTitle", "심박수", "atvtVl1", String.valueOf(Math.round(d.havg)),
                    "atvtVl2", today.substring(4, 6) + "." + today.substring(6)));
        }
        // The routine cards carry the member's own goals; "0" (no goal yet) leads the app to the goal setting screen.
        boolean goalSet = homeOf(u).goalSet;
        List<Object> cards = new ArrayList<>(challenge.homeCards(u));
        cards.addAll(List.of(
                map("cardDiv", "CARD06", "cardTitle", "걷기 루틴", "cardVl1", String.valueOf(step), "cardVl2", goalSet ? String.valueOf(glStep) : "0"),
                map("cardDiv", "CARD07", "cardTitle", "물마시기 루틴", "cardVl1", String.valueOf(d.water), "cardVl2", goalSet ? String.valueOf(glWater) : "0")));
        List<Object> articles = new ArrayList<>();
        for (JsonObject a : objects(store.seed, "articles")) {
            if (articles.size() == 3) break;
            articles.add(map("articleSeq", a.get("articleSeq").getAsInt(), "articleTit", str(a, "articleTit"),
                    "articleSubTit", str(a, "articleSubTit"), "thumbnail", r.base() + "/files/article/" + a.get("articleSeq").getAsInt() + ".png"));
        }
        return ok("homePrgCard", cards,
                "homeBodyInfo", map("title", str(h, "bodyTitle"), "homeBodyInfoList", body),
                "homePscAtvt", activity,
                "homeClassInfo", map("title", str(h, "classTitle"), "classList", List.of()),
                "homeMyPickExrcs", map("title", str(h, "bookmarkTitle"), "homeMyPickExrcsList", List.of()),
                "homeArticleInfo", map("title", str(h, "articleTitle"), "homeArticleList", articles),
                "prmuVodYn", store.seed.getAsJsonArray("menuProgramUsers").contains(new JsonPrimitive(u.usrId)) ? "Y" : "N", "prmuVodCurrWeek", 0, "newChngMsgYn", "N",
                "step", step, "glStep", glStep, "water", d.water, "glWater", glWater);
    }

    /** Last night's sleep: the one saved for today, else the one saved for yesterday; "-" when none. */
    static String sleepText(Day yesterday, Day today) {
        Day d = today.sleepStart != null ? today : yesterday;
        if (d.sleepStart == null) return "-";
        int min = d.deepMinutes + d.lightMinutes;
        return (min / 60) + "시간 " + (min % 60) + "분";
    }

    int goalSteps(User u) {
        Home h = homeOf(u);
        return h.goalSet ? h.goalSteps : store.seed.getAsJsonObject("home").get("glStep").getAsInt();
    }

    int goalWater(User u) {
        Home h = homeOf(u);
        return h.goalSet ? h.goalWater : store.seed.getAsJsonObject("home").get("glWater").getAsInt();
    }

    // ---------------------------------------------------------------- the home popups

    /** ProfilePopupUpdateModel(birthDate yyyyMMdd, genderNum 1 male / 2 female, weight, height): the user-info popup. */
    private Map<String, Object> profilePopupUpdate(Req r, User u) {
        String birth = nz(r.get("birthDate"), "");
        double weight = r.json != null && r.json.has("weight") ? r.json.get("weight").getAsDouble() : 0;
        double height = r.json != null && r.json.has("height") ? r.json.get("height").getAsDouble() : 0;
        if (!birth.matches("\\d{8}") || weight <= 0 || height <= 0) return fail("9001");
        u.birthDate = birth;
        u.gender = "1".equals(r.get("genderNum")) ? "C01601" : "C01602";
        u.weight = weight;
        u.height = height;
        Map<String, Object> p = api.profileOf(u, r);
        return ok("profile", p, "prflSetYn", p.get("prflSetYn"), "goalPopupYn", homeOf(u).goalSet ? "N" : "Y", "reGoalPopupYn", "N",
                "avaPoint", u.avaPoint);
    }

    // ---------------------------------------------------------------- goals

    /** GoalSettingInfoModel: the member's weight, the healthy range for the height (BMI 18.5 to 23) and the goals. */
    private Map<String, Object> goalInfo(Req r, User u) {
        Home h = homeOf(u);
        double m = u.height / 100;
        double bmi = m > 0 && u.weight > 0 ? Math.round(u.weight / (m * m) * 10) / 10.0 : 0;
        double min = m > 0 ? Math.floor(18.5 * m * m) : Math.max(30, Math.floor(u.weight - 40));
        double max = m > 0 ? Math.ceil(23 * m * m) : Math.floor(u.weight + 40);
        return ok("goalInfo", map("bmi", bmi, "currentWeight", u.weight, "height", u.height,
                "goalMinWeight", min, "goalMaxWeight", max, "goalSettingYn", h.goalSet ? "Y" : "N",
                "goalWeight", h.goalSet ? h.goalWeight : 0, "goalStepsCnt", goalSteps(u), "goalWaterIntake", goalWater(u),
                "currentStateTxt", bmi == 0 ? "" : bmi < 18.5 ? "저체중" : bmi < 23 ? "정상" : bmi < 25 ? "과체중" : "비만"));
    }

    /**
     * GoalSettingSaveModel(goalWeight, goalStepsCnt, goalWaterIntake): the screen's ranges are the rules
     * (weight within 40 kg of the current one and 30 to 500 kg, steps from 5,000 by 1,000, water from 500 mL by 100).
     */
    private Map<String, Object> goalSave(Req r, User u) {
        if (r.json == null || !r.json.has("goalWeight") || !r.json.has("goalStepsCnt") || !r.json.has("goalWaterIntake")) return fail("9001");
        double weight = r.json.get("goalWeight").getAsDouble();
        int steps = r.json.get("goalStepsCnt").getAsInt();
        int water = r.json.get("goalWaterIntake").getAsInt();
        double cur = u.weight;
        boolean weightOk = weight >= 30 && weight <= 500 && (cur <= 0 || Math.abs(weight - cur) <= 40 + 1e-6);
        if (!weightOk || steps < 5000 || steps % 1000 != 0 || water < 500 || water % 100 != 0) return fail("9001");
        Home h = homeOf(u);
        h.goalSet = true;
        h.goalWeight = Math.round(weight * 10) / 10.0;
        h.goalSteps = steps;
        h.goalWater = water;
        long basic = Api.bmr(u);
        System.out.println("[GOAL] " + u.usrId + ": weight " + h.goalWeight + ", steps " + steps + ", water " + water);
        return ok("basicCal", basic, "goalCal", Math.round(basic * 1.2), "goalStepsCnt", steps, "goalWaterIntake", water);
    }

    // ---------------------------------------------------------------- health stories

    private int likes(JsonObject a) {
        int seq = a.get("articleSeq").getAsInt();
        int n = a.get("likeCnt").getAsInt();
        for (Home h : store.homes.values()) if (h.articleLikes.contains(seq)) n++;
        return n;
    }

    private int shares(JsonObject a) {
        int seq = a.get("articleSeq").getAsInt();
        int n = a.get("shrCnt").getAsInt();
        for (Home h : store.homes.values()) n += h.articleShares.getOrDefault(seq, 0);
        return n;
    }

    private int hits(JsonObject a) {
        int seq = a.get("articleSeq").getAsInt();
        int n = a.get("hitCnt").getAsInt();
        for (Home h : store.homes.values()) n += h.articleHits.getOrDefault(seq, 0);
        return n;
    }

    private JsonObject article(String seq) {
        for (JsonObject a : objects(store.seed, "articles")) if (a.get("articleSeq").getAsString().equals(seq)) return a;
        return null;
    }

    /** ArticleListModel(cntntTp?, page from 1, limit? default 10): the newest first, with the filter tabs. */
    private Map<String, Object> articleList(Req r, User u) {
        String type = r.get("cntntTp");
        int page = Math.max(1, Integer.parseInt(nz(r.get("page"), "1")));
        int limit = Integer.parseInt(nz(r.get("limit"), "10"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : objects(store.seed, "articles")) if (type == null || type.isEmpty() || type.equals(str(a, "cntntTp"))) all.add(0, a);
        List<Object> list = new ArrayList<>();
        for (JsonObject a : all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit))) {
            list.add(map("articleSeq", a.get("articleSeq").getAsInt(), "articleTit", str(a, "articleTit"), "hitCnt", hits(a),
                    "shrCnt", shares(a), "likeCnt", likes(a), "likeYn", homeOf(u).articleLikes.contains(a.get("articleSeq").getAsInt()) ? "Y" : "N",
                    "thumbnailUrl", r.base() + "/files/article/" + a.get("articleSeq").getAsInt() + ".png", "cntntNm", str(a, "cntntNm")));
        }
        List<Object> tabs = new ArrayList<>();
        for (JsonObject t : objects(store.seed, "articleTabs")) tabs.add(map("codeId", str(t, "codeId"), "codeNm", str(t, "codeNm"),
                "checked", str(t, "codeId").equals(type)));
        return ok("articleList", list, "articleTabList", tabs, "newCntntYn", false, "nextPageYn", page * limit < all.size());
    }

    /** ArticleDetailModel(articleSeq): opening it counts a view; its picture is the one its thumbnail shows. */
    private Map<String, Object> articleDetail(Req r, User u) {
        JsonObject a = article(nz(r.get("articleSeq"), ""));
        if (a == null) return fail("9001");
        homeOf(u).articleHits.merge(a.get("articleSeq").getAsInt(), 1, Integer::sum);
        return ok("articleInfo", map("cntntNm", str(a, "cntntNm"), "articleTit", str(a, "articleTit"), "shrCnt", shares(a),
                "likeCnt", likes(a), "likeYn", homeOf(u).articleLikes.contains(a.get("articleSeq").getAsInt()) ? "Y" : "N",
                "articleImgList", List.of(map("orderNo", 1, "articleDtlImgPath", r.base() + "/files/article/" + a.get("articleSeq").getAsInt() + ".png")),
                "exrcsLinkVl", "", "exrcsDsplYn", "N", "prmuYn", "N"));
    }

    /** ArticleLikeModel(articleSeq, lkChecked Y/N): the member likes it or no longer; lkCnt is the new count. */
    private Map<String, Object> articleLike(Req r, User u) {
        JsonObject a = article(nz(r.get("articleSeq"), ""));
        if (a == null) return fail("9001");
        Integer seq = a.get("articleSeq").getAsInt();
        List<Integer> mine = homeOf(u).articleLikes;
        mine.remove(seq);
        if ("Y".equals(r.get("lkChecked")) || "true".equals(r.get("lkChecked"))) mine.add(seq);
        return ok("lkCnt", likes(a));
    }

    /** ArticleShareModel(articleSeq): one more share; shrCnt is the new count. */
    private Map<String, Object> articleShare(Req r, User u) {
        JsonObject a = article(nz(r.get("articleSeq"), ""));
        if (a == null) return fail("9001");
        homeOf(u).articleShares.merge(a.get("articleSeq").getAsInt(), 1, Integer::sum);
        return ok("shrCnt", shares(a));
    }

    // ---------------------------------------------------------------- water and sleep input

    /** InfoTodayWaterModel(baseDate): the water (mL) kept for that day. */
    private Map<String, Object> todayWater(Req r, User u) {
        String date = date(r.get("baseDate"));
        if (date == null) return fail("9001");
        return ok("waterData", peek(u, date).water);
    }

    /** SleepManualSaveModel: one night a day (bdchkupdt); a second one needs ovrYn Y (else 9751, the app asks). */
    private Map<String, Object> sleepSave(Req r, User u) {
        String date = date(r.get("bdchkupdt"));
        String start = r.get("bdsleepstrtdtm");
        String end = r.get("bdsleependdtm");
        if (date == null || start == null || end == null || end.compareTo(start) <= 0) return fail("9001");
        Day d = day(u, date);
        if (d.sleepStart != null && !"Y".equals(r.get("ovrYn"))) return fail("9751");
        d.sleepStart = start;
        d.sleepEnd = end;
        d.deepMinutes = Integer.parseInt(nz(r.get("deeptm"), "0"));
        d.lightMinutes = Integer.parseInt(nz(r.get("lighttm"), "0"));
        return ok();
    }

    // ---------------------------------------------------------------- diary

    /**
     * The days of the diary period (DiaryWeekRecordFragment's dayType) that holds the base day: d the day, w its week
     * (Sunday to Saturday), 2w its week and the next, m its month, y its year (one entry a month, yyyyMM). The app
     * keeps the answer's startDate and its arrows move a whole period from there.
     */
    static List<String> period(String base, String infoType) {
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        java.time.LocalDate b = java.time.LocalDate.parse(base, f);
        java.time.LocalDate sunday = b.minusDays(b.getDayOfWeek().getValue() % 7);
        List<String> days = new ArrayList<>();
        switch (nz(infoType, "d")) {
            case "w" -> { for (int i = 0; i < 7; i++) days.add(sunday.plusDays(i).format(f)); }
            case "2w" -> { for (int i = 0; i < 14; i++) days.add(sunday.plusDays(i).format(f)); }
            case "m" -> { for (int i = 1; i <= b.lengthOfMonth(); i++) days.add(b.withDayOfMonth(i).format(f)); }
            case "y" -> { for (int i = 1; i <= 12; i++) days.add(b.withMonth(i).format(f).substring(0, 6)); }
            default -> days.add(base);
        }
        return days;
    }

    /** The days kept for a period entry: the day itself, or every day of a month (yyyyMM). */
    private List<Day> daysOf(User u, String entry) {
        List<Day> list = new ArrayList<>();
        if (entry.length() == 8) list.add(peek(u, entry));
        else homeOf(u).days.forEach((date, d) -> { if (date.startsWith(entry)) list.add(d); });
        return list;
    }

    private interface Graph {
        Map<String, Object> of(List<Day> days);
    }

    /** startDate, endDate and one graph entry a period entry; null when baseDate is missing. */
    private Map<String, Object> diary(Req r, User u, String listName, Graph graph) {
        String base = date(r.get("baseDate"));
        if (base == null) return null;
        List<String> entries = period(base, r.get("infoType"));
        List<Object> list = new ArrayList<>();
        for (String e : entries) list.add(map("date", e, "graphData", graph.of(daysOf(u, e))));
        String first = entries.get(0), last = entries.get(entries.size() - 1);
        return ok("startDate", first.length() == 8 ? first : first + "01",
                "endDate", last.length() == 8 ? last : java.time.YearMonth.parse(last, java.time.format.DateTimeFormatter.ofPattern("yyyyMM")).atEndOfMonth()
                        .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), listName, list);
    }

    /** The average over the entries that have a value. */
    private static int avg(Map<String, Object> reply, String listName, String field) {
        int sum = 0, n = 0;
        for (Object o : (List<?>) reply.get(listName)) {
            int v = (Integer) ((Map<?, ?>) ((Map<?, ?>) o).get("graphData")).get(field);
            if (v > 0) { sum += v; n++; }
        }
        return n == 0 ? 0 : sum / n;
    }

    private static int count(Map<String, Object> reply, String listName, String field, int atLeast) {
        int n = 0;
        for (Object o : (List<?>) reply.get(listName)) {
            if ((Integer) ((Map<?, ?>) ((Map<?, ?>) o).get("graphData")).get(field) >= atLeast && atLeast > 0) n++;
        }
        return n;
    }

    /**
     * DiaryCalorieHistoryModel: burned (steps) against the basal rate; intake, the member's meals (MealApi): each entry's
     * kcal, and in intakeList each meal type's kcal a meal over the period (the app draws it at the meal's hour).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> diaryCalorie(Req r, User u) {
        long basic = Api.bmr(u);
        Map<String, Object> m = diary(r, u, "calorieList", days -> {
            int band = 0, mobile = 0;
            for (Day d : days) {
                for (Map.Entry<String, Integer> e : d.walkCal.entrySet()) {
                    if (e.getKey().startsWith("Y")) band += e.getValue(); else mobile += e.getValue();
                }
            }
            return map("kcal", band + mobile, "intake", 0, "basicCal", (int) basic * days.size(), "mobileCal", mobile, "bandCal", band, "fitnCal", 0);
        });
        if (m == null) return fail("9001");
        Map<String, List<Double>> byType = new TreeMap<>();
        for (Object o : (List<?>) m.get("calorieList")) {
            Map<String, Object> e = (Map<String, Object>) o;
            Map<String, List<Double>> eaten = meals.intake(u, (String) e.get("date"));
            eaten.forEach((type, kcal) -> byType.computeIfAbsent(type, k -> new ArrayList<>()).addAll(kcal));
            ((Map<String, Object>) e.get("graphData")).put("intake", (int) Math.round(eaten.values().stream().flatMap(List::stream).mapToDouble(d -> d).sum()));
        }
        List<Object> intakeList = new ArrayList<>();
        byType.forEach((type, kcal) -> intakeList.add(map("date", type, "graphData",
                map("intake", (int) Math.round(kcal.stream().mapToDouble(d -> d).average().orElse(0))))));
        m.put("basicCal", basic);
        m.put("avgIntkKcal", avg(m, "calorieList", "intake"));
        m.put("avgBurnKcal", avg(m, "calorieList", "kcal"));
        m.put("recommendCalorie", Math.round(basic * 1.2));
        m.put("intakeList", intakeList);
        return m;
    }

    /**
     * DiaryStepHistoryModel: band (bandYn Y), phone and watch steps a day; days at the step goal. Samsung Health's steps
     * (wtchNm its package) are the phone's, which the app shows under Samsung Health when it is linked.
     */
    private Map<String, Object> diaryWalk(Req r, User u) {
        Map<String, Object> m = diary(r, u, "walkList", days -> {
            int band = 0, mobile = 0, watch = 0;
            for (Day d : days) {
                int b = 0, p = 0, w = 0;
                for (Map.Entry<String, Integer> e : d.steps.entrySet()) {
                    if (e.getKey().startsWith("Y")) b = Math.max(b, e.getValue());
                    else if (e.getKey().endsWith("/") || e.getKey().endsWith("/com.sec.android.app.shealth")) p = Math.max(p, e.getValue());
                    else w = Math.max(w, e.getValue());
                }
                band += b; mobile += p; watch += w;
            }
            return map("bdCnt", band, "mbCnt", mobile, "wbCnt", watch, "wlkCnt", band + mobile + watch);
        });
        if (m == null) return fail("9001");
        m.put("walkInfo", map("avgMbCnt", avg(m, "walkList", "mbCnt"), "avgBdCnt", avg(m, "walkList", "bdCnt"),
                "achiveWalkCount", count(m, "walkList", "wlkCnt", goalSteps(u))));
        return m;
    }

    /** DiaryIntakeWaterHistoryModel: mL a day; days at the water goal. */
    private Map<String, Object> diaryWater(Req r, User u) {
        Map<String, Object> m = diary(r, u, "waterList", days -> map("liter", days.stream().mapToInt(d -> d.water).sum()));
        if (m == null) return fail("9001");
        m.put("goalWaterIntake", goalWater(u));
        m.put("waterInfo", map("avgWater", avg(m, "waterList", "liter"), "achiveWaterCount", count(m, "waterList", "liter", goalWater(u))));
        return m;
    }

    /** DiaryHrmHistoryModel: the day's average, lowest and highest rate. */
    private Map<String, Object> diaryHeartRate(Req r, User u) {
        Map<String, Object> m = diary(r, u, "chartHeartrateList", days -> {
            List<Day> with = days.stream().filter(d -> d.havg > 0).toList();
            return map("heartrateAvg", (int) Math.round(with.stream().mapToDouble(d -> d.havg).average().orElse(0)),
                    "heartrateMin", (int) Math.round(with.stream().mapToDouble(d -> d.hmin).min().orElse(0)),
                    "heartrateMax", (int) Math.round(with.stream().mapToDouble(d -> d.hmax).max().orElse(0)));
        });
        if (m == null) return fail("9001");
        m.put("heartrateInfo", map("avgHeartrateAvg", avg(m, "chartHeartrateList", "heartrateAvg"),
                "avgHeartrateMax", avg(m, "chartHeartrateList", "heartrateMax"), "avgHeartrateMin", avg(m, "chartHeartrateList", "heartrateMin")));
        return m;
    }

    /** DiarySleepHistoryModel: minutes of sleep (light, deep, total) kept for each day. */
    private Map<String, Object> diarySleep(Req r, User u) {
        Map<String, Object> m = diary(r, u, "chartSleepList", days -> {
            int light = days.stream().mapToInt(d -> d.lightMinutes).sum(), deep = days.stream().mapToInt(d -> d.deepMinutes).sum();
            return map("sleep", light + deep, "light", light, "deep", deep);
        });
        if (m == null) return fail("9001");
        m.put("sleepInfo", map("avgLightTm", avg(m, "chartSleepList", "light"), "avgDeepTm", avg(m, "chartSleepList", "deep"),
                "avgSleepSumTm", avg(m, "chartSleepList", "sleep")));
        return m;
    }

    /**
     * DiaryHealthRankingListModel(itmCd, workPlaceId?): last week's (Monday to Sunday) total of C02305 steps,
     * C02304 burned kcal or C02307 water (mL) of each member who has one, the member's own rank among them.
     */
    private Map<String, Object> healthRanking(Req r, User u) {
        String item = nz(r.get("itmCd"), "");
        if (!List.of("C02305", "C02304", "C02307").contains(item)) return fail("9001");
        java.time.LocalDate monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY).minusWeeks(1);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        List<Object[]> scores = new ArrayList<>();
        for (User other : store.users.values()) {
            int score = 0;
            for (int i = 0; i < 7; i++) {
                Day d = peek(other, monday.plusDays(i).format(f));
                score += item.equals("C02305") ? steps(d) : item.equals("C02304") ? walkCalories(d) : d.water;
            }
            if (score > 0 || other == u) scores.add(new Object[]{other, score});
        }
        scores.sort((a, b) -> Integer.compare((Integer) b[1], (Integer) a[1]));
        List<Object> rankers = new ArrayList<>();
        Map<String, Object> mine = null;
        for (int i = 0; i < scores.size(); i++) {
            User o = (User) scores.get(i)[0];
            int score = (Integer) scores.get(i)[1];
            int rank = 1;
            while (rank - 1 < i && (Integer) scores.get(rank - 1)[1] > score) rank++;
            String comma = String.format(java.util.Locale.ROOT, "%,d", score);
            if (rankers.size() < 10 && score > 0) {
                rankers.add(map("userId", o.usrId, "nickName", o.nickName, "scoreComma", comma, "rank", rank,
                        "profileImgYn", o.profileImage != null ? "Y" : "N", "profileImgUrl", null));
            }
            if (o == u) {
                double ratio = Math.round(rank * 1000.0 / scores.size()) / 10.0;
                String level = score == 0 ? "LOW" : rank == 1 ? "FIRST" : rank == 2 ? "SECOND" : rank == 3 ? "THIRD"
                        : ratio <= 30 ? "HIGH" : ratio <= 70 ? "MEDIUM" : "LOW";
                mine = map("rank", rank, "ratio", ratio, "ttlCnt", scores.size(), "score", score, "scoreComma", comma,
                        "rankLevel", level, "comment", "상위 " + ratio + "%", "itmCd", item);
            }
        }
        return ok("beforeWeekBeginDay", monday.format(f), "beforeWeekEndDay", monday.plusDays(6).format(f),
                "rankingSize", rankers.size(), "userRankInfo", mine, "rankerList", rankers);
    }

    /** An article's picture (/files/article/SEQ.png): the seed's placeholder (stubs/server/pictures), its kind's colour with its title. */
    StubServer.Reply articlePicture(Req r) {
        String seq = r.path.substring("/files/article/".length()).replace(".png", "");
        JsonObject a = article(seq);
        if (a == null) return StubServer.Reply.json(404, fail("404"));
        // The stories' cards (Home's and the list's) bind no title: the thumbnail carries it.
        StubServer.Reply reply = new StubServer.Reply();
        reply.status = 200;
        reply.type = "image/png";
        try {
            reply.body = java.nio.file.Files.readAllBytes(store.pictures.resolve(str(a, "picture")));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    static String yesterday(String date) {
        return java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).minusDays(1)
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The day (yyyyMMdd) of a date the app sends (yyyyMMdd, yyyyMMddHH..., yyyy-MM-dd...), or null. */
    static String date(String s) {
        if (s == null) return null;
        String digits = s.replaceAll("\\D", "");
        return digits.length() >= 8 ? digits.substring(0, 8) : null;
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) return list;
        for (JsonElement e : o.getAsJsonArray(key)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String nz(String s, String dflt) {
        return s == null || s.isEmpty() ? dflt : s;
    }

    static JsonArray seedArray(Store store, String key) {
        return store.seed.has(key) ? store.seed.getAsJsonArray(key) : new JsonArray();
    }
}
