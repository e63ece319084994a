/*
 * Declares the database operations used by the storage layer: opening a file with a mode and key,
 * transaction control, creating tables from Java classes, inserting, selecting, updating and
 * deleting rows, running raw SQL that returns JSON arrays, and preparing statements. Every method
 * except handleError may throw ECPDBException, so callers handle or propagate that exception for
 * each call.
 */
package com.symetor.ecpmobile.ecpdb;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public interface DbAccess {

    /**
     * insert data
     * @throws ECPDBException
     */
    <T> boolean insert(T data) throws ECPDBException;

    boolean endTransaction() throws ECPDBException;

    JSONArray query(String sql, String ... arg) throws ECPDBException;

    <T> boolean deleteWithArg(Class<T> type, String where, String selectionArg) throws ECPDBException;

    void open(String filename, int mode, String key) throws ECPDBException;

    void setFlags(int flags, boolean isExit, boolean deferWal) throws ECPDBException;

    boolean commitTransaction() throws ECPDBException;

    boolean createTable(Class<?> e) throws ECPDBException;

    boolean beginTransaction() throws ECPDBException;

    void handleError(ECPDBException e);

    /**
     * fields and values are paired by position, so fields[i] receives values[i]; where holds the
     * row condition.
     */
    boolean update(String tableName, String fields[], String values[], String where) throws ECPDBException;

    <T> List<T> select(Class<T> cls, String where, String[] args) throws ECPDBException;

    void close() throws ECPDBException;

    JSONArray execute(String ecpExportApply) throws ECPDBException;

    EcpHandle prepare(String sql) throws ECPDBException;

}
