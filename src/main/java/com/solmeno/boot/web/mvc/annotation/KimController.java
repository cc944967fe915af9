/*
 * Meta-annotation for controller types: Spring detects them as @Controller components, and the
 * @KimResponseBody it carries makes their handlers count as body-returning when errors occur.
 */
package com.solmeno.boot.web.mvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Controller;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Controller
@KimResponseBody
public @interface KimController {

    String value() default "";
}
