/*
 * Builds the data for an app-detail page from a response string, but only when BaseEntity reports
 * RET_SUCCESS; otherwise the string fields stay null and every list stays empty. On success it
 * reads four text fields and parses the screenshot, comments, similar and vote arrays into bean
 * lists. It then turns scalar attributes into two lists of GameIntroduceBean: introducelist puts a
 * display label in name, and containlist puts a code in name. All parsing happens in the
 * constructor, and the getters return the stored lists.
 */
package com.evnorix.box.entity;

import com.evnorix.box.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * apk详情的fragment的Entity
 */

public class ApkDetailFragmentEntity extends BaseEntity {

    // 游戏简介
    private String content;
    // 更新日志
    private String update_info;
    // 攻略
    private String game_skill;
    // 截图图片类型
    private String type;

    /**
     * In these entries, name holds a code rather than a label: "0" language, "1" has_ad, "2"
     * has_buy, "3" has_net, "4" version_need, "5" google_notice. Absent attributes are skipped, so
     * an entry's position does not identify it; read its code instead.
     */
    private List<GameIntroduceBean> containlist = new ArrayList<>();

    /**
     * Label and value rows in a fixed order (size, version, company, down_num), each present only
     * when its value is non-empty.
     */
    private List<GameIntroduceBean> introducelist = new ArrayList<>();

    private List<ScreenshotBean> pagelist = new ArrayList<>();

    private List<CommentsBean> commentslist = new ArrayList<>();

    private List<VoteBean> votelist = new ArrayList<>();

    private List<SimilarBean> recommendlist = new ArrayList<>();

    /**
     * Filled from the screenshot array; only each element's path is copied.
     */
    private List<ScreenshotBean> screenshotlist = new ArrayList<>();

    public List<CommentsBean> getCommentslist() {
        return commentslist;
    }

    public List<GameIntroduceBean> getContainlist() {
        return containlist;
    }

    public String getContent() {
        return content;
    }

    public String getGame_skill() {
        return game_skill;
    }

    public List<GameIntroduceBean> getIntroducelist() {
        return introducelist;
    }

    public List<ScreenshotBean> getPagelist() {
        return pagelist;
    }

    public List<ScreenshotBean> getScreenshotlist() {
        return screenshotlist;
    }

    public List<SimilarBean> getRecommendlist() {
        return recommendlist;
    }

    public String getType() {
        return type;
    }

    public String getUpdate_info() {
        return update_info;
    }

    public List<VoteBean> getVotelist() {
        return votelist;
    }

