/*
 * Carries an error message and an optional code. Each constructor builds its message through
 * ErrorMessages, either from a wrapped throwable or from a code with optional arguments, and
 * stores the code for getCode.
 */
package cn.symetor.secapiclient;

import app.crypto.ErrorMessages;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 保存座机终端异常,定义异常码、异常信息，和异常发生前的异常。
 */
public class SecException  extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null when the exception is built from a throwable alone.
	 */
	private String code;
	/**
	 * 将异常栈信息转换成字符串
	 * 
	 * @param ex
	 *            ：异常
	 * @return 返回异常栈信息
	 */
	static String ExceptionStackTrace2String(Exception ex) {
		// Prints the full stack trace, causes included, into a string; a null exception yields an
		// empty string.
		if (ex == null) {
			return "";
		}
		StringWriter traceWriter = new StringWriter();
		ex.printStackTrace(new PrintWriter(traceWriter));
		return traceWriter.toString();
	}

	/**
	 * 返回异常代码
	 * @return 异常代码
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 构造座机终端异常。
	 * 
	 * @param code
	 *            异常代码
	 * @param thr
	 *            异常
	 */
	public SecException(String code, Throwable thr)
			throws SecException {
		// Only the message from ErrorMessages.describe is passed up, so getCause stays null; only
		// the last constructor keeps the throwable as the cause.
		super(ErrorMessages.describe(thr));
		this.code = code;
	}

	/**
	 * 构造座机终端异常。
	 * @param thr
	 *            异常
	 */
	public SecException(Throwable thr)
			throws SecException {
		super(ErrorMessages.describe(thr));
	}

	/**
	 * 构造一个新的终端异常。
	 * 
	 * @param code
	 *            异常代码
	 * @param args
	 *            异常信息参数
	 */
	public SecException(String code, Object[] args)
			throws SecException {
		super(ErrorMessages.formatMessage(code, args));
		this.code = code;
	}

	/*
	* 构造一个新的终端异常。
	*
	* @param  code    异常代码
	*/
	public SecException(String code) throws SecException
	{
		super(ErrorMessages.lookupMessage(code));
		this.code = code;
	}
	
	/**
	 * 构造一个新的终端异常。
	 * 
	 * @param thr
	 *            异常
	 * @param code
	 *            异常代码
	 * @param args
	 *            异常信息参数
	 */
	public SecException(Throwable thr, String code, Object[] args)
			throws SecException {
		super(ErrorMessages.formatMessage(code, args), thr);
		this.code = code;
	}

}
