/*
 * Reads the login response's info object, after BaseEntity has parsed it, into the user's id,
 * token, name, level and cover.
 */
package com.evnorix.box.entity;

import org.json.JSONObject;

public class LoginEntity extends BaseEntity {
    private String userId;
    private String userToken;
    private String userName;
    private String userLevel;
    private String userCover = "";

    public LoginEntity(String infoStr) {
        super(infoStr);
        try {
            // If BaseEntity found no info, this is null and the first optString throws. All five
            // fields then keep their defaults: null for the first four and "" for the cover.
            JSONObject infoObj = getInfoObj();
            userId = infoObj.optString("id");
            userToken = infoObj.optString("token");
            userName = "" + infoObj.optString("username");
            userLevel = "" + infoObj.optString("grade");
            userCover = "" + infoObj.optString("cover");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserCover() {
        return userCover;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserToken() {
        return userToken;
    }
}
