/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the Menu tab's endpoints:
 * the menu, profile (with its workplace restaurant and fitness-centre certification), password, leaving,
 * bookmarks, quick menu, settings, support, reports and My Body. Fields carry the names of the app's models (care.shp.model.server.*Model, RQ / RS).
 * What the app sends is kept per user in State; what the app does not write comes from seed.json.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static care.shp.stubserver.Api.fail;
import static care.shp.stubserver.Api.map;
import static care.shp.stubserver.Api.ok;

final class MenuApi {
    /** What this part keeps of a user (by usrId). */
    static final class State {
        List<Map<String, Object>> bookmarks;                       // exrcsId, bkmkOrdNo
        List<Object> inquiries = new ArrayList<>();                // newest first, UseInquiryDetailModel fields
        Map<String, Object> push;                                  // UserPushInfoModel flags
        List<Map<String, Object>> body = new ArrayList<>();        // My Body values: date (yyyyMMdd), ctgryCd, itmCd, value, inputType
        Map<String, String> quickMenu = new LinkedHashMap<>();     // RegisterHotKeyModel: the value chosen per quick-menu key
        String restaurantId;                                       // ProfileReplaceModel: the workplace restaurant (seed menuWorkplaces)
        String ftnsId, ftnsUserId;                                 // CertificationFitnessModel: the centre and its member's e-mail

        /** The push flags, all on until the user sets them. */
        Map<String, Object> push(Req r) {
            if (push == null) {
                push = new LinkedHashMap<>();
                for (String k : PUSH_FLAGS) push.put(k, "Y");
            }
            push.put("deviceId", r.headers.get("did"));
            return push;
        }
    }

    private static final List<String> PUSH_FLAGS = List.of("totalYn", "updateYn", "eatYn", "exrcsYn", "inbdYn", "chkupYn", "adYn");
    private final Store store;
    private final Api api;
    private final WebApi web;
    private final Map<String, State> states = new LinkedHashMap<>();
    private int lastInquirySeq;
    private final Map<String, byte[]> inquiryFiles = new LinkedHashMap<>();  // "bbsSeq/file1" -> the picture sent

