// Stand-in for GSYVideoPlayer, which is not served: the MediaPlayer kernel's type, as chosen through PlayerFactory.
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager {
}
