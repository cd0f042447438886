/*
 * Parses the recommendation response into a list of HomesBean from info.homes, a list of
 * EvaluationBean from info.comments, a page total, and one AbnormalAndFunEntity built from the
 * first elements of info.abnormal and info.fun. Parsing runs only when the root ret equals
 * RET_SUCCESS. Otherwise the lists stay empty, pageTotal stays 1 and the combined entity stays
 * null. All steps share one try in a fixed order, so a failure at any step keeps what earlier
 * steps built and skips the rest.
 */
package com.evnorix.box.entity;

import com.evnorix.box.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendEntity extends BaseEntity {
    private List<HomesBean> listRec;
    private List<EvaluationBean> listEva;
    private AbnormalAndFunEntity abnormalAndFunEntity;
    private int pageTotal;

    public RecommendEntity(String infoStr) {
        super(infoStr);
        listRec = new ArrayList<>();
        listEva = new ArrayList<>();
        // This default of 1 is kept when ret is not a success or when parsing fails before "total"
        // is reached.
        pageTotal = 1;
        if (getRet() == BaseEntity.RET_SUCCESS) {
            try {
                JSONObject infoObj = getInfoObj();
                JSONArray itemArr = infoObj.getJSONArray("homes");
                for (int i = 0; i < itemArr.length(); i++) {
                    HomesBean mHomesBean = new HomesBean();
                    JSONObject mJSONObject = itemArr.getJSONObject(i);
                    mHomesBean.setId(JsonUtils.optStringOrNull(mJSONObject, "id"));
                    mHomesBean.setName(JsonUtils.optStringOrNull(mJSONObject, "name"));
                    mHomesBean.setVersion(JsonUtils.optStringOrNull(mJSONObject, "version"));
                    mHomesBean.setDescribe(JsonUtils.optStringOrNull(mJSONObject, "describe"));
                    mHomesBean.setCover(JsonUtils.optStringOrNull(mJSONObject, "cover"));
                    mHomesBean.setIcon(JsonUtils.optStringOrNull(mJSONObject, "icon"));
                    mHomesBean.setNum(JsonUtils.optStringOrNull(mJSONObject, "num"));
                    mHomesBean.setStars(JsonUtils.optStringOrNull(mJSONObject, "stars"));
                    mHomesBean.setType(JsonUtils.optStringOrNull(mJSONObject, "type"));
                    mHomesBean.setIs_home(JsonUtils.optStringOrNull(mJSONObject, "is_home"));
                    listRec.add(mHomesBean);
                }
                // Needs info.comments to be present; if it is absent, the homes list is kept but
                // the evaluation list stays empty.
                JSONArray itemArr1 = infoObj.getJSONArray("comments");
                for (int i = 0; i < itemArr1.length(); i++) {
                    EvaluationBean evaluationBean = new EvaluationBean();
                    JSONObject mJSONObject = itemArr1.getJSONObject(i);
                    evaluationBean.setId(JsonUtils.optStringOrNull(mJSONObject, "id"));
                    evaluationBean.setGame_id(JsonUtils.optStringOrNull(mJSONObject, "game_id"));
                    evaluationBean.setUser_id(JsonUtils.optStringOrNull(mJSONObject, "user_id"));
                    evaluationBean.setName(JsonUtils.optStringOrNull(mJSONObject, "name"));
                    evaluationBean.setCover(JsonUtils.optStringOrNull(mJSONObject, "cover"));
                    evaluationBean.setStar_num(JsonUtils.optStringOrNull(mJSONObject, "star_num"));
                    evaluationBean.setUsername(JsonUtils.optStringOrNull(mJSONObject, "username"));
                    evaluationBean.setGrade(JsonUtils.optStringOrNull(mJSONObject, "grade"));
                    evaluationBean.setContent(JsonUtils.optStringOrNull(mJSONObject, "content"));
                    evaluationBean.setUp(JsonUtils.optStringOrNull(mJSONObject, "up"));
                    listEva.add(evaluationBean);
                }
                // Read only after both arrays have parsed; if either is missing, the exception
                // jumps past this line and pageTotal stays 1.
                pageTotal = infoObj.optInt("total");

                // optJSONArray returns null for a missing key, so get(0) then throws, and get(0)
                // also throws on an empty array. Either way abnormalAndFunEntity stays null while
                // the lists and the total are kept.
                JSONObject abnormalObj = (JSONObject) infoObj.optJSONArray("abnormal").get(0);
                JSONObject funObj = (JSONObject) infoObj.optJSONArray("fun").get(0);

                // Created only after both source objects are found, so callers see either null or
                // an entity with every setter below applied.
                abnormalAndFunEntity = new AbnormalAndFunEntity();
                abnormalAndFunEntity.setAbnormalId("" + abnormalObj.optString("id"));
                abnormalAndFunEntity.setGameName("" + abnormalObj.optString("name"));
                abnormalAndFunEntity.setGameIconUrl("" + abnormalObj.optString("icon"));
                // optDouble gives NaN for a missing or non-numeric value, and the cast keeps NaN
                // as a float.
                abnormalAndFunEntity.setGameScore((float) abnormalObj.optDouble("stars"));
                abnormalAndFunEntity.setTopicId(abnormalObj.optString("topic_id"));

                abnormalAndFunEntity.setArticleCategoryId(funObj.optString("category_id"));
                abnormalAndFunEntity.setArticleDescribe("" + funObj.optString("title"));
                abnormalAndFunEntity.setArticleIconUrl("" + funObj.optString("cover"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AbnormalAndFunEntity getAbnormalAndFunEntity() {
        return abnormalAndFunEntity;
    }

    public List<EvaluationBean> getListEva() {
        return listEva;
    }

    public List<HomesBean> getListRec() {
        return listRec;
    }

    public int getPageTotal() {
        return pageTotal;
    }
}
