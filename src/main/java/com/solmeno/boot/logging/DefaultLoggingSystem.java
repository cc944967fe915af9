/*
 * Extends Spring Boot's Logback logging system so that two extra configuration file names are
 * offered after the standard ones. Because the extra names come last, the standard locations are
 * listed, and so considered, before them.
 */
package com.solmeno.boot.logging;

import org.springframework.boot.logging.logback.LogbackLoggingSystem;

public class DefaultLoggingSystem extends LogbackLoggingSystem {
    private static final String KIM_LOG_EXT_FILE = "logback-kim-ext.xml";
    private static final String KIM_LOG_FILE = "logback-kim.xml";

    public DefaultLoggingSystem(ClassLoader classLoader) {
        super(classLoader);
    }

    /**
     * 項目の設置から、kim-bootのデフォルト設置を読み込む
     *
     * @return kim-bootのデフォルト設置
     */
    @Override
    protected String[] getStandardConfigLocations() {

        String[] standardLocations = super.getStandardConfigLocations();
        // Two slots more than the standard list; for example, 4 standard names give an array of 6,
        // whose indexes 4 and 5 receive the extra names.
        String[] locations = new String[standardLocations.length + 2];

        System.arraycopy(standardLocations, 0, locations, 0, standardLocations.length);

        // The "ext" file is placed before the plain one, so it comes earlier in the list.
        locations[standardLocations.length] = KIM_LOG_EXT_FILE;
        locations[standardLocations.length + 1] = KIM_LOG_FILE;

        return locations;
    }

}
