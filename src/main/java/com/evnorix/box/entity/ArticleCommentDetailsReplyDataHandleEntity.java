/*
 * Parses one page of replies under a comment into a list of reply entities and a map from object
 * id to vote action. Replies are read before votes inside a single try block, so an error while
 * reading replies also leaves the vote map empty. Both collections exist from construction, and
 * the getters return them directly.
 */
package com.evnorix.box.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCommentDetailsReplyDataHandleEntity extends BaseEntity{
    private List<ArticleCommentDetailsReplyDataEntity> articleCommentDetailsReplyDataEntityList =  new ArrayList<>();
    private Map<String, String> replyDeclareMap = new HashMap<>();

    public ArticleCommentDetailsReplyDataHandleEntity(String json){
        super(json);

        try {
            // optJSONArray gives null when reply is absent or not an array. The length call then
            // throws, the catch absorbs it, and both collections stay empty.
            JSONArray jsonArray = getInfoObj().optJSONArray("reply");

            for (int i = 0; i < jsonArray.length(); i ++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ArticleCommentDetailsReplyDataEntity articleCommentDetailsReplyDataEntity = new ArticleCommentDetailsReplyDataEntity();

                articleCommentDetailsReplyDataEntity.setReplyId(jsonObject.optString("id"));

                articleCommentDetailsReplyDataEntity.setReplyUserId(jsonObject.optString("user_id"));
                articleCommentDetailsReplyDataEntity.setReplyUserName(jsonObject.optString("username"));
                articleCommentDetailsReplyDataEntity.setReplyUserLevel(jsonObject.optString("grade"));
                articleCommentDetailsReplyDataEntity.setReplyUserIconUrl(jsonObject.optString("cover"));

                articleCommentDetailsReplyDataEntity.setReplyByUserId(jsonObject.optString("reply_user_id"));
                articleCommentDetailsReplyDataEntity.setReplyByUserName(jsonObject.optString("reply_username"));
                articleCommentDetailsReplyDataEntity.setReplyByUserLevel(jsonObject.optString("reply_grade"));

                articleCommentDetailsReplyDataEntity.setReplyContent(jsonObject.optString("content"));

                articleCommentDetailsReplyDataEntity.setReplyFavourCount(jsonObject.optInt("up"));
                articleCommentDetailsReplyDataEntity.setReplyOpposeCount(jsonObject.optInt("down"));

                articleCommentDetailsReplyDataEntity.setReplyReleaseTime(jsonObject.optLong("create_time"));

                articleCommentDetailsReplyDataEntityList.add(articleCommentDetailsReplyDataEntity);
            }

            // getJSONArray throws on a missing votes key, which ends parsing after the replies are
            // already stored.
            JSONArray replyDeclareJsonArray = getInfoObj().getJSONArray("votes");
            for (int i = 0; i < replyDeclareJsonArray.length(); i ++){
                JSONObject jsonObject = replyDeclareJsonArray.getJSONObject(i);
                // A repeated obj_id overwrites the earlier entry. For example, entries with obj_id
                // "7" and action "a", then obj_id "7" and action "b", leave "7" mapped to "b".
                replyDeclareMap.put(jsonObject.optString("obj_id"), jsonObject.optString("action"));
            }

        } catch (Exception e) {
            // Any failure is printed and swallowed, so construction never passes an exception to
            // the caller.
            e.printStackTrace();
        }
    }

    public List<ArticleCommentDetailsReplyDataEntity> getArticleCommentDetailsReplyDataEntityList() {
        return articleCommentDetailsReplyDataEntityList;
    }

    public Map<String, String> getReplyDeclareMap() {
        return replyDeclareMap;
    }
}
