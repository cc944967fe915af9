package com.solmeno.boot.configuration.property;

import com.solmeno.boot.application.ApplicationConstants;
import com.solmeno.boot.util.PropertyUtils;

import java.util.Locale;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Kim Props
 *
 */
@ConfigurationProperties("kim")
public class KimProperties {
	/**
	 * Never null: a request without the language header falls back to it.
	 */
	private Locale locale = Locale.getDefault();
	private String dateFormat = ApplicationConstants.DEFAULT_DATE_FORMAT;
	private String timeFormat = ApplicationConstants.DEFAULT_TIME_FORMAT;
	private String dateTimeFormat = ApplicationConstants.DEFAULT_DATE_TIME_FORMAT;
	/**
	 * Unset, so the message key of an error code is the code itself.
	 */
	private String errorCodePrefix;

	/**
	 * The code of exceptions that nothing recognises: kim.application.errorCode, as
	 * ApplicationConfigurationListener copied it, else the system default.
	 */
	public String getErrorCode() {
		String errorCode = PropertyUtils.getSystemProperty(ApplicationConstants.SYSTEM_ERROR_CODE);
		return errorCode == null ? ApplicationConstants.SYSTEM_DEFAULT_ERROR_CODE : errorCode;
	}

	public String getErrorCodePrefix() {
		return errorCodePrefix;
	}

	public void setErrorCodePrefix(String errorCodePrefix) {
		this.errorCodePrefix = errorCodePrefix;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getDateTimeFormat() {
		return dateTimeFormat;
	}

	public void setDateTimeFormat(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}
}
