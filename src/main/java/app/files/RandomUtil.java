package app.files;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Random names and time texts. */
public class RandomUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The clock format shown on screen and parsed back (type 1 below). */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String randomText(int length) {
        return randomString(length);
    }

    public static String generateRandomString(int length) {
        return randomString(length);
    }

    private static String pattern(int type) {
        return type == 1 ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss";
    }

    /** Now as text: type 1 "yyyy-MM-dd HH:mm:ss", else "yyyyMMddHHmmss". */
    public static String getTimeString(int type) {
        return new SimpleDateFormat(pattern(type), Locale.CHINA).format(new Date());
    }

    public static Date parseDate(String text, int type) {
        try {
            return new SimpleDateFormat(pattern(type), Locale.CHINA).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** Milliseconds as "mm:ss". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
