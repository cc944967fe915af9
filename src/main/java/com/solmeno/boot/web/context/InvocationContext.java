package com.solmeno.boot.web.context;

import java.time.ZoneId;
import java.util.Locale;

/**
 * 调用上下文, 和链路有关的上下文
 *
 */
public interface InvocationContext extends Cloneable {

	/**
	 * 复制一份新的调用上下文
	 *
	 * @return 调用上下文
	 * @throws CloneNotSupportedException
	 *             异常
	 */
	Object clone() throws CloneNotSupportedException;

	/**
	 * 获取当前调用的语言
	 *
	 * @return 语言
	 */
	Locale getLocale();

	/**
	 * 获取当前调用的时区
	 *
	 * @return 时区id
	 */
	ZoneId getTimeZone();

	/**
	 * 获取当前请求id
	 *
	 * @return 当前请求id
	 */
	String getTraceId();

	/**
	 * 获取绑定值对象
	 *
	 * @return 绑定值对象
	 */
	<T> T getBindingValue();
}
