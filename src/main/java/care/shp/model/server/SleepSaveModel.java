package care.shp.model.server;

import care.shp.library.util.DateUtil;

import java.util.Locale;

import com.google.gson.annotations.Expose;

public class SleepSaveModel {
    @Expose
    public String bdchkupdt; //날짜
    @Expose
    public String bdsleepstrtdtm; //수면 시작 시간
    @Expose
    public String bdsleependdtm; //수면 끝 시간
    @Expose
    public int deeptm; //깊은 수면 시간
    @Expose
    public int lighttm; //얕은 수면 시간
    @Expose
    public String inputType;
    @Expose
    public String ovrYn;

    /**
     * Only bdchkupdt is derived, by formatting the millisecond time as an eight-digit yyyyMMdd day
     * string. inputType and ovrYn stay null.
     */
    public SleepSaveModel(long focusTimeInMilliSeconds, String bdsleepstrtdtm, String bdsleependdtm, int deeptm, int lighttm){
        this.bdchkupdt = DateUtil.INSTANCE.format(focusTimeInMilliSeconds,"yyyyMMdd", Locale.getDefault()); //기준일자
        this.bdsleepstrtdtm = bdsleepstrtdtm; //측정시작일자
        this.bdsleependdtm = bdsleependdtm; //측정종료일자
        this.deeptm = deeptm; //깊은수면시간
        this.lighttm = lighttm; //얕은수면시간
    }
}
