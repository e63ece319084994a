/*
 * Five logging levels whose ordinals follow declaration order, all at 0 through none at 4.
 */
package com.iflytek.aipsdk.common;

public enum LogLevel {
	all,
	detail,
	normal,
	low,
	none;
}
