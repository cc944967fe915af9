package com.solmeno.boot.web.mvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于从请求路径中提取占位符的值
 *
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface KimPathVariable {

    /**
     * path占位名(多个)
     */
    String[] value() default {};
}
