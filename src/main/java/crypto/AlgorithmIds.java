/*
 * Numeric ids for ciphers and for hash algorithms, in two separate numbering spaces. 1 means DES
 * ECB as a cipher id but MD5 as a hash id, so callers must know which kind they hold. Each CBC id
 * is its ECB id plus one.
 */
package crypto;

/**
 * Algorithm ids of CipherEngine and DigestEngine, as SoftCryptoUtils.toCipherId and toHashId give
 * them. Odd cipher ids run without IV (ECB), even ids in CBC mode with the IV.
 */
public class AlgorithmIds {
    public static final int OBJ_DES_ECB = 1;
    public static final int OBJ_DES_CBC = 2;
    public static final int OBJ_DESEDE_ECB = 3;
    public static final int OBJ_DESEDE_CBC = 4;
    public static final int OBJ_AES_ECB = 5;
    public static final int OBJ_AES_CBC = 6;
    public static final int OBJ_SM4_ECB = 9;
    public static final int OBJ_SM4_CBC = 10;

    public static final int ALGO_MD5 = 1;
    public static final int ALGO_SHA1 = 2;
    public static final int ALGO_SHA256 = 3;
    public static final int ALGO_GM3411 = 4;
    public static final int ALGO_SHAKE128 = 5;
    public static final int ALGO_SHAKE256 = 6;
    public static final int ALGO_CM3411 = 7;
}
