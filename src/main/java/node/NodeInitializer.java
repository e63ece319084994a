/*
 * Initializes one crypto engine, shared by all instances, for a context id at the default level,
 * and rethrows any failure as a new exception.
 */
package node;

import cn.symetor.basecrypto.CryptoEngine;
import config.Defaults;

public class NodeInitializer
{
    private static CryptoEngine crypto = new CryptoEngine();
    public void init(String contextId) throws Exception {
        try {
            crypto.initialize("aaa", contextId, Defaults.DEFAULT_LEVEL);
        } catch (Exception e) {
            throw new Exception(e + "节点初始化失败");
        }
    }
}
