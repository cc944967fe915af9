/*
 * Extends Spring MVC for servlet web applications. It supplies default result and error
 * converters, an exception resolver and processors, a locale resolver and an interceptor that sets
 * up an invocation context. A WebMvcRegistrations bean plugs a custom handler adapter and a
 * handler mapping into Boot's MVC setup. The class is also a WebMvcConfigurer, so MVC calls back
 * into it to add every interceptor bean, an argument resolver bound to the same mapping, and date
 * and time converters. One mapping instance, and one lazily built adapter, are shared between the
 * registrations, the external exception processor and the argument resolver. Most beans are
 * conditional, so user beans of the same type replace the defaults.
 */
package com.solmeno.boot.configuration;

import com.solmeno.boot.configuration.property.KimProperties;
import com.solmeno.boot.configuration.property.KimWebProperties;
import com.solmeno.boot.util.BeanFactoryUtils;
import com.solmeno.boot.web.converter.LocaleDateConverter;
import com.solmeno.boot.web.converter.LocaleDateTimeConverter;
import com.solmeno.boot.web.converter.LocaleTimeConverter;
import com.solmeno.boot.web.converter.error.ErrorResolvableConverter;
import com.solmeno.boot.web.converter.error.ErrorResolvableConverterComposite;
import com.solmeno.boot.web.converter.error.support.BindExceptionErrorConverter;
import com.solmeno.boot.web.converter.error.support.MethodArgumentNotValidExceptionErrorConverter;
import com.solmeno.boot.web.converter.error.support.NoSuchMessageExceptionErrorConverter;
import com.solmeno.boot.web.converter.result.AbstractResultConverter;
import com.solmeno.boot.web.converter.result.DefaultPageResultConverter;
import com.solmeno.boot.web.converter.result.DefaultResultConverter;
import com.solmeno.boot.web.mvc.KimRequestMappingHandlerAdapter;
import com.solmeno.boot.web.mvc.MvcControllerAdvice;
import com.solmeno.boot.web.mvc.interceptor.InvocationContextSetupInterceptor;
import com.solmeno.boot.web.mvc.processor.exception.AbstractMvcExceptionProcessor;
import com.solmeno.boot.web.mvc.processor.exception.ExceptionProcessor;
import com.solmeno.boot.web.mvc.processor.exception.ExternalMvcExceptionProcessor;
import com.solmeno.boot.web.mvc.processor.exception.MvcExceptionProcessor;
import com.solmeno.boot.web.mvc.processor.invocation.InvocationPostProcessor;
import com.solmeno.boot.web.resolver.argument.AutoDetectHandlerMethodResolver;
import com.solmeno.boot.web.resolver.exception.DefaultReturnExceptionResolver;
import com.solmeno.boot.web.resolver.exception.ExceptionResolvable;
import com.solmeno.boot.web.resolver.invocation.DefaultInvocationContextResolver;
import com.solmeno.boot.web.resolver.invocation.InvocationContextResolvable;
import com.solmeno.boot.web.resolver.locale.RequestAcceptHeaderLocaleResolver;

import java.time.ZoneId;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.http.HttpProperties;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcProperties;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcRegistrations;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.context.request.WebRequestInterceptor;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.i18n.FixedLocaleResolver;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 扩展Mvc配置
 *
 */
@Configuration
@ConditionalOnWebApplication
@EnableConfigurationProperties({KimWebProperties.class, ServerProperties.class, WebMvcProperties.class, HttpProperties.class})
@AutoConfigureBefore(WebMvcAutoConfiguration.class)
@AutoConfigureAfter({ WebAutoConfiguration.class, KimMessageAutoConfiguration.class })
public class MvcExtendAutoConfiguration implements WebMvcConfigurer, BeanPostProcessor {
    private static final Logger log        = LoggerFactory.getLogger(MvcExtendAutoConfiguration.class);

