package care.shp.model.server;

import care.shp.library.network.BaseModel;

import java.io.Serializable;

/**
 * GET request that syncs fitness information for a user and a fitness id. It builds on BaseModel
 * with empty request and response bodies, so only the inherited result fields come back.
 */
public class FitnessCertComplete extends BaseModel<FitnessCertComplete.RQ, FitnessCertComplete.RS> implements Serializable {
    private static final long serialVersionUID = 1L;

    public FitnessCertComplete(String usrId, String cfcFtnsId) {

        // Both ids are concatenated into the query string without encoding, so they must already
        // be URL-safe.
        this.serviceAPI = "/api/workoutcoaching/fitness/syncFitnessInfo?usrId=" + usrId + "&cfcFtnsId=" + cfcFtnsId;
        this.httpMethod = "GET";
        // Unlike the other constructors shown, this one sets isAppForeground to false.
        this.isAppForeground = false;

        this.rq = new RQ();
    }

    public static class RS extends BaseModel.RESPONSE {

    }

    public static class RQ implements Serializable {

    }
}
