/*
 * Packages the crash log into a zip named after the user and uploads it to the log server as a
 * multipart form, then deletes the zip and the log directory on success. packageCrashLog zips the
 * file and chains two background tasks. The first fetches an auth token into the authToken field.
 * The second calls scheduleUpload, which stores userId and submits this object to
 * BackgroundExecutor, whose run() uploads the zip. The three fields zipPath, authToken and userId
 * are set in that order before run() reads them, so run() only works after packageCrashLog has
 * reached the upload tasks.
 */
package crashreport;

import app.config.AppContext;
import app.files.FileUtils;
import app.files.RandomUtil;
import app.logging.Logger;
import app.voice.AuthTokenFetcher;
import net.HttpResponse;
import task.BackgroundExecutor;
import app.tasks.BackgroundTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @类名: 崩溃日志打包上传
 */
public class CrashLogUploader implements Runnable {

    /**授权token*/
    String authToken;
    /**
     * Set by packageCrashLog and read by run(), so one instance tracks one zip at a time.
     */
    private String zipPath;
    private String userId;
    /**
     * Each call returns a new instance, so separate uploads don't share zipPath, authToken or
     * userId.
     */
    public static CrashLogUploader create(){
        return new CrashLogUploader();
     }

    /**
     * Returns true only when the response is successful, its status is 200 or 201, and it has a
     * JSON body. It reads the userId and authToken fields, so both must already be set. The three
     * 30*1000 arguments are each 30000 ms.
     */
    private boolean upload(String url, File zipFile){
        MultipartBody.Builder requestBody=new MultipartBody.Builder();
        // The MIME type comes from the file path and becomes the content type of the file part.
        String fileType= FileUtils.getMimeType(zipFile.getAbsolutePath());
        requestBody.addFormDataPart("systemId","YOUR_SYSTEM_ID");
        requestBody.addFormDataPart("tenantId","mobile");
        requestBody.addFormDataPart("userId",userId);
        // The zip goes in the "multipartFile" field under its own file name, for example
        // "u1_abc.zip".
        requestBody.addFormDataPart("multipartFile",zipFile.getName(), RequestBody.create( MediaType.parse(fileType),zipFile));
        requestBody.setType(MediaType.parse("multipart/form-data"));
        Map<String,String> hearder=new HashMap<>();
        // The header value is the token that the first task in packageCrashLog stored.
        hearder.put("Authorization",authToken);
        HttpResponse response=AppContext.getInstance().getHttpClient().upload(url,"post",requestBody.build(),
                hearder,null,30*1000,30*1000,30*1000);
        if(response.isSuccessful()){
            // A successful response with another status, such as 204, or with no JSON body, still
            // counts as a failure.
            if((response.getStatusCode()==201||response.getStatusCode()==200)&&response.getJsonBody()!=null){
                return true;
            }
            return false;
        }else{
            return false;
        }
    }

    /**
     * Nothing is uploaded when crash.txt is missing, zipping fails, or the zip is empty. Each case
     * logs and returns before any task starts.
     */
    public void packageCrashLog(final String userId){
        // Three random characters keep repeated packages for the same user from easily clashing.
        // For user "u1" the name looks like "u1_xyz.zip" in the base directory.
        String random = RandomUtil.randomText(3);
        File crashFile=new File(AppContext.getInstance().getLogDir().getAbsolutePath(),"crash.txt");
        if(!crashFile.exists()){
            Logger.debug("崩溃日志文件不存在");
            return;
        }
        zipPath = AppContext.getInstance().getBaseDir().getAbsolutePath()+ File.separator + userId + "_" + random + ".zip";
        // zipFolder gets the path of the single crash file, not of a directory.
        boolean isZipped= FileUtils.zipFolder(crashFile.getAbsolutePath(), zipPath);
        if(!isZipped){
            Logger.debug("崩溃日志文件不存在或压缩失败");
            return;
        }
        // 如果日志压缩包不存在，则不需要上传
        File zipFile=new File(zipPath);
        // An empty zip is treated the same as a missing one, so a zero-length archive is never
        // sent.
        if(!(zipFile.exists()&&zipFile.length()>0)){
            Logger.debug("崩溃日志文件不存在");
            return;
        }
        BackgroundTask task;
        // The token is written to the authToken field, which upload() reads later; returning it as
        // the task result is not what upload() relies on. compareTo returning 0 gives both tasks
        // equal ordering.
        task= new BackgroundTask() {
            @Override
            public Object compute(Object lastTaskResult) throws Exception {
                authToken = AuthTokenFetcher.getAuthToken("https://logs.example/oauth/token", 3);
                return authToken;
            }

            @Override
            public int compareTo(Object another) {
                return 0;
            }
        };
        // then() chains this task after the token fetch. It ignores lastTaskResult and hands off
        // to scheduleUpload.
        task.then(new BackgroundTask() {
            @Override
            public Object compute(Object lastTaskResult) throws Exception {
                scheduleUpload(userId);
                return null;
            }

            @Override
            public int compareTo(Object another) {
                return 0;
            }
        }).start();
    }

    /**
     * userId must be stored before submit, because run() on the executor thread passes it to
     * upload() through the field.
     */
    public void scheduleUpload(String userId){
        this.userId=userId;
        BackgroundExecutor.getInstance().submit(this);
    }

    @Override
    public void run() {
        // zipPath comes from packageCrashLog. After a failed upload the zip stays on disk.
        File zipFile=new File(zipPath);
        boolean result=upload("https://logs.example/api/v1/files", zipFile);
        if(result){
            Logger.debug("上传日志文件成功");
            // On success the zip and the whole log directory, including crash.txt, are deleted, so
            // the same crash is not packaged again.
            FileUtils.deleteRecursively(zipFile);
            FileUtils.deleteRecursively(AppContext.getInstance().getLogDir().getAbsoluteFile());
        }else{
            Logger.debug("上传日志文件失败");
        }
    }
}