    public ApkDetailFragmentEntity(String s) {
        super(s);
        // On any other ret, nothing below runs.
        if (getRet() == RET_SUCCESS) {

            JSONObject objInfo = getInfoObj();

            // 游戏简介
            content = JsonUtils.optStringOrNull(objInfo, "content");
            // 更新日志
            update_info = JsonUtils.optStringOrNull(objInfo, "update_info");
            // 攻略
            game_skill = JsonUtils.optStringOrNull(objInfo, "game_skill");
            // 截图图片类型
            type = JsonUtils.optStringOrNull(objInfo, "screenshot_type");
            //截屏
            try {
                // Each array is parsed in its own try, so a missing "screenshot" only leaves this
                // list empty. A bad element halfway through keeps the entries added before it.
                // Screenshots are collected into screenshotlist.
                JSONArray temp = objInfo.getJSONArray("screenshot");
                for (int i = 0; i < temp.length(); i++) {
                    ScreenshotBean data = new ScreenshotBean();
                    JSONObject obj = temp.getJSONObject(i);
                    // optString yields an empty path rather than failing when an element has no
                    // path.
                    data.setPath(obj.optString("path"));
                    screenshotlist.add(data);
                }
            } catch (JSONException e) {
            }

            //comments
            try {
                // A missing comments array leaves commentslist empty; each comment copies twelve
                // fields, all through optStringOrNull.
                JSONArray temp = objInfo.getJSONArray("comments");
                for (int i = 0; i < temp.length(); i++) {
                    CommentsBean data = new CommentsBean();
                    JSONObject obj = temp.getJSONObject(i);
                    data.setId(JsonUtils.optStringOrNull(obj, "id"));
                    data.setGrade(JsonUtils.optStringOrNull(obj, "grade"));
                    data.setContent(JsonUtils.optStringOrNull(obj, "content"));
                    data.setUser_id(JsonUtils.optStringOrNull(obj, "user_id"));
                    data.setUsername(JsonUtils.optStringOrNull(obj, "username"));
                    data.setCover(JsonUtils.optStringOrNull(obj, "cover"));
                    data.setStar_num(JsonUtils.optStringOrNull(obj, "star_num"));
                    data.setCreate_time(JsonUtils.optStringOrNull(obj, "create_time"));
                    data.setUp(JsonUtils.optStringOrNull(obj, "up"));
                    data.setDown(JsonUtils.optStringOrNull(obj, "down"));
                    data.setReply_count(JsonUtils.optStringOrNull(obj, "reply_count"));
                    data.setReply(JsonUtils.optStringOrNull(obj, "reply"));
                    commentslist.add(data);
                }
            } catch (JSONException e) {

            }

            //相似
            try {
                JSONArray temp = objInfo.getJSONArray("similar");
                for (int i = 0; i < temp.length(); i++) {
                    SimilarBean data = new SimilarBean();
                    JSONObject obj = temp.getJSONObject(i);
                    data.setId(JsonUtils.optStringOrNull(obj, "id"));
                    data.setName(JsonUtils.optStringOrNull(obj, "name"));
                    data.setIcon(JsonUtils.optStringOrNull(obj, "icon"));
                    // optDouble returns NaN when stars is missing or not numeric, and the float
                    // cast keeps it NaN, so a similar entry can carry a NaN rating.
                    data.setStars((float) obj.optDouble("stars"));
                    recommendlist.add(data);
                }
            } catch (JSONException e) {
            }

            //vote
            try {
                JSONArray temp = objInfo.getJSONArray("vote");
                for (int i = 0; i < temp.length(); i++) {
                    // Only obj_id and action are copied for each vote.
                    VoteBean id = new VoteBean();
                    JSONObject obj = temp.getJSONObject(i);
                    id.setObj_id(JsonUtils.optStringOrNull(obj, "obj_id"));
                    id.setAction(JsonUtils.optStringOrNull(obj, "action"));
                    votelist.add(id);
                }
            } catch (JSONException e) {

            }


            // Reused for every attribute below, and each check tests the value just read.
            String value;
            //size
            value = JsonUtils.optStringOrNull(objInfo, "size");
            // A null or empty value adds no row: a size of "" is skipped, while "35M" adds a row
            // with that value as key.
            if (value != null && !value.equals("")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("游戏大小:");
                entity.setKey(value);
                introducelist.add(entity);
            }
            //version
            value = JsonUtils.optStringOrNull(objInfo, "version");
            if (value != null && !value.equals("")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("版本号:");
                entity.setKey(value);
                introducelist.add(entity);
            }
            //company
            value = JsonUtils.optStringOrNull(objInfo, "company");
            if (value != null && !value.equals("")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("厂商:");
                entity.setKey(value);
                introducelist.add(entity);
            }
            //down_num
            value = JsonUtils.optStringOrNull(objInfo, "down_num");
            if (value != null && !value.equals("")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("下载次数:");
                entity.setKey(value);
                introducelist.add(entity);
            }
            // entityList is the same list object as containlist, so the additions below go into
            // containlist.
            List<GameIntroduceBean> entityList = containlist;
            //language
            value = JsonUtils.optStringOrNull(objInfo, "language");
            if (value != null && !value.equals("")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                // Code "0" marks the language entry; the value itself goes into key.
                entity.setName("0");
                entity.setKey(value);
                entityList.add(entity);
            }
            //has_ad
            value = JsonUtils.optStringOrNull(objInfo, "has_ad");
            // For the three flags, "0" means off and adds nothing; any other non-empty value, such
            // as "1" or "2", adds an entry whose key is fixed text rather than the value.
            if (value != null && !value.equals("") && !value.equals("0")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("1");
                entity.setKey("内含广告");
                entityList.add(entity);
            }
            //has_buy
            value = JsonUtils.optStringOrNull(objInfo, "has_buy");
            if (value != null && !value.equals("") && !value.equals("0")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("2");
                entity.setKey("有内购");
                entityList.add(entity);
            }
            //has_net
            value = JsonUtils.optStringOrNull(objInfo, "has_net");
            if (value != null && !value.equals("") && !value.equals("0")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("3");
                entity.setKey("需要联网");
                entityList.add(entity);
            }
            //version_need
            value = JsonUtils.optStringOrNull(objInfo, "version_need");
            // Like language, version_need and google_notice store the raw value in key whenever it
            // is non-empty.
            if (value != null && !value.equals("")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("4");
                entity.setKey(value);
                entityList.add(entity);
            }
            //google_notice
            value = JsonUtils.optStringOrNull(objInfo, "google_notice");
            if (value != null && !value.equals("")) {
                GameIntroduceBean entity = new GameIntroduceBean();
                entity.setName("5");
                entity.setKey(value);
                entityList.add(entity);
            }
        }
    }
}
