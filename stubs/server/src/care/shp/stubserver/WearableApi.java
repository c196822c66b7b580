/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the wearable endpoints (/api/band/*: the band or
 * watch a member registers with its type, firmware, MAC address and name, and unregisters). Request fields carry the
 * names of the app's models (PutBandModel, UnBandModel). The registered device is kept per user in Store.bands.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;

import java.util.Map;
import java.util.function.BiFunction;

import static care.shp.stubserver.Api.ok;

final class WearableApi {
    private final Store store;

    WearableApi(Store store) {
        this.store = store;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("POST /api/band/putBands", this::putBands);
        signed.put("POST /api/band/unBands", this::unBands);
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
