package com.solmeno.boot.web;

/**
 * 定义链路跟踪常量
 *
 */
public class TraceConstants {

	/** MDC中链路id的key */
	public static final String MDC_TRACE_KEY = "traceId";
}
