/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the meal endpoints (/api/meal/v3/*), with the
 * request and reply fields of the app's models (MealIntakeDailyModel, MealWeeklyModel, MealMonthlyCalendarModel,
 * MealFoodSearchModel, MealRecentFoodSearchModel, MealSaveModel, MealDetailModel, MealDeleteModel,
 * MealBookmarkFood*Model, MealAlbumModel, MealFoodImageSearchModel). Foods and the daily guide come from the seed's
 * "meal" key; what the app saves is kept per user in Store.meals. Nutrients of a food are per serving (ratio 100).
 *
 * Photo analysis stands for an outside food-recognition service: it finds the seed foods whose colour ("color")
 * covers part of the picture and answers each with the box it covers on the picture (pixels).
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Reply;
import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import javax.imageio.ImageIO;

final class MealApi {
    /** What one user recorded. */
    static final class Meals {
        Map<String, Meal> meals = new TreeMap<>();          // "yyyyMMdd C0130x" -> meal
        List<String> recent = new ArrayList<>();            // food ids, the last eaten first
        List<String> bookmarks = new ArrayList<>();         // food ids
    }

    static final class Meal {
        String intakeDate;
        String mealType;
        String hhmm;
        String emptyStmch = "N";
        List<JsonObject> foods = new ArrayList<>();         // BaseSaveMealFoodInfo as sent, in order
    }

    /** A picture sent for analysis; it belongs to a meal once a saved food names its attachSeq. */
    static final class Photo {
        String usrId;
        String jpeg;                                        // base64
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Map<String, String> TYPES = Map.of("C01301", "아침", "C01302", "점심", "C01303", "저녁",
            "C01304", "간식", "C01305", "야식");

    private final Store store;

    MealApi(Store store) {
        this.store = store;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("GET /api/meal/v3/record/day", this::day);
        signed.put("GET /api/meal/v3/record/week", this::week);
        signed.put("GET /api/meal/v3/record/month", this::month);
        signed.put("GET /api/meal/v3/record/album", this::album);
        signed.put("GET /api/meal/v3/search", this::search);
        signed.put("GET /api/meal/v3/recent/list", this::recent);
        signed.put("POST /api/meal/v3/save", this::save);
        signed.put("GET /api/meal/v3/detail", this::detail);
        signed.put("POST /api/meal/v3/delete", this::delete);
        signed.put("GET /api/meal/v3/bookmark/list", this::bookmarks);
        signed.put("POST /api/meal/v3/bookmark/save", this::bookmarkSave);
        signed.put("POST /api/meal/v3/photo/analyse", this::analyse);
    }

    // ---------------------------------------------------------------- records

    /** MealIntakeDailyModel: the day's meals with their totals (carbohydrate, protein, fat as kcal), and the day's record flags. */
    private Map<String, Object> day(Req r, User u) {
        String date = date(r.query.get("mealDt"));
        List<Object> daily = new ArrayList<>();
        double[] day = new double[6];
        for (Meal m : mealsOn(u, date)) {
            double[] t = totals(m);
            for (int i = 0; i < t.length; i++) day[i] += t[i];
            List<Integer> photos = photosOf(m);
            daily.add(Api.map("intkDvsnCd", m.mealType, "intkDvsnNm", TYPES.get(m.mealType), "intkCntrlVl", round(t[0]),
                    "crbhydrtClry", round(t[1] * 4), "prtnClry", round(t[2] * 4), "fatClry", round(t[3] * 9),
                    "naVl", (int) Math.round(t[4]), "sugarVl", (int) Math.round(t[5]),
                    "imgUrl", photos.isEmpty() ? null : photoUrl(r, photos.get(0)), "imgCnt", photos.size(),
                    "emptyStmch", m.emptyStmch));
        }
        int goal = goalCalories(u);
        JsonObject guide = guide();
        double[] rat = ratios(day);
        Map<String, Object> total = Api.map("crbhydrtRat", rat[0], "prtnRat", rat[1], "fatRat", rat[2],
                "rmnClryVl", round(day[0] - goal), "crbhydrtVl", round(day[1] * 4), "prtnVl", round(day[2] * 4), "fatVl", round(day[3] * 9),
                "naVl", round(day[4]), "naRcmdVl", guide.get("naRcmdVl").getAsInt(),
                "sugarVl", round(day[5]), "sugarRcmdVl", guide.get("sugarRcmdVl").getAsInt(),
                "totClryVl", round(day[0]), "glClryVl", goal, "clryCmnt", comment(rat));
        return Api.ok("totClryInfo", total, "mealRecord", List.of(record(u, LocalDate.parse(date, DAY))), "mealDailyList", daily);
    }

    /** MealWeeklyModel: the seven days after lastDt (the week the calendar shows), Sunday first. */
    private Map<String, Object> week(Req r, User u) {
        LocalDate last = LocalDate.parse(date(r.query.get("lastDt")), DAY);
        List<Object> records = new ArrayList<>();
        for (int i = 1; i <= 7; i++) records.add(record(u, last.plusDays(i)));
        return Api.ok("mealRecord", records);
    }

    /** MealMonthlyCalendarModel: every day of the month (yyyyMM). */
    private Map<String, Object> month(Req r, User u) {
        LocalDate first = LocalDate.parse(r.query.get("month") + "01", DAY);
        List<Object> records = new ArrayList<>();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) records.add(record(u, d));
        return Api.ok("mealRecord", records);
    }

    private Map<String, Object> record(User u, LocalDate d) {
        String date = d.format(DAY);
        Map<String, String> yn = new LinkedHashMap<>();
        for (Meal m : mealsOn(u, date)) yn.put(m.mealType, "Y");
        LocalDate today = LocalDate.now();
        return Api.map("todayYn", d.equals(today) ? "Y" : "N", "rcrdDt", date, "bfYn", yn.getOrDefault("C01301", "N"),
                "lcYn", yn.getOrDefault("C01302", "N"), "dnYn", yn.getOrDefault("C01303", "N"),
                "ftrYn", d.isAfter(today) ? "Y" : "N");
    }

    /** MealAlbumModel: the month's pictures by day (yyyyMMdd), each with its meal's nutrients (carbohydrate, protein, fat as kcal). */
    private Map<String, Object> album(Req r, User u) {
        String month = r.query.get("month");
        Map<String, Object> byDay = new TreeMap<>();
        for (Meal m : mine(u).meals.values()) {
            if (!m.intakeDate.startsWith(month)) continue;
            double[] t = totals(m);
            double[] rat = ratios(t);
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) byDay.computeIfAbsent(m.intakeDate, k -> new ArrayList<>());
            for (int seq : photosOf(m)) {
                list.add(Api.map("mlIntkDtm", m.intakeDate, "hhmm", m.hhmm, "imageUrl", photoUrl(r, seq),
                        "thmlImageUrl", photoUrl(r, seq), "intkDvsnCd", m.mealType, "intkDvsnNm", TYPES.get(m.mealType),
                        "intkCntrlVl", round(t[0]), "crbhydrtVl", round(t[1] * 4), "crbhydrtRat", rat[0],
                        "prtnVl", round(t[2] * 4), "prtnRat", rat[1], "fatVl", round(t[3] * 9), "fatRat", rat[2]));
            }
            if (list.isEmpty()) byDay.remove(m.intakeDate);
        }
        return Api.ok("mealAlbumInfo", byDay);
    }

    // ---------------------------------------------------------------- foods

    /** MealFoodSearchModel: one group per word of the keyword, with the seed foods whose names hold it. */
    private Map<String, Object> search(Req r, User u) {
        String keyword = r.query.getOrDefault("keyword", "").trim();
        if (keyword.isEmpty()) return Api.fail("9001");
        List<Object> groups = new ArrayList<>();
        for (String word : keyword.split("[\\s,]+")) {
            List<Object> items = new ArrayList<>();
            for (JsonElement e : foods()) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("foodName").getAsString().contains(word)) items.add(food(u, f));
            }
            groups.add(Api.map("keyword", word, "count", items.size(), "allCheckYn", "N", "items", items));
        }
        return Api.ok("data", groups);
    }

    /** MealRecentFoodSearchModel: the foods of the user's saved meals, the last eaten first. */
    private Map<String, Object> recent(Req r, User u) {
        List<Object> items = new ArrayList<>();
        for (String id : mine(u).recent) {
            JsonObject f = seedFood(id);
            if (f != null) items.add(food(u, f));
        }
        return Api.ok("items", items);
    }

    private Map<String, Object> bookmarks(Req r, User u) {
        List<Object> items = new ArrayList<>();
        for (String id : mine(u).bookmarks) {
            JsonObject f = seedFood(id);
            if (f != null) items.add(food(u, f));
        }
        return Api.ok("count", items.size(), "items", items);
    }

    /** MealBookmarkFoodSaveModel: foodIdList [{foodId, useYn}]. */
    private Map<String, Object> bookmarkSave(Req r, User u) {
        List<String> marks = mine(u).bookmarks;
        for (JsonElement e : r.json.getAsJsonArray("foodIdList")) {
            JsonObject o = e.getAsJsonObject();
            String id = o.get("foodId").getAsString();
            if (seedFood(id) == null) return Api.fail("9001");
            marks.remove(id);
            if ("Y".equals(str(o, "useYn"))) marks.add(0, id);
        }
        return Api.ok();
    }

    /** A seed food as MealFoodInfo (nutrients of one serving) with the user's bookmark flag. */
    private Map<String, Object> food(User u, JsonObject f) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : f.entrySet()) {
            if (!e.getKey().equals("color")) m.put(e.getKey(), e.getValue());
        }
        m.put("intakeRatio", 100.0);
        m.put("drinkRatio", 100.0);
        m.put("favfdYn", mine(u).bookmarks.contains(f.get("foodId").getAsString()) ? "Y" : "N");
        return m;
    }

    // ---------------------------------------------------------------- save, detail, delete

    /**
     * MealSaveModel: mealList of BaseSaveMealFoodInfo. The entries of one meal (intakeDate, mealType) are its whole
     * food list (delYn "Y" ones are dropped); updtIntakeDate / updtMealType move it; emptyStmch "Y" records the meal
     * as skipped.
     */
    private Map<String, Object> save(Req r, User u) {
        JsonArray list = r.json == null ? null : r.json.getAsJsonArray("mealList");
        if (list == null || list.isEmpty()) return fail("9301");
        Meals mine = mine(u);
        Map<String, Meal> sent = new LinkedHashMap<>();
        Map<String, String> moves = new LinkedHashMap<>();
        for (JsonElement e : list) {
            JsonObject f = e.getAsJsonObject();
            String date = str(f, "intakeDate");
            String type = str(f, "mealType");
            if (date == null || !TYPES.containsKey(type)) return Api.fail("9001");
            String key = date + " " + type;
            Meal m = sent.computeIfAbsent(key, k -> new Meal());
            m.intakeDate = date;
            m.mealType = type;
            if (str(f, "hhmm") != null) m.hhmm = str(f, "hhmm");
            if ("Y".equals(str(f, "emptyStmch"))) {
                m.emptyStmch = "Y";
                continue;
            }
            if (str(f, "updtIntakeDate") != null || str(f, "updtMealType") != null) {
                String to = (str(f, "updtIntakeDate") != null ? str(f, "updtIntakeDate") : date) + " "
                        + (str(f, "updtMealType") != null ? str(f, "updtMealType") : type);
                if (!TYPES.containsKey(to.substring(9))) return Api.fail("9001");
                moves.put(key, to);
            }
            if ("Y".equals(str(f, "delYn"))) continue;
            if (seedFood(str(f, "foodId")) == null) return Api.fail("9001");
            m.foods.add(f);
        }
        for (Map.Entry<String, Meal> e : sent.entrySet()) {
            Meal m = e.getValue();
            if (m.foods.isEmpty() && !"Y".equals(m.emptyStmch) && !moves.containsKey(e.getKey())) {
                if (mine.meals.remove(e.getKey()) == null) return fail("9301");
                continue;
            }
            m.foods.sort(Comparator.comparingInt(f -> f.has("intkOrdrNmbr") ? f.get("intkOrdrNmbr").getAsInt() : 0));
            mine.meals.remove(e.getKey());
            String key = moves.getOrDefault(e.getKey(), e.getKey());
            m.intakeDate = key.substring(0, 8);
            m.mealType = key.substring(9);
            mine.meals.put(key, m);
            for (JsonObject f : m.foods) {
                String id = str(f, "foodId");
                mine.recent.remove(id);
                mine.recent.add(0, id);
            }
            while (mine.recent.size() > 20) mine.recent.remove(20);
        }
        return Api.ok();
    }

    /** MealDetailModel: one meal with its pictures, totals and foods (nutrients of one serving, the ratio eaten). */
    private Map<String, Object> detail(Req r, User u) {
        Meal m = mine(u).meals.get(date(r.query.get("intakeDate")) + " " + r.query.get("mealType"));
        if (m == null) return fail("9302");
        List<Object> attach = new ArrayList<>();
        for (int seq : photosOf(m)) attach.add(Api.map("attachSeq", seq, "filePath", photoUrl(r, seq)));
        List<Object> foods = new ArrayList<>();
        for (JsonObject f : m.foods) {
            Map<String, Object> food = food(u, seedFood(str(f, "foodId")));
            for (String k : List.of("intkOrdrNmbr", "coordinateInfo", "attachSeq", "intakeRatio", "drinkRatio", "inputType")) {
                if (f.has(k) && !f.get(k).isJsonNull()) food.put(k, f.get(k));
            }
            food.put("mealType", m.mealType);
            food.put("intakeDate", m.intakeDate);
            food.put("hhmm", m.hhmm);
            foods.add(food);
        }
        double[] t = totals(m);
        double[] rat = ratios(t);
        return Api.ok("intakeDate", m.intakeDate, "mealType", m.mealType, "mealTypeNm", TYPES.get(m.mealType), "hhmm", m.hhmm,
                "attachCnt", attach.size(), "attachList", attach, "foodList", foods,
                "totalInfo", Api.map("intkCntrlVl", round(t[0]), "crbhydrtVl", round(t[1]), "prtnVl", round(t[2]),
                        "fatVl", round(t[3]), "crbhydrtRat", rat[0], "prtnRat", rat[1], "fatRat", rat[2]));
    }

    /** MealDeleteModel: intakeDate, mealType. */
    private Map<String, Object> delete(Req r, User u) {
        Meal m = mine(u).meals.remove(date(r.get("intakeDate")) + " " + r.get("mealType"));
        return m == null ? fail("9302") : Api.ok();
    }

    // ---------------------------------------------------------------- pictures

    /** MealFoodImageSearchModel (multipart uploadImgs): keeps the picture and answers the foods found on it. */
    private Map<String, Object> analyse(Req r, User u) {
        Multipart.Part part = r.form.get("uploadImgs");
        if (part == null || part.data.length == 0) return Api.fail("9001");
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(part.data));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) return Api.fail("9001");
        Photo p = new Photo();
        p.usrId = u.usrId;
        p.jpeg = Base64.getEncoder().encodeToString(part.data);
        int seq = ++store.lastMealPhotoSeq;
        store.mealPhotos.put(seq, p);
        List<Object> found = new ArrayList<>();
        int mealSeq = 0;
        for (JsonElement e : foods()) {
            JsonObject f = e.getAsJsonObject();
            int[] box = f.has("color") ? find(image, Integer.parseInt(str(f, "color").substring(1), 16)) : null;
            if (box == null) continue;
            // The food found first, then the other answers the service weighs for the same box (same mealSeq).
            Map<String, Object> box2 = Api.map("x", box[0], "y", box[1], "w", box[2], "h", box[3], "mealSeq", ++mealSeq);
            for (JsonObject c : candidates(f)) {
                Map<String, Object> food = food(u, c);
                food.put("attachSeq", seq);
                food.put("inputType", "C33102");
                food.put("coordinateInfo", box2);
                found.add(food);
            }
        }
        System.out.println("[MEAL] picture " + seq + " of " + u.usrId + " (" + image.getWidth() + "x" + image.getHeight()
                + "): " + mealSeq + " food(s) found");
        List<Object> result = found.isEmpty() ? List.of() : List.of(Api.map("attachSeq", seq, "imageUrl", photoUrl(r, seq), "foodList", found));
        return Api.ok("result", result);
    }

    /** A found food and the two seed foods nearest to its colour. */
    private List<JsonObject> candidates(JsonObject found) {
        int rgb = Integer.parseInt(str(found, "color").substring(1), 16);
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : foods()) if (e.getAsJsonObject().has("color")) near.add(e.getAsJsonObject());
        near.sort(Comparator.comparingInt(f -> distance(rgb, Integer.parseInt(str(f, "color").substring(1), 16))));
        return near.subList(0, Math.min(3, near.size()));
    }

    private static int distance(int a, int b) {
        return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) + Math.abs((a >> 8 & 255) - (b >> 8 & 255)) + Math.abs((a & 255) - (b & 255));
    }

    /** The box {x, y, w, h} of the pixels near the colour, when they cover at least 2% of the picture; else null. */
    private static int[] find(BufferedImage img, int rgb) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1, count = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                int d = distance(p, rgb);
                if (d > 60) continue;
                count++;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        if (count < img.getWidth() * img.getHeight() / 50) return null;
        return new int[]{minX, minY, maxX - minX + 1, maxY - minY + 1};
    }

    /** GET /files/meal/SEQ: a picture the app sent. */
    Reply photo(Req r) {
        Photo p = store.mealPhotos.get(Integer.parseInt(r.path.substring("/files/meal/".length())));
        if (p == null) return Reply.json(404, Api.fail("404"));
        Reply reply = new Reply();
        reply.status = 200;
        reply.type = "image/jpeg";
        reply.body = Base64.getDecoder().decode(p.jpeg);
        return reply;
    }

    private String photoUrl(Req r, int seq) {
        return r.base() + "/files/meal/" + seq;
    }

    /** The pictures (attachSeq) the meal's foods were found on, in order. */
    private List<Integer> photosOf(Meal m) {
        List<Integer> seqs = new ArrayList<>();
        for (JsonObject f : m.foods) {
            if (!f.has("attachSeq") || f.get("attachSeq").isJsonNull()) continue;
            int seq = f.get("attachSeq").getAsInt();
            if (store.mealPhotos.containsKey(seq) && !seqs.contains(seq)) seqs.add(seq);
        }
        return seqs;
    }

    // ---------------------------------------------------------------- totals for Home

    /** The Diary's intake: the kcal of each meal of the days whose date starts with prefix (a day, or a month yyyyMM), by meal type. */
    Map<String, List<Double>> intake(User u, String prefix) {
        Map<String, List<Double>> byType = new TreeMap<>();
        for (Meal m : mine(u).meals.values()) {
            if (m.intakeDate.startsWith(prefix)) byType.computeIfAbsent(m.mealType, k -> new ArrayList<>()).add(totals(m)[0]);
        }
        return byType;
    }

    /** Home's intake card (HomeDashboardModel ATVT002) of a day: kcal, goal kcal, carbohydrate / protein / fat %. */
    Map<String, Object> intakeCard(User u, String date) {
        double[] day = new double[6];
        for (Meal m : mealsOn(u, date)) {
            double[] t = totals(m);
            for (int i = 0; i < t.length; i++) day[i] += t[i];
        }
        double[] rat = ratios(day);
        return Api.map("atvtDiv", "ATVT002", "atvtTitle", "섭취 칼로리", "atvtVl1", String.valueOf(Math.round(day[0])),
                "atvtVl2", String.valueOf(goalCalories(u)), "atvtVl3", String.valueOf(Math.round(rat[0])),
                "atvtVl4", String.valueOf(Math.round(rat[1])), "atvtVl5", String.valueOf(Math.round(rat[2])));
    }

    // ---------------------------------------------------------------- helpers

    private Meals mine(User u) {
        return store.meals.computeIfAbsent(u.usrId, k -> new Meals());
    }

    private List<Meal> mealsOn(User u, String date) {
        List<Meal> list = new ArrayList<>();
        for (Meal m : mine(u).meals.values()) {
            if (m.intakeDate.equals(date)) list.add(m);
        }
        return list;
    }

    /** kcal, carbohydrate g, protein g, fat g, sodium mg, sugar g of a meal: each food's serving times its ratio. */
    private double[] totals(Meal m) {
        double[] t = new double[6];
        for (JsonObject f : m.foods) {
            JsonObject food = seedFood(str(f, "foodId"));
            if (food == null) continue;
            String ratioKey = "Y".equals(str(food, "alcoholYn")) ? "drinkRatio" : "intakeRatio";
            double ratio = f.has(ratioKey) && f.get(ratioKey).getAsDouble() > 0 ? f.get(ratioKey).getAsDouble() / 100 : 1;
            String[] keys = {"intakeCalories", "carbohydrate", "protein", "fat", "natrium", "sugar"};
            for (int i = 0; i < keys.length; i++) t[i] += ratio * (food.has(keys[i]) ? food.get(keys[i]).getAsDouble() : 0);
        }
        return t;
    }

    /** Shares (%) of the energy from carbohydrate, protein and fat. */
    private static double[] ratios(double[] t) {
        double c = t[1] * 4, p = t[2] * 4, f = t[3] * 9, sum = c + p + f;
        return sum == 0 ? new double[3] : new double[]{round(c * 100 / sum), round(p * 100 / sum), round(f * 100 / sum)};
    }

    /** The guide's one line on the energy shares (seed meal.guide.comments: carbohydrate-, protein-, fat-heavy, balanced). */
    private String comment(double[] rat) {
        JsonObject c = guide().getAsJsonObject("comments");
        if (rat[0] + rat[1] + rat[2] == 0) return str(c, "none");
        if (rat[0] > 65) return str(c, "carbohydrate");
        if (rat[1] > 30) return str(c, "protein");
        if (rat[2] > 30) return str(c, "fat");
        return str(c, "balanced");
    }

    /** The day's energy goal: 1.3 x the basal rate of the profile, or the guide's default while the profile lacks it. */
    private int goalCalories(User u) {
        Integer age = null;
        if (u.birthDate != null && u.birthDate.matches("\\d{4}.*")) age = LocalDate.now().getYear() - Integer.parseInt(u.birthDate.substring(0, 4));
        if (u.height <= 0 || u.weight <= 0 || age == null) return guide().get("glClryVl").getAsInt();
        double bmr = 10 * u.weight + 6.25 * u.height - 5 * age + ("C01602".equals(u.gender) ? -161 : 5);
        return (int) Math.round(bmr * 1.3);
    }

    private JsonObject guide() {
        return store.seed.getAsJsonObject("meal").getAsJsonObject("guide");
    }

    private JsonArray foods() {
        return store.seed.getAsJsonObject("meal").getAsJsonArray("foods");
    }

    private JsonObject seedFood(String id) {
        if (id == null) return null;
        for (JsonElement e : foods()) {
            if (id.equals(str(e.getAsJsonObject(), "foodId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** yyyyMMdd, or 9001 (through StubServer) for anything else. */
    private static String date(String s) {
        if (s == null || !s.matches("\\d{8}")) throw new IllegalStateException("no date");
        return s;
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static Map<String, Object> fail(String code) {
        return Api.map("code", code, "message", switch (code) {
            case "9301" -> "기록할 음식이 없습니다.";
            case "9302" -> "식사 기록이 없습니다.";
            default -> "서버 오류입니다.";
        });
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
