/*
 * Turns numeric error code strings into code-prefixed messages. A fixed table of MessageFormat
 * templates is filled once when the class loads. formatMessage fills the {0} placeholder from the
 * caller's arguments. lookupMessage returns the template unfilled, and describe only passes a
 * throwable's message through.
 */
package app.crypto;

import cn.symetor.secapiclient.SecException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
	/**
	 * Keys are the code strings "2001" to "2048" plus "2060", and each template has one {0} slot.
	 * Nothing in the shown code writes to the map after the static block.
	 */
	private static Map<String, String> messages = new HashMap<String, String>();

	static {
		messages.put("2001", "找不到相应错误码【{0}】!");
		messages.put("2002", "进行RSA运算处理的输入数据长度不合法【{0}】!");
		messages.put("2003", "输出缓冲区太小，不足以存放结果【{0}】!");
		messages.put("2004", "指针参数为NULL【{0}】!");
		messages.put("2005", "RSA解密出来的Pad错误【{0}】!");
		messages.put("2006", "申请内存错误【{0}】!");
		messages.put("2007", "签名不合法【{0}】!");
		messages.put("2008", "数值参数小于最小值或大于最大值【{0}】!");
		messages.put("2009", "RSA公钥/私钥模长不合法【{0}】");
		messages.put("2010", "密钥类型错误，无此密钥类型或者和算法类型不匹配【{0}】!");
		messages.put("2011", "算法类型错误，无此算法类型或者和接口不匹配【{0}】!");
		
		messages.put("2012", "对称解密出来的Pad错误【{0}】!");
		messages.put("2013", "进行对称加解密、MAC计算/验证、hash计算的输入数据长度不合法!【{0}】");
		messages.put("2014", "签名长度错误【{0}】!");
		messages.put("2015", "获取工作密钥错误【{0}】!");
		messages.put("2016", "初始化向量长度和算法不匹配【{0}】!");
		messages.put("2017", "密钥长度不符合要求【{0}】!");
		messages.put("2018", "HMAC验证中发现HMAC长度错误【{0}】!");
		messages.put("2019", "HMAC验证中发现HMAC值不匹配【{0}】!");
		messages.put("2020", "MAC验证中发现MAC长度错误【{0}】!");
		messages.put("2021", "MAC验证中发现MAC值不匹配【{0}】!");
		messages.put("2022", "打开文件错误【{0}】!");
		messages.put("2023", "创建输出文件错误【{0}】!");
		messages.put("2024", "输出文件已经存在【{0}】!");
		messages.put("2025", "读文件错误【{0}】!");
		messages.put("2026", "写文件错误【{0}】!");
		messages.put("2027", "GI_ERR_KEY_OR_MAC_OR_HMAC【{0}】 !");
		messages.put("2028", "协商软件配置的实体编号和老的版本不兼容【{0}】!");
		messages.put("2029", "base64编码后的密文格式不正确【{0}】!");
		messages.put("2030", "base64编码长度不正确，必须是4的整数倍【{0}】!");
		messages.put("2031", "该功能暂时不支持【{0}】!");
		
		messages.put("2032", "公钥证书PEM格式转化DER格式错误【{0}】!");
		messages.put("2033", "解析公钥证书环境初始化错误【{0}】!");
		messages.put("2034", "解码公钥证书错误【{0}】!");
		messages.put("2035", "从公钥证书中获取公钥出错【{0}】!");
		messages.put("2036", "公钥信息解码出错【{0}】!");
		messages.put("2037", "解密去除PAD错误【{0}】!");
		messages.put("2038", "私钥信息出错【{0}】!");
		messages.put("2039", "查找对应版本密钥种子出错【{0}】!");
		messages.put("2040", "查找可用密钥种子出错【{0}】!");
		messages.put("2041", "查找对应节点密钥种子出错【{0}】!");
		messages.put("2042", "安全节点号长度错误【{0}】!");
		messages.put("2043", "查找用户工作密钥错误【{0}】!");
		messages.put("2044", "获取节点间安全策略错误【{0}】!");
		messages.put("2045", "节点间策略为空【{0}】!");
		messages.put("2046", "获取节点间密钥信息错误【{0}】!");
		messages.put("2047", "用户ID长度错误【{0}】!");
		messages.put("2048", "连接共享内存错误【{0}】!");
		
		messages.put("2060", "CVV对比错误【{0}】!");
	}

	/**
	 * Example: formatMessage("2017", new Object[]{"k1"}) returns "2017:密钥长度不符合要求【k1】!". An unknown
	 * code throws SecException with code "2001" and the caller's arguments.
	 */
	public static String formatMessage(String code, Object[] args) throws SecException {
		String fmt = messages.get(code);
		if (fmt == null) {
			throw new SecException("2001", args);
		}
		return code + ":" + MessageFormat.format(fmt, args);
	}

	/**
	 * Unlike formatMessage, an unknown code is not an error here: the code itself comes back. A
	 * known code comes back with its raw template, {0} still in place.
	 */
	public static String lookupMessage(String code) throws SecException {
		String s = messages.get(code);
		if (s == null) {
			return code;
		}
		return code + ":" + s;
	}

	/**
	 * Returns whatever getMessage gives, which is null for a throwable created without a message.
	 */
	public static String describe(Throwable ex) throws SecException {
		String s = ex.getMessage();
		return s;
	}
}
