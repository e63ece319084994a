// Stand-in for the iFlytek offline speech engine's native library "mt_scylla", which is not served: the same
// class and methods in Java. A session turns the text put into it into 16 kHz mono 16-bit PCM, one short tone
// per character (its pitch taken from the character, its length from the speed set as "6=<speed>").
package com.iflytek.mt_scylla;

import java.util.HashMap;
import java.util.Map;

public class mt_scylla
{
	private static final int SAMPLE_RATE = 16000;
	private static final Map<String, Session> SESSIONS = new HashMap<String, Session>();
	private static int sessionCount = 0;

	private static class Session
	{
		String text = "";
		int next = 0;
		int speed = 50;
	}

	public int SCYMTInitializeEx(String resFullName)
	{
		return 0;
	}

	public String SCYMTSessionBeginEx(String strConfigs, int[] errorCode, byte[] sessionData)
	{
		synchronized (SESSIONS) {
			String sessionID = "sid-" + (++sessionCount);
			SESSIONS.put(sessionID, new Session());
			errorCode[0] = 0;
			return sessionID;
		}
	}

	public int SCYMTSessionEndEx(String sessionID)
	{
		synchronized (SESSIONS) {
			return SESSIONS.remove(sessionID) != null ? 0 : 10108;
		}
	}

	public int SCYMTTextPutEx(String sessionID, String srcText, int textEncoding, byte[] audioFormatInfo)
	{
		Session session = session(sessionID);
		if (session == null) {
			return 10108;
		}
		session.text = srcText.replaceAll("\\s", "");
		session.next = 0;
		return 0;
	}

	public int SCYTTSSetParams(String sessionID, String strParams, int[] errorCode, byte[] sessionData)
	{
		Session session = session(sessionID);
		errorCode[0] = session == null ? 10108 : 0;
		if (session != null) {
			for (String param : strParams.split(";")) {
				if (param.startsWith("6=")) {
					session.speed = Math.max(1, Integer.parseInt(param.substring(2).trim()));
				}
			}
		}
		return errorCode[0];
	}

	/** Gives the audio of the next character; synthStatus 0 marks the last piece. */
	public int SCYMTAudioGetEx(String sessionID, byte[] audioData, int[] audioDataLen, int[] synthStatus, int[] audioFormat, byte[] audioFormatInfo)
	{
		Session session = session(sessionID);
		audioFormat[0] = 0;
		audioDataLen[0] = 0;
		if (session == null) {
			audioFormat[0] = 10108;
			return 10108;
		}
		if (session.next < session.text.length()) {
			char c = session.text.charAt(session.next++);
			int samples = SAMPLE_RATE * 120 / 1000 * 50 / session.speed;
			double frequency = 300 + (c % 24) * 25;
			for (int i = 0; i < samples && 2 * i + 1 < audioData.length; i++) {
				short value = (short) (8000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
				audioData[2 * i] = (byte) value;
				audioData[2 * i + 1] = (byte) (value >> 8);
				audioDataLen[0] = 2 * i + 2;
			}
		}
		synthStatus[0] = session.next < session.text.length() ? 1 : 0;
		return 0;
	}

	private static Session session(String sessionID)
	{
		synchronized (SESSIONS) {
			return SESSIONS.get(sessionID);
		}
	}
}
