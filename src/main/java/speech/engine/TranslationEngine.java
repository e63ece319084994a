/*
 * Lazily builds one TranslationEngine and a shared native mt_scylla engine. The constructor loads
 * the caller's parameter string into the inherited map. getInstance also sets the session id from
 * a SHA1 of the package name, then initializes the native engine. At level 1 it passes a JSON form
 * of the parameters plus a macid and a resolved ca_path, and a nonzero result from
 * SCYMTInitializeEx counts as failure.
 */
package speech.engine;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.aipsdk.util.ResourcePathResolver;
import com.iflytek.aipsdk.util.UuidUtil;
import com.iflytek.mt_scylla.mt_scylla;

import app.logging.Logger;
import speech.param.ParamMap;

public class TranslationEngine extends SpeechParams {
    private static TranslationEngine instance = null;
    private static mt_scylla engine = null;

    private TranslationEngine(Context ctx, String params) {
        Logger.info("AIPSDK",
                "[" + Thread.currentThread().getName() +
                        "][SpeechUtility][SpeechUtility] [Line " +
                        Thread.currentThread().getStackTrace()[2].getLineNumber() +
                        "] SpeechUtility SpeechUtility construct");
        ctx.getApplicationContext();
        super.setParam("params", params);
        setParam("params", params);
    }

    public static synchronized TranslationEngine getInstance(Context ctx, String params) {
        Logger.info("AIPSDK",
                "[" + Thread.currentThread().getName() +
                        "][SpeechUtility][SpeechUtility] [Line " +
                        Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
        // The method is synchronized, so concurrent first calls cannot both build an instance.
        if (instance != null) {
            return instance;
        } else {
            // This local copy, not the instance's own map, receives macid and the resolved ca_path
            // before being sent to the native init.
            ParamMap arrayMap = new ParamMap();
            arrayMap.parse(params);
            instance = new TranslationEngine(ctx, params);
            if (engine == null) {
                engine = new mt_scylla();
            }

            String packageName = ctx.getPackageName();

            int flag;
            IdentityUtils.initSessionId(ctx, packageName, "SHA1");
            if (RuntimeFlags.getLevel() == 1) {
                arrayMap.put("macid", UuidUtil.generateUuid(ctx));
                String caPath = arrayMap.getString("ca_path");
                if (!TextUtils.isEmpty(caPath)) {
                    int res = arrayMap.getInt("res", 0);
                    // A res of 1 is passed to the resolver as 2, and other values pass unchanged.
                    // The key is then removed so it doesn't reach the native side.
                    if (res == 1) res = 2;
                    String resolvedPath = ResourcePathResolver.resolvePath(ctx, res, caPath);
                    arrayMap.put("ca_path", resolvedPath);
                    arrayMap.remove("res");
                }

                String json = arrayMap.toString();
                Logger.debug("AIPSDK",
                        "[" + Thread.currentThread().getName() +
                                "][SpeechUtility][SpeechUtility] [Line " +
                                Thread.currentThread().getStackTrace()[2].getLineNumber() +
                                "] SCYMTInitializeEx param:" + json);
                flag = engine.SCYMTInitializeEx(json);
            } else {
                // Other levels ignore the caller's parameters entirely.
                flag = engine.SCYMTInitializeEx("");
            }

            if (flag != 0) {
                Logger.info("AIPSDK",
                        "[" + Thread.currentThread().getName() +
                                "][SpeechUtility][SpeechUtility] [Line " +
                                Thread.currentThread().getStackTrace()[2].getLineNumber() +
                                "] SCYMTInitialize is error, ret "+flag);
                // Clearing both statics makes this call return null and lets the next call retry
                // with a new native engine.
                instance = null;
                engine = null;
            }

            return instance;
        }
    }
}
