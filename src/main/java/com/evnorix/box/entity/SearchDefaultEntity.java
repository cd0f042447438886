/*
 * Reads the default search data. It stores the 'tui_keywords' string and puts each element of the
 * 'keywords' array into a SparseArray under its position, so keys run 0, 1, 2 and so on. Any
 * exception is printed and leaves whatever was stored before it.
 */
package com.evnorix.box.entity;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDefaultEntity extends BaseEntity {
    private SparseArray<String> keywordsArr = new SparseArray<>();
    /**
     * Starts empty, and optString returns an empty string for a missing key, so this field is
     * never null.
     */
    private String tuiKeywords = "";

    public SearchDefaultEntity(String result) {
        super(result);

        try {
            JSONObject jsonObject = getInfoObj();
            tuiKeywords = jsonObject.optString("tui_keywords");
            // A missing 'keywords' array makes optJSONArray return null and length() throw. The
            // catch prints the error and keywordsArr stays empty.
            JSONArray jsonArray = jsonObject.optJSONArray("keywords");
            for (int i = 0; i < jsonArray.length(); ++i) {
                keywordsArr.put(i, jsonArray.getString(i));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public SparseArray<String> getKeywordsArr() {
        return keywordsArr;
    }

    public String getTuiKeywords() {
        return tuiKeywords;
    }

    @Override
    public String toString() {
        return super.baseToString() + "SearchDefaultEntity{" +
                "keywordsArr=" + keywordsArr +
                ", tuiKeywords='" + tuiKeywords + '\'' +
                '}';
    }
}
