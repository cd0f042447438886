/*
 * Plain holder for one article row in a topic's list, filled by ArticlesEntity from each element
 * of info.list. It is built with BaseEntity's no-argument constructor, so the inherited status
 * fields keep their defaults.
 */
package com.evnorix.box.entity;

/**
 * 各专题文章的列表的 内容项
 */

public class ArticleListEntity extends BaseEntity {
    private String articleCommendCount;
    private String articleIconUrl;
    private String articleId;
    /**
     * Set from the source's "update_time" through optLong, so it is 0 when that key is absent.
     */
    private long articleReleaseTime;
    private String articleTitle;

    public String getArticleCommendCount() {
        return articleCommendCount;
    }

    public String getArticleIconUrl() {
        return articleIconUrl;
    }

    public String getArticleId() {
        return articleId;
    }

    public long getArticleReleaseTime() {
        return articleReleaseTime;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleCommendCount(String value) {
        articleCommendCount = value;
    }

    public void setArticleIconUrl(String value) {
        articleIconUrl = value;
    }

    public void setArticleId(String value) {
        articleId = value;
    }

    public void setArticleReleaseTime(long value) {
        articleReleaseTime = value;
    }

    public void setArticleTitle(String value) {
        articleTitle = value;
    }
}
