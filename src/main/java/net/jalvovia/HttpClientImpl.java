package net.jalvovia;

import android.content.Context;
import android.text.TextUtils;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

import app.core.AppContext;
import app.files.AppUtil;
import app.files.FileUtils;
import app.files.VpnDetector;
import app.keys.KeyProvider;
import app.log.Logger;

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

import okhttp3.a0_2;
import okhttp3.c0_2;
import okhttp3.e0_2;
import okhttp3.f0_2;
import okhttp3.g0_2;
import okhttp3.h0_2;
import okhttp3.m_2;
import okhttp3.t_2;
import okhttp3.z_2;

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
    private c0_2 client;
    private String baseUrl;
    private List<TrustVerifier> listeners = new ArrayList<TrustVerifier>();
    private Map<String, HttpCall> callCache
        = new ConcurrentHashMap<String, HttpCall>();
    private boolean enabled = true;
    private String goodKey;

    /**
     * 生成okhttp请求的body
     */
    private f0_2 buildBodyFromBytes(byte[] bytes,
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
        f0_2 body = f0_2.e(a0_2.d(contentType),
            bytes);
        return body;

    }

    private t_2 buildFormBody(Map<String, String> params,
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
        t_2.a_2 builder = new t_2.a_2(contentType, Charset.forName("utf-8"));
        if (null == params) {
            return builder.b();
        }
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.a(key, params.get(key));
        }

        return builder.b();
    }

    private e0_2 buildRequest(String url,
        String httpMethod, f0_2 formBody, Map<String, String> headers,
        TransferListener transferListener, boolean noCallCache) {
        try {
            if (!AppUtil.isAbsoluteUrl(url)) {
                url = baseUrl + url;
            }
            e0_2.a_2 builder = new e0_2.a_2();
            builder.g(url);
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String name : keys) {
                    if ("Content-Type".equals(name)) {
                        builder.f("Content-Type");
                    }
                    builder.a(name, headers.get(name));
                }
            } else {
                builder.f("Content-Type").a("Content-Type",
                    "application/x-www-form-urlencoded");
            }
            f0_2 rb = transferListener != null ? TransferBodies.wrapRequestBody(formBody,
                transferListener, noCallCache) : formBody;
            builder.e(httpMethod.toUpperCase(), rb);
            return builder.b();
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            return null;
        }
    }

    private e0_2 buildBytesRequest(String url,
        String httpMethod, byte[] bytes, Map<String, String> headers) {
        if (!AppUtil.isAbsoluteUrl(url)) {
            url = baseUrl + url;
        }
        e0_2.a_2 builder = new e0_2.a_2();
        builder.g(url);
        String contentType = null;
        //检查contentType
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String name : keys) {
                if ("Content-Type".equals(name)) {
                    contentType = headers.get(name);
                    builder.f("Content-Type");
                }
                builder.a(name, headers.get(name));
            }
        } else {
            builder.f("Content-Type").a("Content-Type",
                "application/x-www-form-urlencoded");
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/x-www-form-urlencoded";
        }
        f0_2 rb = bytes != null ? f0_2.e(a0_2.d(contentType),
            bytes) : null;
        builder.e(httpMethod.toUpperCase(), rb);
        return builder.b();
    }

    private e0_2 buildRequestWithBody(String url,
        String httpMethod, byte[] params, Map<String, String> headers,
        TransferListener transferListener, boolean noCallCache) {
        if (!AppUtil.isAbsoluteUrl(url)) {
            url = baseUrl + url;
        }
        e0_2.a_2 builder = new e0_2.a_2();
        builder.g(url);
        String contentType = null;
        //检查contentType
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String name : keys) {
                if ("Content-Type".equals(name)) {
                    contentType = headers.get(name);
                    builder.f("Content-Type");
                }
                builder.a(name, headers.get(name));
            }
        } else {
            builder.f("Content-Type").a("Content-Type",
                "application/x-www-form-urlencoded");
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/x-www-form-urlencoded";
        }
        f0_2 rb = null;
        if (params != null) {
            rb = f0_2.e(a0_2.d(contentType),
                params);
        }

        f0_2 trb = transferListener != null && rb != null ? TransferBodies.wrapRequestBody(rb,
            transferListener, noCallCache) : rb;

        builder.e(httpMethod.toUpperCase(), trb);
        return builder.b();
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
        List<z_2> interceptors = client.q();
        if(null==interceptors){
            return null;
        }
        int count = interceptors.size();
        for(int i=0;i<count;i++){
            z_2 interceptor = interceptors.get(i);
            if(interceptor instanceof SecureSession){
                return (SecureSession)interceptor;
            }
        }

        return null;
    }

    private HttpResponse executeRequest(c0_2 client,
        e0_2 request, TransferListener transferListener, boolean noCallCache) {
        HttpResponse res = new HttpResponse();
        if (enabled && VpnDetector.isVpnActive()) {
            res.setStatusCode(493);
            res.setMessage("您的网络可能被监控");
            Logger.warn(" 网络可能被监控,VPNService");
            return res;
        }
        try {
            res.setUrl(request.h().toString());
            res.setCacheKey(request.f());
            g0_2 response = client.r(request).g();
            h0_2 rb = transferListener != null ? TransferBodies.wrapResponseBody(
                response, transferListener, noCallCache,
                TransferBodies.contentLength(response), 0L) : response.g();
            res.setSuccessful(response.K());
            res.setStatusCode(response.F());
            res.setHeaders(response.J().i());
            res.setBody(rb.E());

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
    public HttpResponse postBytes(String url,
        String method, byte[] body, Map<String, String> headers) {
        return putBytes(url, method, body, headers, null);
    }

    @Override
    public HttpCall openFileStream(String url,
        String method, String cacheKey, TransferListener transferListener, ProgressListener progressListener) {
        e0_2 request = buildBytesRequest(url, method, null,
            null);
        return newCall(request, cacheKey, transferListener,
            progressListener);
    }

    @Override
    public HttpResponse postForm(String url, String method,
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
    public String getUserAgent() {
        if(null==goodKey){
            goodKey = AppContext.getInstance().getStore()
                .getString("baseNetGoodkey", "");
        }
        return goodKey;
    }

    @Override
    public HttpResponse postFile(String url, String method,
        f0_2 body, Map<String, String> headers,
        TransferListener transferListener, int connectTimeout,
        int readTimeout, int writeTimeout) {

        SecureSession secureSession = findInterceptor();
        c0_2 c = createClient(connectTimeout, readTimeout, writeTimeout, true, true, secureSession,
                isProxyRequired(url));
        e0_2 request = buildRequest(url, method, body, headers,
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
    public HttpResponse putBytes(String url,
        String method, byte[] body, Map<String, String> headers,
        TransferListener transferListener) {
        e0_2 request = buildRequestWithBody(url, method,
            body, headers, transferListener, true);
        return executeCall(request, transferListener, true);
    }

    @Override
    public HttpResponse putFile(String url,
        String method, f0_2 body,
        Map<String, String> headers,
        TransferListener transferListener) {
        e0_2 request = buildRequest(url, method,
            body, headers, transferListener, true);

        return executeCall(request, transferListener, true);
    }

    @Override
    public boolean canReach(Context context, int certRes, String password,
        String baseUrl, int connectTimeout, int readTimeout,
        int writeTimeout, boolean retryOnFailure, boolean followRedirects, SecureSession secureSession) {
        c0_2 tempClient = createClientWithCert(context,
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
    public HttpResponse downloadBytes(String url,
        String method, byte[] params, Map<String, String> headers,
        TransferListener transferListener, int connectTimeout,
        int readTimeout, int writeTimeout) {
        return postFile(url, method, buildBodyFromBytes(params, headers),
            headers, transferListener, connectTimeout, readTimeout,
            writeTimeout);
    }

    public c0_2 createClient(int connectTimeout, int readTimeout,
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

        m_2 specTestB = new m_2.a_2(m_2.g)
            .e(supportTLSVersion).b(supportCipherSuites).a();
        c0_2.b_2 builder = new c0_2.b_2();
        builder.j(readTimeout, TimeUnit.MILLISECONDS);
        builder.g(cameraCapture);
        builder.f(followRedirect);
        builder.d(connectTimeout, TimeUnit.MILLISECONDS);
        builder.m(writeTimeout, TimeUnit.MILLISECONDS);
        builder.b(new RequestInterceptor());
        builder.b(new ClientInterceptor(this));
        if (secureSession != null) {
            builder.a(secureSession);
        }
        builder.h(new ClientHostnameVerifier(this));
        builder.e(Lists.listOf(new m_2[]{m_2.g, specTestB, m_2.h}));
        builder.i(Proxy.NO_PROXY);

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            ClientTrustManager socketManager = new ClientTrustManager(this);
            sslContext.init(null, new TrustManager[]{socketManager},
                new SecureRandom());
            builder.l(sslContext.getSocketFactory(), socketManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.k(true);
        return builder.c();
    }

    public c0_2 createClientWithCert(Context context,
        int connectTimeout, int readTimeout, int writeTimeout,
        int certRes, String password, boolean cameraCapture, boolean followRedirect, SecureSession secureSession, boolean connectionPool) {
        c0_2.b_2 builder = new c0_2.b_2();
        builder.i(Proxy.NO_PROXY);
        builder.j(readTimeout, TimeUnit.MILLISECONDS);
        builder.d(connectTimeout, TimeUnit.MILLISECONDS);
        builder.m(writeTimeout, TimeUnit.MILLISECONDS);
        builder.f(followRedirect);
        builder.g(cameraCapture);
        builder.h(new ClientHostnameVerifier(this));
        builder.b(new RequestInterceptor());
        builder.b(new ClientInterceptor(this));
        if(secureSession!=null) {
            builder.a(secureSession);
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
            builder.l(new ContextSocketFactory(sslContext), new KeyStoreTrustManager(keyStore));
            builder.h(new ClientHostnameVerifier(this));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != inputStream) {
                AppUtil.closeQuietly(inputStream);
            }
        }
        builder.k(true);
        return builder.c();
    }
    
    public HttpCall newCall(e0_2 request, String cacheKey,
        TransferListener transferListener, ProgressListener progressListener) {
        return newCachedCall(request, cacheKey, false, transferListener,
            progressListener);
    }

    public HttpCall newCachedCall(e0_2 request, String cacheKey, boolean noCallCache,
        TransferListener transferListener, ProgressListener progressListener) {
        String url = request.h().toString();
        String params = request.f();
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
    
    public HttpResponse executeCall(e0_2 request,
        TransferListener transferListener, boolean noCallCache) {
        return executeRequest(client, request, transferListener, noCallCache);
    }

}
