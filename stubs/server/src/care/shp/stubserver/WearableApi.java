/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the wearable endpoints (/api/band/*: the band or
 * watch a member registers with its type, firmware, MAC address and name, and unregisters; the band's firmware check)
 * and the sleep records synced from the band (/api/sleep/save/multi). Request fields carry the names of the app's models
 * (PutBandModel, UnBandModel, BandFirmwareUpdateModel, SleepMultiSaveModel). The registered device is kept per user in
 * Store.bands, the synced sleep in Store.bandSleeps; the firmware releases are the seed's "bandFirmware", their images
 * served at their urls (/files/band/...).
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Reply;
import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BiFunction;

import static care.shp.stubserver.Api.map;
import static care.shp.stubserver.Api.ok;

final class WearableApi {
    private final Store store;

    WearableApi(Store store) {
        this.store = store;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("POST /api/band/putBands", this::putBands);
        signed.put("POST /api/band/unBands", this::unBands);
        signed.put("GET /api/band/getFirmware", this::getFirmware);
        signed.put("POST /api/sleep/save/multi", this::sleepSaveMulti);
    }

    /**
     * BandFirmwareUpdateModel (bndVrsnCd the band's model, bndFmVer its firmware version, type its bin type): the
     * newest release of the seed's "bandFirmware" for that model and bin type, with updateYn Y when it is newer than
     * the band's version.
     */
    private Map<String, Object> getFirmware(Req r, User u) {
        JsonObject newest = null;
        for (JsonElement e : store.seed.getAsJsonArray("bandFirmware")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("bndVrsnCd").getAsString().equals(r.get("bndVrsnCd")) && f.get("type").getAsString().equals(r.get("type"))
                    && (newest == null || newer(f.get("bndFmVer").getAsString(), newest.get("bndFmVer").getAsString()))) newest = f;
        }
        boolean update = newest != null && newer(newest.get("bndFmVer").getAsString(), String.valueOf(r.get("bndFmVer")));
        return ok("updateYn", update ? "Y" : "N", "firmware", newest == null ? null : map("bndVrsnCd", newest.get("bndVrsnCd").getAsString(),
                "bndFmVer", newest.get("bndFmVer").getAsString(), "dscpt", newest.get("dscpt").getAsString(),
                "file", map("url", r.base() + newest.get("url").getAsString())));
    }

    /** GET /files/band/{name}: the image of the seed's release at that url, of its size (the release's bytes stand in for the band's firmware). */
    Reply firmwareFile(Req r) {
        for (JsonElement e : store.seed.getAsJsonArray("bandFirmware")) {
            JsonObject f = e.getAsJsonObject();
            if (!f.get("url").getAsString().equals(r.path)) continue;
            Reply reply = new Reply();
            reply.status = 200;
            reply.type = "application/octet-stream";
            reply.body = new byte[f.get("size").getAsInt()];
            byte[] name = r.path.getBytes();
            for (int i = 0; i < reply.body.length; i++) reply.body[i] = name[i % name.length];
            return reply;
        }
        return Reply.json(404, Api.fail("404"));
    }

    /** Whether dotted version a is above b (1.0.10 above 1.0.9). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** SleepMultiSaveModel: the band's sleep records (bdchkupdt, bdsleepstrtdtm, bdsleependdtm, deeptm, lighttm) are kept. */
    private Map<String, Object> sleepSaveMulti(Req r, User u) {
        for (JsonElement e : r.json.getAsJsonArray("sleepList")) {
            store.bandSleeps.computeIfAbsent(u.usrId, k -> new ArrayList<>()).add(e.getAsJsonObject());
            System.out.println("[band] " + u.usrId + " sleep " + e);
        }
        return ok();
    }

    /** PutBandModel: the member's device (bndVrsnCd, bndFmVer, macAdrs, wtchDpNm) replaces the one registered. */
    private Map<String, Object> putBands(Req r, User u) {
        store.bands.put(u.usrId, r.json);
        System.out.println("[band] " + u.usrId + " registered " + r.json);
        return ok();
    }

    /** UnBandModel: the member's device is no longer registered. */
    private Map<String, Object> unBands(Req r, User u) {
        store.bands.remove(u.usrId);
        System.out.println("[band] " + u.usrId + " unregistered");
        return ok();
    }
}
