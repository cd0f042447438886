package com.evnorix.box.entity;

import org.json.JSONObject;

/**
 * Parses the envelope {ret, msg, data: {code, msg, info}}. ret is the status of the whole call;
 * code is the status of the operation.
 */
public class BaseEntity {
    //用于表示针对整个接口的返回状态码
    public static final int RET_SUCCESS = 200;
    //用于表示登录、注册等数据操作的状态码
    public static final int CODE_SUCCESS = 1;

    private int code;
    private int ret;
    private String msg = "";
    private String subMsg = "";

    private JSONObject infoObj;

    public BaseEntity() {

    }

    /**
     * Any failure is caught, and fields already read keep their values. If "data" is missing, code
     * stays 0, subMsg stays "" and infoObj stays null. Subclasses that call getInfoObj() then throw
     * inside their own try.
     */
    public BaseEntity(String infoStr) {
        try {
            JSONObject rootObj = new JSONObject(infoStr);
            ret = rootObj.optInt("ret");
            msg = rootObj.optString("msg");

            JSONObject dataObj = rootObj.optJSONObject("data");
            code = dataObj.optInt("code");
            // subMsg is data.msg; msg is the root msg.
            subMsg = dataObj.optString("msg");

            infoObj = dataObj.getJSONObject("info");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String baseToString() {
        return "BaseEntity{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", code=" + code +
                ", subMsg='" + subMsg + '\'' +
                ", infoObj=" + infoObj +
                '}';
    }

    public int getCode() {
        return code;
    }

    public JSONObject getInfoObj() {
        return infoObj;
    }

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public String getSubMsg() {
        return subMsg;
    }
}
