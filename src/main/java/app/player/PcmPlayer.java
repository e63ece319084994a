package app.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import app.logging.Logger;

/**
 * Raw pcm player based on AudioTrack
 */
public class PcmPlayer{

	/**
	 * the audio track to play
	 */
	AudioTrack audioTrack = null;

	/**
	 * audio data buffer size
	 */
	int bufferSize = 0;

	/**
	 * audio data source
	 */
	AudioSource source = null;

	/**
	 * context
	 */
	Context context = null;

	/**
	 * thread object
	 */
	PlayerThread playThread = null;

	/**
	 * call back function when someting happen
	 */
	PlayerListener listener = null;

	/**
	 * The state of playing: 0 idle, 1 waiting for data, 2 playing, 3 paused, 4 stopped
	 */
	volatile int playState = 0;

	/**
	 * audio stream type
	 */
	private int streamType =  AudioManager.STREAM_MUSIC;

	/**
	 * whether the focus change listener is passed when requesting audio focus, default true
	 */
	boolean audioFocus = true;

	/**
	 * flag passed to the audio focus helper, default false
	 */
	boolean speakerOn = false;

	/**
	 * player released tag
	 */
	boolean released = false;

	/**
	 * 操作锁对象
	 */
	private Object lock = new Object() ;

	/**
	 * audio focus change listener
	 */
	AudioManager.OnAudioFocusChangeListener focusListener =
		new StreamUtils(this) ;

	/**
	 * current play position
	 */
	int position = 0;

	/**
	 * handler for the messages sent by PlayerThread
	 */
	Handler handler = new PlayerHandler(this, Looper.getMainLooper());

	public int getPlayState() {
		return playState;
	}

	/**
	 * Constructor
	 * @param _context the context
	 * @param _streamType the streamtype
	 * @param _audioFolcus  flag passed to the audio focus helper
	 */
	public PcmPlayer(Context _context,int _streamType,boolean _audioFolcus){
		this.context = _context ;
		this.streamType = _streamType;
		this.speakerOn = _audioFolcus;

	}

	/**
	 * Constructor
	 * @param _context the context
	 */
	public PcmPlayer(Context _context){
		this.context = _context ;
	}

	/**
	 * create the audio track for the source's sample rate
	 * @throws Exception if the buffer size is invalid
	 */
	private void createAudioTrack() throws Exception {
		Logger.debug("AIPSDK","[" + Thread.currentThread().getName() + "][PcmPlayer][createAudio] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] createAudio start");

			//create audio track object
			final int sampleRate = source.getSampleRate();
			// Sized for mono 16-bit PCM; a negative error code from getMinBufferSize is only
			// rejected after the track is built below.
			bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) ;

			if(audioTrack != null){
				// Releases the previous track so only one native AudioTrack is held at a time.
				release() ;
			}
			Logger.debug("AIPSDK","[" + Thread.currentThread().getName() + "][PcmPlayer][createAudio] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] createAudio || mStreamType = " + streamType + " mBufferSize=" + bufferSize);

			//通过流类型初始化播放引擎
			audioTrack = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM) ;

			// Throwing here ends the play thread with error 20011 through its catch block.
			if ( bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize == AudioTrack.ERROR) {
				throw new Exception() ;
			}
			Logger.debug("AIPSDK","[" + Thread.currentThread().getName() + "][PcmPlayer][createAudio] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] createAudio end");
		return;
	}

	final void ensureAudioTrack() throws Exception{
		// A track is rebuilt when missing or when the stream type changed since it was created, so
		// a new streamType takes effect on the next loop pass.
		if(audioTrack == null || audioTrack.getStreamType() != this.streamType){
			Logger.debug("AIPSDK","[" + Thread.currentThread().getName() + "][PcmPlayer][prepAudioPlayer] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] prepAudioPlayer || audiotrack stream type is change.");
			createAudioTrack() ;
		}
	}

	/**
	 * start playing the given source on a new thread
	 * @param _base the audio data source
	 * @param _listener the callback
	 * @return false if a playback is still running
	 */
	public boolean play(AudioSource _base,PlayerListener _listener){
		Logger.debug("AIPSDK","[" + Thread.currentThread().getName() + "][PcmPlayer][play] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] play mPlaytate= " + playState +",mAudioFocus= "+audioFocus);
		//重复播放
		if(playState != 4 && playState != 0 && playState != 3 && playThread != null){
			return false;
		}

		source = _base;
		listener = _listener;

		//新建播放线程
		playThread = new PlayerThread(this);
		playThread.start();

		return true;
	}

	public void release(){
		// Guards against two threads stopping and releasing the same track; after this, audioTrack
		// is null and ensureAudioTrack recreates it.
		synchronized(lock){
			if(audioTrack != null){
				// stop is only called while playing; a paused or stopped track goes straight to
				// release.
				if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
					audioTrack.stop();
				}
				audioTrack.release();
				audioTrack = null;
			}
			Logger.debug("AIPSDK","[" + Thread.currentThread().getName() + "][PcmPlayer][release] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] mAudioTrack released");
		}
	}

	/**
	 * switches to state 3 unless already stopped or in state 3
	 */
	public boolean pause(){
		//当前状态已停止，则不能再切换
		if(playState == 4 || playState == 3){
			return false;
		}

		// State 3 makes the play thread pause the track and idle in 5 ms sleeps until the state
		// changes.
		playState = 3;

		return true;
	}

	/**
	 * switches from state 3 to state 2
	 */
	public boolean resume(){
		// Only state 3 can move back to 2, after which the play thread writes data again.
		if(playState != 3){
			return false;
		}

		playState = 2;

		return true;
	}

	public void stop(){
		// The play thread sees this on its next loop check; the flag is volatile so the change is
		// visible across threads.
		playState = 4;
	}

}