    MenuApi(Store store, Api api, WebApi web) {
        this.store = store;
        this.api = api;
        this.web = web;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("POST /api/profile/password/check", this::passwordCheck);
        signed.put("POST /api/setting/password/modify", this::passwordModify);
        signed.put("POST /api/profile/removeMyProfile", this::leave);
        signed.put("POST /api/profile/update", this::profileUpdate);
        signed.put("GET /api/users/workplace/list/basic", (r, u) -> ok("workPlaceRestaurantList", store.seed.getAsJsonArray("menuWorkplaces")));
        signed.put("GET /api/fitness/workplace/info", this::fitnessCertify);
        signed.put("GET /api/fitness/workplace/remove", this::fitnessRemove);
        signed.put("GET /api/setting/quick-menu", (r, u) -> ok("quickMenuList", quickMenu(u)));
        signed.put("POST /api/setting/quick-menu", this::quickMenuSet);
        signed.put("GET /api/settings-tmp/exrcs/bookmark/info", this::bookmarks);
        signed.put("POST /api/settings-tmp/exrcs/bookmark/update", this::bookmarkUpdate);
        signed.put("POST /api/mrpt/rptListType", (r, u) -> ok("type", "none", "value", 0));
        signed.put("GET /api/prpt/list", (r, u) -> ok("reportList", programReports(u, null)));
        signed.put("GET /api/prpt/info", (r, u) -> {
            List<Object> one = programReports(u, r);
            return one.isEmpty() ? fail("9001") : ok("reportInfo", ((JsonObject) one.get(0)).get("reportInfo"));
        });
        signed.put("GET /api/push/userPushInfo", (r, u) -> ok("usrPushInfo", state(u).push(r)));
        signed.put("POST /api/push/userPushSet", this::pushSet);
        signed.put("GET /api/support/notice/list", (r, u) -> page(r, "noticeList", board("notices", null, null)));
        signed.put("GET /api/support/notice/view", (r, u) -> ok("noticeInfo", one(board("notices", null, null), r)));
        signed.put("GET /api/support/guide/list", (r, u) -> page(r, "guideList", board("guides", null, null)));
        signed.put("GET /api/support/guide/view", (r, u) -> ok("guideInfo", located(one(board("guides", null, null), r), r)));
        signed.put("GET /api/support/faq/list", (r, u) -> faq(r, board("faqs", r.get("searchFaqTypCd"), null)));
        signed.put("GET /api/support/faq/list/search", (r, u) -> faq(r, board("faqs", null, r.get("searchWord"))));
        signed.put("GET /api/support/faq/view", (r, u) -> ok("faqInfo", one(board("faqs", null, null), r)));
        signed.put("GET /api/support/inqry/write", this::inquiryForm);
        signed.put("POST /api/support/inqry/write", this::inquirySave);
        signed.put("GET /api/support/inqry/list", (r, u) -> page(r, "inqryList", new ArrayList<>(state(u).inquiries)));
        signed.put("GET /api/support/inqry/view", (r, u) -> ok("inqryInfo", one(state(u).inquiries, r)));
        signed.put("POST /api/healthcare/save", this::bodySave);
        signed.put("POST /api/healthcare/multiSave", this::bodySave);
        signed.put("GET /api/healthcare/mybody", (r, u) -> ok("data", bodyRecent(u, r.get("ctgryCd"))));
        signed.put("GET /api/healthcare/mybody/info", (r, u) -> ok("mybodyInfo", bodyOf(u, null, null, r.get("checkUpDate")).stream()
                .map(b -> bodyItem(u, b, false)).toList()));
        signed.put("GET /api/healthcare/mybody/daily", this::bodyDaily);
        signed.put("GET /api/healthcare/mybody/term", (r, u) -> ok("data", bodySeries(u, r.get("itmCd"), bodyOf(u, null, r.get("itmCd"), null))));
        signed.put("POST /api/healthcare/remove", this::bodyRemove);
    }

    private State state(User u) {
        return states.computeIfAbsent(u.usrId, k -> {
            State s = new State();
            // A seed centre member marked certified (piif members) has certified this account at its centre before.
            JsonObject m = web.member(o -> o.has("certified") && k.equalsIgnoreCase(str(o, "userId")));
            if (m != null) {
                s.ftnsId = str(m, "ftnsId");
                s.ftnsUserId = k;
            }
            return s;
        });
    }

    // ---------------------------------------------------------------- menu

    /** The seed's menu; programme entries (group GM003, premium classes M0041) usable by the seed's programme users. */
    private boolean isProgramUser(User u) {
        for (JsonElement e : store.seed.getAsJsonArray("menuProgramUsers")) {
            if (e.getAsString().equals(u.usrId)) return true;
        }
        return false;
    }

    JsonArray menuOf(User u) {
        boolean program = isProgramUser(u);
        JsonArray groups = store.seed.getAsJsonArray("menu").deepCopy();
        for (JsonElement g : groups) {
            boolean programGroup = "GM003".equals(str(g.getAsJsonObject(), "menuGrpId"));
            for (JsonElement m : g.getAsJsonObject().getAsJsonArray("menuSubList")) {
                JsonObject menu = m.getAsJsonObject();
                if (programGroup || "M0041".equals(str(menu, "menuId"))) menu.addProperty("prmuChk", program ? "Y" : "N");
            }
        }
        return groups;
    }

    // ---------------------------------------------------------------- profile, password, leaving

    /** PasswordCheckModel: 9226 for a wrong password, else the whole profile (CommonProfileCertificationDialog compares it;
     *  the app keeps it as the member's profile, as it does every profile answer). */
    private Map<String, Object> passwordCheck(Req r, User u) {
        if (!Store.matches(r.get("password"), u.pwHash)) return fail("9226");
        return ok("profile", api.profileOf(u, r));
    }

