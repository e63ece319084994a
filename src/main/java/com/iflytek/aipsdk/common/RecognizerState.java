/*
 * Six recognizer states with ordinals in declaration order, init at 0 through exited at 5.
 */
package com.iflytek.aipsdk.common;

public enum RecognizerState {
	init,
	start,
	recording,
	waitresult,
	exiting,
	exited;
}
