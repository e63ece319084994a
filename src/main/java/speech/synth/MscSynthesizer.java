/*
 * Drives one text-to-speech run through the mt_scylla engine, with the steps handed between
 * methods by message codes. startSynthesis stores the text and listener. processMessage routes
 * message 0 to releaseThread, which sends 1 to recordStartTime; that method opens an engine
 * session, puts the text and sends 5 to processAudio. processAudio polls the engine for audio,
 * batches the chunks into audioChunks and hands them to TtsResultListener with a progress
 * estimate, then reports the file path and stops. engineParams, sessionId, text and listener are
 * the state shared across these steps, and endSession closes the session on the error and stop
 * paths.
 */
package speech.synth;

import android.content.Context;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.mt_scylla.mt_scylla;

import speech.param.ParamMap;
import app.logging.Logger;
import speech.engine.EngineHandler;
import speech.engine.IdentityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MscSynthesizer extends EngineHandler {
	/**
	 * Static, so it is shared by every instance: setting it true ends the polling loop in
	 * processAudio of all synthesizers at their next iteration, and nothing in this class resets
	 * it.
	 */
	public static boolean ttsStopped = false;
	private String text="",localPath;
	private long startTime;
	private TtsResultListener listener=null;
	/**
	 * Chunks collected since the last flush. flushAudio passes this list to the listener and then
	 * replaces it with a new list instead of clearing it, so the list the listener received is not
	 * emptied afterwards.
	 */
	private ArrayList<byte[]>audioChunks=null;
	/**
	 * lastAudioTime is not read from the engine: processAudio sets it to 5 times the number of
	 * non-empty chunks received so far. flushAudio uses it both for progress and to place the next
	 * textIndex.
	 */
	private int lastAudioTime=0,textIndex=0;
	private mt_scylla mtScylla=null;
	private String sessionId="";
	private StringBuilder spokenText=null;
	/**
	 * bufferTime -1 means loadParams found no tts_buffer_time, which makes processAudio hold each
	 * chunk until the next one arrives. retryCount counts failed session begins and failed text
	 * puts together.
	 */
	private int bufferTime=-1,retryCount=0;
	/**
	 * Holds the comma-separated engineParams parsed in the constructor; it is read for res,
	 * common, speaker and output.
	 */
	ParamMap params21;
	private String engineParams= "";
	private String  extraParams= "";
	private Context context;
	public MscSynthesizer(Context context,ParamMap result,HandlerThread thread,String engineParams) {
		super( context,thread );
		this.context=context;
		params21=new ParamMap();
		audioChunks=new ArrayList<byte[]>();
		spokenText=new StringBuilder();
		mtScylla=new mt_scylla();
		setParams(result);
		this.engineParams=engineParams;
		Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][MscSynthesizer]" +" [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber()
				+ "] " + "MscSynthesizer-init-" + "-:"+System.currentTimeMillis());
		String params[]=engineParams.split(",");
		params21.parse(engineParams);
		// res selects the resolver mode: 0 uses mode 0, 1 and 2 both use mode 2, and any other
		// value appends no resource paths.
		int resType = params21.getInt("res", 0);
		switch (resType)
		{
		case 0:
			bindSpeakPath(params,0);
			break;
		case 1:
			bindSpeakPath(params,2);
			break;
		case 2:
			bindSpeakPath(params,2);
			break;
		}

		if (result != null) {
			Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][MscSynthesizer]"+" [Line "
					+ Thread.currentThread().getStackTrace()[2]
							.getLineNumber()
					+ "] " + "getResult:result=" +  result);
		}

	}

	//设置新的路径
	private void bindSpeakPath(String params[],int type)
	{
		String newParams = "";
		String asrResStr="";
		String commonCBPath="";
		String commonValue = "";
		String speakerValue = "";
		switch (type)
		{
		case 0:
			commonValue = params21.getString("common");
			speakerValue = params21.getString("speaker");
			if(commonValue != null)
			{
				commonCBPath = com.iflytek.aipsdk.util.ResourcePathResolver.resolvePath(context, 0, commonValue);
			}
			if(speakerValue != null)
			{
				asrResStr = com.iflytek.aipsdk.util.ResourcePathResolver.resolvePath(context, 0, speakerValue);
			}
			break;
		case 2:
			commonValue = params21.getString("common");
			speakerValue = params21.getString("speaker");
			if(commonValue != null)
			{
			commonCBPath = com.iflytek.aipsdk.util.ResourcePathResolver.resolvePath(context, 2, commonValue);
			}
			if(speakerValue != null)
			{
			asrResStr = com.iflytek.aipsdk.util.ResourcePathResolver.resolvePath(context, 2, speakerValue);
			}
			break;
			}
		// A missing common or speaker key leaves its path empty, so engineParams still gains
		// common_path= and speaker_path= with nothing after them.
		newParams = ",common_path=" + commonCBPath;
		newParams += ",speaker_path=" + asrResStr;

		// The resolved paths go only into engineParams, which recordStartTime turns into the
		// session string; params21 was parsed earlier and does not contain them.
		engineParams = engineParams + newParams;
		Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][bindSpeakPath]"+" [Line "
				+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber()
				+ "] " + "newParams:newParams" +  engineParams);
	}

	/**
	 * Ends the current engine session if one is open and always clears sessionId, so a repeated
	 * call, or a call with no open session, does nothing in the engine. A failed end is only
	 * logged.
	 */
	private void endSession()
	{
		Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][sessionEnd]"+" [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +"]"+" ");
		int ret = 0;
		if(!TextUtils.isEmpty(sessionId)){
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][sessionEnd]"+" [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +"]"+" " +"SCYMTSessionEndEx begin tts_sid is:"+sessionId);
			ret = mtScylla.SCYMTSessionEndEx(sessionId);
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][sessionEnd]"+" [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +"]"+" SCYMTSessionEndEx end");
		}
		if(0!=ret)
		{
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][sessionEnd]"+" [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +"]"+" " +"会话关闭失败,错误码是"+ret);
		}
		sessionId = "";
	}

	private void flushAudio()
	{
		// Needs a non-empty text, which startSynthesis enforces. Example: lastAudioTime 10 and a
		// 40-character text give 10*100/40 = 25. The cap at 99 keeps 100 for the final call in
		// processAudio.
		int progress = Math.min(99, lastAudioTime*100/text.length());
		listener.onAudioData(audioChunks, progress, textIndex,
				lastAudioTime, spokenText.toString(),localPath);
		spokenText.delete(0, spokenText.length());
		audioChunks=new ArrayList<byte[]>();

		// The next batch starts one past lastAudioTime, clamped to the last character index. With
		// lastAudioTime 10 and 40 characters textIndex becomes 11; with lastAudioTime 45 it
		// becomes 39.
		textIndex = Math.min(lastAudioTime+1,text.length()-1);

	}

	/**
	 * Creates missing parent directories and an empty file at localPath, truncating any existing
	 * file. localPath must contain a slash, because substring(0, -1) throws. Returns false only
	 * when the file cannot be opened; an error on close is logged and the method still returns
	 * true.
	 */
	public boolean prepareFile(String localPath){

		String filename =	localPath.substring(localPath.lastIndexOf("/")+1);
		String filePath = localPath.substring(0, localPath.lastIndexOf("/"));
		File file = new File(filePath);
		if(!file.exists()){
			file.mkdirs();
		}
		try {
			File dest = new File(file, filename);
			FileOutputStream fnew;
			fnew = new FileOutputStream(dest);
			fnew.close();
		} catch (FileNotFoundException e) {
			Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][checkPath]"+" [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +"]"+" " +"e="+e);
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][checkPath]"+" [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +"]"+" " +"e="+e);
			e.printStackTrace();   
		}  

		return true;

	}
	protected void processAudio() {
		Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_Tts_Audio]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber() +"]"+" " +"proc_Msg_Tts_Audio:");
		// Single-element arrays act as out-parameters for SCYMTAudioGetEx. synthStatus starts at 1
		// so that the loop runs at least once.
		int[] errorCode = new int[1] ,synthStatus = new int[1], audioLen = new int[1];
		synthStatus[0] = 1;
		startTime=System.currentTimeMillis();

		int timeSpent=0;
		// The loop ends when the engine reports status 0, reports an error, or the shared
		// ttsStopped flag is set.
		while (synthStatus[0] != 0 && errorCode[0] == 0 && !ttsStopped) {
			audioLen[0] = 0;
			// A fresh 1 MiB buffer is used for each poll. Only the first audioLen bytes are copied
			// out below, so each chunk kept in audioChunks is exactly sized.
			byte[] ttsAudio = new byte[1048576];//引擎输出缓存区,1M
			mtScylla.SCYMTAudioGetEx(sessionId, ttsAudio, audioLen, synthStatus, errorCode,null);

			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_Tts_Audio]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +"SCYMTAudioGetEx errorCode:" + errorCode[0] + "   recStatus:"+ synthStatus[0] + "  ttsStop:" + ttsStopped);
			// An engine error is reported once and the session is closed. The method then returns
			// without the final audio callback and without stopWithError.
			if(errorCode[0] != 0){
				listener.onError(new SpeechError(errorCode[0]));
				endSession();
				return;
			}
			Logger.logElapsed(startTime, "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_Tts_Audio]"+" [Line "
					+ Thread.currentThread().getStackTrace()[2]
							.getLineNumber()
					+ "] " + "TTS_TIME");

			if (audioLen[0] != 0) {
				// Each non-empty chunk advances the counter by 5; empty polls do not advance it.
				timeSpent += 5;

				byte[] audio = new byte[audioLen[0]];
				System.arraycopy(ttsAudio, 0, audio, 0, audioLen[0]);

				// With bufferTime below 0, the chunks already held are flushed before this chunk
				// is added, so output lags by one chunk. The first chunk gives timeSpent 5 against
				// lastAudioTime 0 and is held; the second gives 10 against 5 and flushes the
				// first.
				if (bufferTime < 0 && lastAudioTime != 0 && timeSpent != lastAudioTime && audioChunks.size()>0) {
					flushAudio();
				}
				onInit();
				lastAudioTime = timeSpent;
				audioChunks.add(audio);
				// With a configured tts_buffer_time, each chunk is flushed as soon as it is added.
				if(bufferTime >= 0) {
					flushAudio();
				}
			}else{
				try {
					// No audio yet, so the loop waits 10 ms before polling again instead of
					// spinning. An interrupt is rethrown unchecked through sneakyThrow.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw sneakyThrow(e);
				}
			}
		}
		Logger.logElapsed(startTime, "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_Tts_Audio]"+" [Line "
				+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber()
				+ "] " + "TTS_TIME");
		//尾音
		if(listener!=null){
			// The remaining chunks go out as the final batch with progress 100, ending at the last
			// character. This also happens when the loop stopped because ttsStopped was set.
			if(errorCode[0] == 0){
				listener.onAudioData(audioChunks, 100, textIndex,
						text.length() - 1, spokenText.toString(),localPath);
			}else{
				int progress = Math.min(99, lastAudioTime*100/text.length());
				listener.onAudioData(audioChunks, progress, textIndex,
						lastAudioTime, spokenText.toString(),localPath);

			}

			// The saved-file callback depends only on external storage being mounted. localPath
			// can still be null here when no output directory was set.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_Tts_Audio]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"localPath is  "+localPath);
				listener.onFileSaved(localPath, 0);
			} else {

				listener.onFileSaved(null, -1);
			}		
		}
		
		// Reached only on the normal path; the engine-error path above has already returned.
		stopWithError(null);
	}
	/**
	 * Called after the session begins, so sessionId names the file: output /sdcard/tts with
	 * session id abc gives /sdcard/tts/abc.pcm. If prepareFile fails, the same file name is used
	 * under ttsAudio on external storage, and that directory is not created here. A blank or
	 * missing output sets localPath to null.
	 */
	public void setLocalPath(){
		if(params21 != null && params21.getString(
				"output")!=null && !params21.getString(
						"output").trim().equals("")){
			String audioName=sessionId+".pcm";
			String output=params21.getString(
					"output");
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][setLocalPath]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +" "+("output") + ":"+output);
			output=output+"/"+audioName;
			if(prepareFile(output)){
				localPath=output;
			}else{
				localPath=Environment.getExternalStorageDirectory().getPath()+"/ttsAudio/"+audioName;
			}
		}else{
			localPath=null;
		}
		Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][setLocalPath]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber() +"]"+" " +" "+("localPath") + ":"+localPath);
	}
	/**
	 * Runs for message 0 and moves the sequence on by sending message 1, which processMessage
	 * routes to recordStartTime.
	 */
	protected void releaseThread() {
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_Start]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber() +"]"+" " +"tts msg start:"+System.currentTimeMillis());
		getParams().getString("engine_type");
		getParams().getBoolean("net_check", true);
		sendTypedMessage(1);
	}

	@Override
	protected void processMessage(Message msg) {
		// Message codes other than 0, 1 and 5 are ignored.
		switch (msg.what) {
		case 0:
			releaseThread();
			break;
		case 1:
			recordStartTime();
			break;
		case 5:
			processAudio();
			break;

		}
	}

	@Override
	protected void handleError(SpeechError error) {
		Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][onEnd]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber() +"]"+" " +"error:"+error);
		endSession();
		super.handleError(error);
		if(listener!=null) {
			if(cancelled){
				Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][onEnd]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"MscSynthesizer#onCancel");
			}else {
				Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][onEnd]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"MscSynthesizer#onEnd");
				listener.onError(error);
			}
		}
	}

	/**
	 * Runs for message 1. It builds the session parameter string, replaces any open session with a
	 * new one, applies speed, volume, pitch and extra parameters, sets the output path, puts the
	 * text and then sends message 5 to start processAudio. Checked exceptions are rethrown
	 * unchecked through sneakyThrow.
	 */
	protected void recordStartTime() {
		try {
			if (mtScylla == null) {
				Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"SCYMTSessionBegin is error, mtscylla not init ");
				Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +" onError:10111");
				throw new SpeechError(10111);
			}
			Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +"proc_Msg_SessionBegin:"+System.currentTimeMillis());
			int[] errorCode = new int[1];
			getParams().getString("svc");
			getParams().getString("type");
			getParams().getString("uid");
			getParams().getString("vid");
			getParams().getString("txt_code");
			// The default string is set before sessionParams and fullParams are built.
			if (TextUtils.isEmpty(engineParams)) {
				engineParams = "svc=tts,type=1,uid=YOUR_UID,aue=speex-wb,vid=hym,url=tts.example,appid=YOUR_APP_ID";
			}
			String sessionParams = engineParams;
			String engineType = getParams().getString("engine_type");
			// engine_type and tts_res_path are appended only when present. tts_res_path is
			// appended verbatim after a comma.
			if (engineType != "" && engineType != null) {
				sessionParams = sessionParams + ",engine_type=" + engineType;
			}
			String resPath = getParams().getString("tts_res_path");
			String fullParams = resPath != "" && resPath != null ? sessionParams + "," + resPath : sessionParams;
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +"param is " + fullParams);
			// Any session still open from an earlier run is ended first, so this synthesizer holds
			// at most one engine session.
			String previousSessionId = sessionId;
			if (previousSessionId != null && !TextUtils.isEmpty(previousSessionId)) {
				Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"SCYMTSessionEndEx begin tts_sid is:" + sessionId);
				int endRet = mtScylla.SCYMTSessionEndEx(sessionId);
				Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"SCYMTSessionEndEx end");
				if (endRet != 0) {
					Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
							.getLineNumber() +"]"+" " +"会话关闭失败,错误码是" + endRet);
				}
				sessionId = "";
			}
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +"SCYMTSessionBeginEx begin");
			// The identity is appended to the full session params built above.
			String beginParams = IdentityUtils.appendBoundId(fullParams);
			sessionId = mtScylla.SCYMTSessionBeginEx(beginParams, errorCode, null);
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +"SCYMTSessionBeginEx end tts_sid is:" + sessionId);
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +"error " + errorCode[0]);
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +"mListener " + listener);
			if (errorCode[0] != 0) {
				Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"SCYMTSessionBegin is error " + errorCode[0]);
				if (listener != null) {
					listener.onErrorCode(errorCode[0]);
				}
				// The same counter is raised by a text-put failure below, so the third failure
				// counted at either place throws SpeechError. Before that, a status message is
				// sent while the run is still active, and the method returns.
				if (++retryCount > 2) {
					throw new SpeechError(errorCode[0]);
				}
				if (isActive()) {
					sendStatusMessage(1, com.iflytek.aipsdk.common.ResultPrecision.normal, false, 15);
				}
				return;
			}
			if (engineType != "local") {
				String speed = getParams().getString("speed");
				String ttsParams;
				// Builds a semicolon-joined list from whichever of speed, volume and pitch are
				// set. For example, speed 50 and pitch 60 give 6=50;9=60, and when speed is
				// missing the list starts with a semicolon.
				if (speed != "" && speed != null) {
					ttsParams = "6=" + speed;
				} else {
					ttsParams = "";
				}
				String volume = getParams().getString("volume");
				if (volume != "" && volume != null) {
					ttsParams = ttsParams + ";8=" + volume;
				}
				String pitch = getParams().getString("pitch");
				if (pitch != "" && pitch != null) {
					ttsParams = ttsParams + ";9=" + pitch;
				}
				if (ttsParams != "") {
					int[] setStatus = new int[1];
					byte[] setOutput = new byte[128];
					mtScylla.SCYTTSSetParams(sessionId, ttsParams, setStatus, setOutput);
				}
			}
			// The engine is given the UTF-8 byte count, not the character count: two CJK
			// characters are 2 chars but 6 bytes.
			int length = text.getBytes("utf-8").length;
			// Extra parameters from setExtraParams apply to this session only and are cleared
			// after they succeed. A failure keeps them for the next session, reports the error and
			// closes the session.
			if (!TextUtils.isEmpty(extraParams)) {
				String paramEx = extraParams;
				int[] setStatus = new int[1];
				byte[] setOutput = new byte[100];
				Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"paramEx is ： " + extraParams);
				int setRet = mtScylla.SCYTTSSetParams(sessionId, paramEx, setStatus, setOutput);
				Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"SCYTTSSetParams params is " + extraParams);
				if (setRet != 0) {
					Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
							.getLineNumber() +"]"+" " +"SCYTTSSetParams is error " + setRet);
					listener.onError(new SpeechError(setRet));
					endSession();
					return;
				}
				extraParams = "";
			}
			if (sessionId != null) {
				setLocalPath();
			}
			int putRet = mtScylla.SCYMTTextPutEx(sessionId, text, length, null);
			if (putRet != 0) {
				Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][proc_Msg_SessionBegin]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
						.getLineNumber() +"]"+" " +"SCYMTTextPut is error " + putRet);
				if (++retryCount > 2) {
					throw new SpeechError(putRet);
				}
				if (isActive()) {
					sendStatusMessage(1, com.iflytek.aipsdk.common.ResultPrecision.normal, false, 15);
				}
				return;
			}
			// The state becomes waitresult, and message 5 starts the audio loop, only after the
			// engine has accepted the text.
			setStatus(com.iflytek.aipsdk.common.RecognizerState.waitresult);
			sendTypedMessage(5);
			onInit();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	protected void notifyError(SpeechError error) {
		Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][onMsgProcError]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber() +"]"+" " +"onMsgProcError:"+error);
		endSession();

	}

	@Override
	public void cancel(boolean endSession) {
		if (endSession && isActive()&& listener!=null) {
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][cancel]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +" onError:"+20017);
			listener.onError(new SpeechError(20017));
		}
		super.cancel(endSession);
	}
	@Override
	protected void loadParams() {
		// Read before super.loadParams, with the current bufferTime as the default. Without
		// tts_buffer_time it stays -1, and processAudio uses its one-chunk delay.
		bufferTime = getParams().getInt("tts_buffer_time", bufferTime);
		super.loadParams();
	}
	@Override
	public String getEngineName() {
		Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][getSessionID]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber() +"]"+" " +"tts_sid:"+sessionId);
		return sessionId;
	}
	//自定义TTS参数设置写入方法
	public void setExtraParams(String params) {
		Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][setParamEx]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber() +"]"+" "+"--setParamEx----" + params);
		// Stored until the next recordStartTime applies it with SCYTTSSetParams; a later call
		// before then replaces it.
		extraParams = params;
	}

	/**
	 * Stores text and listener before validation, so a rejected call still replaces them. Null or
	 * empty text is reported to the listener as SpeechError 20009 and nothing is started, which
	 * requires a non-null listener. Otherwise the run is started with sendStartMessage.
	 */
	public void startSynthesis(String text, TtsResultListener listener) {
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][startSyn]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
				.getLineNumber() +"]"+" " +"startSyn:"+System.currentTimeMillis());
		if(text!=null){
			Logger.verbose("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][startSyn]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +"startSyn:text="+text);
		}
		SpeechError error = null;
		this.text = text;
		this.listener = listener;

		if (text == null || TextUtils.isEmpty(text)) {
			error = new SpeechError(20009);
			Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][MscSynthesizer][startSyn]"+ " [Line "+ Thread.currentThread().getStackTrace()[2]
					.getLineNumber() +"]"+" " +" onError:"+20009);
			listener.onError(error);
			return; 
		}
		getParams().getBoolean("tts_spell_info", false);

		sendStartMessage();

	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is rethrown as it is. The RuntimeException
		// return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
