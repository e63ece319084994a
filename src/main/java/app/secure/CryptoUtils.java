/*
 * Static crypto helpers: AES string encryption in ECB and CBC modes, a padded XOR mask, MD5 and
 * SHA-256 hex digests, HMAC-SHA256 and random alphanumeric strings. Nearly every method catches
 * Throwable and returns null, so callers must null-check results instead of expecting exceptions.
 * The CBC helpers share one IV string, so encryptJsonData output can be read back by
 * decryptBase64Cbc. CBC keys and outputs use URL-safe Base64 without line wrapping, while the ECB
 * pair uses standard Base64.
 */
package app.secure;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.logging.Logger;

public class CryptoUtils {

    /**
     * Inverse of encryptAes. The key's UTF-8 bytes are the raw AES key, so they must be 16, 24 or
     * 32 bytes long, or init fails and null is returned. The data is standard Base64 without line
     * breaks.
     */
    public static String decryptAes(String key, String data) {
        try {
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptAes(String key, String text) {
        try {
            byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec skeySpec = new SecretKeySpec(bytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both arguments are URL-safe Base64. If decryptAesCbc fails it returns null, new String then
     * throws, and that is caught, so the result is still null.
     */
    public static String decryptBase64Cbc(String data, String key) {
        try {
            byte[] cipherData = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
            byte[] keyBytes = Base64.decode(key, Base64.URL_SAFE | Base64.NO_WRAP);
            byte[] iv = "ZZXJoOLvoTJ5u2BF".getBytes("utf-8");
            byte[] bytes = CryptoUtils.decryptAesCbc(keyBytes, cipherData, iv);
            return new String(bytes, "utf-8");
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Returns an array longer than the input, so whoever reverses it must strip the trailing
     * spaces. Applying it twice with the same key gives back the padded input, since ~(~(a^k)^k)
     * equals a.
     */
    public static byte[] xorWithKey(byte[] bytes, byte[] keyBytes) {
        int keyLength = keyBytes.length;
        // For example, 5 bytes with a 4-byte key give remainder 1 and difference 3, so the result
        // is 8 bytes. 8 bytes give remainder 0 and difference 4, so the result is 12. An empty key
        // throws ArithmeticException here, which this method does not catch.
        int remainder = bytes.length % keyLength;
        int difference = keyLength - remainder;
        // 总是用 1 到 keyLength 个空格补齐到密钥长度的整数倍
        byte[] result = new byte[difference > 0 ? bytes.length + difference : bytes.length];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        if (difference > 0) {
            for (int i = bytes.length; i < result.length; i++) {
                result[i] = ' ';
            }
        }
        // 使用密钥字节对结果进行异或并取反
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ~((result[i]) ^ keyBytes[i % keyLength]);
        }
        return result;
    }

    /**
     * The plaintext JSON goes to the debug log before encryption. The key is URL-safe Base64, and
     * the output is URL-safe Base64 without wrapping, matching what decryptBase64Cbc expects.
     */
    public static String encryptJsonData(String jsonData, String secretKey) {
        try {
            Logger.d("jsonData=" + jsonData);
            byte[] data = jsonData.getBytes("utf-8");
            byte[] keyBytes = Base64.decode(secretKey, Base64.URL_SAFE | Base64.NO_WRAP);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec("ZZXJoOLvoTJ5u2BF".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] cipherData = cipher.doFinal(data);
            return Base64.encodeToString(cipherData, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5File(File file) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] bytes = new byte[1024];
            int byteCount;

            // read returns -1 at end of file and never 0 for this non-empty buffer, so the loop
            // stops only at EOF.
            while ((byteCount = inputStream.read(bytes)) > 0) {
                digest.update(bytes, 0, byteCount);
            }
            // The hex string is uppercase because toHex uppercases it; a missing file or read
            // error yields null.
            return CryptoUtils.toHex(digest.digest());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("utf-8"));
            return CryptoUtils.toHex(digest.digest());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String sha256(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(str.getBytes("utf-8"));
            // Unlike md5, the result is lowercased, so the two digests differ in case.
            return CryptoUtils.toHex(digest.digest()).toLowerCase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String randomAlphanumeric(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // 62 is the alphabet's length: 10 digits plus 26 upper-case and 26 lower-case letters,
            // so every character can be chosen. A length of zero or less gives an empty string.
            sb.append("1234567890QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm".charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

    /**
     * Produces two uppercase hex digits per byte. For example, byte -1 masks to 255 and gives
     * "FF", and byte 10 gives "a", which is padded and uppercased to "0A".
     */
    public static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        String s;
        for (int i = 0; i < buffer.length; i++) {
            s = Integer.toHexString(0xFF & buffer[i]);
            if (s.length() < 2) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * With a null iv the cipher is initialised without one. Any failure, including wrong padding
     * from a bad key, returns null.
     */
    public static byte[] decryptAesCbc(byte[] key, byte[] cipherData, byte[] iv) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (iv == null) {
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
            } else {
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            }
            return cipher.doFinal(cipherData);
        } catch (Throwable e) {
        }
        return null;
    }

    public static byte[] hmacSha256(byte[] data, byte[] key) {
        SecretKeySpec signKey = new SecretKeySpec(key, "AES");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signKey);
            byte[] byteHMAC = mac.doFinal(data);
            return byteHMAC;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * The key is URL-safe Base64. If hmacSha256 returns null, the encode call throws, and the
     * method returns null.
     */
    public static String hmacSha256Base64(String data, String key) {
        try {
            byte[] dataBytes = data.getBytes("utf-8");
            byte[] keyBytes = Base64.decode(key, Base64.URL_SAFE | Base64.NO_WRAP);
            byte[] resultBytes = CryptoUtils.hmacSha256(dataBytes, keyBytes);
            String s = Base64.encodeToString(resultBytes, Base64.URL_SAFE | Base64.NO_WRAP);
            return s;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
