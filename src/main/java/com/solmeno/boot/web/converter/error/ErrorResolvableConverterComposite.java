/*
 * Holds an ordered list of converters and delegates to the first one whose support accepts a
 * cause. support and convert both run that same search, so a cause matched by several converters
 * always goes to the one added earliest. Converters are appended through the constructor or the
 * chaining add methods, and clear is the only way to remove them, all at once.
 */
package com.solmeno.boot.web.converter.error;

import com.solmeno.boot.web.resolver.error.ErrorResolvable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 组合异常转换器, 转换异常为{@link com.solmeno.boot.web.resolver.error.ErrorResolvable}类
 */
public class ErrorResolvableConverterComposite implements ErrorResolvableConverter {

	private final List<ErrorResolvableConverter> converters = new ArrayList<ErrorResolvableConverter>();

	/**
	 * 构造方法
	 */
	public ErrorResolvableConverterComposite() {
		super();
	}

	/**
	 * 构造方法
	 *
	 * @param converters
	 *            异常转换器集合
	 * @see #addHandlers(List)
	 */
	public ErrorResolvableConverterComposite(List<ErrorResolvableConverter> converters) {
		this.addHandlers(converters);
	}

	/**
	 * 获得异常处理组件集合
	 *
	 * @return 异常处理组件集合
	 */
	public List<ErrorResolvableConverter> getConverters() {
		// The read-only view is over the live list, so later additions show through it but callers
		// cannot change it.
		return Collections.unmodifiableList(this.converters);
	}

	/**
	 * 取消所有处理器
	 */
	public void clear() {
		this.converters.clear();
	}

	/**
	 * 添加组件
	 *
	 * @param converter
	 *            异常处理器
	 */
	public final ErrorResolvableConverterComposite addHandler(ErrorResolvableConverter converter) {
		this.converters.add(converter);
		return this;
	}

	/**
	 * 添加多个异常处理器
	 *
	 * @param converters
	 *            异常处理器集合
	 */
	public final ErrorResolvableConverterComposite addHandlers(
			List<? extends ErrorResolvableConverter> converters) {
		// A null list is ignored and adds nothing.
		if (converters != null) {
			for (ErrorResolvableConverter converter : converters) {
				this.converters.add(converter);
			}
		}
		return this;
	}

	/**
	 * 获取异常转换器
	 *
	 * @param cause
	 *            指定捕获的异常
	 * @return 异常转换器, 如果没有异常转换器则返回null
	 */
	private ErrorResolvableConverter getConverter(Throwable cause) {
		for (ErrorResolvableConverter converter : this.converters) {
			if (converter.support(cause)) {
				return converter;
			}
		}
		// Returning null here makes support false and convert return null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return this.getConverter(cause) != null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#convert(java.lang.Throwable)
	 */
	@Override
	public ErrorResolvable convert(Throwable cause) {
		ErrorResolvableConverter converter = this.getConverter(cause);
		// A cause no converter supports yields null instead of an ErrorResolvable, so callers must
		// check support or handle null.
		return converter == null ? null : converter.convert(cause);
	}
}
