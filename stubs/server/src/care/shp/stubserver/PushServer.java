/*
 * Stand-in for the push SDK's server (com.valtarel.sdk, assets/apms.properties api_server_url),
 * which is not available. Served beside the phone's server stand-in under /apms/ (the setting
 * apms.serverUrl points the SDK at it). It answers what the SDK posts (api/APIManager): a form
 * field "d", encrypted with SA2Enc (stubs/java/com/valtarel/sdk/common/security) under the fixed
 * key for deviceCert.m, else {"id": appUserId, "data": params encrypted with the device's key};
 * replies are plain JSON {"code": "000" | error code, "msg", ...}. The licence, kill switch and app
 * block it hands out are the seed's for the app key ("apms" in seed.json), and the SDK checks them.
 */
package care.shp.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class PushServer {
    /** The key the SDK encrypts device registrations (and the outer layer of every request) with. */
    private static final String FIXED_KEY = "PLACEHOLDER_SALT_KEY";

    /** A device the SDK registered (deviceCert.m), by the appUserId handed out. */
    static final class Device {
        String appUserId, encKey, appKey, uuid, pushToken, custId;
        final Map<String, String> reads = new LinkedHashMap<>();
    }

    private final JsonObject apps;
    final Map<String, Device> devices = new LinkedHashMap<>();

    PushServer(Store store) {
        JsonObject apms = store.seed.getAsJsonObject("apms");
        apps = apms != null ? apms.getAsJsonObject("apps") : new JsonObject();
    }

    void serve(HttpExchange ex) throws IOException {
        String api = ex.getRequestURI().getPath().replaceFirst("^.*/", "");
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(api, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("d"));
        }
        System.out.println("[APMS] " + api + " -> " + reply.get("code"));
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Map<String, Object> answer(String api, String d) {
        if (d == null) return fail("100", "no parameters");
        String outer = decrypt(d, FIXED_KEY);
        if (outer == null) return fail("103", "cannot decrypt");
        JsonObject params = JsonParser.parseString(outer).getAsJsonObject();
        if (api.equals("deviceCert.m")) return deviceCert(params);
        Device device = devices.get(text(params, "id"));
        if (device == null) return fail("901", "unknown device");
        String inner = decrypt(text(params, "data"), device.encKey);
        if (inner == null) return fail("103", "cannot decrypt");
        params = JsonParser.parseString(inner).getAsJsonObject();
        JsonObject app = apps.getAsJsonObject(device.appKey);
        if ("E".equals(text(app, "license")) || "Y".equals(text(app, "sdkHalt"))) return fail("907", "license expired");
        return switch (api) {
            case "readMsg.m" -> readMsg(device, params);
            default -> fail("109", "unknown api " + api);
        };
    }

    /** Registers the device of a known app key: its user id and key, and the app's licence and switches. */
    private Map<String, Object> deviceCert(JsonObject p) {
        JsonObject app = apps.getAsJsonObject(text(p, "appKey"));
        if (app == null) return fail("102", "unknown app key");
        Device device = devices.values().stream().filter(x -> x.uuid.equals(text(p, "uuid"))).findFirst().orElse(null);
        if (device == null) {
            device = new Device();
            device.appUserId = String.valueOf(devices.size() + 1);
            device.encKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            devices.put(device.appUserId, device);
        }
        device.appKey = text(p, "appKey");
        device.uuid = text(p, "uuid");
        device.pushToken = text(p, "pushToken");
        device.custId = text(p, "custId");
        Map<String, Object> r = ok();
        r.put("appUserId", device.appUserId);
        r.put("encKey", device.encKey);
        for (String k : new String[] {"license", "sdkHalt", "appDeny", "trackable", "msgFlag", "notiFlag", "mktFlag",
                "privateFlag", "privateProtocol", "collectApiLogFlag", "collectPrivateLogFlag", "etqStart", "etqEnd"}) {
            r.put(k, text(app, k));
        }
        return r;
    }

    /** Read receipts: {"reads": [{"msgId", "readDate"}]} (or userMsgIds) are kept for the device. */
    private Map<String, Object> readMsg(Device device, JsonObject p) {
        JsonArray reads = p.has("reads") ? p.getAsJsonArray("reads") : p.has("userMsgIds") ? p.getAsJsonArray("userMsgIds") : null;
        if (reads == null || reads.isEmpty()) return fail("102", "no reads");
        for (JsonElement e : reads) {
            String id = e.isJsonObject() ? text(e.getAsJsonObject(), "msgId") : e.getAsString();
            String date = e.isJsonObject() ? text(e.getAsJsonObject(), "readDate") : "";
            device.reads.put(id, date);
            System.out.println("[APMS] message " + id + " read on device " + device.appUserId + " at " + date);
        }
        return ok();
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", "000");
        r.put("msg", "success");
        return r;
    }

    private static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** SA2Dec's cipher: AES-128/CBC/PKCS5, key and IV the key text's bytes zero-padded to 16, Base64. */
    private static String decrypt(String text, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
