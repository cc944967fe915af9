package com.solmeno.boot.web.converter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.converter.Converter;

/**
 * Converts request text in the configured pattern to LocalDate; blank text gives null.
 */
public class LocaleDateConverter implements Converter<String, LocalDate> {

	private final DateTimeFormatter formatter;

	public LocaleDateConverter(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern);
	}

	@Override
	public LocalDate convert(String source) {
		return StringUtils.isBlank(source) ? null : LocalDate.parse(source.trim(), formatter);
	}
}
