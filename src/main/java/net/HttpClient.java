/*
 * Declares the app's network client contract. It covers connection and retry settings with an
 * optional SecureSession interceptor, connectivity and reachability checks, and several request
 * variants that each return an HttpResponse. The request overloads differ by parameter type, a map
 * of form parameters versus a raw byte array, so callers pick one by what they pass. Transfers
 * report byte counts through TransferListener. download instead returns an HttpCall, with a
 * ProgressListener for stream progress.
 */
package net;

import android.content.Context;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import tls.HttpCall;
import tls.ProgressListener;
import tls.SecureSession;
import tls.TransferListener;
import tls.TrustVerifier;

/**
 * HTTP客户端接口
 */
public interface HttpClient {
        /**
         *  配置请求失败重试策略
         */
        void configureRetry(String pref_http_cache_policy, int pref_http_max_connections, int pref_http_connection_timeout, int pref_http_read_timeout, boolean pref_http_retry, boolean pref_http_verify_ssl, SecureSession sslSession);

        /**
         * 是否网络可用
         */
        boolean isNetworkAvailable();

        /**
         * 是否能连接到目标地址
         */
        boolean canReach(Context context, int maxAttempts, String url, String method, int connectTimeout, int requestTimeout,int port, boolean useHttps, boolean checkCert, SecureSession sslSession);

        /**
         * 获取User-Agent
         */
        String getSessionKey();

        /**
         * Post 请求体
         */
        HttpResponse upload(String url, String networkType, RequestBody formBody, Map<String,String> headers, TransferListener listener, int connectTimeout, int requestTimeout, int maxConcurrent);

        /**
         * Post Form表单参数
         */
        HttpResponse request(String url, String networkType, Map<String,String> params, Map<String,String> headers, TransferListener listener);

        /**
         * Post 二进制数据
         */
        HttpResponse request(String url, String networkType, byte[] bytes, Map<String, String> headers);

        /**
         * 下载二进制数据
         */
        HttpResponse request(String filePath, String fileExt, byte[] bytes, Map<String, String> headers, TransferListener listener, final int maxRetryTime, int connectionReuseCount, int maxConcurrent);

        /**
         * 上传文件
         */
        HttpResponse requestWithBody(String url, String filename, RequestBody file, Map<String,String> headers, TransferListener listener);

        /**
         * 上传二进制数据
         */
        HttpResponse fetch(String url, String filename, byte[] bytes, Map<String,String> headers, TransferListener listener);

        /**
         * 打开文件流
         */
        HttpCall download(String filename, String url, String cacheFile, TransferListener listener, ProgressListener handler);

    /**
     * Returns TrustVerifier objects, each offering a peer-name check against an SSLSession and a
     * server-chain check.
     */
    List<TrustVerifier> getCookies();
}
