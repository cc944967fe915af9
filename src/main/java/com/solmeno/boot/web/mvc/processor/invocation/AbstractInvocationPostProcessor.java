/*
 * Runs a subclass hook for each handler invocation whose method, or failing that its declaring
 * class, carries the configured annotation type. The public postProcess looks the method up in a
 * per-instance concurrent cache. A miss calls findAnnotation and stores the result, either the
 * annotation or Boolean.FALSE for "none", so later calls on the same method skip reflection.
 */
package com.solmeno.boot.web.mvc.processor.invocation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AbstractInvocationPostProcessor<A extends Annotation> implements InvocationPostProcessor {
	protected final Class<A> annotationType;
	/**
	 * Values are either the found annotation or Boolean.FALSE, because ConcurrentHashMap cannot
	 * hold null as a marker for absence.
	 */
	private final ConcurrentMap<Method,Object> annotations = new ConcurrentHashMap<>();
	protected AbstractInvocationPostProcessor(Class<A> annotationType) {
		Objects.requireNonNull(annotationType, "The input 'annotationType' can't be null.");
		// Rejects ordinary classes so that getAnnotation is only ever given an annotation type;
		// passing String.class, for example, throws here.
		if(!annotationType.isAnnotation()) {
			throw new IllegalStateException("The input 'annotationType["+annotationType+"]' must be an Annotation Class.");
		}

		this.annotationType = annotationType;
	}

	protected abstract void postProcess(A annotation,InvocationPoint invocation);

	protected A findAnnotation(InvocationPoint invocation) {
		Method method = invocation.getMethod();

		// A method-level annotation takes precedence, and the class-level one is consulted only
		// when the method has none.
		A annotation = method.getAnnotation(annotationType);
		if(annotation == null){
			annotation = method.getDeclaringClass().getAnnotation(annotationType);
		}
		return annotation;
	}

	@Override
	public final void postProcess(InvocationPoint invocation) {
		Object cached = annotations.get(invocation.getMethod());
		if(cached == null){
			A annotation = findAnnotation(invocation);
			if(annotation == null){
				// 标记，下次不会在查找
				annotations.putIfAbsent(invocation.getMethod(), Boolean.FALSE);
			}else{
				annotations.putIfAbsent(invocation.getMethod(), annotation);
				this.postProcess(annotation,invocation);
			}
		}else if(cached != Boolean.FALSE){
			this.postProcess((A)cached,invocation);
		}
	}
}