    // Created with the configuration object rather than as a bean of its own. Boot takes it from
    // the registrations as its handler mapping, so the argument resolver and the external
    // exception processor look at the same mappings that serve requests.
    private final RequestMappingHandlerMapping requestMappingHandlerMapping = new RequestMappingHandlerMapping();

    private final ListableBeanFactory   beanFactory;
    private final ServerProperties      serverProperties;
    private final WebMvcProperties      webMvcProperties;
    private final KimWebProperties      webProperties;
    private final KimProperties         kimProperties;

    // Set by the first createRequestMappingHandler call and returned to every later caller,
    // whatever converter and processors those callers pass.
    private KimRequestMappingHandlerAdapter requestMappingHandler;

    public MvcExtendAutoConfiguration(ListableBeanFactory beanFactory, ServerProperties serverProperties
        , WebMvcProperties webMvcProperties, KimWebProperties webProperties
        , KimProperties kimProperties) {

        log.info("Mvc Extend Auto Configuration is executed ...");
        this.beanFactory = beanFactory;
        this.serverProperties = serverProperties;
        this.webMvcProperties = webMvcProperties;
        this.webProperties = webProperties;
        this.kimProperties = kimProperties;
    }

    // This method and the next are alternatives. This one applies only when the IPage class named
    // in the condition is absent from the classpath, and the next only when it is present. Both
    // step aside if any AbstractResultConverter bean is already defined.
    @ConditionalOnMissingBean(AbstractResultConverter.class)
    @ConditionalOnMissingClass("com.baomidou.mybatisplus.core.metadata.IPage")
    @Bean
    public AbstractResultConverter createResultResolvableConverter() {
        return new DefaultResultConverter();
    }

    @ConditionalOnMissingBean(AbstractResultConverter.class)
    @ConditionalOnClass(name = "com.baomidou.mybatisplus.core.metadata.IPage")
    @Bean
    public AbstractResultConverter createResultResolvablePageConverter() {
        return new DefaultPageResultConverter();
    }

    // Each error converter condition checks its own concrete class, so a user bean of some other
    // ErrorResolvableConverter type does not suppress these defaults. All of them end up in the
    // list collected by createDefaultReturnExceptionResolver.
    @ConditionalOnMissingBean(NoSuchMessageExceptionErrorConverter.class)
    @Bean
    public ErrorResolvableConverter createNoSuchMessageExceptionErrorConverter() {
        return new NoSuchMessageExceptionErrorConverter(null);
    }

    @ConditionalOnMissingBean(BindExceptionErrorConverter.class)
    @Bean
    public ErrorResolvableConverter createBindExceptionErrorConverter() {
        return new BindExceptionErrorConverter();
    }

    @ConditionalOnMissingBean(MethodArgumentNotValidExceptionErrorConverter.class)
    @Bean
    public ErrorResolvableConverter createMethodArgumentNotValidExceptionErrorConverter() {
        return new MethodArgumentNotValidExceptionErrorConverter();
    }

    // Boot's MVC setup asks this bean for its handler adapter and handler mapping. The null
    // exception resolver makes Boot fall back to its own ExceptionHandlerExceptionResolver.
    @Bean
    public WebMvcExtendRegistrations createWebMvcRegistrationsProvider(AbstractResultConverter returnValueConverter, ObjectProvider<List<InvocationPostProcessor>> processors) {
        // Builds the shared adapter, or reuses it, wrapping the result converter and any
        // InvocationPostProcessor list bean.
        KimRequestMappingHandlerAdapter adapter = createRequestMappingHandler(returnValueConverter, processors);
        return new WebMvcExtendRegistrations(adapter, requestMappingHandlerMapping, null);
    }