    /** PasswordChangeModel (multipart oldPassword, newPassword). */
    private Map<String, Object> passwordModify(Req r, User u) {
        String pw = r.get("newPassword");
        if (!Store.matches(r.get("oldPassword"), u.pwHash)) return fail("9226");
        if (pw == null || pw.isEmpty()) return fail("9001");
        if (Store.matches(pw, u.pwHash)) return fail("9210");
        for (String old : u.oldPwHashes) {
            if (Store.matches(pw, old)) return fail("9211");
        }
        u.oldPwHashes.add(0, u.pwHash);
        while (u.oldPwHashes.size() > 3) u.oldPwHashes.remove(3);
        u.pwHash = Store.hash(pw);
        u.pwChangedAt = System.currentTimeMillis();
        System.out.println("[PASSWORD] " + u.usrId + " changed the password");
        return ok();
    }

    /** RemoveMyProfileModel: the account and its sessions end; it can no longer sign in. */
    private Map<String, Object> leave(Req r, User u) {
        store.users.remove(u.usrId);
        store.sessions.values().stream().filter(s -> s.usrId.equals(u.usrId)).toList().forEach(store::endSession);
        states.remove(u.usrId);
        System.out.println("[LEAVE] " + u.usrId + " left on " + r.get("requestDate"));
        return ok();
    }

    /** ProfileReplaceModel (multipart): the fields the edit view sends, and the picture when one was picked. */
    private Map<String, Object> profileUpdate(Req r, User u) {
        if (r.get("nickName") != null && !r.get("nickName").isBlank()) u.nickName = r.get("nickName");
        if (r.get("gender") != null && !r.get("gender").isBlank()) u.gender = r.get("gender");
        if (r.get("birthDate") != null && !r.get("birthDate").isBlank()) u.birthDate = r.get("birthDate").replace(".", "");
        if (r.get("height") != null) u.height = Double.parseDouble(r.get("height"));
        if (r.get("weight") != null) u.weight = Double.parseDouble(r.get("weight"));
        String restaurant = r.get("restaurantId");
        if (restaurant != null && !restaurant.isEmpty() && workplace(restaurant) == null) return fail("9001");
        if (restaurant != null) state(u).restaurantId = restaurant.isEmpty() ? null : restaurant;
        if (r.form.containsKey("profileImage")) u.profileImage = java.util.Base64.getEncoder().encodeToString(r.form.get("profileImage").data);
        System.out.println("[PROFILE] " + u.usrId + " updated");
        return ok("profile", api.profileOf(u, r), "avaPoint", u.avaPoint);
    }

