/*
 * Holds the flag checks used by DeanSoftCrypto: checkKeyAndIv enforces key and iv lengths for each
 * symmetric algorithm flag. toHashId and toCipherId translate flags into the ids passed to
 * DigestEngine and CipherEngine, with 0 as the unsupported value that callers test for.
 */
package com.symetor.cryptosoftdean;

import org.bouncycastle.crypto.CryptoException;

public class SoftCryptoUtils {
    public SoftCryptoUtils() {
    }

    /**
     * Sets a key flag and an iv flag per algorithm, then throws for the first failure: key length,
     * then a present iv of the wrong length, then a missing iv where one is required. Where
     * ivValied is set to true outright, any iv, including null, is accepted. key must not be null
     * for any listed flag, since its length is read. For example, alg 32 with a 24-byte key and a
     * null iv fails only the iv check and reports a null iv.
     */
    public static void checkKeyAndIv(int alg, byte[] key, byte[] iv) throws CryptoException {
        boolean keyValied = false;
        boolean ivValied = false;
        // Flags 1 and 2097152 share this branch: both start from an 8-byte key with any iv, and
        // 2097152 then overrides that to a 16-byte key and a required 16-byte iv.
        if (alg != 2097152 && alg != 1) {
            if (alg == 131072) {
                keyValied = key.length == 16;
                ivValied = iv == null ? false : iv.length == 8;
            } else if (alg == 32) {
                keyValied = key.length == 16 || key.length == 24;
                ivValied = iv == null ? false : iv.length == 8;
            } else if (alg == 16) {
                keyValied = key.length == 16 || key.length == 24;
                ivValied = true;
            } else if (alg == 1048576) {
                keyValied = key.length == 16;
                ivValied = true;
            } else if (alg == 2) {
                keyValied = key.length == 8;
                ivValied = iv == null ? false : iv.length == 8;
            } else if (alg == 256) {
                keyValied = key.length == 16 || key.length == 24 || key.length == 32;
                ivValied = true;
            } else if (alg == 65536) {
                keyValied = key.length == 16;
                ivValied = true;
            } else if (alg == 512) {
                // A wrong key length for this algorithm is reported through the iv check.
                keyValied = true;
                ivValied = (key.length == 16 || key.length == 24 || key.length == 32) && iv != null && iv.length == 16;
            } else {
                // Unlisted flags are rejected here, before any length is looked at.
                throw new DeanSoftCryptoException(String.valueOf(2), " alg=[" + alg + "], is not symmetrical algorithm type ");
            }
        } else {
            keyValied = key.length == 8;
            ivValied = true;
            if (alg == 2097152) {
                keyValied = key.length == 16;
                ivValied = iv == null ? false : iv.length == 16;
            }
        }

        if (!keyValied) {
            throw new DeanSoftCryptoException(String.valueOf(2), " key Length=[" + key.length + "], is Error, alg=[" + alg + "]");
        } else if (iv != null && !ivValied) {
            throw new DeanSoftCryptoException(String.valueOf(2), " iv Length=[" + iv.length + "], is Error, alg=[" + alg + "]");
        } else if (iv == null && !ivValied) {
            throw new DeanSoftCryptoException(String.valueOf(2), " iv is null Error, alg=[" + alg + "]");
        }
    }

    // Maps a MAC algorithm flag to the digest engine's algorithm id; 0 means unsupported.
    public static int toHashId(int alg) {
        // Some flags map to different ids here than in toCipherId, so the two tables are not
        // interchangeable; for example, 256 gives 7 here but 5 there.
        switch(alg) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 64:
                return 5;
            case 128:
                return 6;
            case 256:
                return 7;
            case 512:
                return 3;
            default:
                return 0;
        }
    }

    // Maps a symmetric algorithm flag to the cipher engine's algorithm id; 0 means unsupported.
    public static int toCipherId(int alg) {
        // The ten accepted flags are the same ones that checkKeyAndIv accepts, so any flag that
        // passes that check maps to a nonzero id.
        switch(alg) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 16:
                return 3;
            case 32:
                return 4;
            case 256:
                return 5;
            case 512:
                return 6;
            case 65536:
                return 7;
            case 131072:
                return 8;
            case 1048576:
                return 9;
            case 2097152:
                return 10;
            default:
                return 0;
        }
    }
}
