package com.solmeno.boot.web.converter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.converter.Converter;

/**
 * Converts request text in the configured pattern to LocalDateTime; blank text gives null.
 */
public class LocaleDateTimeConverter implements Converter<String, LocalDateTime> {

	private final DateTimeFormatter formatter;

	public LocaleDateTimeConverter(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern);
	}

	@Override
	public LocalDateTime convert(String source) {
		return StringUtils.isBlank(source) ? null : LocalDateTime.parse(source.trim(), formatter);
	}
}
