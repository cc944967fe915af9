/*
 * Rebuilds Spring MVC's request-mapping adapter setup by hand so that KimResponseResultHandler can
 * sit in the default return-value handler list, and so that every controller call runs through a
 * ServletInvocationProcessor. afterPropertiesSet reaches the parent's private methods and fields
 * by reflection, using the three helpers at the bottom. It fills each resolver or handler slot
 * only when that slot is still null. It then looks up the FormattingConversionService that
 * createInvocableHandlerMethod passes, together with the post-processors, into each invocable
 * method. Because of this, initialization must finish before the first request.
 */
package com.solmeno.boot.web.mvc;

import com.solmeno.boot.exception.SystemRuntimeException;
import com.solmeno.boot.web.converter.result.AbstractResultConverter;
import com.solmeno.boot.web.mvc.processor.invocation.InvocationPostProcessor;
import com.solmeno.boot.web.mvc.processor.invocation.ServletInvocationProcessor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.core.ReactiveAdapterRegistry;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.task.TaskExecutor;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.annotation.MapMethodProcessor;
import org.springframework.web.method.annotation.ModelAttributeMethodProcessor;
import org.springframework.web.method.annotation.ModelMethodProcessor;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodArgumentResolverComposite;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.HandlerMethodReturnValueHandlerComposite;
import org.springframework.web.servlet.mvc.method.annotation.AsyncTaskMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.CallableMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.DeferredResultMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.HttpEntityMethodProcessor;
import org.springframework.web.servlet.mvc.method.annotation.HttpHeadersReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.ModelAndViewMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.ModelAndViewResolverMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyEmitterReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.ServletInvocableHandlerMethod;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBodyReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.ViewMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.ViewNameMethodReturnValueHandler;

/**
 * 扩展 RequestMappingHandlerAdapter 的功能：<br />
 *      1. 增加新的返回值处理器 KimResponseResultHandler，主要用于处理带有 KimResponseBody 注解的方法；<br />
 *      2. 使用 {@link ServletInvocationProcessor} 创建处理方法，并交由 {@link InvocationPostProcessor} 参与处理。<br />
 */
public class KimRequestMappingHandlerAdapter extends RequestMappingHandlerAdapter {

    /**
     * Names of private members of RequestMappingHandlerAdapter, looked up by reflection. They must
     * match the parent exactly: if a method is not found, callPrivateMethod returns null, and if a
     * field is not found, setFieldValue quietly does nothing.
     */
    private static final String CALL_METHOD_INIT_CONTROLLER_ADVICE_CACHE = "initControllerAdviceCache";
    private static final String CALL_METHOD_GET_DEFAULT_ARGUMENT_RESOLVER = "getDefaultArgumentResolvers";
    private static final String CALL_METHOD_GET_DEFAULT_INIT_BIND_ARGUMENT_RESOLVER = "getDefaultInitBinderArgumentResolvers";
    private static final String CALL_FIELD_ARGUMENT_RESOLVERS = "argumentResolvers";
    private static final String CALL_FIELD_INIT_BIND_ARGUMENT_RESOLVER = "initBinderArgumentResolvers";
    private static final String CALL_FIELD_RETURN_VALUE_HANDLERS = "returnValueHandlers";

    /**
     * Passed into the KimResponseResultHandler built in getDefaultReturnValueHandlers, and exposed
     * through getReturnValueConverter.
     */
    private final AbstractResultConverter<?> returnValueConverter;
    /**
     * Handed unchanged to every ServletInvocationProcessor created in
     * createInvocableHandlerMethod.
     */
    private final List<InvocationPostProcessor> invocationPostProcessors;
    /**
     * Stays null until afterPropertiesSet runs, so handler methods created before then would
     * receive null.
     */
    private ConversionService conversionService;

    public KimRequestMappingHandlerAdapter(
            AbstractResultConverter<?> returnValueConverter,
            List<InvocationPostProcessor> invocationPostProcessors) {
        this.returnValueConverter = returnValueConverter;
        this.invocationPostProcessors = invocationPostProcessors;
    }

