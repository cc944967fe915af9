/*
 * Wraps a handler's return value for the response body. It works like DefaultResultConverter but
 * adds a page case. A value that is already a ResultData only gets the trace id stamped on it. An
 * IPage is copied into a Page and wrapped in PageResultData. Anything else is wrapped in a plain
 * ResultData.
 */
package com.solmeno.boot.web.converter.result;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.solmeno.boot.util.BeanUtils;
import com.solmeno.boot.web.converter.result.domain.Page;
import com.solmeno.boot.web.converter.result.domain.PageResultData;
import com.solmeno.boot.web.converter.result.domain.ResultData;

public class DefaultPageResultConverter extends AbstractResultConverter<Object> {

	@Override
	public Object doConvert(String traceId, Object source) {
		
		if (source instanceof ResultData) {
			((ResultData)source).setTraceId(traceId);
			
			return source;
		}
		
		// This check comes after the ResultData check, so a value that is both keeps its own
		// shape.
		if (source instanceof IPage<?>) {
			Page page = BeanUtils.copyObject(source, Page.class);
			
			return new PageResultData<>(traceId, page);
		}
		
		return new ResultData<>(traceId, source);
	}
}
