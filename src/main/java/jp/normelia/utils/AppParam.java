/*
 * Reads optional build settings by name from public fields of AppConst through reflection, and
 * returns the caller's default when no public field of that name exists. Each getter reads the
 * field with a null receiver, which works only for static fields.
 */
package jp.normelia.utils;

import java.lang.reflect.Field;

import jp.normelia.misc.AppConst;

public class AppParam {
    public static int getIntParam(String name, int defaultValue) {
        int res = defaultValue;
        try {
            Field f = AppConst.class.getField(name);
            res = f.getInt(null);
        } catch(IllegalAccessException | NoSuchFieldException e) {
            // just not exists.
        }
        return res;
    }

    public static Boolean getBooleanParam(String name, boolean defaultValue) {
        Boolean res = defaultValue;
        try {
            Field f = AppConst.class.getField(name);
            // When the field is missing, the supplied default is returned boxed as a Boolean.
            res = (Boolean)f.get(null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            // just not exists.
        }
        return res;
    }

    public static String getStringParam(String name, String defaultValue) {
        String res = defaultValue;
        try {
            Field f = AppConst.class.getField(name);
            res = (String)f.get(null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            // just not exists.
        }
        return res;
    }
}