    @Bean
    @ConditionalOnMissingBean(ExceptionResolvable.class)
    public ExceptionResolvable createDefaultReturnExceptionResolver(KimProperties kimProperties, MessageSource messageSource, ObjectProvider<List<ErrorResolvableConverter>> provider) {
        DefaultReturnExceptionResolver exceptionResolver = new DefaultReturnExceptionResolver(kimProperties, messageSource);
        // getIfAvailable yields null when no list bean exists. isNotEmpty treats null and an empty
        // list alike, so in both cases no composite converter is set on the resolver.
        List<ErrorResolvableConverter> converters = provider.getIfAvailable();
        if(CollectionUtils.isNotEmpty(converters))
            exceptionResolver.setErrorResolvableConverter(new ErrorResolvableConverterComposite(converters));
        return exceptionResolver;
    }

    @Bean
    @ConditionalOnMissingBean(InvocationContextResolvable.class)
    public InvocationContextResolvable<?> invocationContextResolver() {
        // Fallback context built from the JVM default locale and time zone as read at startup.
        return new DefaultInvocationContextResolver(Locale.getDefault(), ZoneId.systemDefault());
    }

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public HandlerInterceptor invocationContextSetupHandlerInterceptor(InvocationContextResolvable<?> resolver) {
        // Picked up by addInterceptors, which registers every HandlerInterceptor bean with MVC.
        return new InvocationContextSetupInterceptor(resolver);
    }

    // Needs an ExceptionResolvable bean, such as the one from
    // createDefaultReturnExceptionResolver, which becomes the resolver this handler delegates to.
    @Bean
    @ConditionalOnBean(ExceptionResolvable.class)
    @ConditionalOnMissingBean(MvcExceptionProcessor.class)
    public MvcExceptionProcessor createDefaultMvcExceptionHandler(HttpProperties httpProperties, KimWebProperties kimWebProperties, ExceptionResolvable<?> exceptionResolver) {
        return new AbstractMvcExceptionProcessor.DefaultMvcExceptionHandler(serverProperties, kimWebProperties, httpProperties, exceptionResolver);
    }

    // Forces Boot's requestMappingHandlerAdapter bean to initialise first. That bean is obtained
    // through the registrations bean, so the adapter is normally built before the call below runs.
    // The external processor then shares that adapter instance.
    @Bean
    @DependsOn("requestMappingHandlerAdapter")
    @Conditional(ExternalMvcExceptionCondition.class)
    public ExceptionProcessor createExternalMvcExceptionHandler(MvcExceptionProcessor exceptionHandler, AbstractResultConverter<?> resultConverter, ObjectProvider<List<InvocationPostProcessor>> processors) {
        // If the adapter already exists, resultConverter and processors are ignored here.
        KimRequestMappingHandlerAdapter adapter = createRequestMappingHandler(resultConverter, processors);
        return new ExternalMvcExceptionProcessor(exceptionHandler, adapter, requestMappingHandlerMapping);
    }

    // The controller advice routes handler exceptions to the MvcExceptionProcessor. It is created
    // only when such a bean exists.
    @Bean
    @ConditionalOnBean(MvcExceptionProcessor.class)
    public MvcControllerAdvice createMvcControllerAdvice(MvcExceptionProcessor handler) {
        return new MvcControllerAdvice(handler);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Collects beans from this context and its ancestors. Each HandlerInterceptor is added
        // directly and each WebRequestInterceptor through addWebRequestInterceptor. The overload
        // of register is picked by the static type of each stream.
        getBeansOfType(HandlerInterceptor.class).forEach(i -> register(registry, i));
        getBeansOfType(WebRequestInterceptor.class).forEach(i -> register(registry, i));
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // Handing the resolver the shared mapping lets it inspect the handler methods that the
        // mapping registered.
        resolvers.add(new AutoDetectHandlerMethodResolver(requestMappingHandlerMapping));
    }

    @Override
    public void addFormatters(FormatterRegistry registry) {
        // The patterns come from KimProperties, one per kind of value: date-time, date and time.
        registry.addConverter(new LocaleDateTimeConverter(kimProperties.getDateTimeFormat()));
        registry.addConverter(new LocaleDateConverter(kimProperties.getDateFormat()));
        registry.addConverter(new LocaleTimeConverter(kimProperties.getTimeFormat()));
    }

