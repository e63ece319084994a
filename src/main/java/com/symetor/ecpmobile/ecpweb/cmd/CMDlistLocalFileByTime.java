/*
 * Lists the direct entries of one directory as JSON, with the most recently modified entry first.
 * Each entry records its name, absolute path, size, file and folder flags and last-modified
 * millis. The list is wrapped in a one-element array whose object carries its own success flag and
 * the entries under result.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CMDlistLocalFileByTime extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        String dirName = params.getString("dirName");

        // A missing or blank dirName fails at once. A path that does not exist or is not a
        // directory instead yields an empty list.
        if (dirName == null || dirName.trim().length() == 0) {
            return buildResult(false, null);
        }

        List<File> files = new ArrayList<File>();
        File dir = new File(dirName);
        if (dir.exists() && dir.isDirectory()) {//是目录则获取其下的文件
            File[] listFiles = dir.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    files.add(file);
                }
            }
        }
        //对files按修改时间倒序排序
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Compares the long timestamps directly rather than subtracting them, so no
                // narrowing to int can flip the sign. A newer o1 returns -1 and sorts first, e.g.
                // a file at 2000 comes before one at 1000.
                if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        JSONArray arr = new JSONArray();
        for (File f : files) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("name", f.getName());
                obj.put("fileName", f.getAbsolutePath());
                obj.put("fileSize", f.length());
                obj.put("isFile", f.isFile());
                obj.put("isFolder", f.isDirectory());
                obj.put("lastWriteTime", f.lastModified());
                arr.add(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONArray resultArr = new JSONArray();
        JSONObject resultObj = new JSONObject();
        // The inner success is true only when at least one entry was found. The outer buildResult
        // is always true once dirName is non-blank.
        resultObj.put("success", arr.size() > 0 ? true : false);
        resultObj.put("result", arr);
        resultArr.add(resultObj);

        return buildResult(true, resultArr.toString());
    }
}
