/*
 * Parses a comment-list response into flat lists of comment rows, vote records and star breakdown
 * entries, plus the game's name, icon and star summary. BaseEntity's constructor runs first, and
 * the body parses only when getRet() equals RET_SUCCESS; otherwise every list stays empty and
 * pageTotal stays 1. The three sections are read in separate try blocks, so a JSON error in one
 * section does not stop the others. All lists are created at declaration, so the getters never
 * return null, and they hand out the live lists.
 */
package com.evnorix.box.entity;

import com.evnorix.box.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkTalkingEntity extends BaseEntity{
    /**
     * Starts at 1, and a successful response overwrites it with count. optInt gives 0 when count
     * is absent, so the value 1 survives only when ret is not a success.
     */
    private int pageTotal = 1;
    private String name, icon,stars;
    private List<VoteBean> votelist = new ArrayList<>();
    private List<ApkTalkingResultBean> list = new ArrayList<>();
    private List<StarsArrayBean> starsArrayList = new ArrayList<>();

    public ApkTalkingEntity(String json){
        super(json);
        if(getRet() == RET_SUCCESS) {
            JSONObject info = getInfoObj();
            pageTotal = info.optInt("count");
            try {
                // Rows are appended as they are read, so an exception at element i keeps rows 0 to
                // i-1. For example, a non-object third element leaves two rows.
                JSONArray resultStr = info.getJSONArray("result");
                for(int i=0;i<resultStr.length();i++){
                    ApkTalkingResultBean result = new ApkTalkingResultBean();
                    JSONObject obj = resultStr.getJSONObject(i);
                    result.setId(JsonUtils.optStringOrNull(obj, "id"));
                    result.setContent(JsonUtils.optStringOrNull(obj, "content"));
                    result.setUser_id(JsonUtils.optStringOrNull(obj, "user_id"));
                    result.setUsername(JsonUtils.optStringOrNull(obj, "username"));
                    result.setGrade(JsonUtils.optStringOrNull(obj, "grade"));
                    result.setCover(JsonUtils.optStringOrNull(obj, "cover"));
                    result.setStar_num(JsonUtils.optStringOrNull(obj, "star_num"));
                    result.setCreate_time(JsonUtils.optStringOrNull(obj, "create_time"));
                    result.setUp(JsonUtils.optStringOrNull(obj, "up"));
                    result.setDown(JsonUtils.optStringOrNull(obj, "down"));
                    result.setReply(JsonUtils.optStringOrNull(obj, "reply"));
                    result.setReply_count(JsonUtils.optStringOrNull(obj, "reply_count"));
                    list.add(result);
                }
            } catch (JSONException e) {
            }
            try {
                // A missing vote object or vote array throws before the loop starts, leaving
                // votelist empty.
                JSONArray voteStr = info.getJSONObject("vote").getJSONArray("vote");
                for(int i=0;i<voteStr.length();i++){
                    VoteBean voteBean = new VoteBean();
                    JSONObject obj = voteStr.getJSONObject(i);
                    voteBean.setObj_id(JsonUtils.optStringOrNull(obj, "obj_id"));
                    voteBean.setAction(JsonUtils.optStringOrNull(obj, "action"));
                    votelist.add(voteBean);
                }
            } catch (JSONException e) {
            }
            try{
                JSONObject obj = info.getJSONObject("game_info");
                // name, icon and stars are set before starsArray is fetched, so a game_info
                // without starsArray still yields those three values with an empty star list. If
                // game_info itself is missing, all three stay null.
                name = JsonUtils.optStringOrNull(obj, "name");
                icon = JsonUtils.optStringOrNull(obj, "icon");
                stars = JsonUtils.optStringOrNull(obj, "stars");
                JSONArray starsArray = obj.getJSONArray("starsArray");
                for (int i = 0; i < starsArray.length(); i++){
                    StarsArrayBean starsArrayBean = new StarsArrayBean();
                    JSONObject objs = starsArray.getJSONObject(i);
                    starsArrayBean.setId(JsonUtils.optStringOrNull(objs, "id"));
                    starsArrayBean.setOne(JsonUtils.optStringOrNull(objs, "one"));
                    starsArrayBean.setTwo(JsonUtils.optStringOrNull(objs, "two"));
                    starsArrayBean.setThree(JsonUtils.optStringOrNull(objs, "three"));
                    starsArrayBean.setFour(JsonUtils.optStringOrNull(objs, "four"));
                    starsArrayBean.setFive(JsonUtils.optStringOrNull(objs, "five"));
                    starsArrayList.add(starsArrayBean);
                }
            } catch (JSONException e) {
            }
        }
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public String getIcon() {
        return icon;
    }

    public List<ApkTalkingResultBean> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public String getStars() {
        return stars;
    }

    public List<StarsArrayBean> getStarsArrayList() {
        return starsArrayList;
    }

    public List<VoteBean> getVotelist() {
        return votelist;
    }
}
