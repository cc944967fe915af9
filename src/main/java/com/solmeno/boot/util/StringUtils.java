/*
 * Converts camel-case names to underscore form, one character at a time.
 */
package com.solmeno.boot.util;

/**
 * 文字列の操作ツールクラス
 *
 */
public class StringUtils {

    /**
     * キャメルケースをアンダースコア形式に転換する。例: "createTime" は "create_time"
     *
     * @param str キャメルケースの文字列
     * @return アンダースコア形式の文字列、nullの時null
     */
    public static String camelToUnderline(String str) {
        if (str == null) {
            return null;
        }

        // Room for four underscores is reserved up front; more simply grow the builder.
        StringBuilder buf = new StringBuilder(str.length() + 4);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isUpperCase(c)) {
                // A leading capital gets no underscore, so "CreateTime" gives "create_time". Each
                // capital is split on its own, so "userID" gives "user_i_d".
                if (i > 0) {
                    buf.append('_');
                }
                buf.append(Character.toLowerCase(c));
            } else {
                buf.append(c);
            }
        }

        return buf.toString();
    }

}
