/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the team exercise's endpoints (팀 운동). The centres
 * with a GX room (seed.json "gx": the room and its Wi-Fi per centre of "piif") are listed for the member to certify at
 * (SearchFitnessModel as the team exercise asks, /api/gx/getAbleRstrtInfo); GXNetInfoModel (/api/gx/getWifiInfo) gives
 * the GX room of the member's certified centre (MenuApi) with the address of its GX server: the GX stand-in's
 * (GxServer), Store.gxAddress, from the server stand-in's setting --gx-port.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static care.shp.stubserver.Api.fail;
import static care.shp.stubserver.Api.map;
import static care.shp.stubserver.Api.ok;

final class GxApi {
    private final Store store;
    private final MenuApi menu;
    private final WebApi web;

    GxApi(Store store, MenuApi menu, WebApi web) {
        this.store = store;
        this.menu = menu;
        this.web = web;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("GET /api/gx/getAbleRstrtInfo", this::centers);
        signed.put("GET /api/gx/getWifiInfo", this::wifiInfo);
    }

    /** SearchFitnessModel (team exercise): the centres with a GX room whose name holds searchWord. */
    private Map<String, Object> centers(Req r, User u) {
        String word = r.get("searchWord") == null ? "" : r.get("searchWord");
        List<Object> list = new ArrayList<>();
        for (JsonElement e : store.seed.getAsJsonObject("gx").getAsJsonArray("rooms")) {
            String ftnsId = e.getAsJsonObject().get("ftnsId").getAsString();
            String name = web.center(ftnsId).get("ftnsNm").getAsString();
            if (name.contains(word)) list.add(map("ftnsId", ftnsId, "ftnsNm", name));
        }
        return ok("fitnessList", list);
    }

    /** GXNetInfoModel: the GX room of the member's certified centre, its Wi-Fi and its GX server's address (host:port). */
    private Map<String, Object> wifiInfo(Req r, User u) {
        Object ftnsId = menu.profileFields(u).get("ftnsId");
        for (JsonElement e : store.seed.getAsJsonObject("gx").getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            if (!room.get("ftnsId").getAsString().equals(ftnsId)) continue;
            room.addProperty("ipAdrs", store.gxAddress);
            System.out.println("[GX] " + u.usrId + " asks for the GX server of " + ftnsId + ": " + store.gxAddress);
            return ok("gxApInfo", room);
        }
        return fail("9001");
    }
}
