package com.solmeno.boot.util;

/**
 * 必要に応じて対象と転換先のbeanをカスタマズできる
 *
 */
@FunctionalInterface
public interface BeanConverter {

    /**
     * 変換
     *
     * @param source 対象
     * @param target 変換先
     */
    void convert(Object source, Object target);

}
