/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the data it keeps.
 * Users, sessions, one-time codes and mail confirmations live in memory. With --state FILE they
 * are written to that JSON file after each request and read back at start. The seed file
 * (menu, terms, codes, home lists, seed users) is read once at start and never written.
 */
package care.shp.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class Store {
    static final class User {
        String usrId;
        String pwHash;                  // null for Kakao / Facebook accounts
        List<String> oldPwHashes = new ArrayList<>();
        String usrClsfctnCd;            // C02901 company, C02902 Facebook, C02903 Kakao, C02904 person
        String snsType;
        String snsToken;
        String nickName;
        String userName;
        String gender;
        String birthDate;
        double height;
        double weight;
        String memberNo;
        String ftnsCardNo;              // fitness card number (seed "fitnessCards")
        String profileImage;            // base64 of the uploaded picture
        boolean dormant;
        int loginFails;
        int avaPoint;
        long createdAt;
        long pwChangedAt;
        long pwDelayUntil;
        Map<String, String> terms = new LinkedHashMap<>();       // terms number -> Y/N
        Map<String, String> emailTerms = new LinkedHashMap<>();  // terms number -> Y/N (mail consent)
        String termsAgreedOn;                                      // yyyyMMdd of the last agreement
        Map<String, Map<String, Integer>> goalsDone = new LinkedHashMap<>(); // yyyyMMdd -> goal type -> value

        boolean isSns() {
            return "C02902".equals(usrClsfctnCd) || "C02903".equals(usrClsfctnCd);
        }

        boolean isCompany() {
            return "C02901".equals(usrClsfctnCd);
        }
    }

    static final class Session {
        String usrId;
        String deviceId;
        String accessToken;
        String refreshToken;
        long accessExp;
        long refreshExp;
    }

    static final class Otp {
        String usrId;
        String code;
        long createdAt;
        long verifiedAt;
        int fails;
    }

    static final class Mail {
        int seq;
        String usrId;
        String authTypCd;               // C09501 sign-up, C09502 password search, C09503 dormant
        String key;
        long createdAt;
        long confirmedAt;
    }

    Map<String, User> users = new LinkedHashMap<>();
    Map<String, Session> sessions = new LinkedHashMap<>();    // refresh token -> session
    Map<String, String> accessIndex = new LinkedHashMap<>();  // access token, current or replaced -> refresh token
    Map<String, Otp> otps = new LinkedHashMap<>();            // usrId -> last code sent
    Map<Integer, Mail> mails = new LinkedHashMap<>();
    Map<String, Map<String, Object>> piifCerts = new LinkedHashMap<>(); // usrId -> fitness-centre certificate (WebApi)
    int lastMailSeq;
    int lastMemberNo = 100000;
    Map<String, CoachingApi.Member> coaching = new LinkedHashMap<>();         // usrId -> coaching program state
    Map<String, Map<String, Object>> firestore = new LinkedHashMap<>();      // Firestore document path -> fields
    int lastBoardSeq;
    Map<String, Map<Integer, ChallengeApi.Join>> challenge = new LinkedHashMap<>(); // usrId -> prgSeq -> entry
    java.util.Set<String> challengeSeeded = new java.util.LinkedHashSet<>();        // usrId/prgSeq of seed entries made
    List<ChallengeApi.Cert> challengeCerts = new ArrayList<>();
    int lastAttachSeq;
    Map<String, HomeApi.Home> homes = new LinkedHashMap<>();  // usrId -> what the home screen and diary keep
    Map<String, MealApi.Meals> meals = new LinkedHashMap<>();          // usrId -> meals (MealApi)
    Map<Integer, MealApi.Photo> mealPhotos = new LinkedHashMap<>();    // attachSeq -> picture sent for analysis
    int lastMealPhotoSeq;
    MallApi.Data mall = new MallApi.Data();                    // the mall's baskets and orders
    Map<String, List<JsonObject>> exercises = new LinkedHashMap<>(); // usrId -> exercise records (ActivityApi)
    Map<String, JsonObject> shoes = new LinkedHashMap<>();            // usrId -> shoes (ActivityApi)
    Map<String, JsonObject> bands = new LinkedHashMap<>();            // usrId -> registered band or watch (WearableApi)
    Map<String, List<JsonObject>> bandSleeps = new LinkedHashMap<>(); // usrId -> sleep records synced from the band (WearableApi)
    Map<String, List<String>> treadmills = new LinkedHashMap<>();     // usrId -> treadmill sensors exercised with (SensorApi)

    transient JsonObject seed;
    transient Path file;
    transient Path pictures;                                    // the seed's placeholder pictures (stubs/server/pictures)
    transient String gxAddress;                                 // the GX stand-in's host:port (GxServer, --gx-port)

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    static Store open(Path seedFile, Path stateFile) throws IOException {
        Store store = new Store();
        if (stateFile != null && Files.exists(stateFile)) {
            store = GSON.fromJson(Files.readString(stateFile, StandardCharsets.UTF_8), Store.class);
        }
        store.file = stateFile;
        store.pictures = seedFile.toAbsolutePath().getParent().resolve("pictures");
        store.seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        if (store.seed.has("users")) {
            for (JsonElement e : store.seed.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                String usrId = o.get("usrId").getAsString();
                if (store.users.containsKey(usrId)) continue;
                User u = newUser(usrId, o.get("usrClsfctnCd").getAsString());
                store.add(u);
                u.pwHash = o.has("password") ? hash(o.get("password").getAsString()) : null;
                seedSns(u, o);
                u.nickName = o.has("nickName") ? o.get("nickName").getAsString() : null;
                u.height = o.has("height") ? o.get("height").getAsDouble() : 0;
                u.weight = o.has("weight") ? o.get("weight").getAsDouble() : 0;
                u.dormant = o.has("dormant") && o.get("dormant").getAsBoolean();
                if (o.has("pwChanged")) u.pwChangedAt = java.time.LocalDate.parse(o.get("pwChanged").getAsString(),
                        java.time.format.DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                store.agreeSeedTerms(u, o.has("termsAgreed") ? o.get("termsAgreed").getAsString() : null);
            }
        }
        if (store.seed.has("fitnessCards")) {
            for (Map.Entry<String, JsonElement> e : store.seed.getAsJsonObject("fitnessCards").entrySet()) {
                store.users.get(e.getKey()).ftnsCardNo = e.getValue().getAsString();
            }
        }
        return store;
    }

    /** A seed Kakao (C02903) or Facebook (C02902) member: no password, the token its SNS issues for it. */
    private static void seedSns(User u, JsonObject o) {
        if (!o.has("snsToken")) return;
        u.snsType = u.usrClsfctnCd.equals("C02903") ? "kakao" : "facebook";
        u.snsToken = o.get("snsToken").getAsString();
    }

    /** A seed user has agreed to the required terms of its kind, on termsAgreed (yyyyMMdd) or at start. */
    private void agreeSeedTerms(User u, String on) {
        for (JsonObject t : termsOf(u)) {
            if (t.get("required").getAsBoolean()) u.terms.put(t.get("trmsNmbr").getAsString(), "Y");
        }
        u.termsAgreedOn = on != null ? on : Api.today();
    }

    /** Company accounts agree to terms 6-10 and 17, all others to 12-16 and 18 (see UserAgreeTermFragment). */
    List<JsonObject> termsOf(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("terms")) {
            if (e.getAsJsonObject().get("target").getAsString().equals(u.isCompany() ? "company" : "person")) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Not yet one of users; add() makes it one once it is complete. */
    static User newUser(String usrId, String usrClsfctnCd) {
        User u = new User();
        u.usrId = usrId;
        u.usrClsfctnCd = usrClsfctnCd;
        u.createdAt = u.pwChangedAt = System.currentTimeMillis();
        return u;
    }

    void add(User u) {
        u.memberNo = String.valueOf(++lastMemberNo);
        users.put(u.usrId, u);
    }

    User findSns(String snsType, String snsToken) {
        for (User u : users.values()) {
            if (snsType.equals(u.snsType) && snsToken.equals(u.snsToken)) return u;
        }
        return null;
    }

    Session newSession(User u, String deviceId, long accessTtl, long refreshTtl) {
        long now = System.currentTimeMillis();
        // sessions whose refresh token has run out are dropped with their access tokens
        sessions.values().removeIf(s -> s.refreshExp < now);
        accessIndex.values().removeIf(rt -> !sessions.containsKey(rt));
        Session s = new Session();
        s.usrId = u.usrId;
        s.deviceId = deviceId;
        s.refreshToken = token();
        s.refreshExp = now + refreshTtl;
        sessions.put(s.refreshToken, s);
        renew(s, accessTtl);
        return s;
    }

    void renew(Session s, long accessTtl) {
        s.accessToken = token();
        s.accessExp = System.currentTimeMillis() + accessTtl;
        accessIndex.put(s.accessToken, s.refreshToken);
    }

    void endSession(Session s) {
        sessions.remove(s.refreshToken);
        accessIndex.values().removeIf(rt -> rt.equals(s.refreshToken));
    }

    void save() throws IOException {
        if (file == null) return;
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, GSON.toJson(this), StandardCharsets.UTF_8);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String hash(String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt) + ":" + pbkdf2(password, salt);
    }

    static boolean matches(String password, String stored) {
        if (password == null || stored == null) return false;
        String[] p = stored.split(":");
        return pbkdf2(password, Base64.getDecoder().decode(p[0])).equals(p[1]);
    }

    private static String pbkdf2(String password, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
