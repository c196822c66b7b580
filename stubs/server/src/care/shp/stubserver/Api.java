/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the endpoints. Request fields
 * and reply fields carry the names of the app's request models (care.shp.model.server.*Model,
 * nested RQ / RS). Every reply is {"code", "message", ...RS fields}; "0000" is success.
 * Codes follow care.shp.common.constants.ErrorCode and the screens that read them:
 * 9002 no access token, 9003 unknown or finished token (the app logs out), 9004 access token
 * expired while the refresh token still runs (the app logs in again with grant refresh_token).
 * What would go out by SMS or mail is printed to stdout.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Reply;
import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.Mail;
import care.shp.stubserver.Store.Otp;
import care.shp.stubserver.Store.Session;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

final class Api {
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static final Map<String, String> MESSAGES = Map.ofEntries(
            Map.entry("0000", "성공"),
            Map.entry("404", "없는 주소입니다."),
            Map.entry("9001", "잘못된 요청입니다."),
            Map.entry("9002", "로그인 정보가 없습니다."),
            Map.entry("9003", "로그인이 만료되었습니다. 다시 로그인해 주세요."),
            Map.entry("9004", "로그인 정보를 갱신해야 합니다."),
            Map.entry("9201", "이미 가입된 아이디입니다."),
            Map.entry("9202", "가입된 사용자가 없습니다."),
            Map.entry("9203", "인증번호를 먼저 요청해 주세요."),
            Map.entry("9204", "인증번호를 5회 이상 틀렸습니다."),
            Map.entry("9205", "인증번호가 맞지 않습니다."),
            Map.entry("9206", "인증번호 유효시간 3분이 지났습니다."),
            Map.entry("9208", "인증 후 30분이 지났습니다. 처음부터 다시 해 주세요."),
            Map.entry("9209", "비밀번호는 아이디와 같을 수 없습니다."),
            Map.entry("9210", "현재 비밀번호와 같습니다."),
            Map.entry("9211", "최근에 쓴 비밀번호입니다."),
            Map.entry("9212", "SNS 토큰이 올바르지 않습니다."),
            Map.entry("9216", "가입된 사용자가 없습니다."),
            Map.entry("9220", "로그인을 5회 이상 실패했습니다. 비밀번호를 다시 설정해 주세요."),
            Map.entry("9221", "아이디 또는 비밀번호가 맞지 않습니다."),
            Map.entry("9222", "refresh token 을 알 수 없습니다."),
            Map.entry("9223", "인증번호는 1분 뒤에 다시 요청할 수 있습니다."),
            Map.entry("9225", "이미 가입된 SNS 계정입니다."),
            Map.entry("9226", "비밀번호가 맞지 않습니다."),
            Map.entry("9227", "revoke token 을 알 수 없습니다."),
            Map.entry("9228", "다른 기기에서 로그인 중입니다."),
            Map.entry("9229", "휴면 계정입니다."),
            Map.entry("9241", "인증 메일은 1분 뒤에 다시 요청할 수 있습니다."),
            Map.entry("9242", "인증 메일 정보가 없습니다."),
            Map.entry("9243", "인증 메일 유효시간 10분이 지났습니다."),
            Map.entry("9244", "메일 인증이 끝나지 않았습니다."),
            Map.entry("9250", "SNS 계정은 비밀번호 찾기를 할 수 없습니다."),
            Map.entry("9751", "이미 입력된 수면 기록이 있습니다."),
            Map.entry("9999", "서버 오류입니다."));

    private final Store store;
    private final HomeApi home;
    private final MealApi meals;
    private final long accessTtl;
    private final long refreshTtl;
    private final Map<String, Function<Req, Map<String, Object>>> open = new HashMap<>();
    private final Map<String, BiFunction<Req, User, Map<String, Object>>> signed = new HashMap<>();
    private final WebApi web;
    private final CoachingApi coaching;
    private final ChallengeApi challenge;
    final MenuApi menuApi;
    private final WearableApi wearable;