    /**
     * Replaces the parent's initialization instead of calling it, so the return-value handlers can
     * come from this class's own getDefaultReturnValueHandlers. The controller-advice cache is
     * built first, as the parent does, before the resolver and handler lists are filled.
     */
    @Override
    public void afterPropertiesSet() {
        // 1. 要调用父类的 initControllerAdviceCache 方法。
        callPrivateMethod(CALL_METHOD_INIT_CONTROLLER_ADVICE_CACHE);

        // 2. 未配置时，为父类填充默认的参数解析器和返回值处理器。
        if(getFieldValue(CALL_FIELD_ARGUMENT_RESOLVERS) == null) {
            // Resolve argument
            List<HandlerMethodArgumentResolver> rs = callPrivateMethod(CALL_METHOD_GET_DEFAULT_ARGUMENT_RESOLVER);
            // The composite wraps the parent's default resolver list in the parent's private
            // field, exactly as if the parent had initialized itself.
            setFieldValue(CALL_FIELD_ARGUMENT_RESOLVERS, new HandlerMethodArgumentResolverComposite().addResolvers(rs));
        }

        // @InitBinder methods use a separate, smaller resolver set, so this slot is filled from
        // its own default list.
        if(getFieldValue(CALL_FIELD_INIT_BIND_ARGUMENT_RESOLVER) == null) {
            // Resolve @InitBinder argument.
            List<HandlerMethodArgumentResolver> rs = callPrivateMethod(CALL_METHOD_GET_DEFAULT_INIT_BIND_ARGUMENT_RESOLVER);
            setFieldValue(CALL_FIELD_INIT_BIND_ARGUMENT_RESOLVER,
                    new HandlerMethodArgumentResolverComposite().addResolvers(rs));
        }

        // A handler list that was set explicitly is kept as is, and then KimResponseResultHandler
        // is not added.
        if(getFieldValue(CALL_FIELD_RETURN_VALUE_HANDLERS) == null) {
            List<HandlerMethodReturnValueHandler> handlers = getDefaultReturnValueHandlers();
            setFieldValue(CALL_FIELD_RETURN_VALUE_HANDLERS,
                    new HandlerMethodReturnValueHandlerComposite().addHandlers(handlers));
        }

        // getBean by type fails unless the bean factory holds exactly one
        // FormattingConversionService.
        this.conversionService = getBeanFactory().getBean(FormattingConversionService.class);
    }

