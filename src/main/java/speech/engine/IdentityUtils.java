/*
 * Builds identifiers attached to requests. initSessionId stores a hex digest of the package name
 * in sessionId. appendBoundId writes Bound_ID=<10 random characters>_<sessionId> into an
 * extend_params JSON entry, keeping the other entries of one already present in the input. digest
 * renders any MessageDigest result as lowercase hex.
 */
package speech.engine;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityUtils {
    /**
     * Empty until initSessionId runs, and appendBoundId reads it at each call.
     */
    public static String sessionId = "";
    static String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static String randomString(int _len) {
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _len; i++) {
            // 62 is the length of ALPHABET (26 + 26 + 10), so every character can be chosen.
            int r = rand.nextInt(62);
            sb.append(ALPHABET.charAt(r));
        }
        return sb.toString();
    }

    public static String appendBoundId(String input) {
        JSONObject json = new JSONObject();
        String buildVal = "Bound_ID=" + randomString(10) + "_" + sessionId;
        String output = "";
        if (input.contains("extend_params")) {
            // Only the first { and the first } are used, so the extend_params value is read as a
            // flat JSON object.
            int startIndex = input.indexOf("{");
            int endIndex = input.indexOf("}");
            String jsonStr = "{}";
            String reuslt = input;
            if (startIndex > 0 && endIndex > 0) {
                jsonStr = input.substring(startIndex, endIndex + 1);
                reuslt = input.substring(0, input.indexOf("extend_params") )+ input.substring(endIndex + 1, input.length());
                try {
                    JSONObject extendParams = new JSONObject(jsonStr);
                    String params = extendParams.optString("params", "");
                    StringBuilder sb = new StringBuilder();
                    String[] split = params.split(",");
                    // Entries other than Bound_ID that have exactly one = are kept. For params
                    // "x=2,Bound_ID=old,y" this keeps "x=2," and the new Bound_ID is appended
                    // after it.
                    for (String s : split) {
                        String[] key_value = s.split("=");
                        if (!key_value[0].equals("Bound_ID") && key_value.length == 2) {
                            sb.append(key_value[0] + "=" + key_value[1] + ",");
                        }
                    }
                    sb.append(buildVal);
                    buildVal = sb.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            input = reuslt;
        }

        try {
            json.put("params", buildVal);
            output = input + ",extend_params=" + json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String digest(String s, String digestType) {
        MessageDigest md=null;
        try {
            md = MessageDigest.getInstance(digestType);
        } catch (Exception e) {
            e.printStackTrace();
            // An unknown algorithm name yields an empty string instead of throwing.
            return "";
        }
        try {
            byte[] result = md.digest(s.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                int val = result[i];
                // Masking undoes sign extension, so byte -1 becomes 255 and prints as ff. Values
                // below 16 get a leading 0, so 10 prints as 0a.
                val &= 0x00ff;
                if (val < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void initSessionId(Context context, String packageName, String digestType) {
        sessionId = digest(packageName, digestType);
    }
}
