/*
 * Base for converters whose cause carries a Spring BindingResult; only the first error in it is
 * inspected. When that error is a field error whose first code starts with the type-mismatch
 * prefix, the field name becomes the sole argument and a fixed type-mismatch message code is used.
 * Otherwise there are no arguments and the error's first code is the message code.
 */
package com.solmeno.boot.web.converter.error.support;

import com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter;

import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

public abstract class AbstractBindingResultErrorConverter<T extends Throwable>
		extends AbstractBasicErrorResolvableConverter<T> {

	// 类型不匹配异常前缀
	private static final String TYPE_MISMATCH_PREFIX = "typeMismatch.";

	protected AbstractBindingResultErrorConverter(String errorCode) {
		super(errorCode);
	}

	protected abstract BindingResult getBindingResult(T cause);

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveArguments(java.lang.Throwable)
	 */
	@Override
	protected final Object[] resolveArguments(T cause) {
		ObjectError error = this.getBindingResult(cause).getAllErrors().get(0);
		if (error instanceof FieldError) {
			String[] codes = error.getCodes();
			if (codes != null && codes.length > 0 && codes[0] != null
					&& codes[0].startsWith(AbstractBindingResultErrorConverter.TYPE_MISMATCH_PREFIX)) {
				// Example: a first code such as typeMismatch.user.age on field age yields the
				// argument array {"age"}.
				return new String[] { ((FieldError) error).getField() };
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveMessageCode(java.lang.Throwable, java.lang.Object[])
	 */
	@Override
	protected final String resolveMessageCode(T cause, Object[] arguments) {
		// Non-null arguments come only from the type-mismatch branch above, so they mark that
		// case.
		if (arguments != null) {
			return "kim.error.type-mismatch-exception";
		}
		String[] codes = this.getBindingResult(cause).getAllErrors().get(0).getCodes();
		return codes != null && codes.length > 0 ? codes[0] : null;
	}
}