    Api(Store store, long accessTtl, long refreshTtl) {
        this.store = store;
        this.accessTtl = accessTtl;
        this.refreshTtl = refreshTtl;
        this.web = new WebApi(store, this::auth);
        open.put("GET /api/device/app-version", this::appVersion);
        open.put("POST /oauth/token", this::token);
        open.put("POST /oauth/validate", this::validate);
        open.put("POST /oauth/revoke", this::revoke);
        open.put("POST /api/users/check/email", this::checkEmail);
        open.put("GET /api/users/check/register", this::checkSns);
        open.put("POST /api/users/getOtp", this::getOtp);
        open.put("POST /api/users/validUserOtp", this::validOtp);
        open.put("POST /api/users/restore", this::restore);
        open.put("POST /api/users/sendAuthMail", this::sendMail);
        open.put("POST /api/users/checkAuthMail", this::checkMail);
        open.put("POST /api/users/simple/register", this::register);
        open.put("POST /api/member/password/modify", this::passwordModify);
        open.put("POST /api/log/crash", this::crashLog);
        signed.put("GET /api/profile", this::profile);
        signed.put("GET /api/menu/info", this::menu);
        signed.put("GET /api/home/info/v3", this::homeInfo);
        signed.put("GET /api/profile/password/update/delay", this::passwordDelay);
        signed.put("POST /api/home/goal/complete", this::goalComplete);
        signed.put("GET /api/terms/list", this::termsList);
        signed.put("POST /api/terms/update", this::termsUpdate);
        coaching = new CoachingApi(store);
        coaching.register(open, signed);
        challenge = new ChallengeApi(store, coaching);
        challenge.register(signed);
        (meals = new MealApi(store)).register(signed);
        home = new HomeApi(store, challenge, meals, this);
        home.register(signed);
        new MallApi(store).register(open, signed);
        new ActivityApi(store).register(signed);
        (menuApi = new MenuApi(store, this, web)).register(signed);
        (wearable = new WearableApi(store)).register(signed);
        new SensorApi(store).register(signed);
        new GxApi(store, menuApi, web).register(signed);
    }

