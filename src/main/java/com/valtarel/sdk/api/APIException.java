/*
 * Carries an SDK error code and message pair. getMessage joins both into one string for logging.
 * getCode and getMsg return them separately so callers can build the callback's code and msg JSON
 * fields.
 */
package com.valtarel.sdk.api;

import com.valtarel.sdk.IAPMSConsts;

/**
 * <pre>
 * 내부적으로 발생시키는 Exception 클래스
 * </pre>
 * 
 */
public class APIException extends Exception implements IAPMSConsts
{
    private static final long serialVersionUID = -5638417999120184800L;

    private String code;

    private String msg;

    public APIException(String code, String msg) {
        super();
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getMessage()
    {
        return "[error] code : " + this.code + ", msg : " + this.msg;
    }

    public String getCode()
    {
        return this.code;
    }

    public String getMsg()
    {
        return this.msg;
    }

}
