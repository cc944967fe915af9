package com.solmeno.boot.web.resolver.error;

/**
 * This is a separate interface, so an error opts in by also implementing it.
 */
public interface WebStatusResolvable {
	/**
	 * 返回对应Web状态码
	 * @return 返回对应Web状态码
	 */
	public int getStatus();
}
