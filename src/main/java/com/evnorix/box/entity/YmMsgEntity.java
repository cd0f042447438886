/*
 * Reads a pushed message's JSON and keeps one id from its "extra" object: articleId from key "A",
 * or otherwise gameId from key "G". Both ids are read back through the getters.
 */
package com.evnorix.box.entity;

import com.evnorix.box.utils.LogUtils;

import org.json.JSONObject;

/**
 * 类说明: 消息javaBean类
 */

public class YmMsgEntity {

    private String articleId;//新闻ID
    private String gameId;

    /**
     * Only one id is ever set, because "G" is read only when "A" is null or absent. A payload with
     * both keys yields only articleId. Any failure, including a null jsonObject, is printed and
     * logged, and both ids stay null.
     */
    public YmMsgEntity(JSONObject jsonObject){
        try{
            if(!jsonObject.isNull("extra")) {
                JSONObject extraJson = jsonObject.optJSONObject("extra");
                if (!extraJson.isNull("A")) {
                    articleId = extraJson.optString("A");
                    LogUtils.log("JApplication", articleId);
                } else if (!extraJson.isNull("G")) {
                    gameId = extraJson.optString("G");
                    LogUtils.log("JApplication", gameId);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.log("JApplication", e.getMessage());
        }
    }

    public String getArticleId(){
        return articleId;
    }

    public String getGameId(){
        return gameId;
    }

}
