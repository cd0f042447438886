/*
 * Turns a sign-in response into a SignGradeInfoBean from 'grade_info', the is_sign value, a list
 * of SignInformationBean from 'info', and a list of WorkBean from 'work'. No getRet() check is
 * made. The bean and both lists are created before parsing, so their getters never return null.
 * The steps run in that order inside one try, so a JSONException stops at the failing step, keeps
 * what came before and prints the stack trace. Only JSONException is caught; any other exception
 * propagates out of the constructor.
 */
package com.evnorix.box.entity;

import com.evnorix.box.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInfoEntity extends BaseEntity {

    private SignGradeInfoBean signGradeInfoBean;
    private List<SignInformationBean> list;
    private List<WorkBean> workList;
    /**
     * Read with optInt, so it is 0 when missing or non-numeric. It is also 0 when 'grade_info' is
     * missing, because that step throws before this one.
     */
    private int is_sign;

    public SignInfoEntity(String response) {
        super(response);
        signGradeInfoBean = new SignGradeInfoBean();
        list = new ArrayList<>();
        workList = new ArrayList<>();
        try {
            JSONObject jsonObject = getInfoObj();
            // getJSONObject throws if 'grade_info' is absent. The grade bean then keeps its
            // defaults and both lists stay empty.
            JSONObject object = jsonObject.getJSONObject("grade_info");
            signGradeInfoBean.setId(JsonUtils.optStringOrNull(object,"id"));
            signGradeInfoBean.setName(JsonUtils.optStringOrNull(object,"name"));
            signGradeInfoBean.setSign(JsonUtils.optStringOrNull(object,"sign"));
            // min and max are read as ints, 0 when missing, unlike id, name and sign, which stay
            // strings.
            signGradeInfoBean.setMin(object.optInt("min"));
            signGradeInfoBean.setMax(object.optInt("max"));
            is_sign = jsonObject.optInt("is_sign");

            JSONArray jsonArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < jsonArray.length(); i++) {
                SignInformationBean signInformationBean = new SignInformationBean();
                JSONObject jsonTmp = jsonArray.getJSONObject(i);
                signInformationBean.setId(JsonUtils.optStringOrNull(jsonTmp,"id"));
                signInformationBean.setUsername(JsonUtils.optStringOrNull(jsonTmp,"username"));
                signInformationBean.setGrade(JsonUtils.optStringOrNull(jsonTmp,"grade"));
                signInformationBean.setGrade_id(JsonUtils.optStringOrNull(jsonTmp,"grade_id"));
                // play_currency and score are the only ints in this bean; every other field stays
                // a string.
                signInformationBean.setPlay_currency(jsonTmp.optInt("play_currency"));
                signInformationBean.setScore(jsonTmp.optInt("score"));
                signInformationBean.setPath(JsonUtils.optStringOrNull(jsonTmp,"path"));
                list.add(signInformationBean);
            }

            // 'work' is required. Without it the info list is kept, but workList stays empty.
            JSONArray work = jsonObject.getJSONArray("work");
            for (int i = 0; i < work.length(); i++) {
                WorkBean workBean = new WorkBean();
                JSONObject jsonTmp = work.getJSONObject(i);
                workBean.setId(JsonUtils.optStringOrNull(jsonTmp,"id"));
                workBean.setTitle(JsonUtils.optStringOrNull(jsonTmp,"title"));
                workBean.setPath(JsonUtils.optStringOrNull(jsonTmp,"path"));
                workBean.setRemark(JsonUtils.optStringOrNull(jsonTmp,"remark"));
                workBean.setNum(jsonTmp.optInt("num"));
                // The JSON key 'do' is stored through setDoX.
                workBean.setDoX(jsonTmp.optInt("do"));
                workList.add(workBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getIs_sign() {
        return is_sign;
    }

    public List<SignInformationBean> getList() {
        return list;
    }

    public SignGradeInfoBean getSignGradeInfoBean() {
        return signGradeInfoBean;
    }

    public List<WorkBean> getWorkList() {
        return workList;
    }
}
