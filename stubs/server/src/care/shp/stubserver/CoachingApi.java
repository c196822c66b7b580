/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the coaching program's endpoints,
 * /api/mssn/* (coach missions: MissionInfoModel, MissionListModel, MissionDetailInfoModel,
 * MissionCalendarListModel, MissionRankInfoModel, MissionRankListModel, MissionCompleteModel) and
 * /api/ctms/* (coaching chat: CoachingModel, CoachingSendModel, CoachingProgramInfoModel).
 * The program, its missions, its other participants and the coach's first messages come from the
 * seed's "program"; what a member does (missions completed, messages sent) is kept in Store.coaching.
 *
 * The coach's side, as a coach's tool would do it: POST /coach/message {"usrId", "brdBody"[, "ctntUrlList"]} adds a
 * coach's message to the member's chat and raises the unread count of the chat's Firestore document
 * coaching/{prgSeq}_{memberNo} (msgCount). The Firestore stand-in of the app
 * (stubs/java/com/google/firebase/firestore) keeps its documents in step with the ones kept here:
 * GET /firestore?path=P answers {"found", "data"}, POST /firestore?path=P&merge=true writes fields.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Reply;
import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import static care.shp.stubserver.Api.fail;
import static care.shp.stubserver.Api.map;
import static care.shp.stubserver.Api.ok;

final class CoachingApi {
    static final DateTimeFormatter DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter PLAIN = DateTimeFormatter.BASIC_ISO_DATE;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** What one member of the program has done. */
    static final class Member {
        Map<Integer, String> completed = new LinkedHashMap<>();    // prgMssnMppnSeq -> yyyy-MM-dd of completion
        List<Message> messages = new ArrayList<>();
        boolean seeded;
    }

    static final class Message {
        int boardSeq;
        String msgType;         // HR coach (unread), UR the member
        String brdBody;
        String filePath;
        JsonElement ctntUrlList; // links the coach sent (a video: .mp4)
        String image;           // base64 of an uploaded picture
        int width;
        int height;
        String usrId;
        String sendDt;          // yyyy-MM-dd HH:mm:ss
    }

    private final Store store;

    CoachingApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Function<Req, Map<String, Object>>> open, Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("GET /api/mssn/coach/goal", this::goal);
        signed.put("GET /api/mssn/coach/list", this::list);
        signed.put("GET /api/mssn/coach/detail", this::detail);
        signed.put("GET /api/mssn/coach/calendar", this::calendar);
        signed.put("GET /api/mssn/coach/rank/goal", this::rankGoal);
        signed.put("GET /api/mssn/coach/rank/list", this::rankList);
        signed.put("POST /api/mssn/complete", this::complete);
        signed.put("GET /api/ctms/msgDetail", this::messages);
        signed.put("POST /api/ctms/replyChMsg", this::reply);
        signed.put("GET /api/ctms/prgMain", this::programMain);
        open.put("POST /coach/message", this::coachMessage);
        open.put("GET /firestore", this::firestoreGet);
        open.put("POST /firestore", this::firestoreSet);
    }

    /** GET /files/coaching/{boardSeq}: a picture the member sent. */
    Reply file(Req r) {
        String seq = r.path.substring("/files/coaching/".length());
        for (Member m : store.coaching.values()) {
            for (Message msg : m.messages) {
                if (String.valueOf(msg.boardSeq).equals(seq) && msg.image != null) {
                    Reply reply = new Reply();
                    reply.status = 200;
                    reply.type = "image/jpeg";
                    reply.body = Base64.getDecoder().decode(msg.image);
                    return reply;
                }
            }
        }
        return Reply.json(404, fail("404"));
    }

    // ---------------------------------------------------------------- the program

    JsonObject program() {
        return store.seed.getAsJsonObject("program");
    }

    boolean isMember(User u) {
        for (JsonElement e : program().getAsJsonArray("members")) if (e.getAsString().equals(u.usrId)) return true;
        return false;
    }

    LocalDate start() {
        return LocalDate.now().plusDays(program().get("startOffsetDays").getAsInt());
    }

    LocalDate end() {
        return LocalDate.now().plusDays(program().get("endOffsetDays").getAsInt());
    }

    int prgSeq() {
        return program().get("prgSeq").getAsInt();
    }

    /** CommonProfileModel: the coaching program of a member (ctmsPrgSeq), none for others. */
    Map<String, Object> profileFields(User u) {
        return isMember(u) ? map("ctmsPrgSeq", String.valueOf(prgSeq())) : map();
    }

    /** MenuModel: the program group's entries (GM003) that the menu leaves closed are opened (prmuChk Y) to the program's members, the challenge (M0031) to members who joined one. */
    com.google.gson.JsonArray menuFor(User u, boolean inChallenge, com.google.gson.JsonArray menu) {
        com.google.gson.JsonArray copy = menu.deepCopy();
        for (JsonElement g : copy) {
            if (!"GM003".equals(g.getAsJsonObject().get("menuGrpId").getAsString())) continue;
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("menuSubList")) {
                boolean open = "Y".equals(e.getAsJsonObject().get("prmuChk").getAsString())
                        || ("M0031".equals(e.getAsJsonObject().get("menuId").getAsString()) ? inChallenge : isMember(u));
                e.getAsJsonObject().addProperty("prmuChk", open ? "Y" : "N");
            }
        }
        return copy;
    }

    private Member member(User u) {
        Member m = store.coaching.computeIfAbsent(u.usrId, k -> new Member());
        if (!m.seeded) {
            m.seeded = true;
            for (JsonElement e : program().getAsJsonArray("coachMessages")) {
                JsonObject o = e.getAsJsonObject();
                LocalDateTime at = LocalDateTime.now().minusDays(o.get("daysAgo").getAsInt()).withHour(9).withMinute(0).withSecond(0);
                Message msg = coachMessage(o.get("brdBody").getAsString(), at);
                msg.msgType = "HS";
                m.messages.add(msg);
            }
        }
        return m;
    }

    /** The seed's missions, each with its dates (offsets from today) and this member's progress. */
    private List<Map<String, Object>> missions(User u, DateTimeFormatter dates) {
        Member m = member(u);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : program().getAsJsonArray("missions")) {
            JsonObject o = e.getAsJsonObject();
            int seq = o.get("prgMssnMppnSeq").getAsInt();
            boolean done = m.completed.containsKey(seq);
            Map<String, Object> item = new LinkedHashMap<>();
            for (String k : o.keySet()) if (!k.equals("from") && !k.equals("to")) item.put(k, o.get(k));
            item.put("mssnStrtDt", LocalDate.now().plusDays(o.get("from").getAsInt()).format(dates));
            item.put("mssnEndDt", LocalDate.now().plusDays(o.get("to").getAsInt()).format(dates));
            item.put("mssnChkYn", done ? "Y" : "N");
            item.put("cmpltVl", done ? o.get("goalVl").getAsInt() : 0);
            item.put("cmpltPsnCnt", o.get("cmpltPsnCnt").getAsInt() + (done ? 1 : 0));
            list.add(item);
        }
        return list;
    }

    private static LocalDate from(Map<String, Object> mission, DateTimeFormatter f, String key) {
        return LocalDate.parse((String) mission.get(key), f);
    }

    // ---------------------------------------------------------------- missions

    /** MissionInfoModel: the guide and today's and the whole program's progress. */
    private Map<String, Object> goal(Req r, User u) {
        if (!isMember(u)) return ok();
        List<Map<String, Object>> all = missions(u, DASH);
        LocalDate today = LocalDate.now();
        int todayTotal = 0, todayDone = 0, done = 0;
        for (Map<String, Object> m : all) {
            boolean isDone = "Y".equals(m.get("mssnChkYn"));
            if (isDone) done++;
            if (!from(m, DASH, "mssnStrtDt").isAfter(today) && !from(m, DASH, "mssnEndDt").isBefore(today)) {
                todayTotal++;
                if (isDone) todayDone++;
            }
        }
        return ok("mssnGdc", program().get("guide"),
                "mssnGoalInfo", map("usrNcknm", u.nickName, "strDt", start().format(DASH), "endDt", end().format(DASH),
                        "todayMssnTotCnt", todayTotal, "todayMssnCmpltCnt", todayDone, "mssnTotCnt", all.size(),
                        "mssnCmpltCnt", done, "today", today.format(DateTimeFormatter.ofPattern("yy.MM.dd"))));
    }

    /** MissionListModel: dateDiv T (running today), S (to come), E (ended; within strdDt..endDt when given). */
    private Map<String, Object> list(Req r, User u) {
        if (!isMember(u)) return ok("missionList", List.of());
        String div = r.get("dateDiv");
        LocalDate today = LocalDate.now();
        String s = r.get("strdDt"), e = r.get("endDt");
        LocalDate lo = s == null || s.isEmpty() ? null : LocalDate.parse(s, DASH);
        LocalDate hi = e == null || e.isEmpty() ? null : LocalDate.parse(e, DASH);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : missions(u, DASH)) {
            LocalDate st = from(m, DASH, "mssnStrtDt"), en = from(m, DASH, "mssnEndDt");
            boolean take = switch (div == null ? "T" : div) {
                case "S" -> st.isAfter(today);
                case "E" -> en.isBefore(today) && (lo == null || !en.isBefore(lo)) && (hi == null || !en.isAfter(hi));
                default -> !st.isAfter(today) && !en.isBefore(today);
            };
            if (take) out.add(m);
        }
        return ok("missionList", out);
    }

    /** MissionDetailInfoModel: one mission, its dates as yyyyMMdd (as MissionDetailActivity reads them). */
    private Map<String, Object> detail(Req r, User u) {
        String seq = r.get("prgMssnMppnSeq");
        if (!isMember(u)) return ok();
        for (Map<String, Object> m : missions(u, PLAIN)) {
            if (String.valueOf(m.get("prgMssnMppnSeq")).equals(seq)) return ok("mssnDtl", m);
        }
        return ok();
    }

    /** MissionCalendarListModel: each program day up to today, complete when every mission of that day was done. */
    private Map<String, Object> calendar(Req r, User u) {
        if (!isMember(u)) return ok("mssnClndList", List.of());
        List<Map<String, Object>> all = missions(u, DASH);
        List<Object> days = new ArrayList<>();
        for (LocalDate d = start(); !d.isAfter(LocalDate.now()) && !d.isAfter(end()); d = d.plusDays(1)) {
            int total = 0, done = 0;
            for (Map<String, Object> m : all) {
                if (from(m, DASH, "mssnStrtDt").isAfter(d) || from(m, DASH, "mssnEndDt").isBefore(d)) continue;
                total++;
                if ("Y".equals(m.get("mssnChkYn"))) done++;
            }
            if (total > 0) days.add(map("mssnDt", d.format(DASH), "cmpltChk", done == total ? "Y" : "N"));
        }
        return ok("mssnClndList", days);
    }

    /** Missions completed by the member, in the week of today (W) or in the whole program (A). */
    private int completedBy(User u, boolean week) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        int n = 0;
        for (String on : member(u).completed.values()) if (!week || !LocalDate.parse(on, DASH).isBefore(monday)) n++;
        return n;
    }

    /** MissionRankInfoModel */
    private Map<String, Object> rankGoal(Req r, User u) {
        if (!isMember(u)) return ok();
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        List<Map<String, Object>> all = missions(u, DASH);
        int weekTotal = 0;
        for (Map<String, Object> m : all) {
            if (!from(m, DASH, "mssnEndDt").isBefore(monday) && !from(m, DASH, "mssnStrtDt").isAfter(monday.plusDays(6))) weekTotal++;
        }
        List<Integer> counts = new ArrayList<>();
        for (JsonElement e : program().getAsJsonArray("participants")) counts.add(e.getAsJsonObject().get("totCmpltCnt").getAsInt());
        counts.add(completedBy(u, false));
        return ok("mssnRnkGoal", map("usrNcknm", u.nickName, "weekStrDt", monday.format(PLAIN), "weekEndDt", monday.plusDays(6).format(PLAIN),
                "weekCmpltCnt", completedBy(u, true), "weekTotCnt", weekTotal, "prgStrDt", start().format(DASH), "prgEndDt", end().format(DASH),
                "totCmpltCnt", completedBy(u, false), "mssnTotCnt", all.size(),
                "totUsrAvgCnt", counts.stream().mapToInt(Integer::intValue).sum() / counts.size()));
    }

    /** MissionRankListModel: the participants and the member by missions completed (tabDiv W: this week, A: all). */
    private Map<String, Object> rankList(Req r, User u) {
        if (!isMember(u)) return ok("mssnRnkList", List.of(), "mssnTopRnkList", List.of());
        boolean week = "W".equals(r.get("tabDiv"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : program().getAsJsonArray("participants")) {
            JsonObject o = e.getAsJsonObject();
            rows.add(map("usrId", o.get("usrId").getAsString(), "usrNcknm", o.get("usrNcknm").getAsString(),
                    "mssnCmpltCnt", o.get(week ? "weekCmpltCnt" : "totCmpltCnt").getAsInt(), "myselfChk", "N"));
        }
        rows.add(map("usrId", u.usrId, "usrNcknm", u.nickName, "mssnCmpltCnt", completedBy(u, week), "myselfChk", "Y"));
        rows.sort(Comparator.comparingInt(m -> -(int) m.get("mssnCmpltCnt")));
        Map<String, Object> mine = null;
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            // Equal counts share a rank.
            int rank = i > 0 && rows.get(i - 1).get("mssnCmpltCnt").equals(row.get("mssnCmpltCnt"))
                    ? Integer.parseInt((String) rows.get(i - 1).get("rnk")) : i + 1;
            row.put("rnk", String.valueOf(rank));
            if ("Y".equals(row.get("myselfChk"))) mine = row;
        }
        return ok("mssnRnkList", rows, "mssnTopRnkList", rows.subList(0, Math.min(3, rows.size())), "myRnkInfo", mine,
                "nowDtm", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm")));
    }

    /** MissionCompleteModel: a mission running today, done once. */
    private Map<String, Object> complete(Req r, User u) {
        String seq = r.get("prgMssnMppnSeq");
        return completeMission(u, seq == null ? 0 : Integer.parseInt(seq));
    }

    private Map<String, Object> completeMission(User u, int seq) {
        if (!isMember(u)) return fail("9001");
        LocalDate today = LocalDate.now();
        for (Map<String, Object> m : missions(u, DASH)) {
            if (!m.get("prgMssnMppnSeq").toString().equals(String.valueOf(seq))) continue;
            if (from(m, DASH, "mssnStrtDt").isAfter(today) || from(m, DASH, "mssnEndDt").isBefore(today)) return fail("9001");
            member(u).completed.putIfAbsent(seq, today.format(DASH));
            return ok();
        }
        return fail("9001");
    }

    // ---------------------------------------------------------------- coaching chat

    private Message coachMessage(String body, LocalDateTime at) {
        Message msg = new Message();
        msg.boardSeq = ++store.lastBoardSeq;
        msg.msgType = "HR";
        msg.brdBody = body;
        msg.usrId = program().getAsJsonObject("coach").get("usrId").getAsString();
        msg.sendDt = at.format(TIME);
        return msg;
    }

    private Map<String, Object> asItem(Message m, Req r) {
        return map("boardSeq", m.boardSeq, "brdBody", m.brdBody, "msgType", m.msgType, "sendDt", m.sendDt, "usrId", m.usrId,
                "filePath", m.image != null ? r.base() + "/files/coaching/" + m.boardSeq : m.filePath, "width", m.width, "height", m.height, "ctntUrlList", m.ctntUrlList,
                "image", "UR".equals(m.msgType) ? null : program().getAsJsonObject("coach").get("image"));
    }

    /** CoachingModel: the whole chat, or with startDate (yyyyMMddHHmmss) the messages sent after it. */
    private Map<String, Object> messages(Req r, User u) {
        if (!isMember(u) || !String.valueOf(prgSeq()).equals(r.get("prgSeq"))) return ok("list", List.of(), "rplAbl", "N");
        String after = r.get("startDate");
        List<Object> list = new ArrayList<>();
        for (Message m : member(u).messages) {
            String plain = m.sendDt.replaceAll("[^0-9]", "");
            if (after == null || after.isEmpty() || plain.compareTo(after) > 0) list.add(asItem(m, r));
        }
        long left = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), end());
        return ok("list", list, "prgInfo", map("rmnDay", String.valueOf(left)), "rplAbl", left >= 0 ? "Y" : "N");
    }

    /** CoachingSendModel (multipart): text, or a picture (filedata); the header prgMssnMppnSeq completes that mission. */
    private Map<String, Object> reply(Req r, User u) {
        if (!isMember(u) || !String.valueOf(prgSeq()).equals(r.get("prgSeq"))) return fail("9001");
        if (end().isBefore(LocalDate.now())) return fail("9001");
        Message msg = new Message();
        msg.boardSeq = ++store.lastBoardSeq;
        msg.msgType = "UR";
        msg.brdBody = r.get("brdBody");
        msg.usrId = u.usrId;
        msg.sendDt = LocalDateTime.now().format(TIME);
        Multipart.Part file = r.form.get("filedata");
        if (file != null && file.data.length > 0) {
            msg.image = Base64.getEncoder().encodeToString(file.data);
            int[] size = jpegOrPngSize(file.data);
            msg.width = size[0];
            msg.height = size[1];
        }
        member(u).messages.add(msg);
        String mission = r.headers.get("prgmssnmppnseq");
        if (mission != null && !mission.isEmpty()) completeMission(u, Integer.parseInt(mission));
        return ok();
    }

    /** The pixel size of a PNG or JPEG picture; 0, 0 when it can't be read. */
    static int[] jpegOrPngSize(byte[] b) {
        if (b.length > 24 && b[0] == (byte) 0x89 && b[1] == 'P') {
            return new int[]{((b[16] & 255) << 24) | ((b[17] & 255) << 16) | ((b[18] & 255) << 8) | (b[19] & 255),
                    ((b[20] & 255) << 24) | ((b[21] & 255) << 16) | ((b[22] & 255) << 8) | (b[23] & 255)};
        }
        for (int i = 2; i + 9 < b.length; ) {
            if ((b[i] & 255) != 0xFF) break;
            int marker = b[i + 1] & 255, len = ((b[i + 2] & 255) << 8) | (b[i + 3] & 255);
            if (marker >= 0xC0 && marker <= 0xC3) {
                return new int[]{((b[i + 7] & 255) << 8) | (b[i + 8] & 255), ((b[i + 5] & 255) << 8) | (b[i + 6] & 255)};
            }
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    /** CoachingProgramInfoModel: the program's header and its notices. */
    private Map<String, Object> programMain(Req r, User u) {
        if (!isMember(u)) return ok();
        JsonObject p = program();
        long left = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), end());
        List<Object> notices = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("notices")) {
            JsonObject o = e.getAsJsonObject();
            notices.add(map("cocTyp", "H", "ntiSeq", o.get("ntiSeq").getAsInt(), "ntiTit", o.get("ntiTit").getAsString(),
                    "ntiBody", o.get("ntiBody").getAsString(), "prgSeq", prgSeq(),
                    "insDt", start().atTime(9, 0).plusDays(o.get("dayOfProgram").getAsInt()).format(TIME)));
        }
        return ok("prgInfo", map("prgSeq", prgSeq(), "prgTitle", p.get("prgNm").getAsString(), "prgStrDt", start().format(DASH),
                "prgEndDt", end().format(DASH), "rmnDay", String.valueOf(left), "image", p.getAsJsonObject("coach").get("image")),
                "notiList", notices);
    }

    // ---------------------------------------------------------------- the coach's side and Firestore

    /** A coach's tool: a message to a member, and the unread count of the member's chat document goes up. */
    private Map<String, Object> coachMessage(Req r) {
        User u = store.users.get(String.valueOf(r.get("usrId")).toLowerCase());
        String body = r.get("brdBody");
        if (u == null || !isMember(u) || body == null || body.isBlank()) return fail("9001");
        Message msg = coachMessage(body, LocalDateTime.now());
        msg.ctntUrlList = r.json.get("ctntUrlList");
        member(u).messages.add(msg);
        Map<String, Object> doc = store.firestore.computeIfAbsent("coaching/" + prgSeq() + "_" + u.memberNo, k -> new LinkedHashMap<>());
        doc.put("msgCount", ((Number) doc.getOrDefault("msgCount", 0)).longValue() + 1);
        System.out.println("[COACH] to " + u.usrId + ": " + body);
        return ok();
    }

    private Map<String, Object> firestoreGet(Req r) {
        Map<String, Object> doc = store.firestore.get(r.get("path"));
        return ok("found", doc != null, "data", doc == null ? map() : doc);
    }

    private Map<String, Object> firestoreSet(Req r) {
        String path = r.get("path");
        if (path == null || r.json == null) return fail("9001");
        Map<String, Object> doc = store.firestore.computeIfAbsent(path, k -> new LinkedHashMap<>());
        if (!"true".equals(r.query.get("merge"))) doc.clear();
        for (String k : r.json.keySet()) {
            JsonElement v = r.json.get(k);
            // Unlike Firestore, which keeps a boolean field as a boolean, this stub stores a JSON
            // true or false as the string "true" or "false", because every primitive that is not a
            // number goes through getAsString.
            doc.put(k, v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsLong() : v.getAsString());
        }
        return ok();
    }
}
