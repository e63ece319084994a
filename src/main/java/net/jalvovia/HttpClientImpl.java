package net.jalvovia;

import android.content.Context;
import android.text.TextUtils;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

import app.config.AppContext;
import app.files.AppUtil;
import app.files.FileUtils;
import app.files.VpnDetector;
import app.keys.KeyProvider;
import app.logging.Logger;

import app.resources.StringRes;

import app.secure.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import net.HttpClient;
import net.HttpResponse;
import net.call.CachedHttpCall;
import net.interceptor.ClientInterceptor;
import net.interceptor.RequestInterceptor;
import net.ssl.ClientHostnameVerifier;
import net.ssl.ClientTrustManager;
import net.ssl.ContextSocketFactory;
import net.ssl.KeyStoreTrustManager;
import net.transfer.TransferBodies;
import net.util.Lists;

import tls.HttpCall;
import tls.ProgressListener;
import tls.SecureSession;
import tls.TransferListener;
import tls.TrustVerifier;

public class HttpClientImpl implements HttpClient {
    private OkHttpClient client;
    private String baseUrl;
    private List<TrustVerifier> listeners = new ArrayList<TrustVerifier>();
    private Map<String, HttpCall> callCache
        = new ConcurrentHashMap<String, HttpCall>();
    private boolean enabled = true;
    private String goodKey;

