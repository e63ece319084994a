/*
 * Appends one line per call to a per-day log file, formatted as [HH:mm:ss] tag:message and ended
 * with CRLF. The file lives under C:\jcryptoapi on Windows, and otherwise in a dated folder under
 * $HOME/log. The directory and file are created if absent. Any exception is caught and its message
 * printed to standard output, so logging never throws to callers.
 */
package crypto;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    public static void log(String a_pTag, String a_pData, Object... args) {
       try {
            String osName = System.getProperty("os.name");
            Date date = new Date();
            // The yyyyMMdd day stamp picks which file the line goes to.
            String dateString = new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(date.getTime()));
            File fileDir = null;
            File file = null;
            if (osName.startsWith("Windows")) {
                fileDir = new File("C:\\jcryptoapi");
                file = new File("C:\\jcryptoapi\\jcryptoapi" + dateString + ".log");
            } else {
               String home =    System.getenv("HOME");


                fileDir = new File(home + "/" + "log/" + dateString);
                file = new File(home + "/" + "log/" + dateString + "/" + "jcryptoapi.log");
            }
           if (!fileDir.exists()) {
               fileDir.mkdirs();//根据指定的文件名创建目录
           }
            if (!file.exists()) {//如果文件不存在则创建子文件
                file.createNewFile();
            }
            RandomAccessFile f = new RandomAccessFile(file, "rw");
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            String strDate = formatter.format(Long.valueOf(curDate.getTime()));
            String str0 = "[" + strDate + "] " + a_pTag + ":" + String.format(a_pData, args) + "\r\n";

            long lng = f.length();
            // Seeking to the current length makes the write an append.
            f.seek(lng);
            f.write(str0.getBytes());
            f.close();

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }


    }
}
