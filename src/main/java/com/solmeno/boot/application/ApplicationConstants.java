/*
 * Collects shared constants: the keys passed to PropertyUtils.getSystemProperty for the
 * application code, name, description and version; the key and default values for error codes; the
 * default version; date and time patterns; the dev environment name; and a default directory for
 * file logs.
 */
package com.solmeno.boot.application;

import java.io.File;

/**
 * The log directory is built once, when the class loads, from the user.home system property; with
 * a home of /home/app on Unix it becomes /home/app/kim/logs.
 */
public class ApplicationConstants {

	/**
	 * 系统编码
	 */
	public static final String SYSTEM_CODE = "KIM_APPLICATION_CODE";
	
	/**
	 * 系统名称
	 */
	public static final String SYSTEM_NAME = "KIM_APPLICATION_NAME";
	
	/**
	 * 系统描述
	 */
	public static final String SYSTEM_DESCRIPTION = "KIM_APPLICATION_DESCRIPTION";
	
	/**
	 * 系统版本
	 */
	public static final String SYSTEM_VERSION = "KIM_APPLICATION_VERSION";
	
    /**
     * 系统异常错误码指定Key
     */
    public static final String SYSTEM_ERROR_CODE = "KIM_APPLICATION_ERROR_CODE";
    
    /**
     * 系统默认异常错误码
     */
    public static final String SYSTEM_DEFAULT_ERROR_CODE = "error.sys";

    /**
     * 系统参数异常错误码
     */
    public static final String SYSTEM_ILL_ARGS_CODE = "sys.ill.args.error";
    
    /**
     * 系统默认版本号
     */
    public static final String SYSTEM_DEFAULT_VERSION = "1.0.0";

    /**
     * 默认日期格式
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    
    /**
     * 默认时间格式
     */
    public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    
    /**
     * 默认日期时间格式
     */
    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 环境标识(开发环境)
     */
    public static final String ENV_DEV = "dev";

    /**
     * 默认文件型日志文件存放目录
     */
    public static final String DEFAULT_FIL_LOG_PATH = 
    		System.getProperty("user.home") + File.separatorChar + "kim" + File.separatorChar + "logs";
    
}
