/*
 * Keeps one InvocationContext per thread: bindContext stores it, getContext reads it back cast to
 * the caller's type, and unbindContext clears it.
 */
package com.solmeno.boot.web.context;

/**
 * 基于ThreadLocal实现的调用上下文工具类
 *
 */
public class LocalInvocationContext {

	/** 存放context的局部变量 */
	private static final ThreadLocal<InvocationContext> T_CONTEXTS = new ThreadLocal<InvocationContext>();

	/**
	 * 获取上下文
	 *
	 * @return 上下文对象
	 */
	public static <T extends InvocationContext> T getContext() {
		return (T) T_CONTEXTS.get();
	}

	/**
	 * 绑定调用上下文
	 *
	 * @param context
	 *            调用上下文
	 */
	public static void bindContext(InvocationContext context) {
		T_CONTEXTS.set(context);
	}

	/**
	 * 解除绑定的调用上下文
	 */
	public static void unbindContext() {
		// Removing the entry keeps a pooled thread from carrying the context into later work.
		T_CONTEXTS.remove();
	}
}
