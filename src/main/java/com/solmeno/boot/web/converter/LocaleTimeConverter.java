package com.solmeno.boot.web.converter;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.converter.Converter;

/**
 * Converts request text in the configured pattern to LocalTime; blank text gives null.
 */
public class LocaleTimeConverter implements Converter<String, LocalTime> {

	private final DateTimeFormatter formatter;

	public LocaleTimeConverter(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern);
	}

	@Override
	public LocalTime convert(String source) {
		return StringUtils.isBlank(source) ? null : LocalTime.parse(source.trim(), formatter);
	}
}
