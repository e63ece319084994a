package app.voice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.config.AppContext;
import net.HttpResponse;

/**
 * OAuth2 取令牌(client_credentials),返回可直接放入 Authorization 头的值
 */
public class AuthTokenFetcher {

    public static String getAuthToken(String tokenUrl, int maxTries) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("grant_type", "client_credentials");
        for (int i = 0; i < maxTries; i++) {
            HttpResponse response = AppContext.getInstance().getHttpClient().request(tokenUrl, "post", form, null, null);
            JSONObject json = response.isSuccessful() ? response.getJsonBody() : null;
            if (json != null && json.getString("access_token") != null) {
                return "Bearer " + json.getString("access_token");
            }
        }
        return null;
    }
}
