package com.solmeno.boot.i18n;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 定义i18n基类目录下的properties
 *
 */
@FunctionalInterface
public interface MessageSourceConfigurer {

	/**
	 * Properties的basename 如统一配置 /generated/{i18n}/message.properties 则basename :
	 * generated/message
	 * @return basenames
	 */
	Set<String> baseNames();

	/**
	 * 定义i18n统一放置目录 { 如定义为generated 则application下目录为
	 * generated/en_US/message.properties }
	 * @return 基础文件夹
	 */
	default Set<String> baseFolders() {
		// Empty by default, so implementations that only override baseNames declare no base
		// folders.
		return new LinkedHashSet<>(4);
	}

}
