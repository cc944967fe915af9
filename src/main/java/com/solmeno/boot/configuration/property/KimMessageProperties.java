/*
 * Holds the i18n resource locations bound from kim.messages.i18n-locations. The set starts empty,
 * so with nothing configured no location is listed.
 */
package com.solmeno.boot.configuration.property;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Message Source配置
 *
 */
@ConfigurationProperties(prefix = "kim.messages")
public class KimMessageProperties {

	// i18n资源路径
	private Set<String> i18nLocations = new LinkedHashSet<>();

	public Set<String> getI18nLocations() {
		return i18nLocations;
	}

	public void setI18nLocations(Set<String> i18nLocations) {
		this.i18nLocations = i18nLocations;
	}

}
