/*
 * JNI bindings to the native mt_scylla library, loaded when the class is initialized. Several
 * calls return extra results through caller-supplied int arrays and byte buffers, and later calls
 * name a session by the string SCYMTSessionBeginEx returns.
 */
package com.iflytek.mt_scylla;

public class mt_scylla 
{
	
	public native int SCYMTInitializeEx(String resFullName);
	
	public native String SCYMTSessionBeginEx(String strConfigs,int[] errorCode,byte[] sessionData);
	public native int SCYMTSessionEndEx(String sessionID);
	
	public native int SCYMTAudioGetEx(String sessionID,byte[] audioData,int[] audioDataLen,int[] synthStatus,int[] audioFormat,byte[] audioFormatInfo);
	public native int SCYMTTextPutEx(String sessionID,String srcText,int textEncoding,byte[] audioFormatInfo);
	public native int SCYTTSSetParams(String sessionID,String strParams,int[] errorCode,byte[] sessionData);
	
    static {
        // If the library cannot be found this throws UnsatisfiedLinkError and class initialization
        // fails.
        System.loadLibrary("mt_scylla");
    }
}
