/*
 * Supplies, as a controller argument, the HandlerMethod that request mapping selects for the
 * current request, for parameters marked AutoDetectHandlerMethod. Spring MVC calls
 * supportsParameter for each parameter and resolveArgument for the accepted ones. resolveArgument
 * repeats the handler lookup against the given RequestMappingHandlerMapping, using the native
 * servlet request.
 */
package com.solmeno.boot.web.resolver.argument;

import com.solmeno.boot.web.mvc.annotation.AutoDetectHandlerMethod;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class AutoDetectHandlerMethodResolver implements HandlerMethodArgumentResolver {
	private final RequestMappingHandlerMapping requestMappingHandlerMapping;

	public AutoDetectHandlerMethodResolver(RequestMappingHandlerMapping requestMappingHandlerMapping) {
		this.requestMappingHandlerMapping = requestMappingHandlerMapping;
	}

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return parameter.hasParameterAnnotation(AutoDetectHandlerMethod.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter,ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		// The result stays null when no mapping matches, when the lookup throws, or when the
		// handler is not a HandlerMethod.
		HandlerMethod hm = null;
		HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
		try {
			// getHandler wraps the matched handler in an execution chain together with its
			// interceptors, and returns null when no mapping matches.
			HandlerExecutionChain hec = requestMappingHandlerMapping.getHandler(request);
			// Handlers of other types, such as plain controller beans, are ignored.
			if(hec != null && hec.getHandler() instanceof HandlerMethod){
				hm = (HandlerMethod)hec.getHandler();
			}
		} catch (Exception e) {
			// lookup failure leaves the argument null
		}
		return hm;
	}
}
