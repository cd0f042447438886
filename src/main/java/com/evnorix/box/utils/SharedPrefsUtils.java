package com.evnorix.box.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp
 */
public class SharedPrefsUtils {



    public static void putPreference(Context context, String prenameString,
                                            String string, Object object) {
        try {
            String type = object.getClass().getSimpleName();

            SharedPreferences preferences = context.getSharedPreferences(
                    prenameString, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Only Boolean and String are written; any other type commits an unchanged editor. A
            // null value and other errors are only printed.
            if ("Boolean".equals(type)) {
                editor.putBoolean(string, (Boolean) object);
            } else if ("String".equals(type)) {
                editor.putString(string, (String) object);
            }
            // commit writes synchronously on the calling thread.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getPreference(Context context, String prefNameString,
                                       String strKeyword, Object defaultValue) {
        Object result = null;
        String objType = defaultValue.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences(
                prefNameString, Context.MODE_PRIVATE);
        // The default value's type picks the getter; other types return null and a null default
        // throws. A stored value of another type throws ClassCastException.
        if ("Boolean".equals(objType)) {
            result = preferences.getBoolean(strKeyword, (Boolean) defaultValue);
        } else if ("String".equals(objType)) {
            result = preferences.getString(strKeyword, (String) defaultValue);
        }
        return result;
    }

}
