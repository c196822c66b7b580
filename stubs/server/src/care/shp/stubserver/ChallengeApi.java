/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the challenge endpoints, /api/chlg/*
 * (ChallengeUserRegisterModel, ChallengeResistUserModel, ChallengeCancelResistModel, ChallengeInfoModel,
 * ChallengeMyStatusModel, ChallengeTeamStatusModel, ChallengeTeamMemberListModel, ChallengeRankInfoModel,
 * ChallengeCalendarInfoModel, ChallengeCalendarDetailModel, ChallengeFeedListModel, ChallengeInputFeedModel,
 * ChallengeFeedDeleteModel, ChallengeCompletionModel) and the home card of a member's challenge.
 * The challenges, their teams and other participants come from the seed's "challenge"; who joined and
 * the photo certifications posted are kept in Store.challenge. A member's value (kcal) is the sum of the
 * rewards of the certifications posted; in a step challenge (C33502) it is the steps the member's app saved
 * (HomeApi's daily save), a day met when they reach the goal (clgGlVl); the seed's participants carry theirs.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Reply;
import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static care.shp.stubserver.Api.fail;
import static care.shp.stubserver.Api.map;
import static care.shp.stubserver.Api.ok;
import static care.shp.stubserver.CoachingApi.DASH;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

final class ChallengeApi {
    static final String TEAM = "C33602";
    static final String STEP = "C33502";
    private static final int PAGE = 50;

    /** A member's entry to one challenge. */
    static final class Join {
        int prgSeq;
        String teamCd;
        String joinUsrNm;
        String joinUsrHpNo;
        String joinUsrCmpnNo;
        String joinUsrDept;
    }

    /** A photo certification. */
    static final class Cert {
        int attachSeq;
        int prgSeq;
        String usrId;
        String rwrdTyp;
        int rwrdVl;
        String certDt;          // yyyy-MM-dd
        String certTm;          // HH:mm
        String image;           // base64
    }

    private final Store store;
    private final CoachingApi coaching;

    ChallengeApi(Store store, CoachingApi coaching) {
        this.store = store;
        this.coaching = coaching;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("GET /api/chlg/join/prg/info", this::joinInfo);
        signed.put("POST /api/chlg/join/prg/enter", this::enter);
        signed.put("POST /api/chlg/join/prg/out", this::out);
        signed.put("GET /api/chlg/notice", this::notice);
        signed.put("GET /api/chlg/status/personal", this::personal);
        signed.put("GET /api/chlg/status/team", this::team);
        signed.put("GET /api/chlg/team/usr/info", this::teamMembers);
        signed.put("GET /api/chlg/rank/user", (r, u) -> rank(r, u, true));
        signed.put("GET /api/chlg/rank/team", (r, u) -> rank(r, u, false));
        signed.put("GET /api/chlg/cert/calendar", this::calendar);
        signed.put("GET /api/chlg/cert/calendar/detail", this::calendarDetail);
        signed.put("GET /api/chlg/cert/feed", this::feed);
        signed.put("POST /api/chlg/cert/image", this::certify);
        signed.put("POST /api/chlg/cert/delete", this::delete);
        signed.put("GET /api/chlg/completion", this::completion);
    }

    /** GET /files/challenge/{attachSeq}: a certification's picture. */
    Reply file(Req r) {
        String seq = r.path.substring("/files/challenge/".length());
        for (Cert c : store.challengeCerts) {
            if (String.valueOf(c.attachSeq).equals(seq)) {
                Reply reply = new Reply();
                reply.status = 200;
                reply.type = "image/jpeg";
                reply.body = Base64.getDecoder().decode(c.image);
                return reply;
            }
        }
        return Reply.json(404, fail("404"));
    }

    // ---------------------------------------------------------------- the challenges

    private JsonObject program(int prgSeq) {
        for (JsonElement e : store.seed.getAsJsonObject("challenge").getAsJsonArray("programs")) {
            if (e.getAsJsonObject().get("prgSeq").getAsInt() == prgSeq) return e.getAsJsonObject();
        }
        return null;
    }

    private static LocalDate start(JsonObject p) {
        return LocalDate.now().plusDays(p.get("startOffsetDays").getAsInt());
    }

    private static LocalDate end(JsonObject p) {
        return LocalDate.now().plusDays(p.get("endOffsetDays").getAsInt());
    }

    private static LocalDate completionStart(JsonObject p) {
        return LocalDate.now().plusDays(p.get("completionOffsetDays").getAsInt());
    }

    /** S before the start (joining), R running, D ended (ChallengeUserRegisterActivity's codes). */
    private static String status(JsonObject p) {
        LocalDate today = LocalDate.now();
        return today.isBefore(start(p)) ? "S" : today.isAfter(end(p)) ? "D" : "R";
    }

    private Map<Integer, Join> joins(User u) {
        Map<Integer, Join> mine = store.challenge.computeIfAbsent(u.usrId, k -> new LinkedHashMap<>());
        // The seed's entries of this member, once.
        for (JsonElement e : store.seed.getAsJsonObject("challenge").getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("usrId").getAsString().equals(u.usrId) || store.challengeSeeded.contains(u.usrId + "/" + o.get("prgSeq"))) continue;
            store.challengeSeeded.add(u.usrId + "/" + o.get("prgSeq"));
            Join j = new Join();
            j.prgSeq = o.get("prgSeq").getAsInt();
            j.teamCd = o.get("teamCd").getAsString();
            j.joinUsrNm = u.nickName;
            j.joinUsrHpNo = "01000000000";
            j.joinUsrCmpnNo = "0000";
            j.joinUsrDept = teamName(program(j.prgSeq), j.teamCd);
            mine.put(j.prgSeq, j);
        }
        return mine;
    }

    /** The member's challenge the screens show: the running one, else the latest that started, else the next. */
    private JsonObject current(User u) {
        JsonObject best = null;
        for (Join j : joins(u).values()) {
            JsonObject p = program(j.prgSeq);
            if (p == null) continue;
            if (best == null || rankOf(status(p)) < rankOf(status(best))
                    || (status(p).equals(status(best)) && start(p).isAfter(start(best)))) best = p;
        }
        return best;
    }

    private static int rankOf(String status) {
        return "RDS".indexOf(status);
    }

    private static String teamName(JsonObject p, String teamCd) {
        for (JsonElement e : p.getAsJsonArray("teams")) {
            if (e.getAsJsonObject().get("teamCd").getAsString().equals(teamCd)) return e.getAsJsonObject().get("teamNm").getAsString();
        }
        return null;
    }

    /** The days of the challenge up to today. */
    private static List<LocalDate> daysSoFar(JsonObject p) {
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = start(p); !d.isAfter(LocalDate.now()) && !d.isAfter(end(p)); d = d.plusDays(1)) days.add(d);
        return days;
    }

    /** The steps the member's app saved for that day (HomeApi: the most of its sources). */
    private int steps(String usrId, LocalDate day) {
        HomeApi.Home h = store.homes.get(usrId);
        HomeApi.Day d = h == null ? null : h.days.get(day.format(BASIC_ISO_DATE));
        return d == null ? 0 : HomeApi.steps(d);
    }

    private boolean met(JsonObject p, String usrId, LocalDate day) {
        return steps(usrId, day) >= p.get("clgGlVl").getAsInt();
    }

    private List<Cert> certs(int prgSeq, String usrId) {
        List<Cert> list = new ArrayList<>();
        for (Cert c : store.challengeCerts) if (c.prgSeq == prgSeq && c.usrId.equals(usrId)) list.add(c);
        return list;
    }

    /** One participant of a challenge: the seed's, or a member who joined with the value of the rewards posted. */
    private static final class Row {
        String usrId;
        String nick;
        String teamCd;
        int accrVl;
        int todayVl;
    }

    private List<Row> rows(JsonObject p) {
        int prgSeq = p.get("prgSeq").getAsInt();
        List<Row> rows = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("participants")) {
            JsonObject o = e.getAsJsonObject();
            Row row = new Row();
            row.usrId = o.get("usrId").getAsString();
            row.nick = o.get("usrNcknm").getAsString();
            row.teamCd = o.get("teamCd").getAsString();
            row.accrVl = o.get("accrVl").getAsInt();
            row.todayVl = o.get("todayVl").getAsInt();
            rows.add(row);
        }
        for (User u : store.users.values()) {
            Join j = store.challenge.getOrDefault(u.usrId, Map.of()).get(prgSeq);
            if (j == null) continue;
            Row row = new Row();
            row.usrId = u.usrId;
            row.nick = u.nickName;
            row.teamCd = j.teamCd;
            for (Cert c : certs(prgSeq, u.usrId)) {
                row.accrVl += c.rwrdVl;
                if (c.certDt.equals(LocalDate.now().format(DASH))) row.todayVl += c.rwrdVl;
            }
            if (STEP.equals(p.get("clgTyp").getAsString())) {
                for (LocalDate d : daysSoFar(p)) row.accrVl += steps(u.usrId, d);
                row.todayVl = steps(u.usrId, LocalDate.now());
            }
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt(r -> -r.accrVl));
        return rows;
    }

    /** Teams by the average value of their members: team code -> {members, average, today's average}. */
    private List<Map<String, Object>> teams(JsonObject p, List<Row> rows) {
        List<Map<String, Object>> teams = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("teams")) {
            String cd = e.getAsJsonObject().get("teamCd").getAsString();
            int n = 0, sum = 0, today = 0;
            for (Row r : rows) {
                if (!cd.equals(r.teamCd)) continue;
                n++;
                sum += r.accrVl;
                today += r.todayVl;
            }
            teams.add(map("teamCd", cd, "teamNm", e.getAsJsonObject().get("teamNm").getAsString(), "usrCnt", n,
                    "avg", n == 0 ? 0 : sum / n, "todayAvg", n == 0 ? 0 : today / n));
        }
        teams.sort(Comparator.comparingInt(t -> -(int) t.get("avg")));
        return teams;
    }

    private static int rankIn(List<Row> rows, String usrId) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).usrId.equals(usrId)) {
                int rank = i + 1;
                while (rank > 1 && rows.get(rank - 2).accrVl == rows.get(i).accrVl) rank--;
                return rank;
            }
        }
        return 0;
    }

    private static int teamRank(List<Map<String, Object>> teams, String teamCd) {
        for (int i = 0; i < teams.size(); i++) if (teams.get(i).get("teamCd").equals(teamCd)) return i + 1;
        return 0;
    }

    /** HomeDashboardModel.homePrgCard: a card with the member's challenge (CARD01 calorie, CARD02 steps). */
    List<Object> homeCards(User u) {
        JsonObject p = current(u);
        if (p == null) return List.of();
        Join j = joins(u).get(p.get("prgSeq").getAsInt());
        boolean calorie = "C33501".equals(p.get("clgTyp").getAsString());
        return List.of(map("cardDiv", calorie ? "CARD01" : "CARD02", "cardTitle", p.get("prgTitle").getAsString(),
                "chlgInfo", map("prgSeq", p.get("prgSeq").getAsInt(), "prgTitle", p.get("prgTitle").getAsString(),
                        "clgTyp", p.get("clgTyp").getAsString(), "clgPtcptTyp", p.get("clgPtcptTyp").getAsString(),
                        "teamNm", teamName(p, j.teamCd), "prgStrDt", start(p).format(DASH), "prgEndDt", end(p).format(DASH),
                        "totPrgDay", String.valueOf(ChronoUnit.DAYS.between(start(p), end(p)) + 1),
                        "rmiPrgDay", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end(p))),
                        "dsbdCmpnyNm", p.get("prgComNm").getAsString(), "rwrdPrvdCnt", 1,
                        "cpltCtfctYn", !LocalDate.now().isBefore(completionStart(p)) ? "Y" : "N", "cpltCtfctViewYn", "Y",
                        "cpltCtfctStrtDt", completionStart(p).format(DASH), "cpltCtfctEndDt", completionStart(p).plusDays(14).format(DASH),
                        "rnkYn", "Y", "rnkDt", LocalDate.now().format(DASH))));
    }

    /** MenuModel: the challenge entry (M0031) is open to members who joined a challenge. */
    boolean joinedAny(User u) {
        return !joins(u).isEmpty();
    }

    // ---------------------------------------------------------------- joining

    private Map<String, Object> joinInfo(Req r, User u) {
        JsonObject p = program(intOf(r.get("prgSeq")));
        if (p == null) return failWith("9811", "챌린지 정보가 없습니다.");
        if (status(p).equals("D")) return failWith("9812", "종료된 챌린지입니다.");
        return ok("joinPrgInfo", joinData(p, u), "teamList", p.get("teams"));
    }

    private Map<String, Object> joinData(JsonObject p, User u) {
        Join j = joins(u).get(p.get("prgSeq").getAsInt());
        return map("prgSeq", p.get("prgSeq").getAsString(), "prgSts", status(p), "prgTitle", p.get("prgTitle").getAsString(),
                "prgComNm", p.get("prgComNm").getAsString(), "usrId", u.usrId, "clgPtcptTyp", p.get("clgPtcptTyp").getAsString(),
                "joinYn", j != null ? "Y" : "N", "teamCd", j == null ? null : j.teamCd, "joinUsrNm", j == null ? null : j.joinUsrNm,
                "joinUsrHpNo", j == null ? null : j.joinUsrHpNo, "joinUsrCmpnNo", j == null ? null : j.joinUsrCmpnNo,
                "joinUsrDept", j == null ? null : j.joinUsrDept);
    }

    /** ChallengeResistUserModel: joins, or changes the entry; a team challenge needs one of its teams. */
    private Map<String, Object> enter(Req r, User u) {
        JsonObject p = program(intOf(r.get("prgSeq")));
        if (p == null) return failWith("9811", "챌린지 정보가 없습니다.");
        if (status(p).equals("D")) return failWith("9812", "종료된 챌린지입니다.");
        String name = r.get("joinUsrNm"), phone = r.get("joinUsrHpNo"), code = r.get("joinUsrCmpnNo");
        if (blank(name) || blank(phone) || blank(code)) return fail("9001");
        Join j = joins(u).get(p.get("prgSeq").getAsInt());
        String teamCd = r.get("teamCd");
        // Changing an entry without picking the team again keeps the team.
        if (blank(teamCd) && j != null) teamCd = j.teamCd;
        boolean team = TEAM.equals(p.get("clgPtcptTyp").getAsString());
        if (team && teamName(p, teamCd) == null) return failWith("9813", "소속을 선택해 주세요.");
        if (j == null) j = new Join();
        j.prgSeq = p.get("prgSeq").getAsInt();
        j.teamCd = team ? teamCd : null;
        j.joinUsrNm = name;
        j.joinUsrHpNo = phone.replaceAll("[^0-9]", "");
        j.joinUsrCmpnNo = code;
        j.joinUsrDept = team ? teamName(p, teamCd) : null;
        joins(u).put(j.prgSeq, j);
        Map<String, Object> profile = coaching.profileFields(u);
        return ok("memberNo", u.memberNo, "ctmsPrgSeq", profile.get("ctmsPrgSeq"), "joinPrgInfo", joinData(p, u));
    }

    /** ChallengeCancelResistModel: only before the challenge starts. */
    private Map<String, Object> out(Req r, User u) {
        JsonObject p = program(intOf(r.get("prgSeq")));
        if (p == null || !joins(u).containsKey(p.get("prgSeq").getAsInt())) return fail("9001");
        if (!status(p).equals("S")) return failWith("9814", "진행 중인 챌린지는 취소할 수 없습니다.");
        joins(u).remove(p.get("prgSeq").getAsInt());
        return ok();
    }

    // ---------------------------------------------------------------- the challenge screens

    private Map<String, Object> notice(Req r, User u) {
        JsonObject p = current(u);
        if (p == null) return ok();
        JsonObject n = p.getAsJsonObject("notice");
        return ok("chlgNoticeInfo", map("prgSeq", p.get("prgSeq").getAsInt(), "clgTyp", p.get("clgTyp").getAsString(),
                "clgIntroTyp", "T", "clgIntro", n.get("clgIntro").getAsString(), "rwrdPrvdYn", p.get("rwrdPrvdYn").getAsString(),
                "rwrdInfYn", "Y", "rwrdInf", n.get("rwrdInf").getAsString(), "clgRmd", n.get("clgRmd").getAsString()));
    }

    /** ChallengeInfo (data) of the member, or of the member's team. */
    private Map<String, Object> info(JsonObject p, User u, boolean ofTeam) {
        int prgSeq = p.get("prgSeq").getAsInt();
        Join j = joins(u).get(prgSeq);
        List<Row> rows = rows(p);
        List<Map<String, Object>> teams = teams(p, rows);
        Row me = rows.stream().filter(x -> x.usrId.equals(u.usrId)).findFirst().orElseThrow();
        long days = Math.max(1, ChronoUnit.DAYS.between(start(p), LocalDate.now().isAfter(end(p)) ? end(p) : LocalDate.now()) + 1);
        String today = LocalDate.now().format(DASH);
        Map<String, Integer> todayByType = new LinkedHashMap<>();
        int todayRwrd = 0, accrRwrd = 0;
        List<String> members = new ArrayList<>();
        for (Row x : rows) if (ofTeam ? j.teamCd != null && j.teamCd.equals(x.teamCd) : x == me) members.add(x.usrId);
        for (Cert c : store.challengeCerts) {
            if (c.prgSeq != prgSeq || !members.contains(c.usrId)) continue;
            accrRwrd += c.rwrdVl;
            if (c.certDt.equals(today)) {
                todayRwrd += c.rwrdVl;
                // A member counts once a type (the team's count: members who certified it today).
                todayByType.merge(c.rwrdTyp, 1, Integer::sum);
            }
        }
        // A step challenge's days met: in a row up to today (today counts once met), and in all.
        int ctnCmplt = 0, accrCmplt = 0;
        for (LocalDate d : daysSoFar(p)) {
            boolean met = met(p, u.usrId, d);
            if (met) accrCmplt++;
            ctnCmplt = met ? ctnCmplt + 1 : d.equals(LocalDate.now()) ? ctnCmplt : 0;
        }
        Map<String, Object> team = teams.stream().filter(t -> t.get("teamCd").equals(j.teamCd)).findFirst().orElse(null);
        int accr = ofTeam ? (team == null ? 0 : (int) team.get("avg")) : me.accrVl;
        int todayVl = ofTeam ? (team == null ? 0 : (int) team.get("todayAvg")) : me.todayVl;
        return map("teamNm", teamName(p, j.teamCd), "rmiPrgDay", (int) ChronoUnit.DAYS.between(LocalDate.now(), end(p)),
                "clgGlVl", p.get("clgGlVl").getAsInt(), "clgGlTxt", p.get("clgGlTxt").getAsString(),
                "usrRnk", rankIn(rows, u.usrId), "usrCnt", ofTeam && team != null ? team.get("usrCnt") : rows.size(),
                "teamRnk", teamRank(teams, j.teamCd), "teamCnt", teams.size(),
                "todayVl", todayVl, "dayAvgVl", (int) (accr / days), "accrVl", accr,
                "todayRwrdVl", todayRwrd, "accrRwrdVl", accrRwrd, "ctnCmpltCnt", ctnCmplt, "accrCmpltCnt", accrCmplt,
                "rwrdPrvdYn", p.get("rwrdPrvdYn").getAsString(),
                "rwrdExcsCnt", todayByType.getOrDefault("C33901", 0), "rwrdMealCnt", todayByType.getOrDefault("C33902", 0),
                "rwrdStepCnt", todayByType.getOrDefault("C33903", 0),
                "rwrdPrvdCnt", ofTeam && team != null ? (int) team.get("usrCnt") : 1);
    }

    private Map<String, Object> personal(Req r, User u) {
        JsonObject p = current(u);
        if (p == null) return ok();
        List<Object> certs = new ArrayList<>();
        for (Cert c : certs(p.get("prgSeq").getAsInt(), u.usrId)) certs.add(0, certItem(c, r));
        // A step challenge's week, Sunday to Saturday (ChallengeWeeklyView's cells): each day met or not.
        List<Object> week = new ArrayList<>();
        LocalDate sunday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() % 7);
        for (int i = 0; i < 7 && STEP.equals(p.get("clgTyp").getAsString()); i++) {
            LocalDate d = sunday.plusDays(i);
            week.add(map("chkupDt", d.format(BASIC_ISO_DATE), "attnYn", met(p, u.usrId, d) ? 1 : 0,
                    "todayChk", d.equals(LocalDate.now()) ? "Y" : "N"));
        }
        return ok("usrChlgInfo", info(p, u, false), "certCnt", certs.size(), "certList", certs,
                "currYM", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy. MM")), "weekStepList", week);
    }

    private Map<String, Object> team(Req r, User u) {
        JsonObject p = current(u);
        if (p == null || !TEAM.equals(p.get("clgPtcptTyp").getAsString())) return ok();
        return ok("teamChlginfo", info(p, u, true));
    }

    private Map<String, Object> teamMembers(Req r, User u) {
        JsonObject p = current(u);
        if (p == null) return ok();
        Join j = joins(u).get(p.get("prgSeq").getAsInt());
        List<Object> list = new ArrayList<>();
        for (Row x : rows(p)) {
            if (j.teamCd != null && j.teamCd.equals(x.teamCd)) list.add(map("usrId", x.usrId, "usrNcknm", x.nick, "usrPrflImgYn", "N", "accrVl", x.accrVl));
        }
        return ok("teamUsrInfo", map("teamNm", teamName(p, j.teamCd), "usrCnt", list.size(), "teamUsrList", list));
    }

    /** ChallengeRankInfoModel: members (solo) or teams by value, 50 a page, with the top three and the member's own row. */
    private Map<String, Object> rank(Req r, User u, boolean solo) {
        JsonObject p = current(u);
        if (p == null) return ok("rankList", List.of(), "rnkYn", "N");
        Join j = joins(u).get(p.get("prgSeq").getAsInt());
        List<Row> rows = rows(p);
        List<Map<String, Object>> all = new ArrayList<>();
        if (solo) {
            for (Row x : rows) {
                all.add(map("usrId", x.usrId, "usrNcknm", x.nick, "usrRnk", rankIn(rows, x.usrId), "usrVl", x.accrVl,
                        "totalVl", x.accrVl, "teamNm", teamName(p, x.teamCd), "myRnkYn", x.usrId.equals(u.usrId) ? "Y" : "N"));
            }
        } else {
            List<Map<String, Object>> teams = teams(p, rows);
            for (int i = 0; i < teams.size(); i++) {
                Map<String, Object> t = teams.get(i);
                all.add(map("teamNm", t.get("teamNm"), "teamRnk", i + 1, "teamVl", t.get("avg"), "totalVl", t.get("avg"),
                        "myTeamRnkYn", t.get("teamCd").equals(j.teamCd) ? "Y" : "N"));
            }
        }
        int page = Math.max(1, intOf(r.get("pageNum")));
        List<Map<String, Object>> pageRows = all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
        Map<String, Object> mine = all.stream().filter(m -> "Y".equals(m.get(solo ? "myRnkYn" : "myTeamRnkYn"))).findFirst().orElse(null);
        int max = all.isEmpty() ? 0 : (int) all.get(0).get("totalVl");
        int min = all.isEmpty() ? 0 : (int) all.get(all.size() - 1).get("totalVl");
        // The headline's gap (RankPageHolder): first, its lead on the next rank; else what it lacks to the rank above.
        int gap = 0;
        if (mine != null) {
            int me = (int) mine.get("totalVl");
            boolean first = 1 == (int) mine.get(solo ? "usrRnk" : "teamRnk");
            for (Map<String, Object> m : all) {
                int v = (int) m.get("totalVl");
                if (first ? v < me && (gap == 0 || me - v < gap) : v > me) gap = Math.abs(v - me);
            }
        }
        Map<String, Object> top = map("myRnk", mine == null ? 0 : mine.getOrDefault("usrRnk", 0), "myRnkYn", mine == null ? "N" : "Y",
                "myTeamRnk", mine == null ? 0 : mine.getOrDefault("teamRnk", 0), "myTeamRnkYn", mine == null ? "N" : "Y",
                "topInfoVl", gap, "minVl", min, "maxVl", max,
                solo ? "frntRnkUsrList" : "frntRnkTeamList", all.subList(0, Math.min(3, all.size())));
        return ok("rankList", pageRows, solo ? "myRnkInfo" : "myTeamRnkInfo", mine, "rnkDt", LocalDate.now().format(DASH),
                "nextPageYn", all.size() > page * PAGE ? "Y" : "N", "rnkYn", "Y", "rankTopInfo", top,
                "totalPageCnt", (all.size() + PAGE - 1) / PAGE);
    }

    // ---------------------------------------------------------------- certifications

    private Map<String, Object> certItem(Cert c, Req r) {
        return map("prgSeq", c.prgSeq, "attachSeq", c.attachSeq, "rwrdTyp", c.rwrdTyp, "rwrdTypNm", rewardName(c.rwrdTyp),
                "filePath", r.base() + "/files/challenge/" + c.attachSeq, "orgFileNm", "shpImage.jpg", "certDt", c.certDt);
    }

    private static String rewardName(String type) {
        return switch (type) {
            case "C33901" -> "활동";
            case "C33902" -> "한끼";
            default -> "걸음수";
        };
    }

    private Map<String, Object> calendar(Req r, User u) {
        JsonObject p = current(u);
        if (p == null) return ok();
        Map<String, Map<String, Object>> days = new LinkedHashMap<>();
        for (Cert c : certs(p.get("prgSeq").getAsInt(), u.usrId)) {
            Map<String, Object> day = days.computeIfAbsent(c.certDt, d -> map("prgSeq", c.prgSeq, "certDt", d, "stepYn", "N", "excsYn", "N", "mealYn", "N"));
            day.put(switch (c.rwrdTyp) { case "C33901" -> "excsYn"; case "C33902" -> "mealYn"; default -> "stepYn"; }, "Y");
        }
        return ok("prgStrDt", start(p).format(DASH), "prgEndDt", end(p).format(DASH), "actvMntLmt", 0, "actvMntLmtYn", "N",
                "certClndrList", new ArrayList<>(days.values()));
    }

    private Map<String, Object> calendarDetail(Req r, User u) {
        JsonObject p = current(u);
        if (p == null) return ok();
        String day = r.get("certDt");
        List<Object> list = new ArrayList<>();
        int total = 0;
        for (Cert c : certs(p.get("prgSeq").getAsInt(), u.usrId)) {
            if (!c.certDt.replace("-", "").equals(day == null ? "" : day.replace("-", ""))) continue;
            total += c.rwrdVl;
            list.add(map("prgSeq", String.valueOf(c.prgSeq), "certDt", c.certDt, "certTm", c.certTm, "rwrdTyp", c.rwrdTyp,
                    "rwrdTypNm", rewardName(c.rwrdTyp), "rwrdVl", c.rwrdVl, "attachSeq", c.attachSeq,
                    "rwrdImgPath", r.base() + "/files/challenge/" + c.attachSeq));
        }
        return ok("certClndrDetail", list, "rwrdPrvdCnt", list.size(), "totRwrdVl", total);
    }

    private Map<String, Object> feed(Req r, User u) {
        JsonObject p = current(u);
        if (p == null) return ok("feedList", List.of());
        List<Object> list = new ArrayList<>();
        for (Cert c : certs(p.get("prgSeq").getAsInt(), u.usrId)) list.add(0, certItem(c, r));
        return ok("feedList", list);
    }

    /** ChallengeInputFeedModel (multipart rwrdTyp, filedata): one certification a reward type a day, while the challenge runs. */
    private Map<String, Object> certify(Req r, User u) {
        JsonObject p = current(u);
        if (p == null || !status(p).equals("R")) return failWith("9815", "챌린지 기간이 아닙니다.");
        String type = r.get("rwrdTyp");
        Multipart.Part file = r.form.get("filedata");
        JsonObject rewards = p.getAsJsonObject("rewards");
        if (type == null || !rewards.has(type) || file == null || file.data.length == 0) return fail("9001");
        String today = LocalDate.now().format(DASH);
        for (Cert c : certs(p.get("prgSeq").getAsInt(), u.usrId)) {
            if (c.certDt.equals(today) && c.rwrdTyp.equals(type)) return failWith("9816", "오늘은 이미 인증했습니다.");
        }
        Cert c = new Cert();
        c.attachSeq = ++store.lastAttachSeq;
        c.prgSeq = p.get("prgSeq").getAsInt();
        c.usrId = u.usrId;
        c.rwrdTyp = type;
        c.rwrdVl = rewards.get(type).getAsInt();
        c.certDt = today;
        c.certTm = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        c.image = Base64.getEncoder().encodeToString(file.data);
        store.challengeCerts.add(c);
        return ok();
    }

    private Map<String, Object> delete(Req r, User u) {
        String seq = r.get("attachSeq");
        boolean removed = store.challengeCerts.removeIf(c -> c.usrId.equals(u.usrId) && String.valueOf(c.attachSeq).equals(seq));
        return removed ? ok() : fail("9001");
    }

    /** ChallengeCompletionModel: the certificate, once the completion period has begun. */
    private Map<String, Object> completion(Req r, User u) {
        JsonObject p = current(u);
        if (p == null || LocalDate.now().isBefore(completionStart(p))) return failWith("9817", "수료 기간이 아닙니다.");
        Join j = joins(u).get(p.get("prgSeq").getAsInt());
        List<Row> rows = rows(p);
        List<Map<String, Object>> teams = teams(p, rows);
        Row me = rows.stream().filter(x -> x.usrId.equals(u.usrId)).findFirst().orElseThrow();
        return ok("cmpltnInfo", map("clgTypNm", p.get("clgTypNm").getAsString(), "clgPtcptTyp", p.get("clgPtcptTyp").getAsString(),
                "clgGlUntNm", "Kcal", "usrNcknm", u.nickName, "teamNm", teamName(p, j.teamCd), "dsbdCmpnyNm", p.get("prgComNm").getAsString(),
                "prgStrDt", start(p).format(DASH), "prgEndDt", end(p).format(DASH), "cpltCtfctStrtDt", completionStart(p).format(DASH),
                "totVl", me.accrVl, "usrRnk", rankIn(rows, u.usrId), "teamRnk", teamRank(teams, j.teamCd), "teamCnt", teams.size()));
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> failWith(String code, String message) {
        return map("code", code, "message", message);
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static int intOf(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
