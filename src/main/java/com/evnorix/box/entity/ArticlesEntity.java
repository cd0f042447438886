/*
 * Parses a paged article-list response. BaseEntity first extracts info; the constructor then maps
 * each element of info.list into an ArticleListEntity and reads info.count as the page total.
 */
package com.evnorix.box.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlesEntity extends BaseEntity {
    private List<ArticleListEntity> articleListEntityList;
    private int totalPage;

    public ArticlesEntity(String infoStr) {
        super(infoStr);
        articleListEntityList = new ArrayList<>();
        try {
            JSONArray dataArr = getInfoObj().getJSONArray("list");
            for (int i = 0; i < dataArr.length(); i++) {
                ArticleListEntity articleListEntity = new ArticleListEntity();
                JSONObject jsonObject = (JSONObject) dataArr.get(i);
                // optString yields "" for a missing key, so absent fields become empty strings
                // rather than null.
                articleListEntity.setArticleId("" + jsonObject.optString("id"));
                articleListEntity.setArticleIconUrl("" + jsonObject.optString("cover"));
                articleListEntity.setArticleTitle("" + jsonObject.optString("title"));
                articleListEntity.setArticleReleaseTime(jsonObject.optLong("update_time"));
                articleListEntity.setArticleCommendCount("" + jsonObject.optString("num"));
                articleListEntityList.add(articleListEntity);
            }
            // Read after the loop, so if "list" is missing or an element is not an object, the
            // exception skips this line and totalPage stays 0.
            totalPage = getInfoObj().optInt("count");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ArticleListEntity> getArticleListEntityList() {
        return articleListEntityList;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
