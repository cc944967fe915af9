package com.solmeno.boot.util;

/**
 * beanの操作ツールクラス
 *
 */
public class BeanUtils {

    /**
     * 同名のプロパティを持つ新しいインスタンスを作成する
     *
     * @param source 対象
     * @param type 転換先のタイプ
     * @param <T> 転換先のタイプ
     * @return 転換先のインスタンス、対象がnullの時null
     */
    public static <T> T copyObject(Object source, Class<T> type) {
        if (source == null) {
            return null;
        }

        T target = org.springframework.beans.BeanUtils.instantiateClass(type);
        org.springframework.beans.BeanUtils.copyProperties(source, target);

        return target;
    }

}
