/*
 * Holds one game of a topic, as filled by TopicEntity. Values are stored as given; only
 * getGameScore alters what it returns.
 */
package com.evnorix.box.entity;

public class TopicGameEntity extends BaseEntity {

    private String gameName;
    private String gameId;
    private String gameDescribe;
    private String gameIconUrl;
    private String gameBannerUrl;
    /**
     * Set from optDouble without a default, so it is NaN when 'stars' is missing or not numeric.
     */
    private float gameScore;

    public String getGameBannerUrl() {
        return gameBannerUrl;
    }

    public String getGameDescribe() {
        return gameDescribe;
    }

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * NaN becomes 0; for example, NaN gives 0.0 and 3.5 gives 3.5.
     */
    public float getGameScore() {
        return Float.isNaN(gameScore) ? 0.0F : gameScore;
    }

    public void setGameBannerUrl(String gameBannerUrl) {
        this.gameBannerUrl = gameBannerUrl;
    }

    public void setGameDescribe(String gameDescribe) {
        this.gameDescribe = gameDescribe;
    }

    public void setGameIconUrl(String gameIconUrl) {
        this.gameIconUrl = gameIconUrl;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameScore(float gameScore) {
        this.gameScore = gameScore;
    }
}
