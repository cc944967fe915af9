/*
 * Converts Jackson mapping failures using the path of references where mapping broke. The field
 * names along that path are joined with dots into one argument, and the message code depends on
 * whether such a path existed. The error code is the one given to the constructor.
 */
package com.solmeno.boot.web.converter.error.support;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * json字段映射错误异常处理
 */
public class JsonMappingExceptionErrorConverter extends AbstractBasicErrorResolvableConverter<JsonMappingException> {

	/**
	 * @param code
	 *            错误码
	 */
	public JsonMappingExceptionErrorConverter(String code) {
		super(code);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveMessageCode(java.lang.Throwable,
	 *      java.lang.Object[])
	 */
	@Override
	protected String resolveMessageCode(JsonMappingException cause, Object[] arguments) {
		// The code ending in exception1 is used when no path argument could be built, and the one
		// ending in exception2 when a path argument exists.
		return arguments == null ? "kim.error.json-mapping-exception1" : "kim.error.json-mapping-exception2";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveArguments(java.lang.Throwable)
	 */
	@Override
	protected Object[] resolveArguments(JsonMappingException cause) {
		List<JsonMappingException.Reference> references = cause.getPath();
		if (CollectionUtils.isEmpty(references)) {
			return null;
		}

		// A single reference skips the builder and uses its field name directly.
		if (references.size() == 1) {
			return new String[] { references.get(0).getFieldName() };
		}

		// Example: references for the fields user, address and city give the single argument
		// "user.address.city".
		StringBuilder buf = new StringBuilder(references.get(0).getFieldName());
		for (int i = 1; i < references.size(); i++) {
			buf.append('.').append(references.get(i).getFieldName());
		}
		return new String[] { buf.toString() };
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return cause instanceof JsonMappingException;
	}
}
