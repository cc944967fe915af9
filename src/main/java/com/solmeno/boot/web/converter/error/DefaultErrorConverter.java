/*
 * Converter with only a fixed error code and no message code; since support always returns false,
 * a composite never selects it and only direct convert calls use it.
 */
package com.solmeno.boot.web.converter.error;

/**
 * 默认的错误码至错误转换器
 */
public class DefaultErrorConverter extends AbstractBasicErrorResolvableConverter {

	/**
	 * 构造方法
	 *
	 * @param errorCode
	 *            错误码
	 */
	public DefaultErrorConverter(String errorCode) {
		super(errorCode);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#
	 *      support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return false;
	}
}
