/*
 * Holds the outcome of an HTTP request, filled through its setters: URL, status code, message,
 * headers, raw body and a success flag. Readers either take the bytes as they are, or decode them
 * as UTF-8 text or as a fastjson object.
 */
package net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;

import java.util.List;
import java.util.Map;

public class HttpResponse
{
    private String url;
    private int statusCode;
    private byte[] body;
    private boolean successful;
    private Map<String, List<String>> headers;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return this.message;
    }


    public String getUrl() {
        return this.url;
    }

    public byte[] getBody() {
        return this.body;
    }

    public Map<String, List<String>> getHeaders() { return this.headers; }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Writes the body to filePath and returns what FileUtils.writeBytes reports. A null or empty
     * body, or any throwable while writing, gives false.
     */
    public boolean verifyChecksum(final String filePath) {
        byte[] body = this.body;
        if (body != null && body.length != 0) {
            // place the file
            try {
                return FileUtils.writeBytes(filePath, body);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns null when decoding or parsing fails, including when body is null.
     */
    public JSONObject getJsonBody() {
        try {
            return JSON.parseObject(new String(body, "utf-8"));
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on any exception, a null body included, so callers must check the result.
     */
    public String getBodyText() {
        try {
          return new String(body, "utf-8");
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setCacheKey(String cache) {}

}
