package com.solmeno.boot.web.converter.result.domain;

import javax.validation.groups.Default;

/**
 * 修改条件
 */
public interface Edit extends Default {
}
