/*
 * Builds one measurement entry from string input, turning the check value text into a double for
 * the serialized chckVlNmbr field.
 */
package care.shp.model.server;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

public class InbodyDetailModel {

    @Expose
    public String ctgryCd;
    @Expose
    public String itmCd;
    @Expose
    public double chckVlNmbr;


    public InbodyDetailModel(String ctgryCode, String itemCode, String strCheckValue) {
        ctgryCd = ctgryCode;
        itmCd = itemCode;
        // Parsing through BigDecimal accepts text such as "72.5" or "1E2" (giving 72.5 and 100.0)
        // and throws NumberFormatException for text that is not a number, including text with
        // surrounding spaces.
        BigDecimal value = new BigDecimal(strCheckValue);
        chckVlNmbr = value.doubleValue();
    }
}
