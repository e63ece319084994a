/*
 * Checked exception that keeps a string error code apart from its message; the constructors that
 * take a detail build the message as "ErrorCode: " followed by the code and the detail.
 */
package cn.symetor.basecrypto;

//BaseCrypto自定义异常类
public class BaseCryptoException extends Exception {
	private static final long serialVersionUID = 1L;

	private String code;

	public BaseCryptoException(String code) {
		super(code);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public BaseCryptoException(String code, String detail) {
		super("ErrorCode: " + code + ", " + detail);
		this.code = code;
	}

	public BaseCryptoException(String code, Throwable cause) {
		super(code, cause);
		this.code = code;
	}

	public BaseCryptoException(String code, String detail, Throwable cause) {
		super("ErrorCode: " + code + ", " + detail, cause);
		this.code = code;
	}

}
