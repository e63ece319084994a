/*
 * Null-tolerant typed getters over the fastjson JSONObject and JSONArray, plus a switch that
 * changes the library's global feature defaults. The no-default getters delegate to the OrDefault
 * variants with false, 0 or "". The boolean and numeric getters catch every exception, so a null
 * container, a missing key or an unconvertible value all return the default. The string getters
 * only map a null container or a null value to the default.
 */
package app.files;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonUtils {

    /**
     * 禁用循环引用检测
     */
    public static void disableCircularReferenceDetect() {
        try {
            // ORs the masks into process-wide defaults, so every later serialize or parse call
            // that uses the defaults is affected. Calling it again changes nothing.
            JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.DisableCircularReferenceDetect.getMask();
            JSON.DEFAULT_PARSER_FEATURE |= Feature.DisableCircularReferenceDetect.getMask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(JSONObject jObj, String key) {
        return JsonUtils.getBooleanOrDefault(jObj, key, false);
    }

    public static boolean getBooleanOrDefault(JSONObject jObj, String key, boolean defaultVal) {
        if (jObj == null)
            return defaultVal;

        try {
            // A missing key yields a null Boolean. Unboxing it throws NullPointerException, which
            // the catch turns into defaultVal; the numeric getters below work the same way.
            return jObj.getBoolean(key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static float getFloat(JSONObject jObj, String key) {
        return JsonUtils.getFloatOrDefault(jObj, key, 0);
    }

    public static float getFloatOrDefault(JSONObject jObj, String key, float defaultVal) {
        if (jObj == null)
            return defaultVal;

        try {
            return jObj.getFloat(key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static int getInteger(JSONArray jArr, int index) {
        return JsonUtils.getIntegerOrDefault(jArr, index, 0);
    }

    public static int getIntegerOrDefault(JSONArray jArr, int index, int defaultVal) {
        if (jArr == null)
            return defaultVal;

        try {
            // An out-of-range index throws and is caught, so it also returns defaultVal.
            return jArr.getInteger(index);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static int getInteger(JSONObject jObj, String key) {
        return JsonUtils.getIntegerOrDefault(jObj, key, 0);
    }

    public static int getIntegerOrDefault(JSONObject jObj, String key, int defaultVal) {
        if (jObj == null)
            return defaultVal;

        try {
            return jObj.getInteger(key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static long getLongOrDefault(JSONObject jObj, String key, long defaultVal) {
        if (jObj == null)
            return defaultVal;

        try {
            return jObj.getLong(key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static String getString(JSONArray jArr, int index) {
        return JsonUtils.getStringOrDefault(jArr, index, "");
    }

    public static String getStringOrDefault(JSONArray jArr, int index, String defaultVal) {
        if (jArr == null)
            return defaultVal;

        // No try here: an out-of-range index throws to the caller, unlike getIntegerOrDefault.
        String val = jArr.getString(index);
        if (val == null)
            return defaultVal;

        return val;
    }

    public static String getString(JSONObject jObj, String key) {
        return JsonUtils.getStringOrDefault(jObj, key, "");
    }

    public static String getStringOrDefault(JSONObject jObj, String key, String defaultVal) {
        if (jObj == null)
            return defaultVal;

        // A missing key or a JSON null both give defaultVal; an empty string is returned as is.
        String val = jObj.getString(key);
        if (val == null)
            return defaultVal;

        return val;
    }
}
