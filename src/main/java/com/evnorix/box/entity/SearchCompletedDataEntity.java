/*
 * Turns a search result page into a list of SearchResultEntity items and a page count. Any result
 * whose id appears in the 'appointments' array gets a fixed status label. Unlike the reply
 * entities, it does not check getRet() first. A single catch handles every Exception and prints
 * its stack trace, and items added before a failure stay in the list.
 */
package com.evnorix.box.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCompletedDataEntity extends BaseEntity {

    private List<SearchResultEntity> searchResultEntityArr = new ArrayList<>();
    /**
     * Stays 0 when 'count' is missing or not a number, because optInt defaults to 0.
     */
    private int pageCount = 0;

    public SearchCompletedDataEntity(final String s) {
        super(s);
        try {
            final JSONObject temp = super.getInfoObj();
            pageCount = temp.optInt("count");

            // optJSONArray returns null for a missing 'result', so jsonArray.length() throws. The
            // list then stays empty, while pageCount keeps the value already read.
            final JSONArray jsonArray = temp.optJSONArray("result");
            final JSONArray appointmentsArray = temp.optJSONArray
                    ("appointments");

            for (int i = 0; i < jsonArray.length(); ++i) {
                final SearchResultEntity entity = new SearchResultEntity();
                final JSONObject tempObj = jsonArray.getJSONObject(i);
                // id is held in a local because it is both stored and compared against every
                // appointment. optInt gives 0 when it is missing.
                final int id = tempObj.optInt("id");
                entity.setId(id);
                entity.setName(tempObj.optString("name"));
                // Without a default, optDouble yields NaN for a missing or non-numeric value.
                // SearchResultEntity.getStars later maps that NaN to 0.
                entity.setStars(((float) tempObj.optDouble("stars")));
                entity.setDescribe(tempObj.optString("describe"));
                entity.setTags(tempObj.optString("tags"));
                entity.setAndroidDownUrl(tempObj.optString("android_down_url"));
                entity.setIcon(tempObj.optString("icon"));
                entity.setStatus(tempObj.optString("status"));
                entity.setVersion(tempObj.optString("version"));
                entity.setScreenshot(tempObj.optString("screenshot"));

                // Each result id is compared with every appointments id, and a match overwrites
                // status with the fixed label. 20 results and 10 appointments cost 200
                // comparisons. An answer without appointments leaves every status as it is.
                for (int j = 0; appointmentsArray != null && j < appointmentsArray.length(); ++j) {
                    // getInt throws for an appointment entry that is not a number. That abandons
                    // the whole parse, and the current entity is never added.
                    if (id == appointmentsArray.getInt(j)) {
                        entity.setStatus("已预约");
                    }
                }

                searchResultEntityArr.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<SearchResultEntity> getResultEntityArr() {
        return searchResultEntityArr;
    }
}
