/*
 * Runs one synthesize-and-play request. speak creates an MscSynthesizer and an AudioSource for the
 * text and starts synthesis with a SessionEngineAdapter listener. startPlayback hands the source
 * to the PcmPlayer once it reports enough buffered audio. Player events return through
 * SessionPlayerListener and uiHandler, which read the callback field, so clearing that field in
 * cancel silences later notifications. A session can be prepared with prepareNext, started by
 * restart without a listener or player, and given a player later by resume. Text from setText is
 * kept in nextText and reapplied as extra synthesis parameters whenever synthesis starts.
 */
package speech.synth;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.aipsdk.util.SpeechError;

import app.player.AudioSource;
import app.player.PcmPlayer;
import app.player.PlayerListener;
import speech.param.ParamMap;
import app.logging.Logger;
import speech.engine.SpeechEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpeakSession  extends SpeechEngine{
	
	/**
	 * Built by speak only when asked, otherwise by resume; without it getState returns 4.
	 */
	PcmPlayer player = null;
	
	AudioSource engine = null;
	
	TtsListener callback = null;
	
	private TtsListener callback_next = null;
	
	SessionOwner owner = null;

	/**
	 * Filled from tts_buffer_time in speak (default 0) and passed to isBufferReady before playback
	 * may begin.
	 */
	private int minPlaySec = 0; //默认最小播放时长

	/**
	 * Guards startPlayback so the player starts once per speak; speak resets it.
	 */
	private boolean isPlayStarted = false;
	
	public boolean active = false;
	
	public boolean paused = false;

	public String text = null;
	
	public SpeechError error = null;
	
	private TtsResultListener listener = new SessionEngineAdapter(this);

	private PlayerListener nPlayerListener = new SessionPlayerListener(this);
	
	Handler uiHandler = new SessionMessageHandler(this, Looper.getMainLooper());

	public SpeakSession(Context context) {
		super(context);
	}
	
	/** 底层播放器开始播放 */
	final void startPlayback() {
		
		// Returns quietly when playback has already started, when the player or source is missing,
		// or while the source's buffer is not ready, so callers can invoke it repeatedly.
		if(isPlayStarted || player == null || engine == null || engine.isBufferReady(minPlaySec) == false){
			return;
		}
		
		isPlayStarted = true;
		player.play(engine, nPlayerListener);
		
		// 通知开始播放
		if(callback != null){
        	Message msg = Message.obtain(uiHandler, 1);
        	msg.sendToTarget();
        }
	}
	
	/** 继续播放；否则新建播放器并启动播放 */
	public void resume() {
		
		// With both present this only resumes the player. Otherwise a PcmPlayer is built from the
		// context alone, without the stream type and focus flag that speak uses, which is the path
		// for a session started by restart.
		if(engine != null && player != null){
			player.resume();
		} else{
			player = new PcmPlayer(context);
			startPlayback();
		}
	}
	
	/** 未暂停时重新开始合成 */
	public void restart() {
		
		if( paused ){
			return;
		}
		
		if( !TextUtils.isEmpty(nextText) ){
			this.setText(nextText);
		}
		
		// Reuses the text, params and audioFormat stored by prepareNext, with a null listener and
		// no player; setCallback and resume supply those later.
		this.speak(text, params, audioFormat ,null, false);
	}
	
	/** 取消 tts 会话(实例), 一个实例只能请求一次合成. <br> */
	@Override
	public void cancel(boolean notifyError) {
		 
		 // Sets the static stop flag that speak clears, and empties nextText so a later restart or
		 // speak does not reapply old extra params.
		 MscSynthesizer.ttsStopped = true;
		 nextText = "";
		 
		 Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SpeakSession cancel notifyError:"+notifyError);
		 
		 // Listeners hear of the cancel only while speaking. With notifyError they also get
		 // onCompleted(20017) directly on the calling thread, not through uiHandler.
		 if (isSpeaking()) {
         	
        	 if(callback != null) {
        		 callback.onEvent(21002, 0, 0, null);
        	 }
         	
        	 if(callback_next != null) {
        		 callback_next.onEvent(21002, 0, 0, null);
        	 }
        	 
             if(notifyError) {
            	 if ( callback != null ) {
            		 Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] tts-onCompleted-cancel");
            		 
            		 Logger.error("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  onError:"+20017);
            		 callback.onCompleted(new SpeechError(20017));
            	 }
            	 if (callback_next != null) {
            		 Logger.error("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  onError:"+20017);
            		 callback_next.onCompleted(new SpeechError(20017));
            	 }
             }
         }
			
		// Callbacks are cleared before the base cancel and the player stop, so any completion
		// message posted afterwards is dropped by the handler.
		callback = null;
        callback_next = null;
        super.cancel(false);
        
        if (player != null) {
            player.stop();
        }
         
	}
	
	@Override
	public boolean isActive() {
		return super.isActive();
	}

	String  nextText = "";

	/** 预取数据部分.<br> */
	public void prepareNext(String text, ParamMap params) {
		setParams(params);
		if ( !TextUtils.isEmpty(nextText) ) {
			this.setText(nextText);
		}
		this.text = text;
	}

	public synchronized void speak(String text, ParamMap params, String auf,
			final TtsListener listener, boolean isCreatePlayer) {

		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][startSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] tts start:"+System.currentTimeMillis());

		MscSynthesizer.ttsStopped = false;

		this.callback = listener;
		this.text = text;
		
		setParams(params);
		int streamType = params.getInt("stream_type", AudioManager.STREAM_MUSIC);
		boolean isF = params.getBoolean("request_audio_focus", true);
		// A player is built here, with stream_type (default STREAM_MUSIC) and request_audio_focus
		// (default true), only when isCreatePlayer is set.
		if (isCreatePlayer) {
			player = new app.player.PcmPlayer(context, streamType, isF);
		}
		engineHandler = new MscSynthesizer(context, params, getConfig("tts"), auf);

		params.get("tts_audio_path");
		// An auf string containing auf=3 forces 8000 Hz before the AudioSource is created with the
		// synthesizer's rate, so this step must come first.
		if (auf.contains("auf=3")) {
			engineHandler.setSampleRate(8000);
		}
		engine = new AudioSource(context, engineHandler.getSampleRate(), "");
		engine.setSource(text);

		minPlaySec = params.getInt( "tts_buffer_time", 0 );
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][startSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] minPlaySec:" + minPlaySec);
		
		this.isPlayStarted = false;
		
		// Extra params are reapplied because the synthesizer above is newly created.
		if( !TextUtils.isEmpty(nextText) ){
			this.setText(nextText);
		}
		
		((MscSynthesizer) engineHandler).startSynthesis(text, this.listener);
		
		// Set only after synthesis starts; SpeechSynthesizerImpl discards a prepared session whose
		// active flag is false.
		active = true;
	}
	
	public void setCallback(TtsListener listener) {
		this.callback = listener;
	}
	
	/** 设置会话所属者 */
	public void setOwner(SessionOwner owner) {
		this.owner = owner;
	}
	
	void saveAudio(byte[] data, String path){
		
		if(path == null){
			return;
		}
		
		// Splits at the last slash: for /a/b/out.pcm the directory is /a/b and the file name is
		// out.pcm.
		int pos = path.lastIndexOf("/");
		String filename = path.substring(pos+1);
		String filepath = path.substring(0, pos);
		File filedir = new File(filepath);
		if(!filedir.exists())
			filedir.mkdirs();
			
		FileOutputStream fos = null;
		try
		{
			File saveFile = new File(filedir,filename);
			// Append mode, so each call adds data to the end of the file; write errors are logged,
			// not thrown.
			fos = new FileOutputStream(saveFile, true);
			fos.write(data);
		}
		catch(Exception e)
		{
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][writeData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e="+e);
		}
		finally
		{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取当前的引擎的状态
	 * @return	当前引擎的状态
	 */
	public int getState() {
		// The player's own state is used only when both source and player exist.
		if (engine != null && player != null) {
			return player.getPlayState();
		}
		return 4;
	}
	
	/** 设置合成附加参数并保存 */
	public void setText(String text) {
		
		if( TextUtils.isEmpty(text) ){
			return;
		}
		
		// Without a synthesizer the text is only stored; speak and restart apply it later.
		if(engineHandler != null){
			((MscSynthesizer)engineHandler).setExtraParams(text);
		}
		this.nextText = text;
	} 
	
	public void pause(){
		if(engine != null && player != null){
			player.pause();
		}
	}
	
	/** 判断 TTS 引擎是否正在合成和播放 */
	public boolean isSpeaking() {

		// Speaking while the base engine is active, or while the player state is anything other
		// than 4 or 0.
		if (isActive()) {
			return true;
		}
		return (getState() != 4)  && (getState() != 0) ;
	}

}
