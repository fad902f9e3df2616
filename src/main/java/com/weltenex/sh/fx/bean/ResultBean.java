/*
 * Gson fills these fields directly, so no setters are needed; keys missing from the reply stay
 * null.
 */
package com.weltenex.sh.fx.bean;

/**
 * The server's JSON body, e.g. {"code": "0", "msg": "..."}.
 */
public class ResultBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
