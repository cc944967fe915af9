package com.solmeno.boot.web.converter.error;

import com.solmeno.boot.web.resolver.error.ErrorResolvable;

/**
 * 转化Throwable成对外错误的接口
 */
public interface ErrorResolvableConverter {

	/**
	 * 判断当前实现类能否处理传入的异常类
	 *
	 * @param cause
	 *            异常类
	 *
	 * @return 是否可以处理, true: 可以处理
	 */
	boolean support(Throwable cause);

	/**
	 * 将捕捉到的异常转换成可解析的错误接口实例
	 *
	 * @param cause
	 *            捕捉到的异常
	 *
	 * @return 错误结果类
	 */
	ErrorResolvable convert(Throwable cause);
}
