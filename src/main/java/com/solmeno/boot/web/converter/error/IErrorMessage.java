package com.solmeno.boot.web.converter.error;

public interface IErrorMessage {

	/**
	 * Interface fields are implicitly public static final, so this is one shared constant, not the
	 * value getCode() returns.
	 */
	String code = "";

	/**
	 * 获取错误码
	 *
	 * @return 错误码
	 */
	String getCode();

	/**
	 * 获取错误描述信息
	 *
	 * @return 错误描述信息
	 */
	String getDescription();
}
