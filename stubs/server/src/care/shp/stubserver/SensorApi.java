/*
 * Stand-in for the phone app's server (SHPConstant.Url.BASE_URL): the treadmill sensor's endpoint (SensorExerciseModel,
 * /api/sensor/putTreadmill: the member starts an exercise on the treadmill whose sensor it names). The sensors are kept
 * per user in Store.treadmills.
 */
package care.shp.stubserver;

import care.shp.stubserver.StubServer.Req;
import care.shp.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BiFunction;

import static care.shp.stubserver.Api.fail;
import static care.shp.stubserver.Api.ok;

final class SensorApi {
    private final Store store;

    SensorApi(Store store) {
        this.store = store;
    }

    void register(Map<String, BiFunction<Req, User, Map<String, Object>>> signed) {
        signed.put("POST /api/sensor/putTreadmill", this::putTreadmill);
    }

    /** SensorExerciseModel: the member's exercise on the treadmill of sensor sensorCd. */
    private Map<String, Object> putTreadmill(Req r, User u) {
        String sensor = r.get("sensorCd");
        if (sensor == null || sensor.isBlank()) return fail("9001");
        store.treadmills.computeIfAbsent(u.usrId, k -> new ArrayList<>()).add(sensor);
        System.out.println("[sensor] " + u.usrId + " exercises on treadmill " + sensor);
        return ok();
    }
}
