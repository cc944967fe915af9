package com.solmeno.boot.web.context;

import java.time.ZoneId;
import java.util.Locale;

/**
 * 默认调用上下文实现
 *
 */
public class DefaultInvocationContext implements InvocationContext {

	/**
	 * 请求对应的区域语言环境
	 */
	private Locale	locale;

	/**
	 * 请求对应的时区
	 */
	private ZoneId	timeZone;

	/**
	 * 请求id
	 */
	private String	traceId;

	/**
	 * 绑定的自定义对象
	 */
	private transient Object	bindingValue;

	/**
	 * Every field starts null, so callers of the getters must handle a missing trace id, locale or
	 * time zone.
	 */
	public DefaultInvocationContext() {
		this(null);
	}

	/**
	 * 构造方法
	 *
	 * @param traceId
	 *            链路跟踪id
	 */
	public DefaultInvocationContext(String traceId) {
		this(traceId, null, null);
	}

	/**
	 * 构造方法
	 *
	 * @param traceId
	 *            链路跟踪id
	 * @param locale
	 *            区域语言环境
	 * @param timeZone
	 *            时区
	 */
	public DefaultInvocationContext(String traceId, Locale locale, ZoneId timeZone) {
		super();
		this.locale = locale;
		this.traceId = traceId;
		this.timeZone = timeZone;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The result of super.clone() is discarded and a new instance is built instead. Only trace
		// id, locale and time zone are carried over; the copy's binding value is null.
		super.clone();
		return new DefaultInvocationContext(this.getTraceId(), this.getLocale(), this.getTimeZone());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.context.InvocationContext#getLocale()
	 */
	@Override
	public Locale getLocale() {
		return locale;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.context.InvocationContext#getTimeZone()
	 */
	@Override
	public ZoneId getTimeZone() {
		return timeZone;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.context.InvocationContext#getTraceId()
	 */
	@Override
	public String getTraceId() {
		return traceId;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.context.InvocationContext#getBindingValue()
	 */
	@Override
	public <T> T getBindingValue() {
		// Unchecked cast: the caller picks T. A wrong choice fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) bindingValue;
	}

	/**
	 * 设置区域语言环境
	 *
	 * @param locale
	 *            区域语言环境
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * 设置时区
	 *
	 * @param timeZone
	 *            时区
	 */
	public void setTimeZone(ZoneId timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * 设置请求id
	 *
	 * @param traceId
	 *            请求id
	 */
	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	/**
	 * 设置绑定值对象
	 *
	 * @param bindingValue
	 *            绑定值对象
	 */
	public void setBindingValue(Object bindingValue) {
		this.bindingValue = bindingValue;
	}

}
