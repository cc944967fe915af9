package com.solmeno.boot.web;

/**
 * 
 * 跟踪系统元素集
 */
public enum TraceLevel {

	/**
	 * 不需要跟踪
	 */
	LOW,

	/**
	 * 需要跟踪
	 */
	MEDIUM,

	/**
	 * 强制跟踪
	 */
	HIGH;
}
