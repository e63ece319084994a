// Stand-in for GSYVideoPlayer, which is not served: the choice of player kernel (the stand-in always plays with MediaPlayer).
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager = SystemPlayerManager.class;

    public static void setPlayManager(Class<?> manager) {
        // Stored but never read, so VideoView always plays, unlike GSYVideoPlayer, which uses this
        // class to choose the player kernel.
        playManager = manager;
    }
}