    // Includes beans defined in parent contexts, not just this one.
    private <T> Collection<T> getBeansOfType(Class<T> type) {
        return BeanFactoryUtils.beansOfTypeIncludingAncestors(beanFactory, type);
    }

    private void register(InterceptorRegistry registry, HandlerInterceptor interceptor) {
        registry.addInterceptor(interceptor);
    }

    private void register(InterceptorRegistry registry, WebRequestInterceptor interceptor) {
        registry.addWebRequestInterceptor(interceptor);
    }

    @Bean
    @ConditionalOnMissingBean
    public LocaleResolver localeResolver() {
        // With the FIXED setting every request gets the configured locale, and request headers are
        // ignored.
        if (webMvcProperties.getLocaleResolver() == WebMvcProperties.LocaleResolver.FIXED) {
            return new FixedLocaleResolver(webMvcProperties.getLocale());
        }
        // Otherwise the locale is read from the request. The header named by langHeader is used,
        // with the MVC locale as default. When no MVC locale was configured, WebAutoConfiguration,
        // which runs earlier, has filled it from KimProperties.
        RequestAcceptHeaderLocaleResolver localeResolver = new RequestAcceptHeaderLocaleResolver();
        localeResolver.setDefaultLocale(webMvcProperties.getLocale());
        localeResolver.setLangHeader(webProperties.getLangHeader());
        return localeResolver;
    }

    // Lazily builds the single adapter. processors.getIfAvailable() passes null when no
    // InvocationPostProcessor list bean exists.
    private KimRequestMappingHandlerAdapter createRequestMappingHandler(AbstractResultConverter<?> returnValueConverter, ObjectProvider<List<InvocationPostProcessor>> processors) {
        if(requestMappingHandler == null) {
            synchronized (this) {
                requestMappingHandler = new KimRequestMappingHandlerAdapter(returnValueConverter, processors.getIfAvailable());
            }
        }
        return requestMappingHandler;
    }

    // Matches only when all three nested conditions hold. These are: no ExceptionProcessor bean
    // yet, an AbstractResultConverter bean present, and a MvcExceptionProcessor bean present. The
    // REGISTER_BEAN phase evaluates them while bean definitions are registered, so earlier
    // conditional beans in this class are visible.
    static class ExternalMvcExceptionCondition extends AllNestedConditions {

        ExternalMvcExceptionCondition() {
            super(ConfigurationPhase.REGISTER_BEAN);
        }

        @ConditionalOnMissingBean(ExceptionProcessor.class)
        static class MissingExceptionProcessorBean {}

        @ConditionalOnBean(AbstractResultConverter.class)
        static class HasResultConverterBean {}

        @ConditionalOnBean(MvcExceptionProcessor.class)
        static class HasMvcExceptionProcessorBean {}

    }

    // A plain holder returning what it was built with. Any null component makes Boot create its
    // default for that slot.
    static class WebMvcExtendRegistrations implements WebMvcRegistrations {

        private final RequestMappingHandlerAdapter requestMappingHandlerAdapter;
        private final RequestMappingHandlerMapping requestMappingHandlerMapping;
        private final ExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver;

        WebMvcExtendRegistrations(RequestMappingHandlerAdapter requestMappingHandlerAdapter
            , RequestMappingHandlerMapping requestMappingHandlerMapping
            , ExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver) {

            this.requestMappingHandlerAdapter = requestMappingHandlerAdapter;
            this.requestMappingHandlerMapping = requestMappingHandlerMapping;
            this.exceptionHandlerExceptionResolver = exceptionHandlerExceptionResolver;
        }

        @Override
        public RequestMappingHandlerAdapter getRequestMappingHandlerAdapter() {
            return requestMappingHandlerAdapter;
        }

        @Override
        public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
            return requestMappingHandlerMapping;
        }

        @Override
        public ExceptionHandlerExceptionResolver getExceptionHandlerExceptionResolver() {
            return exceptionHandlerExceptionResolver;
        }

    }

}
