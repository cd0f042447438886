/*
 * Stores and reads single Boolean or String values in a named private SharedPreferences file. The
 * typed accessor is picked from the simple class name of the value or default, and any other type
 * is neither written nor read.
 */
package com.evnorix.box.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp
 */
public class SharedPrefsUtils {



    public static void putPreference(Context context, String prefName,
                                            String key, Object value) {
        try {
            // A null value throws here, and the catch only logs it, so nothing is written.
            String type = value.getClass().getSimpleName();

            SharedPreferences preferences = context.getSharedPreferences(
                    prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("String".equals(type)) {
                editor.putString(key, (String) value);
            }
            // commit writes synchronously, blocking the calling thread until the file is stored;
            // for other types it commits an empty edit.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getPreference(Context context, String prefName,
                                       String key, Object defaultValue) {
        Object result = null;
        // defaultValue must not be null, because its class picks the accessor; for any type other
        // than Boolean or String, the method returns null.
        String type = defaultValue.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        if ("Boolean".equals(type)) {
            result = preferences.getBoolean(key, (Boolean) defaultValue);
        } else if ("String".equals(type)) {
            result = preferences.getString(key, (String) defaultValue);
        }
        return result;
    }

}
