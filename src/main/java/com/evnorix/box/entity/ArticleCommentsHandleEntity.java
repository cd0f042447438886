/*
 * Turns the "info" object of a comment-list response, already extracted by BaseEntity, into a list
 * of ArticleCommentsEntity and a map of votes. The constructor first reads info.count as the page
 * total. It then maps each element of info.comments field by field. Last, it fills the map from
 * info.vote.vote, keying obj_id to action. All steps share one try, so a failure keeps whatever
 * was built up to that point and leaves the rest empty or zero.
 */
package com.evnorix.box.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCommentsHandleEntity extends BaseEntity {
    private List<ArticleCommentsEntity> articleCommentsEntityList;
    private int totalPage;
    /**
     * Keyed by obj_id; if an obj_id appears twice, the later action replaces the earlier one.
     */
    private Map<String, String> declareMap;

    public ArticleCommentsHandleEntity(String infoStr) {
        super(infoStr);
        articleCommentsEntityList = new ArrayList<>();
        declareMap = new HashMap<>();
        try {
            JSONObject commentsItemObj;
            ArticleCommentsEntity articleCommentsEntity;
            // Read before the arrays, so the total survives even when "comments" is missing and
            // getJSONArray throws.
            totalPage = getInfoObj().optInt("count");
            JSONArray commentsArr = getInfoObj().getJSONArray("comments");
            for (int i = 0; i < commentsArr.length(); i++) {
                commentsItemObj = (JSONObject) commentsArr.get(i);
                articleCommentsEntity = new ArticleCommentsEntity();

                articleCommentsEntity.setCommentId(commentsItemObj.optString("id"));
                articleCommentsEntity.setCommentContent(commentsItemObj.optString("content"));
                articleCommentsEntity.setCommentUserId(commentsItemObj.optString("user_id"));
                articleCommentsEntity.setCommentUserName(commentsItemObj.optString("username"));
                articleCommentsEntity.setCommentUserLevel(commentsItemObj.optString("grade"));
                articleCommentsEntity.setCommentUserIconUrl(commentsItemObj.optString("cover"));
                articleCommentsEntity.setCommentReleaseTime(commentsItemObj.optLong("create_time"));
                articleCommentsEntity.setCommentFavourCount(commentsItemObj.optInt("up"));
                articleCommentsEntity.setCommentOpposeCount(commentsItemObj.optInt("down"));
                // optString gives "" for a missing key, and the setter stores that as null, so the
                // reply getters return "" instead of throwing.
                articleCommentsEntity.setCommentReplyContentSplitStr(commentsItemObj.optString("reply"));
                articleCommentsEntity.setCommentReplyCount(commentsItemObj.optString("reply_count"));
                articleCommentsEntityList.add(articleCommentsEntity);
            }

            // Runs after the comment loop; if "vote" or its inner array is absent, the map stays
            // empty while the parsed comments are kept.
            JSONArray declareArr = getInfoObj().getJSONObject("vote").getJSONArray("vote");
            for (int i = 0; i < declareArr.length(); i++) {
                JSONObject declareObj = declareArr.getJSONObject(i);
                declareMap.put(declareObj.optString("obj_id"), declareObj.optString("action"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ArticleCommentsEntity> getArticleCommentsEntityList() {
        return articleCommentsEntityList;
    }

    /**
     * Returned as a raw Map, so callers lose the String-to-String typing and must cast the values
     * they read.
     */
    public Map getDeclareMap() {
        return declareMap;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