    /** The seed's workplace restaurant (menuWorkplaces) of that id, or null. */
    private JsonObject workplace(String restaurantId) {
        for (JsonElement e : store.seed.getAsJsonArray("menuWorkplaces")) {
            if (str(e.getAsJsonObject(), "restaurantId").equals(restaurantId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The profile's (CommonProfileModel) workplace restaurant and certified fitness centre. */
    Map<String, Object> profileFields(User u) {
        State s = state(u);
        Map<String, Object> p = new LinkedHashMap<>();
        JsonObject w = s.restaurantId == null ? null : workplace(s.restaurantId);
        if (w != null) {
            for (String k : List.of("workPlaceId", "workPlaceNm", "restaurantId", "restaurantNm")) p.put(k, str(w, k));
        }
        p.put("cfcUsrYn", s.ftnsId != null ? "Y" : "N");
        if (s.ftnsId != null) {
            p.put("ftnsId", s.ftnsId);
            p.put("ftnsNm", str(web.center(s.ftnsId), "ftnsNm"));
            JsonObject m = web.member(o -> s.ftnsId.equals(str(o, "ftnsId")) && str(o, "userId").equalsIgnoreCase(s.ftnsUserId));
            if (m != null && m.has("account")) p.put("cfcInfo", cfcInfo(web.center(s.ftnsId), m));
        }
        return p;
    }

    /** The centre's locker data for its member (CommonProfileModel.CfcInfo): the centre's locker system (cfcFtnsId, major, minor)
     *  and the member's locker account; nfcData is what the band's NFC is to hold, 32 bytes as the band SDK's NFC read slices
     *  them: 5 blank, major 5, minor 5, cfcFtnsId 9, account 8. */
    private static Map<String, Object> cfcInfo(JsonObject c, JsonObject m) {
        String major = str(c, "major"), minor = str(c, "minor"), id = str(c, "cfcFtnsId"), account = str(m, "account");
        return map("account", account, "cfcUserYn", "Y", "cfcFtnsId", id, "cfcFtnsNm", str(c, "ftnsNm"), "cfcDvcId", str(m, "cfcDvcId"),
                "major", major, "minor", minor, "lockerNum", str(m, "lockerNum"),
                "nfcData", String.format("%5s%-5s%-5s%-9s%-8s", "", major, minor, id, account));
    }

    /** CertificationFitnessModel (userId: e-mail, userName, wrkPlccd: the centre's ftnsId): a member of the seed's centre
     *  (piif, as the fitness-centre prototype certifies) becomes the user's centre; cfcMappingYn N when there is no such member,
     *  cfcDuplicateYn Y when another user holds that membership. */
    private Map<String, Object> fitnessCertify(Req r, User u) {
        String userId = r.get("userId"), userName = r.get("userName"), ftnsId = r.get("wrkPlccd");
        JsonObject m = web.member(o -> str(o, "ftnsId").equals(ftnsId) && str(o, "userId").equalsIgnoreCase(userId) && str(o, "userName").equals(userName));
        if (m == null) return ok("cfcMappingYn", "N");
        boolean taken = states.entrySet().stream().anyMatch(e -> !e.getKey().equals(u.usrId) && ftnsId.equals(e.getValue().ftnsId)
                && userId.equalsIgnoreCase(e.getValue().ftnsUserId));
        if (taken) return ok("cfcMappingYn", "Y", "cfcDuplicateYn", "Y");
        State s = state(u);
        s.ftnsId = ftnsId;
        s.ftnsUserId = userId;
        System.out.println("[FITNESS] " + u.usrId + " certified at " + ftnsId);
        return ok("cfcMappingYn", "Y", "cfcDuplicateYn", "N", "profile", api.profileOf(u, r), "cfcUserInfo", map("data",
                map("userId", str(m, "userId"), "userName", str(m, "userName"), "wrkPlccd", ftnsId, "deleteYn", "N", "firstRegDatetime", Api.today())));
    }

    /** DeleteCertificationFitnessModel: the user's centre of that ftnsId is no longer theirs (removeYn N when it was not). */
    private Map<String, Object> fitnessRemove(Req r, User u) {
        State s = state(u);
        if (s.ftnsId == null || !s.ftnsId.equals(r.get("ftnsId"))) return ok("removeYn", "N");
        s.ftnsId = s.ftnsUserId = null;
        return ok("removeYn", "Y");
    }

    // ---------------------------------------------------------------- quick menu

    /** HotKeyInfoModel: the seed's quick menu (menuQuickMenu) with the user's values; the exercise entry carries the exercise
     *  (seed activity.exercises) whose detail its value is, the others with names the name of their value. */
    private List<Object> quickMenu(User u) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : store.seed.getAsJsonArray("menuQuickMenu")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonElement names = item.remove("names");
            String value = state(u).quickMenu.getOrDefault(str(item, "key"), str(item, "value"));
            item.addProperty("value", value);
            JsonObject ex = "exrcsId".equals(str(item, "key")) ? exerciseOf(value) : null;
            JsonObject data = new JsonObject();
            if (ex != null) {
                data.addProperty("name", str(ex, "exerciseName"));
                data.addProperty("exrcsClsFn", str(ex, "exrcsClsFn"));
                data.addProperty("ioType", str(ex, "ioType"));
                item.add("exrcsDetails", ex.get("exrcsDetails"));
            } else if (names != null && names.getAsJsonObject().has(value)) {
                data.addProperty("name", str(names.getAsJsonObject(), value));
            }
            if (data.size() > 0) item.add("data", data);
            list.add(item);
        }
        return list;
    }

    /** The seed's exercise (activity.exercises) with a detail of that exerciseId, or null. */
    private JsonObject exerciseOf(String exerciseId) {
        for (JsonElement e : store.seed.getAsJsonObject("activity").getAsJsonArray("exercises")) {
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("exrcsDetails")) {
                if (str(d.getAsJsonObject(), "exerciseId").equals(exerciseId)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** RegisterHotKeyModel: the keys sent take their values (Y/N, an exercise detail, or a named value); the menu as it now is. */
    private Map<String, Object> quickMenuSet(Req r, User u) {
        Map<String, String> set = new LinkedHashMap<>();
        for (JsonElement e : store.seed.getAsJsonArray("menuQuickMenu")) {
            JsonObject item = e.getAsJsonObject();
            String key = str(item, "key"), value = r.get(key);
            if (value == null) continue;
            boolean valid = "exrcsId".equals(key) ? exerciseOf(value) != null
                    : item.has("names") ? item.getAsJsonObject("names").has(value) : value.equals("Y") || value.equals("N");
            if (!valid) return fail("9001");
            set.put(key, value);
        }
        if (set.isEmpty()) return fail("9001");
        state(u).quickMenu.putAll(set);
        System.out.println("[QUICKMENU] " + u.usrId + " " + set);
        return ok("quickMenuList", quickMenu(u));
    }

    // ---------------------------------------------------------------- bookmarked exercises

    /** BookmarkExerciseModel: the user's bookmarks in their order (the seed's first 3 exercises at first), and the other exercises (seed menuExercises). */
    private Map<String, Object> bookmarks(Req r, User u) {
        JsonArray exercises = store.seed.getAsJsonArray("menuExercises");
        List<Map<String, Object>> marks = state(u).bookmarks;
        if (marks == null) {
            marks = new ArrayList<>();
            for (JsonElement e : exercises) {
                if (marks.size() < 3) marks.add(map("exrcsId", str(e.getAsJsonObject(), "exrcsId"), "bkmkOrdNo", marks.size() + 1));
            }
        }
        List<Object> list = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (Map<String, Object> m : marks) {
            for (JsonElement e : exercises) {
                if (str(e.getAsJsonObject(), "exrcsId").equals(m.get("exrcsId"))) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("bkmkOrdNo", (Integer) m.get("bkmkOrdNo"));
                    list.add(o);
                }
            }
        }
        for (JsonElement e : exercises) {
            if (marks.stream().noneMatch(m -> m.get("exrcsId").equals(str(e.getAsJsonObject(), "exrcsId")))) others.add(e);
        }
        return ok("exrcsBkmkList", list, "exrcsList", others);
    }

    /** BookmarkExerciseModifyModel: exrcsBkmkList [{bkmkOrdNo, exrcsId, delYn}]; at least 3 kept. */
    private Map<String, Object> bookmarkUpdate(Req r, User u) {
        List<Map<String, Object>> marks = new ArrayList<>();
        JsonArray in = r.json == null ? null : r.json.getAsJsonArray("exrcsBkmkList");
        if (in == null) return fail("9001");
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            if ("Y".equals(str(o, "delYn"))) continue;
            marks.add(map("exrcsId", str(o, "exrcsId"), "bkmkOrdNo", o.get("bkmkOrdNo").getAsInt()));
        }
        if (marks.size() < 3) return fail("9001");
        marks.sort((a, b) -> Integer.compare((Integer) a.get("bkmkOrdNo"), (Integer) b.get("bkmkOrdNo")));
        state(u).bookmarks = marks;
        return ok();
    }

    // ---------------------------------------------------------------- reports

    /** The seed's programme reports (menuProgramReports) of a programme user; with a request, the one of its prgSeq and rptSeq. */
    private List<Object> programReports(User u, Req r) {
        List<Object> list = new ArrayList<>();
        if (!isProgramUser(u)) return list;
        for (JsonElement e : store.seed.getAsJsonArray("menuProgramReports")) {
            JsonObject o = e.getAsJsonObject();
            if (r != null && !(str(o, "prgSeq").equals(r.get("prgSeq")) && str(o, "rptSeq").equals(r.get("rptSeq")))) continue;
            JsonObject item = o.deepCopy();
            if (r == null) item.remove("reportInfo");
            list.add(item);
        }
        return list;
    }

    // ---------------------------------------------------------------- settings

    /** UserPushSetModel: the flags sent (Y/N) replace the kept ones. */
    private Map<String, Object> pushSet(Req r, User u) {
        Map<String, Object> push = state(u).push(r);
        for (String k : PUSH_FLAGS) {
            String v = r.get(k);
            if ("Y".equals(v) || "N".equals(v)) push.put(k, v);
        }
        System.out.println("[PUSH] " + u.usrId + " " + push);
        return ok("usrPushInfo", push);
    }

    // ---------------------------------------------------------------- support: notices, guides, FAQ, inquiries

    /** A seed board (menuSupport.notices / guides / faqs), newest first, of one FAQ category or holding a word. */
    private List<Object> board(String name, String type, String word) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : store.seed.getAsJsonObject("menuSupport").getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject();
            if (type != null && !type.isEmpty() && !type.equals(str(o, "faqTypCd"))) continue;
            if (word != null && !(str(o, "subjct") + " " + str(o, "body")).contains(word)) continue;
            list.add(o);
        }
        return list;
    }

    /** A page (range, currentPage from 1) of a list and whether another follows. */
    private static Map<String, Object> page(Req r, String key, List<Object> all) {
        int range = r.get("range") == null ? 20 : Integer.parseInt(r.get("range"));
        int page = r.get("currentPage") == null ? 1 : Integer.parseInt(r.get("currentPage"));
        int from = Math.min(all.size(), (page - 1) * range);
        int to = Math.min(all.size(), from + range);
        return ok(key, all.subList(from, to), "nextPageYn", to < all.size() ? "Y" : "N", "totalCount", all.size());
    }

    /** The entry with the request's bbsSeq. */
    private static Object one(List<Object> list, Req r) {
        for (Object o : list) {
            Object seq = o instanceof JsonObject j ? j.get("bbsSeq").getAsInt() : ((Map<?, ?>) o).get("bbsSeq");
            if (String.valueOf(seq).equals(r.get("bbsSeq"))) return o;
        }
        return null;
    }

    /** A guide as sent: its video and attachments (the seed's paths) at this server's address. */
    private static Object located(Object entry, Req r) {
        if (!(entry instanceof JsonObject o)) return entry;
        JsonObject c = o.deepCopy();
        if (c.has("gdVideoUrl")) c.addProperty("gdVideoUrl", r.base() + str(c, "gdVideoUrl"));
        if (c.has("attachList")) {
            for (JsonElement a : c.getAsJsonArray("attachList")) a.getAsJsonObject().addProperty("filePath", r.base() + str(a.getAsJsonObject(), "filePath"));
        }
        return c;
    }

    /** UseFAQModel: a page of FAQs with the categories. */
    private Map<String, Object> faq(Req r, List<Object> list) {
        Map<String, Object> reply = page(r, "faqList", list);
        reply.put("categoryList", store.seed.getAsJsonObject("menuSupport").get("faqCategories"));
        return reply;
    }

    /** UseInquiryInitModel: the form's guide text and the inquiry kinds. */
    private Map<String, Object> inquiryForm(Req r, User u) {
        JsonObject s = store.seed.getAsJsonObject("menuSupport");
        return ok("formMessage", str(s, "inquiryForm"), "qnaCategoryList", s.get("inquiryTypes"));
    }

    /** UseInquirySaveModel (multipart inqryTypCd, body, file1..3): kept as the user's newest inquiry, not yet answered. */
    private Map<String, Object> inquirySave(Req r, User u) {
        String type = r.get("inqryTypCd");
        String body = r.get("body");
        if (type == null || type.isBlank() || body == null || body.isBlank()) return fail("9001");
        List<Object> files = new ArrayList<>();
        int seq = ++lastInquirySeq;
        for (String f : List.of("file1", "file2", "file3")) {
            if (!r.form.containsKey(f)) continue;
            inquiryFiles.put(seq + "/" + f, r.form.get(f).data);
            files.add(map("fileNm", f, "orgFileNm", r.form.get(f).filename, "fileSize", r.form.get(f).data.length,
                    "filePath", r.base() + "/files/inquiry/" + seq + "/" + f));
        }
        String typeName = null;
        for (JsonElement e : store.seed.getAsJsonObject("menuSupport").getAsJsonArray("inquiryTypes")) {
            if (type.equals(str(e.getAsJsonObject(), "inqryTypCd"))) typeName = str(e.getAsJsonObject(), "inqryTypNm");
        }
        String subject = "[" + (typeName != null ? typeName : type) + "] " + body.split("\n")[0];
        state(u).inquiries.add(0, map("bbsSeq", seq, "subjct", subject, "body", body, "inqryStatTypNm", "답변 대기",
                "crtDtm", java.time.LocalDate.now().toString().replace("-", "."), "attachList", files));
        System.out.println("[INQUIRY] " + u.usrId + " (" + files.size() + " pictures): " + subject);
        return ok();
    }

    /** An inquiry's picture (/files/inquiry/{bbsSeq}/{file}), as it was sent. */
    StubServer.Reply inquiryFile(Req r) {
        byte[] data = inquiryFiles.get(r.path.substring("/files/inquiry/".length()));
        if (data == null) return StubServer.Reply.json(404, fail("404"));
        StubServer.Reply reply = new StubServer.Reply();
        reply.status = 200;
        reply.type = data.length > 0 && data[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        reply.body = data;
        return reply;
    }

    // ---------------------------------------------------------------- My Body

    /** InbodyModel (checkUpDate, inputType, mybodyList) / SaveBodyInfoModel (mybodyList with their own checkUpDate): a value
     *  replaces the item's value of that day; an empty one (0) takes it away. */
    private Map<String, Object> bodySave(Req r, User u) {
        JsonArray in = r.json == null ? null : r.json.getAsJsonArray("mybodyList");
        if (in == null) return fail("9001");
        List<Map<String, Object>> body = state(u).body;
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            String date = o.has("checkUpDate") ? str(o, "checkUpDate") : r.get("checkUpDate");
            if (date == null || date.length() < 8 || str(o, "itmCd") == null) return fail("9001");
            String day = date.substring(0, 8);
            String type = o.has("inputType") ? str(o, "inputType") : r.get("inputType");
            double value = o.has("chckVlNmbr") && !str(o, "chckVlNmbr").isBlank() ? Double.parseDouble(str(o, "chckVlNmbr")) : 0;
            body.removeIf(b -> b.get("date").equals(day) && b.get("itmCd").equals(str(o, "itmCd")));
            if (value > 0) body.add(map("date", day, "ctgryCd", str(o, "ctgryCd"), "itmCd", str(o, "itmCd"), "value", value, "inputType", type));
        }
        body.sort((a, b) -> ((String) a.get("date")).compareTo((String) b.get("date")));
        System.out.println("[MYBODY] " + u.usrId + " " + body.size() + " values");
        return ok();
    }

    /** The user's values of a category and/or item and/or day (null: any), oldest first. */
    private List<Map<String, Object>> bodyOf(User u, String ctgryCd, String itmCd, String day) {
        return state(u).body.stream().filter(b -> (ctgryCd == null || ctgryCd.equals(b.get("ctgryCd")))
                && (itmCd == null || itmCd.equals(b.get("itmCd"))) && (day == null || day.equals(b.get("date")))).toList();
    }

    /** One value as the app's models name it; the number as text (MyBodyInfo) or as a number (MyBodyDataList); its level
     *  ("" where the seed's myBodyLevels can't tell one, e.g. a weight without the member's height). */
    private Map<String, Object> bodyItem(User u, Map<String, Object> b, boolean number) {
        double v = (Double) b.get("value");
        Map<String, Object> item = map("ctgryCd", b.get("ctgryCd"), "itmCd", b.get("itmCd"), "date", b.get("date"), "inputType", b.get("inputType"),
                "chckVlNmbr", number ? v : new java.math.BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString());
        JsonObject ref = store.seed.getAsJsonObject("myBodyLevels").getAsJsonObject((String) b.get("itmCd"));
        double per = ref == null ? 0 : switch (String.valueOf(str(ref, "per"))) {
            case "height" -> u.height * u.height / 10000;
            case "weight" -> u.weight;
            default -> 1;
        };
        item.put("level", "");
        if (per <= 0) return item;
        JsonArray bounds = ref.getAsJsonArray("bounds");
        int i = 0;
        while (i < bounds.size() && v / per >= bounds.get(i).getAsDouble()) i++;
        item.put("level", ref.getAsJsonArray("levels").get(i).getAsString());
        item.put("index", i + 1);
        return item;
    }

    /** An item's newest value as text (Home's body card), or none when the member has kept none. */
    String bodyNewest(User u, String itmCd, String none) {
        List<Map<String, Object>> values = bodyOf(u, null, itmCd, null);
        return values.isEmpty() ? none : String.valueOf(values.get(values.size() - 1).get("value"));
    }

    /** MyBodyRecentInfoModel: each item's newest value (of one category, or of all). */
    private List<Object> bodyRecent(User u, String ctgryCd) {
        Map<Object, Object> newest = new LinkedHashMap<>();
        for (Map<String, Object> b : bodyOf(u, ctgryCd, null, null)) newest.put(b.get("itmCd"), bodyItem(u, b, false));
        return new ArrayList<>(newest.values());
    }

    /** An item's values as a graph series (MyBodyDetailModel.MyBodyData, MyBodyTermModel.Data), oldest first, with the range
     *  the graph's axis keeps to (0 to 999, the widest of the input screen's). */
    private Map<String, Object> bodySeries(User u, String itmCd, List<Map<String, Object>> values) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : values) list.add(bodyItem(u, b, true));
        return map("itmCd", itmCd, "minValue", 0, "maxValue", 999, "dataList", list);
    }

    /** MyBodyDetailModel: per item of the category (or the one item), its last range values up to the date. */
    private Map<String, Object> bodyDaily(Req r, User u) {
        String date = r.get("date");
        int range = r.get("range") == null ? 10 : Integer.parseInt(r.get("range"));
        Map<String, List<Map<String, Object>>> items = new LinkedHashMap<>();
        for (Map<String, Object> b : bodyOf(u, r.get("ctgryCd"), "null".equals(r.get("itmCd")) ? null : r.get("itmCd"), null)) {
            if (date == null || ((String) b.get("date")).compareTo(date) <= 0) items.computeIfAbsent((String) b.get("itmCd"), k -> new ArrayList<>()).add(b);
        }
        List<Object> data = new ArrayList<>();
        items.forEach((itmCd, values) -> data.add(bodySeries(u, itmCd, values.subList(Math.max(0, values.size() - range), values.size()))));
        return ok("data", data);
    }

    /** MyBodyDeleteModel: the category's values of that day go; 9752 when there are none. */
    private Map<String, Object> bodyRemove(Req r, User u) {
        boolean removed = state(u).body.removeIf(b -> b.get("date").equals(r.get("date")) && b.get("ctgryCd").equals(r.get("ctgryCd")));
        return removed ? ok() : fail("9752");
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
