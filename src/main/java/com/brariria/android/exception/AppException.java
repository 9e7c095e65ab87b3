/*
 * Checked exception that carries an errorCode, NETWORK or NO_CONTENT, alongside its message.
 */
package com.brariria.android.exception;

/**
 * 请求失败：errorCode 4 网络失败，2 没有内容
 */
public class AppException extends Exception {
	public static final int NO_CONTENT = 2;
	public static final int NETWORK = 4;
	public final int errorCode;

	public AppException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
