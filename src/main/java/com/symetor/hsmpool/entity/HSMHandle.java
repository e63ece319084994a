package com.symetor.hsmpool.entity;

/**
 * Handle of a hardware security module; the software engine uses none.
 */
public class HSMHandle {
}