    private List<HandlerMethodReturnValueHandler> getDefaultReturnValueHandlers() {
        List<HandlerMethodReturnValueHandler> handlers = new ArrayList<>();

        // Reads the parent's private fields by name, so the handlers built here share the
        // beanFactory, body advice, negotiation manager, reactive registry and executor that the
        // adapter was configured with.
        ConfigurableBeanFactory beanFactory = getFieldValue("beanFactory");
        List<Object> requestResponseBodyAdvice = getFieldValue("requestResponseBodyAdvice");
        ContentNegotiationManager contentNegotiationManager = getFieldValue("contentNegotiationManager");
        ReactiveAdapterRegistry reactiveAdapterRegistry = getFieldValue("reactiveAdapterRegistry");
        TaskExecutor taskExecutor = getFieldValue("taskExecutor");

        handlers.add(new ModelAndViewMethodReturnValueHandler());
        handlers.add(new ModelMethodProcessor());
        handlers.add(new ViewMethodReturnValueHandler());
        handlers.add(new ResponseBodyEmitterReturnValueHandler(
                getMessageConverters(), reactiveAdapterRegistry, taskExecutor, contentNegotiationManager));
        handlers.add(new StreamingResponseBodyReturnValueHandler());
        handlers.add(new HttpEntityMethodProcessor(
                getMessageConverters(), contentNegotiationManager, requestResponseBodyAdvice));
        handlers.add(new HttpHeadersReturnValueHandler());
        handlers.add(new CallableMethodReturnValueHandler());
        handlers.add(new DeferredResultMethodReturnValueHandler());
        handlers.add(new AsyncTaskMethodReturnValueHandler(beanFactory));

        // Annotation-based return value types
        handlers.add(new ModelAttributeMethodProcessor(false));

        // 增加新的自定义 ReturnValueHandler。
        // KimResponseResultHandler 用于处理 KimResponseBody 标识的数据，
        // 而 RequestResponseBodyMethodProcessor 则用来处理带有 ResponseBody 标识的数据。
        handlers.add(new KimResponseResultHandler(getMessageConverters(),
                contentNegotiationManager, requestResponseBodyAdvice, returnValueConverter));

        // Annotation-based return value types (cont.)
        handlers.add(new RequestResponseBodyMethodProcessor(
                getMessageConverters(), contentNegotiationManager, requestResponseBodyAdvice));

        // Multi-purpose return value types
        handlers.add(new ViewNameMethodReturnValueHandler());
        handlers.add(new MapMethodProcessor());

        // Custom return value types
        if (getCustomReturnValueHandlers() != null) {
            // Custom handlers are appended after every built-in one, so they only see return types
            // that no earlier handler claimed.
            handlers.addAll(getCustomReturnValueHandlers());
        }

        // Catch-all
        if (!CollectionUtils.isEmpty(getModelAndViewResolvers())) {
            // The last entry catches whatever remains: the configured ModelAndViewResolvers if
            // there are any, otherwise a processor that treats any non-simple return value as a
            // model attribute.
            handlers.add(new ModelAndViewResolverMethodReturnValueHandler(getModelAndViewResolvers()));
        }
        else {
            handlers.add(new ModelAttributeMethodProcessor(true));
        }

        return handlers;
    }

    /**
     * Called by the parent for each request. It returns the project's invocation processor, which
     * receives the conversion service prepared in afterPropertiesSet.
     */
    @Override
    protected ServletInvocableHandlerMethod createInvocableHandlerMethod(HandlerMethod handlerMethod) {
        return new ServletInvocationProcessor(handlerMethod, conversionService, invocationPostProcessors);
    }

    public AbstractResultConverter<?> getReturnValueConverter() {
        return returnValueConverter;
    }

    ////////////////////////////////////////////////////////////////
    //                                                            //
    //                    反射访问私有变量和方法                         //
    //                                                            //
    ////////////////////////////////////////////////////////////////

    private void setFieldValue(String field, Object value) {
        // findField also searches superclasses. setAccessible is needed because the target fields
        // are private.
        Field f = ReflectionUtils.findField(RequestMappingHandlerAdapter.class, field);

        if (f != null) {
            f.setAccessible(true);
            ReflectionUtils.setField(f, this, value);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T callPrivateMethod(String method) {
        // Looks for a no-argument method of that name and invokes it on this instance. It returns
        // null when no such method exists.
        Method m = ReflectionUtils.findMethod(RequestMappingHandlerAdapter.class, method);

        if (m != null) {
            m.setAccessible(true);
            try {
                return (T) m.invoke(this);
            } catch (IllegalAccessException | IllegalArgumentException ex) {
                // Reflection access or argument failures are wrapped with a generic message.
                throw new SystemRuntimeException("Unexpected Exception!", ex);
            } catch (InvocationTargetException ex) {
                // The wrapper is unwrapped, so the cause carried upward is the exception the
                // invoked method itself threw.
                throw new SystemRuntimeException(ex.getMessage(), ex.getTargetException());
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> T getFieldValue(String field) {
        Field f = ReflectionUtils.findField(RequestMappingHandlerAdapter.class, field);

        if (f != null) {
            f.setAccessible(true);
        }

        // The unchecked cast is only checked at the caller's assignment, so asking for the wrong
        // type shows up there as a ClassCastException.
        return (T) ReflectionUtils.getField(f, this);
    }
}
