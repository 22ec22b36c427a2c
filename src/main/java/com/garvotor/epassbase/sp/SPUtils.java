package com.garvotor.epassbase.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings, kept in one SharedPreferences file. get reads a value by the type of the
 * default it is given: Boolean, else String.
 */
public class SPUtils {

    private static final String FILE_NAME = "bambooclound";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * 请求体内容是否加密: true when the app has stored "bambooclound_encryt_content" as true.
     */
    public static boolean isEncrytContent(Context context) {
        return (Boolean) get(context, "bambooclound_encryt_content", false);
    }
}