    /**
     * 生成okhttp请求的body
     */
    private RequestBody buildBodyFromBytes(byte[] bytes,
        Map<String, String> headers) {
        if (null == bytes) {
            return null;
        }
        String contentType = null;
        if (null!=headers) {
            Set<String> keys = headers.keySet();
            for (String k : keys) {
                if ("Content-Type".equals(k)) {
                    contentType = headers.get(k);
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/x-www-form-urlencoded";
        }
        RequestBody body = RequestBody.create(MediaType.parse(contentType),
            bytes);
        return body;

    }

    private FormBody buildFormBody(Map<String, String> params,
        Map<String, String> headers) {
        //检查contentType
        String contentType = null;
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String name : keys) {
                if ("Content-Type".equals(name)) {
                    contentType = headers.get(name);
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/x-www-form-urlencoded";
        }
        FormBody.Builder builder = new FormBody.Builder(Charset.forName("utf-8"));
        if (null == params) {
            return builder.build();
        }
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.add(key, params.get(key));
        }

        return builder.build();
    }

    private Request buildRequest(String url,
        String httpMethod, RequestBody formBody, Map<String, String> headers,
        TransferListener transferListener, boolean noCallCache) {
        try {
            if (!AppUtil.isAbsoluteUrl(url)) {
                url = baseUrl + url;
            }
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String name : keys) {
                    if ("Content-Type".equals(name)) {
                        builder.removeHeader("Content-Type");
                    }
                    builder.addHeader(name, headers.get(name));
                }
            } else {
                builder.removeHeader("Content-Type").addHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            }
            RequestBody rb = transferListener != null ? TransferBodies.wrapRequestBody(formBody,
                transferListener, noCallCache) : formBody;
            builder.method(httpMethod.toUpperCase(), rb);
            return builder.build();
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            return null;
        }
    }

    private Request buildBytesRequest(String url,
        String httpMethod, byte[] bytes, Map<String, String> headers) {
        if (!AppUtil.isAbsoluteUrl(url)) {
            url = baseUrl + url;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String contentType = null;
        //检查contentType
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String name : keys) {
                if ("Content-Type".equals(name)) {
                    contentType = headers.get(name);
                    builder.removeHeader("Content-Type");
                }
                builder.addHeader(name, headers.get(name));
            }
        } else {
            builder.removeHeader("Content-Type").addHeader("Content-Type",
                "application/x-www-form-urlencoded");
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/x-www-form-urlencoded";
        }
        RequestBody rb = bytes != null ? RequestBody.create(MediaType.parse(contentType),
            bytes) : null;
        builder.method(httpMethod.toUpperCase(), rb);
        return builder.build();
    }

    private Request buildRequestWithBody(String url,
        String httpMethod, byte[] params, Map<String, String> headers,
        TransferListener transferListener, boolean noCallCache) {
        if (!AppUtil.isAbsoluteUrl(url)) {
            url = baseUrl + url;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String contentType = null;
        //检查contentType
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String name : keys) {
                if ("Content-Type".equals(name)) {
                    contentType = headers.get(name);
                    builder.removeHeader("Content-Type");
                }
                builder.addHeader(name, headers.get(name));
            }
        } else {
            builder.removeHeader("Content-Type").addHeader("Content-Type",
                "application/x-www-form-urlencoded");
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/x-www-form-urlencoded";
        }
        RequestBody rb = null;
        if (params != null) {
            rb = RequestBody.create(MediaType.parse(contentType),
                params);
        }

        RequestBody trb = transferListener != null && rb != null ? TransferBodies.wrapRequestBody(rb,
            transferListener, noCallCache) : rb;

        builder.method(httpMethod.toUpperCase(), trb);
        return builder.build();
    }

    private String buildCacheKey(String baseUrl, String method,
        String params) {
        StringBuilder sb = new StringBuilder();
        if (baseUrl != null) {
            sb.append(baseUrl);
        }
        if (method != null) {
            sb.append(method.toUpperCase());
        }
        if (params != null) {
            sb.append(params);
        }
        String md5 = CryptoUtils.md5(sb.toString());
        if(!TextUtils.isEmpty(md5)){
            return md5;
        }
        return FileUtils.randomFileName();
    }

    private SecureSession findInterceptor(){
        if(null==client){
            return null;
        }
        List<Interceptor> interceptors = client.interceptors();
        if(null==interceptors){
            return null;
        }
        int count = interceptors.size();
        for(int i=0;i<count;i++){
            Interceptor interceptor = interceptors.get(i);
            if(interceptor instanceof SecureSession){
                return (SecureSession)interceptor;
            }
        }

        return null;
    }

    private HttpResponse executeRequest(OkHttpClient client,
        Request request, TransferListener transferListener, boolean noCallCache) {
        HttpResponse res = new HttpResponse();
        if (enabled && VpnDetector.isVpnActive()) {
            res.setStatusCode(493);
            res.setMessage("您的网络可能被监控");
            Logger.warn(" 网络可能被监控,VPNService");
            return res;
        }
        try {
            res.setUrl(request.url().toString());
            res.setCacheKey(request.method());
            Response response = client.newCall(request).execute();
            ResponseBody rb = transferListener != null ? TransferBodies.wrapResponseBody(
                response, transferListener, noCallCache,
                TransferBodies.contentLength(response), 0L) : response.body();
            res.setSuccessful(response.isSuccessful());
            res.setStatusCode(response.code());
            res.setHeaders(response.headers().toMultimap());
            res.setBody(rb.bytes());

        } catch (UnknownHostException unknownHost) {
            Logger.error("网络连接异常:" + res.getUrl(), unknownHost);
            res.setStatusCode(404);
            res.setMessage(unknownHost.getMessage());
            res.setSuccessful(false);
        } catch (IOException te) {
            res.setSuccessful(false);
            res.setStatusCode(491);
            res.setMessage(te.getMessage());
            Logger.error("网络连接异常:" + res.getUrl(), te);
        } catch (Throwable e) {
            Logger.error("网络连接异常:" + res.getUrl(), e);
            res.setSuccessful(false);
            res.setStatusCode(492);
            res.setMessage(e.getMessage());
        }
        return res;
    }

    private boolean isProxyRequired(String url){
        return false;
    }


    public void refreshGoodKey(int keyIndex) {
        goodKey = KeyProvider.getKey(ECPBaseApplication.getInstance(), keyIndex);
        AppContext.getInstance().getStore()
            .putString("baseNetGoodkey", goodKey);
    }

    @Override
    public HttpResponse request(String url,
        String method, byte[] body, Map<String, String> headers) {
        return fetch(url, method, body, headers, null);
    }

    @Override
    public HttpCall download(String url,
        String method, String cacheKey, TransferListener transferListener, ProgressListener progressListener) {
        Request request = buildBytesRequest(url, method, null,
            null);
        return newCall(request, cacheKey, transferListener,
            progressListener);
    }

    @Override
    public HttpResponse request(String url, String method,
        Map<String, String> formBody, Map<String, String> headers,
        TransferListener transferListener) {
        return executeCall(
            buildRequest(url, method, buildFormBody(formBody, headers),
                headers, transferListener, true), transferListener,
            true);
    }

    @Override
    public boolean isNetworkAvailable() {
        return enabled;
    }

    @Override
    public List<TrustVerifier> getCookies() {
        return listeners;
    }

    @Override
    public String getSessionKey() {
        if(null==goodKey){
            goodKey = AppContext.getInstance().getStore()
                .getString("baseNetGoodkey", "");
        }
        return goodKey;
    }

    @Override
    public HttpResponse upload(String url, String method,
        RequestBody body, Map<String, String> headers,
        TransferListener transferListener, int connectTimeout,
        int readTimeout, int writeTimeout) {

        SecureSession secureSession = findInterceptor();
        OkHttpClient c = createClient(connectTimeout, readTimeout, writeTimeout, true, true, secureSession,
                isProxyRequired(url));
        Request request = buildRequest(url, method, body, headers,
            transferListener, true);
        return executeRequest(c, request,
            transferListener, true);
    }

    @Override
    public void configureRetry(String url, int connectTimeout,
        int readTimeout, int writeTimeout, boolean retryOnFailure, boolean followRedrect, SecureSession secureSession) {
        baseUrl = url;
        client = createClient(connectTimeout, readTimeout, writeTimeout,
            retryOnFailure, followRedrect, secureSession, false);
        refreshGoodKey(StringRes.GOOD_KEY_INDEX);
    }

    @Override
    public HttpResponse fetch(String url,
        String method, byte[] body, Map<String, String> headers,
        TransferListener transferListener) {
        Request request = buildRequestWithBody(url, method,
            body, headers, transferListener, true);
        return executeCall(request, transferListener, true);
    }

    @Override
    public HttpResponse requestWithBody(String url,
        String method, RequestBody body,
        Map<String, String> headers,
        TransferListener transferListener) {
        Request request = buildRequest(url, method,
            body, headers, transferListener, true);

        return executeCall(request, transferListener, true);
    }

    @Override
    public boolean canReach(Context context, int certRes, String password,
        String baseUrl, int connectTimeout, int readTimeout,
        int writeTimeout, boolean retryOnFailure, boolean followRedirects, SecureSession secureSession) {
        OkHttpClient tempClient = createClientWithCert(context,
            connectTimeout, readTimeout, writeTimeout, certRes, password,
            retryOnFailure, followRedirects, secureSession, false);
        client = tempClient;
        if(null==tempClient){
            return false;
        }
        this.baseUrl = baseUrl;
        refreshGoodKey(StringRes.GOOD_KEY_INDEX);
        return true;
    }

    @Override
    public HttpResponse request(String url,
        String method, byte[] params, Map<String, String> headers,
        TransferListener transferListener, int connectTimeout,
        int readTimeout, int writeTimeout) {
        return upload(url, method, buildBodyFromBytes(params, headers),
            headers, transferListener, connectTimeout, readTimeout,
            writeTimeout);
    }

    public OkHttpClient createClient(int connectTimeout, int readTimeout,
        int writeTimeout, boolean cameraCapture, boolean followRedirect,
        SecureSession secureSession, boolean connectionPool) {
        String[] supportTLSVersion = {"SSLv3", "TLSv1", "TLSv1.0",
            "TLSv1.1", "TLSv1.2", "TLSv1.3", "SM2v1.1"};

        String[] supportCipherSuites = {"ECDHE-RSA-AES128-GCM-SHA256",
            "ECDHE-RSA-AES128-CBC-SHA", "ECDHE-RSA-AES128-SHA256", "ECDHE-RSA-AES256-GCM-SHA384",
            "ECDHE-RSA-AES256-CBC-SHA", "ECDHE-RSA-AES256-SHA384", "AES128-GCM-SHA256",
            "AES128-SHA", "AES128-SHA256", "AES256-GCM-SHA384", "AES256-SHA", "AES256-SHA256",/*Camellia*/"CAMELLIA128-SHA", "CAMELLIA256-SHA",
            /*椭圆曲线*/"ECDHE-ECDSA-AES128-GCM-SHA256", "ECDHE-ECDSA-AES128-SHA", "ECDHE-ECDSA-AES128-SHA256", "ECDHE-ECDSA-AES256-GCM-SHA384", "ECDHE-ECDSA-AES256-SHA", "ECDHE-ECDSA-AES256-SHA384", "ECDHE-RSA-DES-CBC3-SHA", "DHE-RSA-AES128-GCM-SHA256", "DHE-RSA-AES128-SHA",
            "DHE-RSA-AES128-SHA256", "DHE-RSA-AES256-GCM-SHA384", "DHE-RSA-AES256-SHA", "DHE-RSA-AES256-SHA256", /*camellia*/"DHE-RSA-CAMELLIA128-SHA", "DHE-RSA-CAMELLIA256-SHA",
            "DHE-RSA-DES-CBC3-SHA", "ECDHE-RSA-AES256-SHA", "ECDHE-RSA-AES128-SHA",
            "DES-CBC3-SHA", "DES-CBC-SHA", "RC4-SHA", "RC4-MD5", "EXP-DES-CBC-SHA", "EXP-RC4-MD5",  "ECC-SM4-SM3", "ECDHE-SM4-SM3"};

        ConnectionSpec specTestB = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(supportTLSVersion).cipherSuites(supportCipherSuites).build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        builder.followSslRedirects(cameraCapture);
        builder.followRedirects(followRedirect);
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        builder.addNetworkInterceptor(new RequestInterceptor());
        builder.addNetworkInterceptor(new ClientInterceptor(this));
        if (secureSession != null) {
            builder.addInterceptor(secureSession);
        }
        builder.hostnameVerifier(new ClientHostnameVerifier(this));
        builder.connectionSpecs(Lists.listOf(new ConnectionSpec[]{ConnectionSpec.MODERN_TLS, specTestB, ConnectionSpec.CLEARTEXT}));
        builder.proxy(Proxy.NO_PROXY);

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            ClientTrustManager socketManager = new ClientTrustManager(this);
            sslContext.init(null, new TrustManager[]{socketManager},
                new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), socketManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    public OkHttpClient createClientWithCert(Context context,
        int connectTimeout, int readTimeout, int writeTimeout,
        int certRes, String password, boolean cameraCapture, boolean followRedirect, SecureSession secureSession, boolean connectionPool) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.proxy(Proxy.NO_PROXY);
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        builder.followRedirects(followRedirect);
        builder.followSslRedirects(cameraCapture);
        builder.hostnameVerifier(new ClientHostnameVerifier(this));
        builder.addNetworkInterceptor(new RequestInterceptor());
        builder.addNetworkInterceptor(new ClientInterceptor(this));
        if(secureSession!=null) {
            builder.addInterceptor(secureSession);
        }

        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(certRes);
            if (null == inputStream) {
                return null;
            }

            SSLContext sslContext = null;
            KeyManagerFactory keyManagerFactory = null;
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] keyStorePassword = null;
            if (password != null) {
                keyStorePassword = password.toCharArray();
            } else {
                keyStorePassword = null;
            }

            keyStore.load(inputStream, keyStorePassword);

            keyManagerFactory = KeyManagerFactory
                .getInstance("X509");
            if (password != null) {
                keyStorePassword = password.toCharArray();
            } else {
                keyStorePassword = null;
            }
            keyManagerFactory.init(keyStore, keyStorePassword);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(),
                new TrustManager[]{new KeyStoreTrustManager(keyStore)},
                new SecureRandom());
            builder.sslSocketFactory(new ContextSocketFactory(sslContext), new KeyStoreTrustManager(keyStore));
            builder.hostnameVerifier(new ClientHostnameVerifier(this));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != inputStream) {
                AppUtil.closeQuietly(inputStream);
            }
        }
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }
    
    public HttpCall newCall(Request request, String cacheKey,
        TransferListener transferListener, ProgressListener progressListener) {
        return newCachedCall(request, cacheKey, false, transferListener,
            progressListener);
    }

    public HttpCall newCachedCall(Request request, String cacheKey, boolean noCallCache,
        TransferListener transferListener, ProgressListener progressListener) {
        String url = request.url().toString();
        String params = request.method();
        String key = buildCacheKey(url, params, cacheKey);
        if (callCache.containsKey(key)) {
            return callCache.get(key);
        } else {
            HttpCall httpCall = new CachedHttpCall(client, key, request,
                cacheKey, noCallCache, transferListener, callCache,progressListener,enabled);
            callCache.put(key, httpCall);
            return httpCall;
        }
    }
    
    public HttpResponse executeCall(Request request,
        TransferListener transferListener, boolean noCallCache) {
        return executeRequest(client, request, transferListener, noCallCache);
    }

}
