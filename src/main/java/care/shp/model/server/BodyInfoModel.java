package care.shp.model.server;

import care.shp.library.util.DateUtil;

import java.util.Locale;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Holds one body measurement for sending: a category and item code, an input type and a value of
 * any type, with a timestamp that defaults to now.
 */
public class BodyInfoModel {
    @Expose
    public String checkUpDate; // 측정일자
    @Expose
    public String ctgryCd; // 카테고리 코드
    @Expose
    public String itmCd; // 항목 코드
    @Expose
    public String inputType;
    @Expose
    public Object chckVlNmbr;  // 검사값

    /**
     * Only null triggers the default; an empty string is stored as is. The default has the form
     * year, month, day, hour, minute, second with no separators, formatted in the device's default
     * locale.
     */
    public BodyInfoModel(String days, String ctgryCd, String itmCd, String inputType, Object chckVlNmbr) {
        // 측정일자가 없으면 현재 시각 사용
        this.checkUpDate = days != null ? days : DateUtil.INSTANCE.format(new Date(), "yyyyMMddHHmmss", Locale.getDefault());

        this.ctgryCd = ctgryCd;
        this.itmCd = itmCd;
        this.inputType = inputType;
        this.chckVlNmbr = chckVlNmbr;
    }


}
