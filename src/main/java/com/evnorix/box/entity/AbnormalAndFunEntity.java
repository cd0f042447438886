/*
 * Mutable holder for one record that pairs a game with an article. It is filled through setters
 * and read through getters, and it does no parsing or validation of its own; only the score getter
 * changes what was stored.
 */
package com.evnorix.box.entity;

/**
 * 异常图和趣图Entity
 */
public class AbnormalAndFunEntity {

    /**
     * All string fields start as null and stay null until their setter is called; nothing in this
     * class checks for null.
     */
    private String abnormalId;
    private String gameName;
    private float gameScore;
    private String gameIconUrl;
    private String topicId;
    private String articleCategoryId;
    private String articleIconUrl;
    private String articleDescribe;

    public String getAbnormalId() {
        return abnormalId;
    }

    public String getArticleCategoryId() {
        return articleCategoryId;
    }

    public String getArticleDescribe() {
        return articleDescribe;
    }

    public String getArticleIconUrl() {
        return articleIconUrl;
    }

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * A score that was never set reads as 0 from the float default. A NaN passed to setGameScore
     * is also reported as 0, so this getter never returns NaN, though toString still prints the
     * raw field.
     */
    public float getGameScore() {
        return Float.isNaN(gameScore) ? 0f : gameScore;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setAbnormalId(String abnormalId) {
        this.abnormalId = abnormalId;
    }

    public void setArticleCategoryId(String articleCategoryId) {
        this.articleCategoryId = articleCategoryId;
    }

    public void setArticleDescribe(String articleDescribe) {
        this.articleDescribe = articleDescribe;
    }

    public void setArticleIconUrl(String articleIconUrl) {
        this.articleIconUrl = articleIconUrl;
    }

    public void setGameIconUrl(String gameIconUrl) {
        this.gameIconUrl = gameIconUrl;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameScore(float gameScore) {
        this.gameScore = gameScore;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public String toString() {
        return "AbnormalAndFunEntity{" +
                "abnormalId='" + abnormalId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", gameScore=" + gameScore +
                ", gameIconUrl='" + gameIconUrl + '\'' +
                ", topicId='" + topicId + '\'' +
                ", articleCategoryId='" + articleCategoryId + '\'' +
                ", articleIconUrl='" + articleIconUrl + '\'' +
                ", articleDescribe='" + articleDescribe + '\'' +
                '}';
    }
}
