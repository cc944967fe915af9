/*
 * Turns a caught Throwable into an ErrorResolvable through three hooks that subclasses override.
 * The hooks supply the error code (by default the constructor's code), the message arguments and
 * the message code (both null by default). convert runs them in a fixed order so the arguments can
 * steer the message code, then picks the resolver type from whether a message code was found.
 */
package com.solmeno.boot.web.converter.error;

import com.solmeno.boot.web.resolver.error.DefaultErrorAndMessageResolver;
import com.solmeno.boot.web.resolver.error.DefaultErrorResolver;
import com.solmeno.boot.web.resolver.error.ErrorResolvable;

import org.apache.commons.lang3.StringUtils;

/**
 * 错误转换器基础抽象类
 */
public abstract class AbstractBasicErrorResolvableConverter<T extends Throwable> implements ErrorResolvableConverter {

	/**
	 * 错误码
	 */
	protected final String errorCode;

	/**
	 * 构造方法
	 *
	 * @param errorCode
	 *            错误码
	 */
	protected AbstractBasicErrorResolvableConverter(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 处理未捕捉的异常时, 解析对应的错误码
	 *
	 * @return 错误码
	 */
	protected String resolveErrorCode(T cause) {
		return this.errorCode;
	}

	/**
	 * 处理未捕捉的异常时, 解析当前错误消息的参数
	 *
	 * @return 消息参数
	 */
	protected Object[] resolveArguments(T cause) {
		return null;
	}

	/**
	 * 处理未捕捉的异常时, 解析当前错误码对应的消息码
	 *
	 * @param arguments
	 *            消息参数
	 * @return 消息码
	 */
	protected String resolveMessageCode(T cause, Object[] arguments) {
		return null;
	}

	/**
	 * 将异常转换为可解析的错误, 没有消息码时只带错误码和参数
	 *
	 * @see #resolveErrorCode(Throwable)
	 * @see #resolveMessageCode(Throwable, Object[])
	 * @see #resolveArguments(Throwable)
	 */
	@Override
	public final ErrorResolvable convert(Throwable cause) {
		// The casts to T are unchecked; the composite calls convert only after this converter's
		// support has accepted the cause.
		String errorCode = this.resolveErrorCode((T) cause);
		Object[] arguments = this.resolveArguments((T) cause);
		String messageCode = this.resolveMessageCode((T) cause, arguments);
		ErrorResolvable result = null;
		// isEmpty treats null and an empty string alike, so the default hooks produce a resolver
		// carrying only the error code and null arguments.
		if (StringUtils.isEmpty(messageCode)) {
			result = new DefaultErrorResolver(errorCode, arguments);
		} else {
			result = new DefaultErrorAndMessageResolver(errorCode, arguments, messageCode);
		}

		return result;
	}
}
