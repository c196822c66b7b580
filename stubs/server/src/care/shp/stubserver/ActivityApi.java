/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the exercise endpoints
 * (/api/activity/*, shoes, heart rate, classes and the video programmes). Request and reply fields
 * carry the names of the app's models (ActivityExercise*Model, ShoesBasicModel, Vod*Model, ...).
 * Records are kept per user in Store.exercises; the exercise catalogue, the Activity tab's goal and
 * the video programmes come from seed.json's "activity" key.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static care.shp.stubserver.Api.fail;
import static care.shp.stubserver.Api.map;
import static care.shp.stubserver.Api.ok;

final class ActivityApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final Store store;

    ActivityApi(Store store) {
        this.store = store;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("GET /api/activity/exercise/search", this::search);
        signed.put("GET /api/activity/exercise/dailyExercise", this::daily);
        signed.put("GET /api/activity/exercise/dailyExerciseDetail", this::detail);
        signed.put("POST /api/activity/exercise/saveMulti", this::saveMulti);
        signed.put("POST /api/activity/exercise/input/save", this::inputSave);
        signed.put("POST /api/activity/exercise/modifyRealtimeItm", this::modify);
        signed.put("POST /api/activity/exercise/removeDailyExercise", this::remove);
        signed.put("GET /api/setting/shoes/basic", this::shoesBasic);
        signed.put("POST /api/setting/shoes/useDistance/modify", this::shoesModify);
        for (String type : new String[]{"premium", "workout", "routine"}) {
            signed.put("GET /api/class/" + type + "/list", (r, u) -> classList(r, type));
            signed.put("GET /api/class/" + type + "/vdclp/list", (r, u) -> classDetail(r, type));
        }
        signed.put("POST /api/class/saveMulti", this::saveMulti);
        signed.put("POST /api/ntc/log", this::classLog);
    }

    private JsonObject seed() {
        return store.seed.getAsJsonObject("activity");
    }

    private List<JsonObject> records(User u) {
        return store.exercises.computeIfAbsent(u.usrId, k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- catalogue

    /**
     * ActivityExerciseSearchModel: the catalogue (items marked optional only when one of their codes
     * is asked for in "optional"), its tabs, and the user's most recorded exercises as favourites.
     */
    private Map<String, Object> search(Req r, User u) {
        String word = r.get("searchWord") == null ? "" : r.get("searchWord");
        List<String> optional = Arrays.asList((r.get("optional") == null ? "" : r.get("optional")).split(","));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed().getAsJsonArray("exercises")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("optional") && item.get("optional").getAsBoolean() && !optional.contains(middleId(item))) continue;
            if (!str(item, "exerciseName").contains(word)) continue;
            list.add(item);
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject rec : records(u)) {
            JsonObject item = catalogueItem(str(rec, "exerciseId"));
            if (item != null && list.contains(item)) counts.merge(str(item, "exerciseName"), 1, Integer::sum);
        }
        List<JsonObject> favorites = new ArrayList<>();
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(8)
                .forEach(en -> list.stream().filter(i -> str(i, "exerciseName").equals(en.getKey())).findFirst().ifPresent(favorites::add));
        return ok("exerciseList", list, "favoriteExerciseList", favorites, "exerciseListMenuInfo", seed().get("menuInfo"));
    }

    private static String middleId(JsonObject item) {
        JsonArray d = item.getAsJsonArray("exrcsDetails");
        return str(d.get(Math.min(1, d.size() - 1)).getAsJsonObject(), "exerciseId");
    }

    /** The catalogue item one of whose intensities is exerciseId. */
    private JsonObject catalogueItem(String exerciseId) {
        for (JsonElement e : seed().getAsJsonArray("exercises")) {
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("exrcsDetails")) {
                if (str(d.getAsJsonObject(), "exerciseId").equals(exerciseId)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject catalogueDetail(String exerciseId) {
        JsonObject item = catalogueItem(exerciseId);
        if (item == null) return null;
        for (JsonElement d : item.getAsJsonArray("exrcsDetails")) {
            if (str(d.getAsJsonObject(), "exerciseId").equals(exerciseId)) return d.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- records

    /** ActivityExerciseDailyModel: the day's records, burnt calories and steps against the goals. */
    private Map<String, Object> daily(Req r, User u) {
        Map<String, Object> data = dailyData(u, r.get("baseDate"));
        int minutes = 0;
        for (Object o : (List<?>) data.get("exerciseTimeList")) minutes += (Integer) ((Map<?, ?>) o).get("exrcsingMm");
        String message = minutes > 0 ? String.format("오늘 %d분 운동했습니다.", minutes) : str(seed(), "emptyMessage");
        return ok("activityMessage", message, "dailyExerciseData", data);
    }

    /** ExerciseDailyData of one day (yyyyMMdd). */
    private Map<String, Object> dailyData(User u, String day) {
        List<Object> list = new ArrayList<>();
        int calory = 0;
        List<JsonObject> recs = new ArrayList<>(records(u));
        recs.sort(Comparator.comparing(o -> str(o, "startDateTime")));
        for (JsonObject rec : recs) {
            if (day == null || !str(rec, "startDateTime").startsWith(day)) continue;
            calory += rec.get("calory").getAsInt();
            list.add(map("startDateTime", str(rec, "startDateTime"), "dateTime", str(rec, "endDateTime"),
                    "classYn", str(rec, "classYn"), "labelTyp", str(rec, "labelTyp"), "exerciseType", str(rec, "exerciseType"),
                    "calory", rec.get("calory").getAsInt(), "exerciseId", str(rec, "exerciseId"),
                    "exerciseName", str(rec, "exerciseName"), "exrcsIntnstyCd", str(rec, "exrcsIntnstyCd"),
                    "exrcsAvgSpd", (int) Math.round(rec.get("avgSpeed").getAsDouble()),
                    "exrcsHrtbtAvg", (int) Math.round(rec.get("heartrateAvg").getAsDouble()),
                    "exrcsingMm", rec.get("exerciseMinute").getAsInt()));
        }
        Map<String, Integer> goals = u.goalsDone.getOrDefault(day, Map.of());
        return map("goalCalory", seed().get("goalCalory").getAsInt(), "totalCalory", calory,
                "walkCount", goals.getOrDefault("C10501", 0),
                "goalWalkCount", store.seed.getAsJsonObject("home").get("glStep").getAsInt(),
                "weight", u.weight, "goalWeight", 0.0, "exerciseTimeList", list);
    }

    /** A record by its kind, start time and exerciseId (the app names all three; a request without an id: any). */
    private JsonObject find(User u, String exerciseType, String startDateTime, String exerciseId) {
        for (JsonObject rec : records(u)) {
            if (str(rec, "startDateTime").equals(startDateTime) && (exerciseType == null || exerciseType.equals(str(rec, "exerciseType")))
                    && (exerciseId == null || exerciseId.isEmpty() || exerciseId.equals(str(rec, "exerciseId")))) return rec;
        }
        return null;
    }

    /** ActivityExerciseDetailInfoModel: one record by its kind, start time and exerciseId. */
    private Map<String, Object> detail(Req r, User u) {
        JsonObject rec = find(u, r.get("exerciseType"), r.get("startDateTime"), r.get("exerciseId"));
        if (rec == null) return fail("9001");
        return ok("dailyExerciseDetailInfo", rec);
    }

    /**
     * ActivityExerciseSaveModel: each ExerciseSaveModel becomes a realtime record named from the
     * catalogue (a class sent without kcal burns its exercise's MET for the member's weight); the
     * reply is the first one as ExerciseDetailData and the user's shoes, whose distance grows by
     * an outdoor exercise's distance.
     */
    private Map<String, Object> saveMulti(Req r, User u) {
        JsonArray list = r.json == null ? null : r.json.getAsJsonArray("exerciseSaveList");
        if (list == null || list.isEmpty()) return fail("9001");
        JsonObject first = null;
        for (JsonElement e : list) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            String id = str(s, "exerciseId");
            JsonObject item = catalogueItem(id);
            JsonObject detail = catalogueDetail(id);
            s.addProperty("exerciseType", "realtime");
            s.addProperty("ioType", item == null ? "I" : "00".equals(str(item, "ioType")) ? "O" : "I");
            s.addProperty("exerciseName", item == null ? str(seed(), "etcName") : str(item, "exerciseName"));
            s.addProperty("exrcsClsFn", item == null ? "00" : str(item, "exrcsClsFn"));
            s.addProperty("exrcsIntnstyCd", detail == null ? null : str(detail, "exrcsIntnstyCd"));
            s.addProperty("classYn", s.has("exrcsRcmndSeq") && !s.get("exrcsRcmndSeq").isJsonNull() ? "Y" : "N");
            // A class's record carries its programme's level (the result's 운동 강도).
            for (JsonElement p : classes().getAsJsonArray("programmes")) {
                if (str(p.getAsJsonObject(), "exrcsRcmndSeq").equals(str(s, "exrcsRcmndSeq"))) s.addProperty("exrcsLvl", str(p.getAsJsonObject(), "exrcsLvl"));
            }
            s.addProperty("exerciseTotalMinute", s.get("exerciseMinute").getAsInt());
            // A class played without a device's reading: its exercise's MET for the member's weight (ExerciseUtil.calorieFormula).
            if ("Y".equals(str(s, "classYn")) && (!s.has("calory") || s.get("calory").getAsInt() == 0) && detail != null) {
                s.addProperty("calory", Math.round(detail.get("exrcsMetVal").getAsDouble() * 3.5 * u.weight / 200 * s.get("exerciseMinute").getAsInt()));
            }
            if (!s.has("endDateTime") || s.get("endDateTime").isJsonNull()) s.addProperty("endDateTime", plusMinutes(str(s, "startDateTime"), s.get("exerciseMinute").getAsInt()));
            store(u, s);
            if (first == null) first = s;
            if ("O".equals(str(s, "ioType"))) addShoeDistance(u, s.get("moveDistance").getAsDouble());
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        for (String k : first.keySet()) detail.put(k, first.get(k));
        detail.put("heartrateList", first.get("heartrateList"));
        return ok("exerciseDetailData", detail, "shoesInfo", shoes(u));
    }

    /** A record replaces one of the same kind, start time and exerciseId. */
    private void store(User u, JsonObject rec) {
        JsonObject old = find(u, str(rec, "exerciseType"), str(rec, "startDateTime"), str(rec, "exerciseId"));
        if (old != null) records(u).remove(old);
        for (String k : new String[]{"calory", "exerciseMinute", "moveDistance", "avgSpeed", "heartrateAvg", "heartrateMax", "heartrateMin"}) {
            if (!rec.has(k) || rec.get(k).isJsonNull()) rec.addProperty(k, 0);
        }
        rec.addProperty("totalCalory", rec.get("calory").getAsInt());
        records(u).add(rec);
    }

    /** ActivityRecordInputModel: a record the user typed in. */
    private Map<String, Object> inputSave(Req r, User u) {
        String id = r.get("exerciseId");
        String start = r.get("startDateTime");
        int minutes = Integer.parseInt(r.get("exerciseMinute"));
        if (start == null || minutes <= 0) return fail("9001");
        if (start.length() == 12) start += "00";
        JsonObject item = catalogueItem(id);
        JsonObject s = new JsonObject();
        s.addProperty("exerciseType", "input");
        s.addProperty("exerciseId", id);
        s.addProperty("exerciseName", r.get("exerciseName"));
        s.addProperty("exrcsIntnstyCd", r.get("exrcsIntnstyCd"));
        s.addProperty("exerciseMinute", minutes);
        s.addProperty("exerciseTotalMinute", minutes);
        s.addProperty("calory", Integer.parseInt(r.get("consumedCalories")));
        s.addProperty("startDateTime", start);
        s.addProperty("endDateTime", plusMinutes(start, minutes));
        s.addProperty("ioType", item != null && "00".equals(str(item, "ioType")) ? "O" : "I");
        s.addProperty("exrcsClsFn", item == null ? "00" : str(item, "exrcsClsFn"));
        s.addProperty("classYn", "N");
        store(u, s);
        return ok("dailyExerciseData", dailyData(u, start.substring(0, 8)));
    }

    /** ModifyRealtimeItmModel: a realtime record relabelled as another exercise. */
    private Map<String, Object> modify(Req r, User u) {
        JsonObject rec = find(u, "realtime", r.get("startDateTime"), r.get("exerciseId"));
        if (rec == null || !str(rec, "exerciseId").equals(r.get("exerciseId"))) return fail("9001");
        String id = r.get("updExerciseId");
        JsonObject item = catalogueItem(id);
        rec.addProperty("exerciseId", id);
        rec.addProperty("exerciseName", item == null ? r.get("exerciseName") : str(item, "exerciseName"));
        if (item != null) {
            rec.addProperty("exrcsClsFn", str(item, "exrcsClsFn"));
            rec.addProperty("ioType", "00".equals(str(item, "ioType")) ? "O" : "I");
        }
        return ok("dailyExerciseData", dailyData(u, str(rec, "startDateTime").substring(0, 8)), "dailyExerciseDetailInfo", rec);
    }

    /** ActivityExerciseDeleteModel: the record goes; the reply is its day without it. */
    private Map<String, Object> remove(Req r, User u) {
        JsonObject rec = find(u, r.get("exerciseType"), r.get("startDateTime"), r.get("exerciseId"));
        if (rec == null) return fail("9001");
        records(u).remove(rec);
        return ok("dailyExerciseData", dailyData(u, str(rec, "startDateTime").substring(0, 8)));
    }

    private static String plusMinutes(String start, int minutes) {
        return LocalDateTime.parse(start.length() == 12 ? start + "00" : start, TIME).plusMinutes(minutes).format(TIME);
    }

    // ---------------------------------------------------------------- shoes

    /** The user's shoes (ShoesInfoModel), from the seed's first shoes at the first read. */
    private JsonObject shoes(User u) {
        JsonObject s = store.shoes.get(u.usrId);
        if (s == null && seed().has("shoes")) {
            s = seed().getAsJsonObject("shoes").deepCopy();
            store.shoes.put(u.usrId, s);
        }
        if (s != null) s.addProperty("changeNeedYn", s.get("totalUseDistance").getAsDouble() >= s.get("limitDistance").getAsInt() ? "Y" : "N");
        return s;
    }

    private void addShoeDistance(User u, double km) {
        JsonObject s = shoes(u);
        if (s != null) s.addProperty("totalUseDistance", s.get("totalUseDistance").getAsDouble() + km);
    }

    /** ShoesBasicModel. */
    private Map<String, Object> shoesBasic(Req r, User u) {
        return ok("shoesInfo", shoes(u));
    }

    /** ActivityExerciseShoesSaveModel: the shoes' used distance set to useDistance. */
    private Map<String, Object> shoesModify(Req r, User u) {
        JsonObject s = shoes(u);
        if (s == null || !str(s, "seq").equals(r.get("seq"))) return fail("9001");
        s.addProperty("totalUseDistance", Double.parseDouble(r.get("useDistance")));
        return ok();
    }

    // ---------------------------------------------------------------- video classes

    private JsonObject classes() {
        return seed().getAsJsonObject("classes");
    }

    /** A programme as VodProgramInfo (without its clips and the seed's own keys). */
    private static JsonObject programmeInfo(JsonObject p) {
        JsonObject info = p.deepCopy();
        for (String k : new String[]{"type", "goalCd", "parts", "clips", "weekBelongTo"}) info.remove(k);
        return info;
    }

    /**
     * VodProgramListModel: one page of the type's programmes, premium ones of the week asked for
     * (0: every week), the others of the goal code asked for (empty: every goal).
     */
    private Map<String, Object> classList(Req r, String type) {
        int page = Integer.parseInt(r.get("page") == null ? "1" : r.get("page"));
        int size = classes().get("pageSize").getAsInt();
        String week = r.get("weekBelongTo") == null ? "0" : r.get("weekBelongTo");
        String goal = r.get("exrcsGoal") == null ? "" : r.get("exrcsGoal");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : classes().getAsJsonArray("programmes")) {
            JsonObject p = e.getAsJsonObject();
            if (!type.equals(str(p, "type"))) continue;
            if ("premium".equals(type) ? !"0".equals(week) && !week.equals(str(p, "weekBelongTo")) : !goal.isEmpty() && !goal.equals(str(p, "goalCd"))) continue;
            list.add(programmeInfo(p));
        }
        int from = Math.min(list.size(), (page - 1) * size);
        int to = Math.min(list.size(), from + size);
        return ok("afNm", str(classes(), "afNm"), "afWeekCnt", classes().get("currWeek").getAsInt(),
                "currWeek", classes().get("currWeek").getAsInt(), "exrcsRcmndList", list.subList(from, to),
                "nextPageYn", to < list.size(), "exrcsGoal", classes().get("goals"));
    }

    /** VodProgramDetailModel: a programme with its clips (their video addresses on this server) and body parts. */
    private Map<String, Object> classDetail(Req r, String type) {
        for (JsonElement e : classes().getAsJsonArray("programmes")) {
            JsonObject p = e.getAsJsonObject();
            if (!type.equals(str(p, "type")) || !str(p, "exrcsRcmndSeq").equals(r.get("exrcsRcmndSeq"))) continue;
            JsonArray clips = p.getAsJsonArray("clips").deepCopy();
            for (JsonElement c : clips) {
                c.getAsJsonObject().addProperty("vdLnk", r.base() + "/vod/" + str(c.getAsJsonObject(), "exrcsVdClpSeq") + ".mp4");
            }
            return ok("exrcsRcmndInfo", programmeInfo(p), "exrcsVdClpList", clips, "exrcsPrtsList", p.get("parts"));
        }
        return fail("9001");
    }

    /** VODLogModel: a mission's class (cntntSeq, a programme's exrcsRcmndSeq) started playing; logged. */
    private Map<String, Object> classLog(Req r, User u) {
        String seq = r.get("cntntSeq");
        for (JsonElement e : classes().getAsJsonArray("programmes")) {
            if (!str(e.getAsJsonObject(), "exrcsRcmndSeq").equals(seq)) continue;
            System.out.println("[class] " + u.usrId + " plays class " + seq + " (" + str(e.getAsJsonObject(), "exrcsPrgrmMn") + ")");
            return ok();
        }
        return fail("9001");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
