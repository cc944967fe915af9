/*
 * Wraps any handler result in a ResultData carrying the trace id. A ResultData that is already
 * built only has its trace id set.
 */
package com.solmeno.boot.web.converter.result;

import com.solmeno.boot.web.converter.result.domain.ResultData;

public class DefaultResultConverter extends AbstractResultConverter<Object> {

	@Override
	public Object doConvert(String traceId, Object source) {
		
		if (source instanceof ResultData) {
			((ResultData)source).setTraceId(traceId);
		
			return source;
		}
    	
		return new ResultData<>(traceId, source);
	}
}
