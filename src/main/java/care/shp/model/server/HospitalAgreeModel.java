/*
 * Describes a POST call with an empty request body and no caller input. Its reply carries a terms
 * check flag plus a nested record of hospital, user and workplace details.
 */
package care.shp.model.server;

import care.shp.library.network.BaseModel;

import com.google.gson.annotations.Expose;

public class HospitalAgreeModel extends BaseModel<HospitalAgreeModel.RQ, HospitalAgreeModel.RS> {

    public HospitalAgreeModel() {
        serviceAPI = "/api/hospital/hospitalIsAgreeTerms";
        httpMethod = "POST";
        rq = new RQ();
    }

    //----------------------------------------------------------------

    public static class RQ {
    }

    public static class RS extends BaseModel.RESPONSE {

        /**
         * Held as a String rather than a boolean, so its values are whatever text the reply
         * carries.
         */
        @Expose
        public String hospitalTermsCheckFlag;

        @Expose
        public HospitalUsrInfo hospitalUsrInfo;

        /**
         * Inner non-static class, so each instance belongs to an enclosing RS.
         */
        public class HospitalUsrInfo {
            @Expose
            public String hospitalCode;         // 병원코드

            @Expose
            public String userName;             // 사용자명

            @Expose
            public String compName;             // 사업장명

            @Expose
            public String compCd;               // 사업장코드

            @Expose
            public String empNm;
        }

    }

}
