/*
 * Builds a per-request invocation context from the trace ID plus the locale and time zone Spring
 * has attached to the request. When either value is missing it falls back to the defaults given at
 * construction. The final resolve method gathers both values and hands them to
 * createInvocationContext, so subclasses only decide how the context object is assembled.
 */
package com.solmeno.boot.web.resolver.invocation;

import com.solmeno.boot.web.context.InvocationContext;

import java.time.ZoneId;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.support.RequestContextUtils;

public abstract class AbstractInvocationContextResolver<T extends InvocationContext> implements InvocationContextResolvable {

    private final Locale defaultLocale;
    private final ZoneId defaultTimeZone;

    public AbstractInvocationContextResolver(Locale defaultLocale, ZoneId defaultTimeZone) {
        this.defaultLocale = defaultLocale;
        this.defaultTimeZone = defaultTimeZone;
    }

    protected abstract T createInvocationContext(String traceId, Locale locale, ZoneId timeZone, HttpServletRequest request);

    @Override
    public final T resolve(String traceId, HttpServletRequest request, HttpServletResponse response) {
        Locale locale = RequestContextUtils.getLocale(request);
        ZoneId timeZone = null;

        // Spring returns no time zone unless the request's locale context carries one; in that
        // case the default time zone given to the constructor is used.
        if (RequestContextUtils.getTimeZone(request) != null) {
            timeZone = RequestContextUtils.getTimeZone(request).toZoneId();
        }

        if (locale == null) {
            locale = this.defaultLocale;
        }

        if (timeZone == null) {
            timeZone = this.defaultTimeZone;
        }

        return createInvocationContext(traceId, locale, timeZone, request);
    }

}
