/*
 * Extends Spring MVC's invocable handler method so that resolved arguments are first filled from
 * URI template variables and then shown to post-processors before the handler runs.
 * invokeForRequest binds the request into the PathVariableProcessor's thread-local and unbinds it
 * in finally. Spring then calls doInvoke with the resolved arguments; doInvoke runs assembly,
 * which reads that bound request, then runs the post-processors, then delegates to the superclass.
 */
package com.solmeno.boot.web.mvc.processor.invocation;

import com.solmeno.boot.web.mvc.processor.variable.PathVariableProcessor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.core.convert.ConversionService;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.ServletInvocableHandlerMethod;

public class ServletInvocationProcessor extends ServletInvocableHandlerMethod {
	private final PathVariableProcessor pathVariableAssembly = new PathVariableProcessor();
	/**
	 * Null means there is nothing to run; the setter turns an empty or null list into null.
	 */
	private List<InvocationPostProcessor> invocationPostProcessors = null;

	public ServletInvocationProcessor(Object handler, Method method) {
		super(handler, method);
	}

	public ServletInvocationProcessor(HandlerMethod handlerMethod) {
		super(handlerMethod);
	}

	public ServletInvocationProcessor(HandlerMethod handlerMethod,List<InvocationPostProcessor> invocationPostProcessors) {
		// Delegates with a null conversion service.
		this(handlerMethod, null,invocationPostProcessors);
	}

	public ServletInvocationProcessor(HandlerMethod handlerMethod,ConversionService conversionService,List<InvocationPostProcessor> invocationPostProcessors) {
		super(handlerMethod);
		this.setConversionService(conversionService);
		this.setInvocationPostProcessors(invocationPostProcessors);
	}

	public void setConversionService(ConversionService conversionService) {
		pathVariableAssembly.setConversionService(conversionService);
	}

	public void setInvocationPostProcessors(List<InvocationPostProcessor> invocationPostProcessors) {
		if (CollectionUtils.isEmpty(invocationPostProcessors)) {
			this.invocationPostProcessors = null;
		}else{
			// Copying means later changes to the caller's list do not affect this instance.
			this.invocationPostProcessors = new ArrayList<>(invocationPostProcessors);
		}
	}

	private boolean isEmbeddedInvocation(){
		// Handlers declared in Spring's own classes get path-variable assembly but skip
		// post-processing.
		return getMethod().getDeclaringClass().getName().startsWith("org.springframework.");
	}

	@Override
	public Object invokeForRequest(NativeWebRequest request,ModelAndViewContainer mavContainer, Object... providedArgs) throws Exception {
		pathVariableAssembly.bindRequest(request);
		try{
			return super.invokeForRequest(request,mavContainer,providedArgs);
		}finally {
			// Removing the thread-local value keeps a pooled thread from carrying this request
			// into the next one.
			pathVariableAssembly.unbindRequest();
		}
	}

	@Override
	protected Object doInvoke(Object... args) throws Exception {
		pathVariableAssembly.assembly(this.getMethod(),args);

		if(invocationPostProcessors != null && invocationPostProcessors.size() > 0 && !isEmbeddedInvocation()){
			// One invocation point is shared by every processor in list order; an exception from
			// any processor stops the loop, and the handler is not called.
			InvocationPoint invocation = new InvocationPoint(getMethod(),args);
			for(InvocationPostProcessor processor : invocationPostProcessors){
				processor.postProcess(invocation);
			}
		}
		return super.doInvoke(args);
	}
}
