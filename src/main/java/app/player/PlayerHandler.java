/*
 * Turns PlayerThread's numbered messages into PlayerListener callbacks, run on the main thread.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.aipsdk.util.SpeechError;

import app.logging.Logger;

class PlayerHandler extends Handler {
	final PcmPlayer player;
	PlayerHandler(final PcmPlayer outer, final Looper mainLooper) {
		// The main looper makes each callback run on the main thread, not on the playback thread
		// that posts the messages.
		super(mainLooper);
		player = outer;
	}

	@Override
	public void handleMessage(Message msg){
		switch (msg.what) {
        case 0: // failed
        	if(null != player.listener){
            	final SpeechError error = (SpeechError)msg.obj;
            	Logger.error("AIPSDK","["+Thread.currentThread().getName()+"][PcmPlayer][handleMessage] [Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"]  onError:"+error);
            	player.listener.onError(error);
            	// Error and stop end a session: clearing the listener means later queued messages
            	// are ignored until play supplies a new one.
            	player.listener = null;	//release reference
        	}
            break;
        case 1: // paused
        	if(null != player.listener){
            	player.listener.onPaused();
        	}
            break;
        case 2: // resumed
        	if(null != player.listener){
            	player.listener.onResumed();
        	}
        	break;
        case 3: // progress
          if(null != player.listener){
          	// arg1 is the source's step and arg2 the chunk index; position is read at handling
          	// time, so it may already belong to a later chunk.
          	player.listener.onProgress(msg.arg1,msg.arg2,player.position);
  	      }
          break;
        case 4: // stopped
        	if(null != player.listener){
            	player.listener.onStopped();
            	player.listener = null;		//release reference
        	}
        	break;
        default:
            break;
		}
	}
}
