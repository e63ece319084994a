/*
 * Runs one playback session: requests audio focus, then loops on the shared playState, writing
 * source data to the AudioTrack, pausing it or waiting for data until the state is 4. Events go to
 * the player's handler as messages 0 to 4; the finally block releases the track, abandons focus
 * and clears playThread so play can run again.
 */
package app.player;

import android.media.AudioTrack;
import android.os.Message;

import com.iflytek.aipsdk.util.AudioFocusHelper;
import com.iflytek.aipsdk.util.SpeechError;

import app.logging.Logger;

/**
 * play thread for Player
 */
class PlayerThread extends Thread{
	final PcmPlayer player;

	PlayerThread(final PcmPlayer outer) {
		super();
		player = outer;
	}

	@Override
	public void run(){
		try {
			Logger.debug("AIPSDK","["+Thread.currentThread().getName()+"][PcmPlayer][run] [Line "+Thread.currentThread().getStackTrace()[1].getLineNumber()+"] start player");
			Logger.debug("AIPSDK","["+Thread.currentThread().getName()+"][PcmPlayer][run] [Line "+Thread.currentThread().getStackTrace()[1].getLineNumber()+"] mAudioFocus= " + player.audioFocus);
			if(player.audioFocus){
				AudioFocusHelper.requestFocusIfSupported(player.context,player.speakerOn, player.focusListener);
			}else{
				AudioFocusHelper.requestFocusIfSupported(player.context,player.speakerOn, null);
			}

			player.source.beginPlay();
			// A pause or stop issued before the source began is kept rather than overwritten by 2.
			if(player.playState != 4 && player.playState != 3){
				player.playState = 2;
			}
			while(player.playState != 4){
				//确保音频驱动正常
				player.ensureAudioTrack();
				if(player.playState == 2 || player.playState == 1){
					if(player.source.hasPlayableData()){
						//等待数据结束，恢复播放后回调onResumed
						if(player.playState == 1){
							// Data arrived after a wait, so return to playing and report
							// onResumed.
							player.playState = 2;
							Message.obtain(player.handler, 2).sendToTarget();
						}

						int step = player.source.getProgress();
						AudioChunk chunk = player.source.getCurrentChunk();

						//progress
						if(null != chunk){
							player.position = chunk.length;
							Message.obtain(player.handler, 3,step,chunk.index).sendToTarget();
						}

						//播放器进入play状态
						if(player.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
							// The track is started on first write and again after a pause.
							player.audioTrack.play();
						}
						player.source.writeAudio(player.audioTrack, player.bufferSize);
					}else if(player.source.isPlayFinished()){
						//播放完成
						Logger.debug("AIPSDK","["+Thread.currentThread().getName()+"][PcmPlayer][run] [Line "+Thread.currentThread().getStackTrace()[1].getLineNumber()+"] play stoped");
						// No data left and the source reports it is finished, so end the loop and
						// report onStopped.
						player.playState = 4;
						Message.obtain(player.handler, 4).sendToTarget();
					}else{
						//数据未就绪，进入等待状态后回调onPaused
						if(player.playState == 2){
							Logger.debug("AIPSDK","["+Thread.currentThread().getName()+"][PcmPlayer][run] [Line "+Thread.currentThread().getStackTrace()[1].getLineNumber()+"] play onpaused!");
							// Only the first empty poll while playing sends onPaused; later polls
							// stay in state 1 silently. A user pause to state 3 sends no message.
							player.playState = 1;
							Message.obtain(player.handler, 1).sendToTarget();
						}

						Thread.sleep(5);
					}
				}else if(player.playState == 3){
					// Pause the track once; later passes only sleep until resume or stop changes
					// playState.
					if(AudioTrack.PLAYSTATE_PAUSED != player.audioTrack.getPlayState()){
						player.audioTrack.pause();
					}
					Thread.sleep(5);
				}
			}//while

			if(null != player.audioTrack) {
				player.audioTrack.stop();
			}

		} catch (final Exception e) {
			Logger.logException(e);
			Logger.error("AIPSDK","["+Thread.currentThread().getName()+"][PcmPlayer][run] [Line "+Thread.currentThread().getStackTrace()[1].getLineNumber()+"]  onError:20011");
			// Any failure, including a bad buffer size from track creation, is reported as error
			// 20011.
			Message.obtain(player.handler, 0,new SpeechError(20011)).sendToTarget();
		}finally{
			// Forcing state 4 lets play accept a new call, since it refuses while the state is 1
			// or 2 and playThread is set.
			player.playState = 4;
			if(null != player.audioTrack){
				player.audioTrack.release();
				player.audioTrack = null;
			}
			if(player.audioFocus){
				AudioFocusHelper.abandonFocusIfSupported(player.context,player.speakerOn, player.focusListener);
			}else{
				AudioFocusHelper.abandonFocusIfSupported(player.context,player.speakerOn, null);
			}

			player.playThread = null;
		}
	}
}
