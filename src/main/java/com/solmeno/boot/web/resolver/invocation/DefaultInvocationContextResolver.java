/*
 * Creates a fresh DefaultInvocationContext on every call, filled with the trace ID, locale and
 * time zone already resolved by the parent class. The request is passed in but never read.
 */
package com.solmeno.boot.web.resolver.invocation;

import com.solmeno.boot.web.context.DefaultInvocationContext;

import java.time.ZoneId;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class DefaultInvocationContextResolver extends AbstractInvocationContextResolver<DefaultInvocationContext> {

    public DefaultInvocationContextResolver(Locale defaultLocale, ZoneId defaultTimeZone) {
        super(defaultLocale, defaultTimeZone);
    }

    @Override
    protected DefaultInvocationContext createInvocationContext(final String traceId, final Locale locale, final ZoneId timeZone, final HttpServletRequest request) {
        DefaultInvocationContext context = new DefaultInvocationContext();
        context.setLocale(locale);
        context.setTraceId(traceId);
        context.setTimeZone(timeZone);

        return context;
    }

}
