package com.solmeno.boot.util;

import org.springframework.core.env.Environment;

public class PropertyUtils {

    /**
     * propertyからSystem propertyを設置する
     *
     * @param environment
     *            spring environment
     * @param systemPropertyName
     *            設置したいSystem property名称
     * @param propertyName
     *            property名称
     */
    public static void setSystemProperty(Environment environment, String systemPropertyName, String propertyName) {
        // A property missing from the environment gives null, which leaves the system property
        // untouched.
        String value = environment.getProperty(propertyName);
        setSystemProperty(systemPropertyName, value);
    }

    /**
     * propertyからSystem propertyを設置する
     *
     * @param systemPropertyName
     *            設置したいSystem property名称
     * @param value
     *            valueの値
     */
    public static void setSystemProperty(String systemPropertyName, String value) {
        // An existing system property is never overwritten, so values given with -D take
        // precedence. A null value is skipped, since System.setProperty rejects null.
        if (System.getProperty(systemPropertyName) == null && value != null) {
            System.setProperty(systemPropertyName, value);
        }
    }

    /**
     * System propertyを読み込む
     *
     * @param systemPropertyName 読み込みたいSystem property名称
     * @return Systemにあるproperty値
     */
    public static String getSystemProperty(String systemPropertyName) {
        return System.getProperty(systemPropertyName);
    }


}
