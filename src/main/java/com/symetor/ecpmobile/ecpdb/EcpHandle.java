package com.symetor.ecpmobile.ecpdb;

/*************************************************
 预编译对象的操作句柄
 **************************************************/
public interface EcpHandle {
    /**
     * 给预编译语句绑定变量值
     * @param index  变量索引
     * @param value  变量值
     * @throws ECPDBException
     */
    void setValue(int index, String value) throws ECPDBException;

    /**
     * 获取预编译语句的结果值
     *
     * @return 结果值
     * @throws ECPDBException
     */
    int getValue() throws ECPDBException;

    /**
     * 重置预编译语句
     * @throws ECPDBException
     */
    void reset() throws ECPDBException;
}
