// Stand-in for GSYVideoPlayer, which is not served: the proxy cache manager's type, as chosen through CacheFactory.
package com.shuyu.gsyvideoplayer.cache;

public class ProxyCacheManager {
}
