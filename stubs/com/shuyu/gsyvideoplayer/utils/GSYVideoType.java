// Stand-in for GSYVideoPlayer, which is not served: the render type setting (0 texture, 1 surface, 2 GL).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int renderType = 0;

    public static void setRenderType(int type) {
        // Stored but never read, so the VideoView surface is always used, unlike GSYVideoPlayer,
        // which picks the render view from this type.
        renderType = type;
    }
}
