/*
 * Describes a GET lookup of user profile field options. It has two constructors for two ways of
 * identifying the user and one reply type holding four lists of code and value pairs.
 */
package care.shp.model.server;

import care.shp.library.network.BaseModel;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ProfileAddInfoModel extends BaseModel<ProfileAddInfoModel.RQ, ProfileAddInfoModel.RS> {

    public ProfileAddInfoModel(String id, String hospitalNumber, String clssf) {

        String qry = "/api/users/field" + "?usrId=" + id+ "&otpCrtfdNmbr=" + hospitalNumber + "&usrClsfctnCd=" + clssf;

        serviceAPI = qry;
        httpMethod = "GET";

        rq = new RQ();
    }

    /**
     * The int third argument selects this overload, and the parameter order differs too. Here id
     * u, clssf c and mailAuthSeq 7 give /api/users/field?usrId=u&usrClsfctnCd=c&mailAuthSeq=7. The
     * first form with hospitalNumber 123 gives ?usrId=u&otpCrtfdNmbr=123&usrClsfctnCd=c.
     */
    public ProfileAddInfoModel(String id, String clssf, int mailAuthSeq) {

        String qry = "/api/users/field" + "?usrId=" + id+ "&usrClsfctnCd=" + clssf+ "&mailAuthSeq=" + mailAuthSeq;

        serviceAPI = qry;
        httpMethod = "GET";

        rq = new RQ();
    }

    public static class RQ {
    }

    public static class RS extends BaseModel.RESPONSE {

        @Expose
        public List<CodeValue> gendarInfo;

        @Expose
        public List<CodeValue> hospitalInfo;

        @Expose
        public List<CodeValue> vsrnLst;

        @Expose
        public List<CodeValue> workFormInfo;

        /**
         * Shared pair type for all four lists; each entry is one code with its value text.
         */
        public class CodeValue{
            @Expose
            public String code;
            @Expose
            public String value;
        }

    }

}
