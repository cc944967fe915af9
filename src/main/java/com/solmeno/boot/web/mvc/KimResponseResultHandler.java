/*
 * Writes the results of controller methods marked with KimResponseBody, on the class or on the
 * method, to the HTTP response through the message converters. Before writing, the raw result is
 * passed to the AbstractResultConverter together with the trace id from the current
 * InvocationContext. The inner KimMethodParameter then reports the converter's nested type, not
 * the controller's declared type, so converter selection and body advice see the type of the
 * converted value. The class handles return values only and never resolves arguments.
 */
package com.solmeno.boot.web.mvc;

import com.solmeno.boot.web.context.InvocationContext;
import com.solmeno.boot.web.context.LocalInvocationContext;
import com.solmeno.boot.web.converter.result.AbstractResultConverter;
import com.solmeno.boot.web.mvc.annotation.KimResponseBody;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.AbstractMessageConverterMethodProcessor;

/**
 * Each constructor rejects a null returnValueConverter, and the super call differs only in how
 * much negotiation and advice configuration it passes on.
 */
public class KimResponseResultHandler extends AbstractMessageConverterMethodProcessor {

    private final AbstractResultConverter<?> returnValueConverter;

    public KimResponseResultHandler(List<HttpMessageConverter<?>> converters,
                                    AbstractResultConverter<?> returnValueConverter) {

        super(converters);

        Objects.requireNonNull(returnValueConverter,"The 'returnValueConverter' can't be null.");
        this.returnValueConverter = returnValueConverter;
    }

    public KimResponseResultHandler(List<HttpMessageConverter<?>> converters,
                                    ContentNegotiationManager contentNegotiationManager,
                                    AbstractResultConverter<?> returnValueConverter) {

        super(converters, contentNegotiationManager);

        Objects.requireNonNull(returnValueConverter,"The 'returnValueConverter' can't be null.");
        this.returnValueConverter = returnValueConverter;
    }

    public KimResponseResultHandler(List<HttpMessageConverter<?>> converters,
                                    ContentNegotiationManager manager,
                                    List<Object> requestResponseBodyAdvice,
                                    AbstractResultConverter<?> returnValueConverter) {

        super(converters, manager, requestResponseBodyAdvice);

        Objects.requireNonNull(returnValueConverter,"The 'returnValueConverter' can't be null.");
        this.returnValueConverter = returnValueConverter;
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Always false, so no argument is ever routed here and resolveArgument is never reached
        // through normal resolution.
        return false;
    }

    @Override
    public Object resolveArgument(MethodParameter parameter,
                                  ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest,
                                  WebDataBinderFactory binderFactory) {

        throw new UnsupportedOperationException();
    }

    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // hasAnnotation on the containing class also finds KimResponseBody used as a
        // meta-annotation. The method check looks only at the handler method itself.
        return AnnotatedElementUtils.hasAnnotation(returnType.getContainingClass(), KimResponseBody.class) ||
                returnType.hasMethodAnnotation(KimResponseBody.class);
    }

    @Override
    public void handleReturnValue(Object returnValue,
                                  MethodParameter returnType,
                                  ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest) throws Exception {

        // The trace id comes from the context current for this request and is handed to the
        // converter with the raw value, even when that value is null.
        InvocationContext context = LocalInvocationContext.getContext();

        Object actualValue = returnValueConverter.convert(context.getTraceId(), returnValue);
        // Wraps the declared return type, so writeWithMessageConverters picks converters by the
        // converter's output type rather than by the type the controller declared.
        MethodParameter actualType = new KimMethodParameter(returnType);

        // Marks the request as handled, so MVC does no view resolution after the body is written.
        mavContainer.setRequestHandled(true);

        ServletServerHttpRequest inputMessage = createInputMessage(webRequest);
        ServletServerHttpResponse outputMessage = createOutputMessage(webRequest);

        // Try even with null return value. ResponseBodyAdvice could get involved.
        writeWithMessageConverters(actualValue, actualType, inputMessage, outputMessage);
    }

    /**
     * The lazily cached types are volatile, so other threads see a value once it is set; two
     * threads racing may both compute it. The copy constructor keeps the original method and
     * index, and the nesting level is then raised by one.
     */
    private final class KimMethodParameter extends MethodParameter {

        private volatile Class<?> parameterType;
        private volatile Type genericParameterType;

        KimMethodParameter(MethodParameter original) {
            super(original);
            increaseNestingLevel();
        }

        @Override
        public Class<?> getParameterType() {
            if(parameterType == null) {
                // The class comes only from the converter's default nested class and never from
                // the controller's declared type.
                parameterType = returnValueConverter.getNestedClass();
            }

            return parameterType;
        }

        @Override
        public Type getGenericParameterType() {
            if(genericParameterType == null) {
                // 优先根据控制器声明的返回类型得到包装后的泛型类型，得不到时使用转换器默认的类型。
                Type nestedType = returnValueConverter.getNestedType(super.getGenericParameterType());

                // If both lookups return null, the field stays null and is computed again on the
                // next call.
                if(nestedType == null) {
                    nestedType = returnValueConverter.getNestedType();
                }

                genericParameterType = nestedType;
            }

            return genericParameterType;
        }
    }
}
