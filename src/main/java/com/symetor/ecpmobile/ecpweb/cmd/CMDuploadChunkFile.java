/*
 * Uploads a file in fixed-size chunks so an interrupted transfer can resume. execute holds a wake
 * lock and queues run on BackgroundExecutor; run reads the parameters, fetches an auth token and
 * hashes the file. It then alternates between asking the check URL which chunks are missing and
 * posting those chunks until none remain. Percentages go to the progressID event and the outcome
 * to the eventID event, both through the overridden finish2. A message from ChunkFileManager can
 * cancel the run, after which every notification reports a pause.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

import task.BackgroundExecutor;

import app.files.FileUtils;
import app.files.JsonUtils;
import app.secure.CryptoUtils;
import app.voice.AuthTokenFetcher;

import app.config.AppContext;

import net.HttpResponse;

import tls.TransferListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings({ "deprecation", "resource" })
public class CMDuploadChunkFile extends BaseCommand implements Runnable, TransferListener, ChunkFileManager.MessageListener{
	// Separate from BaseCommand's private fields of the same names; run fills these from params on
	// the worker thread.
	private JSONObject params;
	private String progressId ="";
	private String eventId ="";
	private String fileId ="";
	private String filePath ="";
	private String authToken ="";
	private long fileSize = 0;
	private int lastProgress = 0;
	// uploadedBytes counts bytes the server has confirmed; chunkBaseBytes freezes that count at
	// the start of each chunk so onBytesReceived can add the bytes of the chunk in flight.
	private long uploadedBytes =0;
	private long chunkBaseBytes =0;
	private String fileMd5 ="";
	private String userId ="";
	private String checkMd5Url ="";
    private String uploadUrl ="";
    private String tokenUrl ="";
    private String metaInfo ="";
	// Set by handleMessage; once true, finish2 turns every notification into a failure.
	private boolean cancelled = false;
	private PowerManager.WakeLock wakeLock;
	private Thread uploadThread; 
	@Override
	public JSONObject execute(JSONObject params, int webId, String eventId) {
		this.params = params;
		try {
			// Failure to get or acquire the wake lock is only logged, and the upload still goes
			// ahead.
			PowerManager pm = (PowerManager) bridge.getActivity().getSystemService(Context.POWER_SERVICE);  
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |PowerManager.ON_AFTER_RELEASE, bridge.getActivity().getPackageName());
			wakeLock.acquire();
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		BackgroundExecutor.getInstance().submit(this);
		// The caller gets an immediate success; the real outcome arrives later through finish2.
		return buildResult(true, "");
	}

	@Override
	public void run() {
		// The event id comes from params key eventID, not from the execute argument.
		eventId = JsonUtils.getString(params, "eventID");
		checkMd5Url = JsonUtils.getString(params, "checkMd5Url");
	    uploadUrl = JsonUtils.getString(params, "uploadUrl"); 
		filePath = JsonUtils.getString(params, "filePath");
		progressId = JsonUtils.getString(params, "progressID");
		userId = JsonUtils.getString(params, "userId");
        tokenUrl =  JsonUtils.getString(params, "tokenUrl"); 
        metaInfo =  JsonUtils.getString(params, "metaInfo");
	    // The token is fetched before any argument check, so a token failure is reported even when
	    // userId or the file is also missing.
	    authToken = AuthTokenFetcher.getAuthToken(tokenUrl,3);
	    if(TextUtils.isEmpty(authToken)) {
			finish2(eventId, false, "获取token失败");
			return;
	    }
        JSONObject formData = params.getJSONObject("formData");
		int timeout = JsonUtils.getIntegerOrDefault(params, "timeout", 60000); 
		// Values below 1000 are taken as seconds: 30 becomes 30000, while the default 60000 is
		// kept as is.
		if (timeout < 1000 ) {
			timeout *= 1000;
		}
		if (TextUtils.isEmpty(userId))
		{
			finish2(eventId, false, "缺少必要参数:userId");
			return ;
		}
		File inFile = new File(filePath);
		if (!inFile.exists()) {
			finish2(eventId, false, "文件不存在");
			return;
		}
		fileSize = inFile.length();
		if (fileSize <=0){
			finish2(eventId, false, "文件大小为0" );
			return;
		}
		fileMd5 = CryptoUtils.md5File(inFile);
    	JSONObject objHeader = params.getJSONObject("header");
        Map<String, String> headers = new HashMap<String, String>();
		if (objHeader != null) {
			for (String key : objHeader.keySet()) {
				String value = JsonUtils.getString(objHeader, key);
				headers.put(key, value);
			}
		}
		// Put after the caller's headers, so these two override any caller values with the same
		// keys.
		headers.put("Accept-Language", "zh-cn");
		headers.put("Accept", "*/*");
        String contentType = FileUtils.getMimeType(filePath);
		if (TextUtils.isEmpty(contentType)) {
			contentType = "application/x-www-form-urlencoded";
		}
		// chunks of 1024000 bytes, the last one may be shorter
		int chunks = (int)(fileSize / 1024000L + (fileSize % 1024000L == 0 ? 0 : 1));
		// Registered before the loop and removed after it, including after exceptions, so a cancel
		// message only reaches a running upload.
		ChunkFileManager.getInstance().addListener(this);
		uploadThread = Thread.currentThread();
		try {
		  while (true) {
			// An empty list here means the server already has the whole file, so success is
			// reported with fileId and no 100 percent event.
			List<Integer> missingChunks = requestMissingChunks(checkMd5Url, fileMd5,userId, formData, chunks, headers,false);
			if (missingChunks ==null){
				finish2(eventId, false, "文件上传失败");
				break;
			}
			if (missingChunks.size() ==0 ) {
				finish2(eventId, true, fileId);
				break;
			}
			// Chunks the server already has count as full size: with 3 chunks and 1 missing, the
			// count starts at 2,048,000.
			uploadedBytes = (chunks - missingChunks.size()) * 1024000L;
			boolean bSuccess = true;
			for(Integer chunk : missingChunks) {
				int sumChunk = uploadChunk(uploadUrl, headers, formData, chunk, chunks, inFile, contentType, timeout,false);
			    if (sumChunk < 0) {
			    	 bSuccess = false;
			         break;
			    }
			}
			if (!bSuccess) {
				finish2(eventId, false, "上传文件失败");
				break;
			}
			// Asked again to confirm; if chunks are still missing the outer loop repeats and
			// uploads them, with no limit on passes.
			missingChunks = requestMissingChunks(checkMd5Url, fileMd5,userId, formData, chunks, headers,false);
			if (missingChunks ==null){
				finish2(eventId, false, "文件上传失败");
				break;
			}
			if (missingChunks.size() ==0 ) {
				// The final 100 percent is sent here because onBytesReceived only reports up to
				// 99.
				finish2(progressId, true, "100");
				finish2(eventId, true, fileId);
				break;
			}
		  }
		} catch(Exception e) {
			  e.printStackTrace();
			  finish2(eventId, false, "文件上传失败");
		}
		ChunkFileManager.getInstance().removeListener(this);
	}

	// Returns the indexes still missing, an empty list when the file is complete, or null on any
	// failure. headers is the caller's map, so the Authorization value put here stays for later
	// requests.
	private List<Integer> requestMissingChunks(String url, String md5,String userId, JSONObject formData,int totalChunks, Map<String, String> headers, boolean bRetry) {
		 try {
			 Map<String, String> mapParam = new HashMap<String, String>();
			 if (formData != null) {
				 for (String key : formData.keySet()) {
					String value = JsonUtils.getString(formData, key);
					mapParam.put(key, value);
				 }
			 }
			 mapParam.put("md5", md5);
			 mapParam.put("userId", userId);
			 headers.put("Authorization", authToken);
		     HttpResponse resp = AppContext.getInstance().getHttpClient().request(url, "post", mapParam, headers, null);
             if (resp.isSuccessful()) {
                 JSONObject j = resp.getJsonBody();
                 if (j == null) {
                	 return null;
                 }
                 int code = JsonUtils.getInteger(j, "code");
                 // fileId is taken from every successful reply and later sent with each chunk and
                 // as the success data.
                 fileId = JsonUtils.getString(j, "id");
                 // Code 100 yields an empty list; 101 and any unlisted code yield every index; 102
                 // yields the listed indexes, or every index when the list is absent or empty.
                 if (code == 100 ) {
                	 return new ArrayList<Integer>();
                 }
                 if (code == 101){
                	 List<Integer> missingChunks = new ArrayList<Integer>();
                	 for(int i=0; i < totalChunks;i++) {
                		 missingChunks.add(i);
                	 }
                	 return missingChunks;
                 }
                 if (code == 102) {
                	 List<Integer> missingChunks = new ArrayList<Integer>();
                	 JSONArray chunks = j.getJSONArray("missChunkList");
                	 if (chunks != null && chunks.size() != 0) {
	                     for(int i =0; i < chunks.size();i++) {
	                    	 missingChunks.add(JsonUtils.getInteger(chunks, i));
	                     }
                	 } else {
                		 for(int i=0; i < totalChunks;i++) {
	                		 missingChunks.add(i);
	                	 }
                	 }
                	 return missingChunks;
                 }
                 List<Integer> missingChunks = new ArrayList<Integer>();
                 for(int i=0; i < totalChunks;i++) {
            		 missingChunks.add(i);
            	 }
                 return missingChunks;
             } else if (!bRetry && resp.getStatusCode() == 403 ) {
            	// token rejected: fetch a new one and retry once
            	authToken = AuthTokenFetcher.getAuthToken(tokenUrl,3);
			    if(TextUtils.isEmpty(authToken)) {
					return null;
			    }
			    return requestMissingChunks(url, md5, userId, formData, totalChunks, headers,true);
		    }else {
	    	   return null;
		    }
		 } catch (Exception e) {
		    e.printStackTrace();
		 }
	    return null; 
	}
	
	// Posts one chunk as multipart form data and returns the chunk index the server echoes, or -1
	// on failure; a first 403 triggers one token refresh and retry.
	private int uploadChunk(String url, Map<String, String> headers, JSONObject formData,int chunk, int totalChunks,
                             File inFile, String contentType, int timeout,boolean bRetry) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);
		if (formData != null) {
			for (String key : formData.keySet()) {
				String value = JsonUtils.getString(formData, key);
				builder.addFormDataPart(key, value);
			}
		}
		headers.put("Authorization", authToken);
		byte[] bytes = FileUtils.readFileRange(filePath,chunk * 1024000L, 1024000);
		String mediaType = contentType;
		// Adds charset=utf-8 unless the type already names a charset: image/png becomes
		// image/png;charset=utf-8.
		if (!contentType.contains("charset"))
			mediaType = contentType+";charset=utf-8";
		
		builder.addFormDataPart("id", fileId);
		builder.addFormDataPart("name", inFile.getName());
		builder.addFormDataPart("type", contentType);
		builder.addFormDataPart("size", inFile.length() + "");
		builder.addFormDataPart("md5", fileMd5);
		builder.addFormDataPart("chunkSize", "1024000");
		builder.addFormDataPart("chunks", totalChunks + "");
		builder.addFormDataPart("chunk", chunk + "");
		builder.addFormDataPart("file", inFile.getName()
				, RequestBody.create(MediaType.parse(mediaType)
				, bytes));
		if (!TextUtils.isEmpty(metaInfo)) {
		    builder.addFormDataPart("metaInfo", metaInfo);
		}
		// Set before the request so progress callbacks during it add to the bytes already
		// confirmed.
		chunkBaseBytes = uploadedBytes;
		HttpResponse resp = AppContext.getInstance().getHttpClient().upload(url, "post", builder.build(), headers, this,timeout, timeout, timeout);
    	// Only status 201 with positive chunks and non-negative chunk in the body counts as
    	// success, adding the bytes actually read to uploadedBytes.
    	if (resp.getStatusCode() == 201 ) {
            JSONObject j = resp.getJsonBody();
            if (j == null) {
            	return -1;
            }
            int total = j.getIntValue("chunks");
        	int sumit  = j.getIntValue("chunk");
        	if (total > 0 && sumit >=0 ) {
        		uploadedBytes += bytes.length;
        	} else {
        		return -1;
        	}
        	return sumit;
    	} else if (!bRetry && resp.getStatusCode() == 403 ) {
    		// token rejected: fetch a new one and retry once
    		authToken = AuthTokenFetcher.getAuthToken(tokenUrl,3);
		    if(TextUtils.isEmpty(authToken)) {
		    	 return -1;
		    }
		    return uploadChunk( url, headers, formData,chunk, totalChunks,
                   inFile, contentType, timeout, true);
    	} else {
    		return -1;
    	}
	}
	
	@Override
	public void handleMessage(Message msg, boolean isPause) {
		// Only this message code cancels; the flag is set before the interrupt so the failure the
		// worker then reports becomes a pause notice in finish2.
		if (msg.what == 91254) {
	    	try {
	    		cancelled = true;
		    	this.uploadThread.interrupt();
		    	BackgroundExecutor.getInstance().cancel(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}


	@Override
	public void onBytesReceived(int done, long have, long total) {
		// With 1,024,000 bytes confirmed, 512,000 of the current request done and a 2,560,000-byte
		// file, percent is 60; only increases are sent, and only up to 99.
		int percent = (int)((have + chunkBaseBytes)  * 100.f / fileSize);
		if (percent > lastProgress) {
			lastProgress = percent;
		    if (percent <=99)
			   finish2(progressId, true, ""+ percent);
		}
		
	}

	@Override
	public void onBytesSent(int done, long have, long total) {
			
		
	}
	

	@Override
	public JSONObject finish2(String eventId, boolean bSuccess, String data) {
		// Progress notifications use progressId and leave the wake lock held; any other event id
		// releases it.
		if (wakeLock != null && !progressId.equals(eventId)) {
			try {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			} catch (Throwable e) {
                e.printStackTrace();
			}
	    }
		// After cancellation, success and failure alike are reported as a pause.
		if (cancelled) {
			return  super.finish2(eventId, false, "文件上传被暂停");
		}
		return super.finish2(eventId, bSuccess, data);
	}


}
