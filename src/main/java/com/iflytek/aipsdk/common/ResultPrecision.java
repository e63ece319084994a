/*
 * Three result precision settings with ordinals max 0, normal 1, min 2.
 */
package com.iflytek.aipsdk.common;

public enum ResultPrecision {
    max,
	normal,
	min;
}
