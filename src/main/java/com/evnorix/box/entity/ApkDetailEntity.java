/*
 * Builds an app-detail model from a response string. The string goes to the BaseEntity
 * constructor; this constructor then reads fields from getInfoObj() and copies the same values
 * into a DownLoadDataBean, which getDownLoadDataBean returns. All the work happens once, in the
 * constructor, and the getters only return what it stored. Reading stops at the first
 * JSONException, which leaves the remaining fields at their defaults.
 */
package com.evnorix.box.entity;

import android.util.SparseArray;

import com.evnorix.box.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * apk的详情Entity
 */

public class ApkDetailEntity extends BaseEntity {
    /**
     * Created along with the entity and filled only in the constructor: it gets the scalar values
     * first and the tags last.
     */
    private DownLoadDataBean downLoadDataBean = new DownLoadDataBean();
    private String game_name = "";
    private SparseArray<String> tagsList = new SparseArray<>();
    /**
     * This default and the other initial values here are overwritten by whatever the constructor
     * reads, so they survive only if parsing stops before their assignment.
     */
    private String stars = "5.0";
    private String a_status = "";

    private int a_type = 2;
    private String describe = "";
    private List<StarsArrayBean> starsArrayList = new ArrayList<>();
    private String game_id;
    private String gamePhotoPath;
    private String size;
    private String down_num;
    private String a_url;
    private String version;
    private int collection_status;
    private int appointment_status;
    private int comments_count;

    public String getA_url() {
        return a_url;
    }

    public List<StarsArrayBean> getStarsArrayList() {
        return starsArrayList;
    }

    public String getDescribe() {
        return describe;
    }

    public int getA_type() {
        return a_type;
    }


    public String getDown_num() {
        return down_num;
    }

    public String getA_status() {
        return a_status;
    }

    public String getStars() {
        return stars;
    }

    public SparseArray<String> getTagsList() {
        return tagsList;
    }

    public String getGame_name() {
        return game_name;
    }

    public DownLoadDataBean getDownLoadDataBean() {
        return downLoadDataBean;
    }

    public String getGamePhotoPath() {
        return gamePhotoPath;
    }

    public String getSize() {
        return size;
    }

    public String getGame_id() {
        return game_id;
    }

    public ApkDetailEntity(String s) {

        super(s);
        try {
            JSONObject objInfo = getInfoObj();

            // 游戏id
            game_id = JsonUtils.optStringOrNull(objInfo, "id");
            // 游戏名字
            game_name = JsonUtils.optStringOrNull(objInfo, "name");
            // 小图标
            gamePhotoPath = JsonUtils.optStringOrNull(objInfo, "icon");
            // 游戏大小
            size = JsonUtils.optStringOrNull(objInfo, "size");
            // 下载次数
            down_num = JsonUtils.optStringOrNull(objInfo, "down_num");
            // 评分
            stars = JsonUtils.optStringOrNull(objInfo, "stars");
            a_status = JsonUtils.optStringOrNull(objInfo, "a_status");
            // app类型
            a_type = objInfo.optInt("a_type");

            a_url = JsonUtils.optStringOrNull(objInfo, "a_url");
            version = JsonUtils.optStringOrNull(objInfo, "version");
            //判断用户收藏状态
            collection_status = objInfo.optInt("collection_status");

            appointment_status = objInfo.optInt("appointment_status");
            //详情
            describe = objInfo.optString("describe");

            downLoadDataBean.setId(game_id);
            downLoadDataBean.setName(game_name);
            downLoadDataBean.setIcon(gamePhotoPath);
            downLoadDataBean.setSize(size);
            downLoadDataBean.setDown_num(down_num);
            downLoadDataBean.setStars(stars);
            downLoadDataBean.setA_status(a_status);
            downLoadDataBean.setA_type(a_type);
            downLoadDataBean.setAppointment_status(appointment_status);
            downLoadDataBean.setA_url(a_url);
            downLoadDataBean.setVersion(version);
            downLoadDataBean.setCollection_status(collection_status);
            // 标签
            JSONArray temp = objInfo.getJSONArray("tags");
            // Each tag is stored under its array index, so ["a","b"] becomes 0→a and 1→b. If tags
            // is absent or not an array, getJSONArray throws: tagsList stays empty, the bean gets
            // no tags, and comments_count stays 0, while the scalar fields are already set.
            for (int i = 0; i < temp.length(); i++) {
                tagsList.put(i, temp.getString(i));
            }
            downLoadDataBean.setTags(tagsList);
            // getInt throws when comments_count is missing or cannot be read as an int, which
            // leaves the field at 0; since this is the last step, everything else is already
            // stored.
            comments_count = objInfo.getInt("comments_count");
        } catch (JSONException e) {
            // The exception is only printed, so the object is still built with whatever was read
            // before the failure.
            e.printStackTrace();
        }
    }

    public int getAppointment_status() {
        return appointment_status;
    }

    public int getCollection_status() {
        return collection_status;
    }

    public int getComments_count() {
        return comments_count;
    }

    public String getVersion() {
        return version;
    }
}
