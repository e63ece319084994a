/*
 * Forwards each message handled on the given looper to the dispatcher's current progress listener
 * as onProgress(msg.what), and drops it when no listener is set.
 */
package speech.synth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import speech.engine.ProgressListener;

class DispatchHandler extends Handler{

	final TtsEngine dispatcher;
	DispatchHandler(TtsEngine disp, Looper loop){
		super(loop);
		dispatcher = disp;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		
		final ProgressListener taskListener = dispatcher.listener;
		
		if (taskListener == null) {
			return;
		}

		taskListener.onProgress(msg.what);
	}
}