    Reply handle(Req r) {
        String key = r.method + " " + r.path;
        if (open.containsKey(key)) return Reply.json(200, open.get(key).apply(r));
        if (signed.containsKey(key)) {
            Object user = auth(r.headers.get("access_token"));
            return Reply.json(200, user instanceof User u ? signed.get(key).apply(r, u) : fail((String) user));
        }
        if (r.method.equals("GET") && r.path.startsWith("/web/setting/") && termsPage(r).status == 200) return termsPage(r);
        Reply page = web.handle(r);
        if (page != null) return page;
        if (r.method.equals("GET") && r.path.equals("/mail/confirm")) return confirmMail(r);
        if (r.method.equals("GET") && r.path.equals(MallApi.PAY_PAGE)) return new MallApi(store).payPage(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/profile/")) return profileImage(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/coaching/")) return coaching.file(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/challenge/")) return challenge.file(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/article/")) return home.articlePicture(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/meal/")) return meals.photo(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/inquiry/")) return menuApi.inquiryFile(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/band/")) return wearable.firmwareFile(r);
        if (r.method.equals("GET") && r.path.startsWith("/files/picture/")) return picture(r);
        return Reply.json(404, fail("404"));
    }

    /** A placeholder picture the seed names (stubs/server/pictures: a solid colour with a word). */
    private Reply picture(Req r) {
        java.nio.file.Path f = store.pictures.resolve(r.path.substring("/files/picture/".length())).normalize();
        if (!f.startsWith(store.pictures) || !java.nio.file.Files.isRegularFile(f)) return Reply.json(404, fail("404"));
        Reply reply = new Reply();
        reply.status = 200;
        reply.type = "image/png";
        try {
            reply.body = java.nio.file.Files.readAllBytes(f);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return reply;
    }

    /** The user of a live access token, or the code the app expects for this token. */
    private Object auth(String token) {
        if (token == null || token.isEmpty()) return "9002";
        String refresh = store.accessIndex.get(token);
        Session s = refresh == null ? null : store.sessions.get(refresh);
        if (s == null || s.refreshExp < now()) return "9003";
        User u = store.users.get(s.usrId);
        if (u == null || u.dormant) return "9003";
        if (!token.equals(s.accessToken) || s.accessExp < now()) return "9004";
        return u;
    }

    // ---------------------------------------------------------------- start, sign-in, sign-out

    /** VersionCheckModel: isForce is Y when the app's version (header "app") is below the minimum. */
    private Map<String, Object> appVersion(Req r) {
        JsonObject v = store.seed.getAsJsonObject("appVersion");
        String app = r.headers.get("app");
        boolean force = app != null && compareVersions(app, str(v, "minVersionName")) < 0;
        return ok("appVersion", map("versionName", str(v, "versionName"), "isForce", force ? "Y" : "N",
                "platform", r.headers.getOrDefault("platform", "C02601"), "url", str(v, "url"),
                "wearVersion", map("wearVrsnNmbr", str(v, "wearVrsnNmbr"), "wearMinVrsnCode", str(v, "wearMinVrsnCode"))));
    }

    /** LoginModel: grant_type password (e-mail and password, or "kakao"/"facebook" and the SNS token) or refresh_token. */
    private Map<String, Object> token(Req r) {
        if (!"shpapp".equals(r.get("client_id")) || !"shpapp".equals(r.get("client_secret"))) return fail("9001");
        if ("refresh_token".equals(r.get("grant_type"))) {
            Session s = store.sessions.get(nz(r.get("refresh_token")));
            User u = s == null ? null : store.users.get(s.usrId);
            if (u == null || s.refreshExp < now()) return fail("9222");
            store.renew(s, accessTtl);
            System.out.println("[LOGIN] " + u.usrId + ": new access token from refresh token");
            return loginReply(u, s, r);
        }
        if (!"password".equals(r.get("grant_type"))) return fail("9001");
        String username = nz(r.get("username"));
        String password = r.get("password");
        User u;
        if (username.equals("kakao") || username.equals("facebook")) {
            u = password == null ? null : store.findSns(username, password);
            if (u == null) return fail("9216");
        } else {
            u = store.users.get(id(username));
            if (u == null) return fail("9216");
            if (u.loginFails >= 5) return fail("9220");
            if (!Store.matches(password, u.pwHash)) {
                u.loginFails++;
                return fail(u.loginFails >= 5 ? "9220" : "9221");
            }
            u.loginFails = 0;
        }
        if (u.dormant) return fail("9229");
        String device = r.get("deviceId");
        List<Session> mine = new ArrayList<>();
        boolean elsewhere = false;
        for (Session s : store.sessions.values()) {
            if (!s.usrId.equals(u.usrId) || s.refreshExp < now()) continue;
            mine.add(s);
            elsewhere |= !String.valueOf(s.deviceId).equals(String.valueOf(device));
        }
        if (elsewhere && !"true".equals(r.get("duplication_login"))) return fail("9228");
        mine.forEach(store::endSession);
        Session s = store.newSession(u, device, accessTtl, refreshTtl);
        System.out.println("[LOGIN] " + u.usrId + " on device " + device);
        return loginReply(u, s, r);
    }

    private Map<String, Object> loginReply(User u, Session s, Req r) {
        return ok("resultToken", map("access_token", s.accessToken, "token_type", "bearer",
                        "refresh_token", s.refreshToken, "expires_in", (s.accessExp - now()) / 1000),
                "profile", profileOf(u, r), "finalReport", false, "avaPoint", u.avaPoint, "rptReadChk", false);
    }

    /** TokenValidateModel: token in the body (the header access_token when absent); the app stores the profile. */
    private Map<String, Object> validate(Req r) {
        String token = r.get("token") != null ? r.get("token") : r.headers.get("access_token");
        Object user = auth(token);
        if (!(user instanceof User u)) return fail((String) user);
        return ok("profile", profileOf(u, r), "rptReadChk", false, "finalReport", false, "avaPoint", u.avaPoint);
    }

    /** LogoutModel: ends the session of the access token. */
    private Map<String, Object> revoke(Req r) {
        String refresh = store.accessIndex.get(nz(r.get("token")));
        Session s = refresh == null ? null : store.sessions.get(refresh);
        if (s == null) return fail("9227");
        store.endSession(s);
        System.out.println("[LOGOUT] " + s.usrId);
        return ok();
    }

    // ---------------------------------------------------------------- sign-up and its checks

    /** EmailCheckModel */
    private Map<String, Object> checkEmail(Req r) {
        String usrId = id(r.get("usrId"));
        if (usrId.isEmpty()) return fail("9001");
        return store.users.containsKey(usrId) ? fail("9201") : ok();
    }

    /** SnsAccountModel: success means the SNS account is not registered yet. */
    private Map<String, Object> checkSns(Req r) {
        String type = r.get("snsType");
        String token = r.get("snsToken");
        if (!("kakao".equals(type) || "facebook".equals(type)) || token == null || token.isBlank() || token.equals("null")) {
            return fail("9212");
        }
        return store.findSns(type, token) != null ? fail("9225") : ok();
    }

    /** OTPCheckModel(usrId, shpMemberFlag): shpMemberFlag false for sign-up, true for an existing member. */
    private Map<String, Object> getOtp(Req r) {
        String usrId = id(r.get("usrId"));
        if (usrId.isEmpty()) return fail("9001");
        boolean member = "true".equals(r.get("shpMemberFlag"));
        User u = store.users.get(usrId);
        if (!member && u != null) return fail("9201");
        if (member && u == null) return fail("9202");
        Otp last = store.otps.get(usrId);
        if (last != null && now() - last.createdAt < MINUTE) return fail("9223");
        Otp o = new Otp();
        o.usrId = usrId;
        o.code = Store.digits(6);
        o.createdAt = now();
        store.otps.put(usrId, o);
        System.out.println("[SMS] to the phone of " + usrId + ":\n[Web발신]\n[SHP] 인증번호 (" + o.code + ")를 3분 안에 입력해 주세요.");
        return ok("data", authData(u, o.createdAt));
    }

    /** OTPCheckModel(usrId, otpCrtfdNmbr, shpMemberFlag) */
    private Map<String, Object> validOtp(Req r) {
        String usrId = id(r.get("usrId"));
        String err = verifyOtp(usrId, r.get("otpCrtfdNmbr"));
        return err != null ? fail(err) : ok("data", authData(store.users.get(usrId), store.otps.get(usrId).createdAt));
    }

    /** OTPCheckModel restore forms: by OTP (company), by mailAuthSeq (person), or an SNS account after its SNS login. */
    private Map<String, Object> restore(Req r) {
        String usrId = id(r.get("usrId"));
        User u = store.users.get(usrId);
        if (u == null) return fail("9202");
        String otp = r.get("otpCrtfdNmbr");
        int seq = intOf(r.get("mailAuthSeq"));
        String err;
        if (otp != null) err = verifyOtp(usrId, otp);
        else if (seq > 0) err = confirmedMail(usrId, seq, "C09502", "C09503");
        else err = u.isSns() && u.usrClsfctnCd.equals(r.get("usrClsfctnCd")) ? null : "9203";
        if (err != null) return fail(err);
        u.dormant = false;
        System.out.println("[RESTORE] " + usrId + " is active again");
        return ok();
    }

    /** SendAuthMailModel(usrId, authTypCd): C09501 sign-up, C09502 password search, C09503 dormant account. */
    private Map<String, Object> sendMail(Req r) {
        String usrId = id(r.get("usrId"));
        String type = nz(r.get("authTypCd"));
        if (usrId.isEmpty() || !List.of("C09501", "C09502", "C09503").contains(type)) return fail("9001");
        User u = store.users.get(usrId);
        if (type.equals("C09501") && u != null) return fail("9201");
        if (!type.equals("C09501") && u == null) return fail("9202");
        if (type.equals("C09502") && u.isSns()) return fail("9250");
        for (Mail m : store.mails.values()) {
            if (m.usrId.equals(usrId) && m.authTypCd.equals(type) && now() - m.createdAt < MINUTE) return fail("9241");
        }
        Mail m = new Mail();
        m.seq = ++store.lastMailSeq;
        m.usrId = usrId;
        m.authTypCd = type;
        m.key = Store.token().substring(0, 16);
        m.createdAt = now();
        store.mails.put(m.seq, m);
        System.out.println("[MAIL] to " + usrId + ": [SHP] 이메일 인증\n  10분 안에 아래 링크를 열면 인증이 끝납니다.\n  "
                + r.base() + "/mail/confirm?seq=" + m.seq + "&key=" + m.key);
        return ok("mailAuthSeq", m.seq, "data", authData(u, m.createdAt));
    }

    /** SendAuthMailModel(usrId, authTypCd, mailAuthSeq): has the link of that mail been opened? */
    private Map<String, Object> checkMail(Req r) {
        String usrId = id(r.get("usrId"));
        int seq = intOf(r.get("mailAuthSeq"));
        String err = mailState(usrId, seq, nz(r.get("authTypCd")));
        return err != null ? fail(err) : ok("mailAuthSeq", seq, "data", authData(store.users.get(usrId), store.mails.get(seq).createdAt));
    }

    /** The link printed with each mail. */
    private Reply confirmMail(Req r) {
        Mail m = store.mails.get(intOf(r.query.get("seq")));
        if (m == null || !m.key.equals(r.query.get("key"))) return Reply.html(404, "메일 인증", "<p>잘못된 링크입니다.</p>");
        if (m.confirmedAt == 0 && now() - m.createdAt > 10 * MINUTE) {
            return Reply.html(200, "메일 인증", "<p>10분이 지났습니다. 앱에서 메일을 다시 요청해 주세요.</p>");
        }
        if (m.confirmedAt == 0) m.confirmedAt = now();
        System.out.println("[MAIL] link of mail " + m.seq + " opened for " + m.usrId);
        return Reply.html(200, "메일 인증", "<p>인증이 끝났습니다. 앱으로 돌아가 주세요.</p>");
    }

    /** RegisterProfileModel (multipart): company by verified OTP, person by opened mail, or Kakao / Facebook. */
    private Map<String, Object> register(Req r) {
        String snsType = r.get("snsType");
        boolean sns = "kakao".equals(snsType) || "facebook".equals(snsType);
        String usrId = id(r.get("usrId"));
        String otp = r.get("otpCrtfdNmbr");
        if (!usrId.isEmpty() && store.users.containsKey(usrId)) return fail("9201");
        String cls;
        String err = null;
        if (sns) {
            String token = r.get("snsToken");
            if (token == null || token.isBlank()) return fail("9212");
            if (store.findSns(snsType, token) != null) return fail("9225");
            cls = snsType.equals("kakao") ? "C02903" : "C02902";
        } else if (otp != null) {
            err = verifiedOtp(usrId, otp);
            cls = "C02901";
        } else {
            err = confirmedMail(usrId, intOf(r.get("mailAuthSeq")), "C09501");
            cls = r.get("usrClsfctnCd") != null ? r.get("usrClsfctnCd") : "C02904";
        }
        if (err != null) return fail(err);
        String password = r.get("password");
        if (!sns && (usrId.isEmpty() || password == null || password.isEmpty())) return fail("9001");

        User u = Store.newUser(usrId.isEmpty() ? snsType + "-" + Store.token().substring(0, 8) : usrId, cls);
        if (!sns) u.pwHash = Store.hash(password);
        if (sns) {
            u.snsType = snsType;
            u.snsToken = r.get("snsToken");
        }
        u.nickName = r.get("nickName") != null && !r.get("nickName").isBlank() ? r.get("nickName") : u.usrId.split("@")[0];
        u.gender = r.get("gender");
        u.birthDate = r.get("birthDate");
        Multipart.Part image = r.form.get("profileImage");
        if (image != null && image.data.length > 0) u.profileImage = Base64.getEncoder().encodeToString(image.data);
        String trms = r.get("trmsJson");
        if (trms != null) applyTerms(u, JsonParser.parseString(trms).getAsJsonArray());
        if (missingRequiredTerms(u)) return fail("9001");
        store.add(u);
        store.otps.remove(usrId);
        System.out.println("[SIGNUP] " + u.usrId + " (" + cls + ") member " + u.memberNo);
        JsonObject codes = store.seed.getAsJsonObject("codes");
        return ok("profile", profileOf(u, r), "vsrnLst", codes.get("vsrnLst"), "gendarInfo", codes.get("gendarInfo"),
                "hospitalInfo", codes.get("hospitalInfo"), "avaPoint", u.avaPoint);
    }

    /** PasswordUpdateModel: by a verified OTP (company) or an opened password-search / dormant mail (person). */
    private Map<String, Object> passwordModify(Req r) {
        String usrId = id(r.get("usrId"));
        User u = store.users.get(usrId);
        if (u == null) return fail("9202");
        String otp = r.get("otpCrtfdNmbr");
        int seq = intOf(r.get("mailAuthSeq"));
        String err = otp != null ? verifiedOtp(usrId, otp) : confirmedMail(usrId, seq, "C09502", "C09503");
        if (err != null) return fail(err);
        String pw = r.get("newPassword");
        if (pw == null || pw.isEmpty()) return fail("9001");
        if (pw.equalsIgnoreCase(usrId) || pw.equalsIgnoreCase(usrId.split("@")[0])) return fail("9209");
        if (Store.matches(pw, u.pwHash)) return fail("9210");
        for (String old : u.oldPwHashes) {
            if (Store.matches(pw, old)) return fail("9211");
        }
        if (u.pwHash != null) u.oldPwHashes.add(0, u.pwHash);
        while (u.oldPwHashes.size() > 3) u.oldPwHashes.remove(3);
        u.pwHash = Store.hash(pw);
        u.pwChangedAt = now();
        u.pwDelayUntil = 0;
        u.loginFails = 0;
        store.otps.remove(usrId);
        if (otp == null) store.mails.remove(seq);
        System.out.println("[PASSWORD] " + usrId + " has a new password");
        return ok();
    }

    /** CrashErrorLogModel: the app reports failed requests here. */
    private Map<String, Object> crashLog(Req r) {
        System.out.println("[CRASH] " + r.get("errTypeCd") + " " + r.get("checkUpDate") + "\n" + r.get("errLog"));
        return ok();
    }

    // ---------------------------------------------------------------- first reads of GroundActivity

    /** ProfileModel */
    private Map<String, Object> profile(Req r, User u) {
        JsonObject codes = store.seed.getAsJsonObject("codes");
        return ok("profile", profileOf(u, r), "hospitalInfo", codes.get("hospitalInfo"), "vsrnLst", codes.get("vsrnLst"),
                "workFormInfo", codes.get("workFormInfo"), "avaPoint", u.avaPoint);
    }

    /** MenuModel: the seed's menu groups with the user's name and picture; the mission flag (mssnYn) for the program's members. */
    private Map<String, Object> menu(Req r, User u) {
        return ok("menuInfo", map("prflImgUrl", imageUrl(u, r), "usrId", u.usrId, "usrNcknm", u.nickName,
                "prflImgYn", u.profileImage != null ? "Y" : "N", "menuList", coaching.menuFor(u, challenge.joinedAny(u), menuApi.menuOf(u)),
                "afYn", "N", "mssnYn", coaching.isMember(u) ? "Y" : "N", "clgYn", "N", "onprgYn", "N"));
    }

    /** HomeInfoModel: popups of the home screen (terms to agree again, password change reminder, seed lists). */
    private Map<String, Object> homeInfo(Req r, User u) {
        JsonObject h = store.seed.getAsJsonObject("home");
        boolean pwOld = u.pwHash != null && now() - u.pwChangedAt > 90 * DAY && now() > u.pwDelayUntil;
        return ok("goalPopupYn", "N", "reGoalPopupYn", "N", "passwordChangeYn", pwOld ? "Y" : "N",
                "trmsReAgrmntYn", missingRequiredTerms(u) ? "Y" : "N", "notices", to(r, u, h, "notices"),
                "events", to(r, u, h, "events"), "surveys", to(r, u, h, "surveys"), "holidayList", h.get("holidayList"));
    }

    /** The seed's popups of that kind addressed to the member (their "to"), a notice's or event's picture at its address here. */
    private static JsonArray to(Req r, User u, JsonObject home, String kind) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : home.getAsJsonArray(kind)) {
            if (!e.getAsJsonObject().getAsJsonArray("to").contains(new com.google.gson.JsonPrimitive(u.usrId))) continue;
            JsonObject popup = e.getAsJsonObject().deepCopy();
            JsonElement picture = popup.remove("picture");
            JsonArray urls = new JsonArray();
            if (picture != null) urls.add(r.base() + "/files/picture/" + picture.getAsString());
            if (!urls.isEmpty() && kind.equals("notices")) popup.add("filePath", urls.get(0));
            if (!urls.isEmpty() && kind.equals("events")) popup.add("imgUrlList", urls);
            mine.add(popup);
        }
        return mine;
    }

    /** PwdUpdateDelayModel: "later" on the password change reminder. */
    private Map<String, Object> passwordDelay(Req r, User u) {
        u.pwDelayUntil = now() + 30 * DAY;
        System.out.println("[PASSWORD] " + u.usrId + " is reminded again in 30 days");
        return ok();
    }

    /** GoalCompleteModel: goal types C10501 (steps) and C10502 (water) reached today. */
    private Map<String, Object> goalComplete(Req r, User u) {
        Map<String, Integer> today = u.goalsDone.computeIfAbsent(today(), k -> new LinkedHashMap<>());
        for (JsonElement e : array(r, "goalHistList")) {
            JsonObject g = e.getAsJsonObject();
            today.put(str(g, "goalType"), g.get("goalValue").getAsInt());
        }
        return ok();
    }

    // ---------------------------------------------------------------- terms

    /** UseTermsListModel: required terms, then the optional ones as groups (mail consent as a child). */
    private Map<String, Object> termsList(Req r, User u) {
        List<Object> required = new ArrayList<>();
        Map<String, Object> selection = new LinkedHashMap<>();
        for (JsonObject t : store.termsOf(u)) {
            String no = str(t, "trmsNmbr");
            Map<String, Object> item = map("name", str(t, "name"), "id", no, "agreementYn", u.terms.getOrDefault(no, "N"),
                    "termsUrl", t.has("page") ? r.base() + str(t, "page") : null);
            if (t.get("required").getAsBoolean()) {
                required.add(item);
                continue;
            }
            List<Object> list = new ArrayList<>();
            if (t.has("email")) {
                list.add(map("name", "이메일 수신 동의", "id", no, "agreementYn", u.terms.getOrDefault(no, "N"),
                        "emailAgreementYn", u.emailTerms.getOrDefault(no, "N")));
            }
            item.put("list", list);
            selection.put(no, item);
        }
        return ok("termsList", map("requiredValue", required, "selectionValue", selection));
    }

    /** TermsUpdateModel and UseTermsUpdateModel: trms [{trmsNmbr, trmsAgrmntYn, emailAgrmntYn?}] */
    private Map<String, Object> termsUpdate(Req r, User u) {
        applyTerms(u, array(r, "trms"));
        return ok();
    }

    /** The terms pages the sign-up and re-agree screens open (BASE_URL + /web/setting/...view). */
    private Reply termsPage(Req r) {
        String title = null;
        Set<String> parts = new LinkedHashSet<>();
        for (JsonElement e : store.seed.getAsJsonArray("terms")) {
            JsonObject t = e.getAsJsonObject();
            if (!r.path.equals(str(t, "page"))) continue;
            if (title == null) title = str(t, "name");
            parts.add("<h4>" + str(t, "name") + "</h4><p>" + str(t, "text") + "</p>");
        }
        return title == null ? Reply.html(404, "약관", "<p>없는 약관입니다.</p>") : Reply.html(200, title, String.join("", parts));
    }

    private void applyTerms(User u, JsonArray trms) {
        for (JsonElement e : trms) {
            JsonObject t = e.getAsJsonObject();
            String no = str(t, "trmsNmbr");
            if (no == null) continue;
            if (str(t, "trmsAgrmntYn") != null) u.terms.put(no, str(t, "trmsAgrmntYn"));
            JsonObject seedTerm = store.termsOf(u).stream().filter(s -> no.equals(str(s, "trmsNmbr"))).findFirst().orElse(null);
            if (seedTerm != null && seedTerm.has("email") && str(t, "emailAgrmntYn") != null) u.emailTerms.put(no, str(t, "emailAgrmntYn"));
        }
        u.termsAgreedOn = today();
    }

    /** A required term not agreed, or revised (seed "revised", yyyyMMdd) after the user's last agreement. */
    private boolean missingRequiredTerms(User u) {
        return store.termsOf(u).stream().anyMatch(t -> t.get("required").getAsBoolean() && (!"Y".equals(u.terms.get(str(t, "trmsNmbr")))
                || t.has("revised") && (u.termsAgreedOn == null || str(t, "revised").compareTo(u.termsAgreedOn) > 0)));
    }

    // ---------------------------------------------------------------- profile

    /** CommonProfileModel fields; prflSetYn once the user-info popup's birth date, gender, height and weight are known. */
    Map<String, Object> profileOf(User u, Req r) {
        Map<String, Object> p = map("usrId", u.usrId, "memberNo", u.memberNo, "nickName", u.nickName, "userName", u.userName,
                "gender", u.gender, "birthDate", u.birthDate, "height", u.height, "weight", u.weight,
                "usrClsfctnCd", u.usrClsfctnCd, "intnClsfctnCd", u.isCompany() ? "C03001" : "C03002",
                "profileImgUrl", imageUrl(u, r), "prflSetYn", u.height > 0 && u.weight > 0 && u.birthDate != null && u.gender != null ? "Y" : "N", "debugYn", "N",
                "ftnsCardNo", u.ftnsCardNo);
        Integer age = age(u.birthDate);
        if (age != null) p.put("age", age);
        if (store.piifCerts.containsKey(u.usrId)) p.put("piProfileInfo", store.piifCerts.get(u.usrId));
        p.putAll(coaching.profileFields(u));
        p.putAll(menuApi.profileFields(u));
        return p;
    }

    private static String imageUrl(User u, Req r) {
        return u.profileImage == null ? null : r.base() + "/files/profile/" + u.memberNo;
    }

    private Reply profileImage(Req r) {
        String memberNo = r.path.substring("/files/profile/".length());
        for (User u : store.users.values()) {
            if (memberNo.equals(u.memberNo) && u.profileImage != null) {
                Reply reply = new Reply();
                reply.status = 200;
                reply.body = Base64.getDecoder().decode(u.profileImage);
                reply.type = reply.body.length > 0 && reply.body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                return reply;
            }
        }
        return Reply.json(404, fail("404"));
    }

    /** birthDate starts with the year (yyyyMMdd, or a year from the Kakao age range). */
    private static Integer age(String birthDate) {
        if (birthDate == null || !birthDate.matches("\\d{4}.*")) return null;
        int year = Integer.parseInt(birthDate.substring(0, 4));
        return year > 1900 ? LocalDate.now().getYear() - year : null;
    }

    /** Basal metabolic rate (Mifflin-St Jeor) from the profile; 0 while height, weight or age is missing. */
    static long bmr(User u) {
        Integer age = age(u.birthDate);
        if (u.height <= 0 || u.weight <= 0 || age == null) return 0;
        return Math.round(10 * u.weight + 6.25 * u.height - 5 * age + ("C01602".equals(u.gender) ? -161 : 5));
    }

    // ---------------------------------------------------------------- codes by SMS and mail

    private String verifyOtp(String usrId, String code) {
        Otp o = store.otps.get(usrId);
        if (o == null) return "9203";
        if (o.fails >= 5) return "9204";
        if (now() - o.createdAt > 3 * MINUTE) return "9206";
        if (!o.code.equals(code)) return ++o.fails >= 5 ? "9204" : "9205";
        o.verifiedAt = now();
        return null;
    }

    /** An OTP already verified with this number; the next step must follow within 30 minutes. */
    private String verifiedOtp(String usrId, String code) {
        Otp o = store.otps.get(usrId);
        if (o == null || o.verifiedAt == 0 || !o.code.equals(code)) return "9203";
        return now() - o.verifiedAt > 30 * MINUTE ? "9208" : null;
    }

    private String mailState(String usrId, int seq, String... types) {
        Mail m = store.mails.get(seq);
        if (m == null || !m.usrId.equals(usrId) || !List.of(types).contains(m.authTypCd)) return "9242";
        if (m.confirmedAt == 0) return now() - m.createdAt > 10 * MINUTE ? "9243" : "9244";
        return null;
    }

    /** A mail whose link was opened; the next step must follow within 30 minutes. */
    private String confirmedMail(String usrId, int seq, String... types) {
        String err = mailState(usrId, seq, types);
        if (err == null && now() - store.mails.get(seq).confirmedAt > 30 * MINUTE) return "9208";
        return err;
    }

    private static Map<String, Object> authData(User u, long created) {
        String date = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(created));
        return map("otpCreateDate", date, "username", u != null ? u.userName : null, "isDrmtUserYn", u != null && u.dormant ? 1 : 0);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> ok(Object... fields) {
        Map<String, Object> m = map("code", "0000", "message", MESSAGES.get("0000"));
        m.putAll(map(fields));
        return m;
    }

    static Map<String, Object> fail(String code) {
        return map("code", code, "message", MESSAGES.getOrDefault(code, MESSAGES.get("9999")));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static JsonArray array(Req r, String key) {
        if (r.json == null || !r.json.has(key)) throw new IllegalStateException("no " + key);
        return r.json.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** User ids are e-mail addresses, compared without case. */
    private static String id(String s) {
        return nz(s).trim().toLowerCase(Locale.ROOT);
    }

    private static int intOf(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
