/*
 * Makes shallow copies of arrays. Both null and empty input give null, not an empty array.
 */
package com.solmeno.boot.util;

/**
 * arrayの操作ツールクラス
 *
 */
public class ArrayUtils {

    /**
     * arrayのコピー
     *
     * @param objectArray コピーするarray
     * @return コピーされたarray
     */
    public static Object[] protectCopy(Object[] objectArray) {

        // An empty array also returns null, so callers must null-check even when they passed a
        // non-null array.
        if (objectArray != null && objectArray.length > 0) {

            Object[] copyArray = new Object[objectArray.length];

            // Shallow copy: the new array holds the same element references as the input.
            System.arraycopy(objectArray, 0, copyArray, 0, objectArray.length);

            return copyArray;
        }

        return null;

    }

    /**
     * 文字列配列のコピー
     *
     * @param stringArray コピーするarray
     * @return コピーされたarray
     */
    public static String[] protectCopy(String[] stringArray) {

        // Same rule as the Object overload: null or empty input gives null.
        if (stringArray != null && stringArray.length > 0) {

            String[] copyArray = new String[stringArray.length];

            System.arraycopy(stringArray, 0, copyArray, 0, stringArray.length);

            return copyArray;
        }

        return null;

    }

}
