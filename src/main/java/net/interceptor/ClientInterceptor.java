/*
 * OkHttp interceptor that forwards each request unchanged; the HttpClient passed to the
 * constructor is not kept.
 */
package net.interceptor;

import java.io.IOException;

import net.HttpClient;
import okhttp3.Interceptor;
import okhttp3.Response;

public class ClientInterceptor implements Interceptor {
    public ClientInterceptor(HttpClient client) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
