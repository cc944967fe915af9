/*
 * Turns any exception thrown while handling a request into a result of type T, built from an error
 * code, a localized message and optional data. The public resolve first maps the throwable to an
 * ErrorResolvable through toErrorResolvable. When none is found it substitutes a default error
 * carrying defaultErrorCode. It then asks three overridable hooks for the code, message and data
 * and passes them to the subclass's abstract resolve. Messages come from the
 * ErrorMessageResolvable fixed at construction, looked up in the request's locale.
 */
package com.solmeno.boot.web.resolver.exception;

import com.solmeno.boot.web.converter.error.ErrorResolvableConverter;
import com.solmeno.boot.web.resolver.error.DefaultErrorMessageResolver;
import com.solmeno.boot.web.resolver.error.DefaultErrorResolver;
import com.solmeno.boot.web.resolver.error.ErrorMessageResolvable;
import com.solmeno.boot.web.resolver.error.ErrorResolvable;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.support.RequestContextUtils;

public abstract class AbstractExceptionResolver<T> implements ExceptionResolvable<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractExceptionResolver.class);
    /**
     * Pattern used only by the MessageSource-only constructor; the constructor that takes an
     * error-code prefix builds its own pattern instead.
     */
    public static final String ERROR_MESSAGE_CODE_PREFIX = "error.message.%s";

    protected final String defaultErrorCode;
    protected final ErrorMessageResolvable errorMessageResolvable;

    /**
     * Optional and set after construction; while it is null, only exceptions that already
     * implement ErrorResolvable keep their own code, and every other throwable ends up with
     * defaultErrorCode.
     */
    private ErrorResolvableConverter errorResolvableConverter;

    public AbstractExceptionResolver(String defaultErrorCode, ErrorMessageResolvable errorMessageResolvable) {
        this.defaultErrorCode = defaultErrorCode;
        this.errorMessageResolvable = errorMessageResolvable;
    }

    public AbstractExceptionResolver(String defaultErrorCode, MessageSource messageSource) {
        this(defaultErrorCode, new DefaultErrorMessageResolver(ERROR_MESSAGE_CODE_PREFIX, messageSource));
    }

    public AbstractExceptionResolver(String defaultErrorCode, String errorCodePrefix, MessageSource messageSource) {
        // A non-blank prefix such as "biz" gives the pattern "biz.%s", while a null or blank
        // prefix gives the bare "%s" handed to DefaultErrorMessageResolver.
        this(defaultErrorCode, new DefaultErrorMessageResolver(StringUtils.isNoneBlank(errorCodePrefix) ? errorCodePrefix + ".%s" : "%s", messageSource));
    }

    public void setErrorResolvableConverter(ErrorResolvableConverter errorResolvableConverter) {
        this.errorResolvableConverter = errorResolvableConverter;
    }

    protected String toActualErrorCode(ErrorResolvable error, HttpServletRequest req) {
        return error.getErrorCode();
    }

    protected String getActualErrorMessage(ErrorResolvable error, HttpServletRequest req) {
        String message;

        // Try to get a localized error message for this errorCode.
        // If we can't find one, we fall back to a default message.
        Locale locale = RequestContextUtils.getLocale(req);

        // Only NoSuchMessageException is absorbed here; any other failure from the message
        // resolver propagates out of resolve.
        try {
            message = errorMessageResolvable.getMessage(error, locale);
        } catch (NoSuchMessageException ex) {
            message = "No message found under code '" + error.getErrorCode() + "' for locale '" + locale + "'.";
            log.warn("Can't find message via error code: " + error.getErrorCode(), ex);
        }

        return message;
    }

    protected String toActualErrorData(ErrorResolvable error, HttpServletRequest req) {
        return null;
    }

    /**
     * @param cause   异常
     * @param req     请求
     * @param resp    响应
     * @param handler controller 方法
     * @return 标准异常
     */
    protected final ErrorResolvable toErrorResolvable(Throwable cause, HttpServletRequest req, HttpServletResponse resp, HandlerMethod handler) {
        // An exception that already implements ErrorResolvable is used as is, ahead of the
        // converter.
        if (cause instanceof ErrorResolvable) {
            return (ErrorResolvable) cause;
        }

        if (errorResolvableConverter != null) {
            return errorResolvableConverter.convert(cause);
        }

        return null;
    }

    protected abstract T resolve(String traceId, String errorCode, String errorMessage, Object errorData);

    /**
     * @param traceId 全局事务ID
     * @param cause   异常
     * @param req     请求
     * @param resp    响应
     * @param handler controller 方法
     * @return 异常处理结果
     */
    @Override
    public T resolve(String traceId, Throwable cause, HttpServletRequest req, HttpServletResponse resp, HandlerMethod handler) {
        ErrorResolvable error = toErrorResolvable(cause, req, resp, handler);

        // Both an absent converter and a converter that returns null land here, so the hooks below
        // always receive a non-null error.
        if (error == null) {
            error = new DefaultErrorResolver(defaultErrorCode, null);
        }

        // Java evaluates the arguments left to right, so the code hook runs before the message
        // hook and then the data hook; unless a subclass overrides it, the data is null.
        return resolve(traceId, toActualErrorCode(error, req), getActualErrorMessage(error, req), toActualErrorData(error, req));
    }

}
