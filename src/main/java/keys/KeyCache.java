/*
 * Process-wide static store holding the crypto engine, a key-store handle, one shared Base64 codec
 * and four maps from string keys to key info.
 */
package keys;

import java.util.HashMap;
import java.util.Map;

import cn.symetor.basecrypto.Base64Codec;
import cn.symetor.basecrypto.CryptoEngine;

/**
 * Key records set by the page, by RequestHeader.toRequestString(), and the engine that uses them.
 */
public class KeyCache {
	public static CryptoEngine engine;
	public static int keyStore;
	public static final Base64Codec codec = new Base64Codec();
	/**
	 * These are plain HashMaps with no synchronization here, so callers that write from several
	 * threads need their own locking.
	 */
	public static final Map<String, E2eKeyInfo> e2eKeyCache = new HashMap<String, E2eKeyInfo>();
	public static final Map<String, E2eKeyInfo> keyInfoCache = new HashMap<String, E2eKeyInfo>();
	public static final Map<String, E2eKeyInfo> macKeyCache = new HashMap<String, E2eKeyInfo>();
	public static final Map<String, E2eKeyInfo> legacyCache = new HashMap<String, E2eKeyInfo>();
}
