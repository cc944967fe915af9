/*
 * Resolves the request locale from a custom header whose name is set through setLangHeader,
 * falling back to the configured default locale. On every path it stores the result in Spring's
 * thread-bound LocaleContextHolder. This override never consults the Accept-Language header.
 */
package com.solmeno.boot.web.resolver.locale;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.lang.Nullable;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

public class RequestAcceptHeaderLocaleResolver extends AcceptHeaderLocaleResolver {

    @Nullable
    private String langHeader;

    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        Locale locale = getDefaultLocale();
        String langHeaderKey = getLangHeader();
        String lang = request.getHeader(langHeaderKey);

        // An empty header value also skips the parsing below and keeps the default. With no
        // default and no header the result is null.
        if (locale != null && lang == null) {
            LocaleContextHolder.setLocale(locale);
            return locale;
        }

        if (!StringUtils.isEmpty(lang)) {
            // The value is split on underscores: "zh_CN" becomes language zh with country CN, "en"
            // gives a language only, and any parts after the second are ignored.
            String[] language = lang.split("_");

            if (language.length >= 2) {
                locale = new Locale(language[0], language[1]);
            } else {
                locale = new Locale(language[0]);
            }
        }

        LocaleContextHolder.setLocale(locale);

        return locale;
    }

    @Nullable
    public String getLangHeader() {
        return langHeader;
    }

    public void setLangHeader(@Nullable String langHeader) {
        this.langHeader = langHeader;
    }
}
