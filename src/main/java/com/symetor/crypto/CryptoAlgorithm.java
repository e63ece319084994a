/*
 * Defines session-based symmetric cipher and MAC operations. A caller opens a session to get a
 * handle and creates a cipher or MAC context from it. It then feeds data through the update calls,
 * finishes with the final call and closes the session. Every operation reports failure as
 * CryptoException.
 */
package com.symetor.crypto;

import org.bouncycastle.crypto.CryptoException;

import cryptocore.CipherContext;
import cryptocore.CryptoHandle;
import cryptocore.MacContext;

public interface CryptoAlgorithm {
    byte[] symmetricUpdate(CryptoHandle hDevice, CipherContext sCtx, byte[] inData) throws CryptoException;

    byte[] macFinal(CryptoHandle hDevice, MacContext mCtx) throws CryptoException;

    MacContext macInit(CryptoHandle hDevice, int alg, byte[] macKey, byte[] iv) throws CryptoException;

    void closeSession(CryptoHandle hDevice) throws CryptoException;

    void macUpdate(CryptoHandle hDevice, MacContext mCtx, byte[] blockData) throws CryptoException;

    CryptoHandle openSession(String identifier, int keysrc, int pwdType) throws CryptoException;

    byte[] symmetricFinal(CryptoHandle hDevice, CipherContext sCtx, byte[] inData) throws CryptoException;

    CipherContext symmetricInit(CryptoHandle hDevice, int encFlag, int cipherFlag, int alg, int accountId, byte[] key, byte[] iv) throws CryptoException;
}
