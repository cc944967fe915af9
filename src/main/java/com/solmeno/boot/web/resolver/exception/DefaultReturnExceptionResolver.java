/*
 * Exception resolver that packs the trace ID, error code, localized message and error data into a
 * ResultData. The default error code and the message-key prefix both come from KimProperties, and
 * a blank prefix yields the bare "%s" pattern.
 */
package com.solmeno.boot.web.resolver.exception;

import com.solmeno.boot.configuration.property.KimProperties;
import com.solmeno.boot.web.converter.result.domain.ResultData;

import org.springframework.context.MessageSource;

public class DefaultReturnExceptionResolver extends AbstractExceptionResolver<ResultData<Object>> {

    public DefaultReturnExceptionResolver(KimProperties kimProperties, MessageSource messageSource) {
        super(kimProperties.getErrorCode(), kimProperties.getErrorCodePrefix(), messageSource);
    }

    @Override
    protected ResultData<Object> resolve(String traceId, String errorCode, String errorMessage, Object errorData) {
        return new ResultData<>(traceId, errorCode, errorMessage, errorData);
    }

}
