/*
 * Runtime marker on types or methods: the exception processor answers errors from the marked
 * handlers with a response body, not an HTML error page.
 */
package com.solmeno.boot.web.mvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface KimResponseBody {

}
