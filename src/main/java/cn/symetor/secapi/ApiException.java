package cn.symetor.secapi;

public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}
}
