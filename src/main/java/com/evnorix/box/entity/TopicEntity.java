/*
 * Turns a topic response into a list of TopicGameEntity items from the 'games' array, a page value
 * from 'count', and a description from the 'topic_detail' object. One try catches every Exception
 * and prints it. A failure therefore keeps the games already added and leaves the later fields at
 * their defaults.
 */
package com.evnorix.box.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicEntity extends BaseEntity {

    private List<TopicGameEntity> topicGameEntityList = new ArrayList<>();
    private int page;
    private String descript;

    public TopicEntity(final String s) {
        super(s);

        try {
            final JSONArray gameJSArr = this.getInfoObj().getJSONArray("games");
            for (int i = 0; i < gameJSArr.length(); ++i) {
                // The cast throws ClassCastException for an element that is not an object; the
                // catch below handles that too.
                JSONObject object = (JSONObject) gameJSArr.get(i);
                TopicGameEntity entity = new TopicGameEntity();
                entity.setGameId(object.optString("game_id"));
                entity.setGameName("" + object.optString("name"));
                entity.setGameIconUrl("" + object.optString("icon"));
                entity.setGameScore(((float) object.optDouble("stars")));
                entity.setGameBannerUrl("" + object.optString("cover"));
                entity.setGameDescribe("" + object.optString("describe"));

                topicGameEntityList.add(entity);
            }
            // 'count' is stored as page; optInt gives 0 when it is missing.
            page = getInfoObj().optInt("count");

            // optJSONObject returns null when 'topic_detail' is missing, so optString throws.
            // descript then stays null, after the games and page have already been set.
            descript = getInfoObj().optJSONObject("topic_detail").optString("descript");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDescript() {
        return descript;
    }

    public int getPage() {
        return page;
    }

    public List<TopicGameEntity> getTopicGameEntityList() {
        return topicGameEntityList;
    }



}
