package com.solmeno.boot.web.converter.result.domain;

import javax.validation.groups.Default;

/**
 * 新增条件
 */
public interface Add extends Default {
    
}
