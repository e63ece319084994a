/*
 * Builds WebView resource responses from bytes, local files or downloaded URLs. loadCachedResource
 * names a cache file by the MD5 of the URL under the cache directory's web folder. It serves that
 * file through loadFileResponse, or else downloads the URL, stores the body and wraps it.
 * loadFileResponse reads the app store first, falls back to the file system, and writes what it
 * reads into the store.
 */
package app.webview;

import android.os.Build;
import android.webkit.WebResourceResponse;

import app.config.AppContext;
import app.files.FileUtils;
import net.HttpResponse;
import app.secure.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebResourceUtils {


    /**
     * 创建请求响应
     */
    public static WebResourceResponse buildResponse(String path, byte[] buffer) {
        // A null buffer yields a null response, while an empty array still yields a response.
        WebResourceResponse response = null;
        if (buffer != null) {
            String  contentType = FileUtils.getMimeType(path);

            // The constructor that takes a status, a reason and headers exists only from API 21.
            // Older devices get just the MIME type and encoding, without the CORS headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Map<String, String> map = new HashMap<>();
                map.put("Access-Control-Allow-Origin", "*");
                map.put("Content-Type", contentType);
                map.put("Access-Control-Allow-Headers", "x-requested-with,content-type");
                response = new WebResourceResponse(contentType, "utf-8", 200, "ok", map, new ByteArrayInputStream(buffer));
            } else {
                response = new WebResourceResponse(contentType, "utf-8", new ByteArrayInputStream(buffer));
            }
        }

        return response;
    }

    public static WebResourceResponse buildErrorResponse() {
        WebResourceResponse response = null;
        String html = "error,not allow  to the path or the file is changed";
        byte[] buffer = html.getBytes();
        String contentType = "text/html";

        // On API 21 and later the message text is also the reason phrase beside status 404; on
        // older versions no status is carried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response = new WebResourceResponse(contentType, "utf-8", 404, html, null, new ByteArrayInputStream(buffer));
        } else {
            response = new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(buffer));
        }
        return response;
    }

    /**
     * 下载资源文件并缓存到缓存目录下的 web 子目录
     * 文件名由 url 计算得出
     */
    public static WebResourceResponse loadCachedResource(String url, Map<String,String> header) {

        // The URL is lower-cased only for the extension test. The unchanged URL still drives the
        // MD5 key and the request, so URLs differing only in case get separate cache files.
        String  path  = url.toLowerCase();

        // 只缓存以下扩展名的文件
        if (
                !path.endsWith(".png") && !path.endsWith(".jpg") && !path.endsWith(".jpeg") && !path.endsWith(".ico")
                        && !path.endsWith(".gif")&& !path.endsWith(".doc")
                        && !path.endsWith(".bmp")&& !path.endsWith(".svg")
                        && !path.endsWith(".txt")&& !path.endsWith(".woff") && !path.endsWith(".ttf")
                        && !path.endsWith(".eot")&& !path.endsWith(".zip")
        ) {

            return null;
        }

        String cacheDir =  AppContext.getInstance().getCacheDir().getAbsolutePath()+File.separator + "web";
        String  fileKey  = CryptoUtils.md5(url);
        File  cacheFile = new File(cacheDir);
        if(!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        String filePath = cacheDir + File.separator + fileKey;
        // A copy already in the store or on disk is served without a network request.
        WebResourceResponse response = loadFileResponse(filePath);

        if (response != null) {
            return response;
        }
        HttpResponse r = AppContext.getInstance().getHttpClient().request(url,"get",null,header);
        // The body is stored and served only when the request succeeded and verifyChecksum accepts
        // it for filePath; otherwise null is returned.
        if(r.isSuccessful() && r.verifyChecksum(filePath)){
            // 将文件存入缓存
            AppContext.getInstance().getStore().write(filePath,r.getBody());
            // The MIME type comes from the URL, because the cache file name has no extension.
            return buildResponse( url,r.getBody());
        }
        return null;
    }

    /**
     * 读取文件并生成响应
     * 读到的文件内容会存入缓存
     */
    public static WebResourceResponse loadFileResponse(String path) {
        String  filePath	  = path.replaceFirst("file://", "");
        // A path of zero or one characters, such as a bare "/", is rejected.
        if(filePath.length() <=1){
            return null;
        }
        byte[] buffer = null;

        if(AppContext.getInstance().getStore().contains(filePath)){
        	buffer =  AppContext.getInstance().getStore().read(filePath);
        }

        if(buffer == null){

            buffer =  FileUtils.readFileBytes(filePath);
            // A missing or empty file gives null and is not written to the store.
            if(buffer == null || buffer.length <=0 ){
                return null;
            }
            // 将文件存入缓存
            AppContext.getInstance().getStore().write(filePath,buffer);
        }
        // The path as passed in, prefix included, is used for the MIME lookup.
        return buildResponse( path,buffer);
    }

}
