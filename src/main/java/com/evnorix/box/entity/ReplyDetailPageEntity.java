/*
 * Turns a reply page response into a list of ReplyDetailPageBean entries from the 'reply' array, a
 * list of VoteBean entries from the 'votes' array, and a count string. Both lists are created
 * before the success check, so neither getter returns null, even when getRet() is not RET_SUCCESS.
 * Parsing runs in a fixed order inside one try: replies, then votes, then count. A JSONException
 * at any step is swallowed and leaves the later results at their starting state.
 */
package com.evnorix.box.entity;

import com.evnorix.box.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDetailPageEntity extends BaseEntity {
    private List<ReplyDetailPageBean> replyDetailPageBeanList;
    private List<VoteBean> voteBeanList;
    /**
     * Kept as a String rather than a number. It stays null unless both arrays parse completely.
     */
    private String count;
    public ReplyDetailPageEntity(String s) {
        super(s);
        replyDetailPageBeanList = new ArrayList<>();
        voteBeanList = new ArrayList<>();
        if (getRet()==RET_SUCCESS){
            JSONObject jsonObject = getInfoObj();
            try {
                // getJSONArray throws if 'reply' is missing or not an array. Votes and count are
                // then skipped as well, leaving both lists empty and count null.
                JSONArray reply = jsonObject.getJSONArray("reply");
                for (int i = 0; i < reply.length(); i++) {
                    ReplyDetailPageBean replyDetailPageBean = new ReplyDetailPageBean();
                    JSONObject resp = reply.getJSONObject(i);
                    replyDetailPageBean.setId(JsonUtils.optStringOrNull(resp,"id"));
                    replyDetailPageBean.setUser_id(JsonUtils.optStringOrNull(resp,"user_id"));
                    replyDetailPageBean.setUsername(JsonUtils.optStringOrNull(resp,"username"));
                    replyDetailPageBean.setGrade(JsonUtils.optStringOrNull(resp,"grade"));
                    replyDetailPageBean.setCover(JsonUtils.optStringOrNull(resp,"cover"));
                    replyDetailPageBean.setReply_user_id(JsonUtils.optStringOrNull(resp,"reply_user_id"));
                    replyDetailPageBean.setReply_username(JsonUtils.optStringOrNull(resp,"reply_username"));
                    replyDetailPageBean.setReply_grade(JsonUtils.optStringOrNull(resp,"reply_grade"));
                    replyDetailPageBean.setContent(JsonUtils.optStringOrNull(resp,"content"));
                    replyDetailPageBean.setUp(JsonUtils.optStringOrNull(resp,"up"));
                    replyDetailPageBean.setDown(JsonUtils.optStringOrNull(resp,"down"));
                    replyDetailPageBean.setCreate_time(JsonUtils.optStringOrNull(resp,"create_time"));
                    replyDetailPageBeanList.add(replyDetailPageBean);
                }
                // 'votes' is required too. Without it the replies parsed so far are kept, but
                // voteBeanList stays empty and count stays null.
                JSONArray votes = jsonObject.getJSONArray("votes");
                for (int j = 0; j < votes.length(); j++) {
                    VoteBean voteBean = new VoteBean();
                    // Each vote keeps obj_id and action as given. No link between a vote and a
                    // reply bean is made here.
                    JSONObject vote = votes.getJSONObject(j);
                    voteBean.setObj_id(JsonUtils.optStringOrNull(vote,"obj_id"));
                    voteBean.setAction(JsonUtils.optStringOrNull(vote,"action"));
                    voteBeanList.add(voteBean);
                }
                // Read last, so a failure anywhere above leaves it null.
                count = JsonUtils.optStringOrNull(jsonObject,"count");
            } catch (JSONException e) {
            }
        }
    }

    public String getCount() {
        return count;
    }

    public List<ReplyDetailPageBean> getReplyDetailPageBeanList() {
        return replyDetailPageBeanList;
    }
    public List<VoteBean> getVoteBeanList() {
        return voteBeanList;
    }

}
