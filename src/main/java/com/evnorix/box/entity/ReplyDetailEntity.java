/*
 * Turns a reply detail response into a list of ReplyDetailBean records and a vote string, all
 * within the constructor. BaseEntity's constructor first handles the raw string. Parsing goes
 * ahead only when getRet() equals RET_SUCCESS; it then reads the 'detail' array from getInfoObj()
 * and builds one bean per element, in array order. No setters exist, so the getters hand back
 * whatever the constructor produced.
 */
package com.evnorix.box.entity;

import com.evnorix.box.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDetailEntity extends BaseEntity {
    /**
     * This list is created at declaration, so getReplyDetailBeanList never returns null. It stays
     * empty when the response is not a success or the 'detail' array can't be read. The getter
     * returns this same list object, not a copy.
     */
    private List<ReplyDetailBean> replyDetailBeanList = new ArrayList<>();
    /**
     * This is read only after the loop, so it stays null when any reply fails to parse or ret is
     * not RET_SUCCESS.
     */
    private String vote;//已点赞情况

    public ReplyDetailEntity(String s) {
        super(s);
        if (getRet() == RET_SUCCESS) {
            try {
                JSONObject infoObj = getInfoObj();
                // getJSONArray throws when 'detail' is absent or not an array. The empty catch
                // below swallows that and leaves both the list and vote unset.
                JSONArray detail = infoObj.getJSONArray("detail");
                for (int i = 0; i < detail.length(); i++) {
                    ReplyDetailBean reply = new ReplyDetailBean();
                    // getJSONObject throws on an element that is not an object. That ends the
                    // loop: replies added before it stay in the list and vote stays null.
                    JSONObject tmp = detail.getJSONObject(i);
                    reply.setId(JsonUtils.optStringOrNull(tmp,"id"));
                    reply.setContent(JsonUtils.optStringOrNull(tmp,"content"));
                    reply.setUp(JsonUtils.optStringOrNull(tmp,"up"));
                    reply.setDown(JsonUtils.optStringOrNull(tmp,"down"));
                    reply.setCreate_time(JsonUtils.optStringOrNull(tmp,"create_time"));
                    reply.setGame_name(JsonUtils.optStringOrNull(tmp,"game_name"));
                    // stars arrives as a string and is converted to float here, unlike the other
                    // fields, which stay strings. A game with no score yet (missing, null, empty
                    // or not a number) gets 0.
                    reply.setStars((float) tmp.optDouble("stars", 0));
                    reply.setGame_icon(JsonUtils.optStringOrNull(tmp,"game_icon"));
                    reply.setUser_id(JsonUtils.optStringOrNull(tmp,"user_id"));
                    reply.setCover(JsonUtils.optStringOrNull(tmp,"cover"));
                    reply.setGrade(JsonUtils.optStringOrNull(tmp,"grade"));
                    reply.setUsername(JsonUtils.optStringOrNull(tmp,"username"));
                    reply.setStar_num(JsonUtils.optStringOrNull(tmp,"star_num"));
                    reply.setComment_counts(JsonUtils.optStringOrNull(tmp,"comment_counts"));
                    // Beans are added in the order of the 'detail' array, so index i of the list
                    // matches element i of the response.
                    replyDetailBeanList.add(reply);
                }
                vote = JsonUtils.optStringOrNull(infoObj,"vote");
            } catch (JSONException e) {
            }
        }
    }

    public List<ReplyDetailBean> getReplyDetailBeanList() {
        return replyDetailBeanList;
    }

    public String getVote() {
        return vote;
    }
}
