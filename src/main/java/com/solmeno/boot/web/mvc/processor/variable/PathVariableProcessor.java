/*
 * Binds URI template variables onto handler arguments whose parameters carry KimPathVariable. For
 * each method, doFindObject, cached by the superclass, builds one slot per parameter: null when
 * the parameter is unmarked, otherwise a set of allowed names, where an empty set means all names.
 * The invoker calls bindRequest, then assembly, then unbindRequest on the same thread.
 */
package com.solmeno.boot.web.mvc.processor.variable;

import com.solmeno.boot.web.mvc.annotation.KimPathVariable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.core.convert.ConversionService;
import org.springframework.validation.DataBinder;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.servlet.HandlerMapping;

public class PathVariableProcessor extends AbstractMethodInvocationCache<Object[]> {
	/**
	 * Returned for methods with no parameters, so assembly does no work for them.
	 */
	private static final Object[] EMPTY = new Object[0];
	private final ThreadLocal<NativeWebRequest> requests = new ThreadLocal<>();
	private ConversionService conversionService;

	public void setConversionService(ConversionService conversionService) {
		this.conversionService = conversionService;
	}

	@Override
	protected Object[] doFindObject(Method method) {
		int index = 0;
		LinkedList<Object> variables = new LinkedList<>();
		for(Annotation[] annts : method.getParameterAnnotations()){
			// The null placeholder keeps each slot index equal to its parameter index.
			variables.add(null);
			for(Annotation ann : annts){
				if(ann instanceof KimPathVariable){
					String[] props = ((KimPathVariable)ann).value();
					// For example, value {"id","name"} gives the set {id, name}, while an empty
					// value gives an empty set that accepts every variable.
					variables.set(index,props.length == 0 ? Collections.EMPTY_SET : new HashSet<>(Arrays.asList(props)));
				}
			}
			index++;
		}
		if(variables.isEmpty()){
			return EMPTY;
		}else{
			return variables.toArray(new Object[variables.size()]);
		}
	}

	public void bindRequest(NativeWebRequest request){
		requests.set(request);
	}

	public void assembly(Method method,Object[] arguments){
		Object[] variables = findObject(method);
		if(variables.length != 0){
			Map<String, String> uriVars = null;
			NativeWebRequest request = requests.get();
			if(request != null) {
				// Spring's handler mapping stores the variables of the matched pattern under this
				// attribute; for example, /users/{id} matched by /users/7 gives {id=7}.
				uriVars = (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE, NativeWebRequest.SCOPE_REQUEST);
			}

			if (uriVars != null && !uriVars.isEmpty()) {
				// Apply URI variables(apply variables)
				for (int i = 0, l = variables.length; i < l; i++) {
					Object variable = variables[i];
					if (variable != null) {
						// The argument at the same index as the slot receives the variables.
						assembly((Set<String>) variable, arguments[i], uriVars);
					}
				}
			}
		}
	}

	private void assembly(Set<String> properties,Object argument,Map<String, String> uriVars){
		MutablePropertyValues mpvs = new MutablePropertyValues();
		for (Map.Entry<String, String> entry : uriVars.entrySet()) {
			// An empty set means no filter, so every URI variable is bound.
			if (!properties.isEmpty() && !properties.contains(entry.getKey())) {
				// skipping non-declared properties
				continue;
			}
			mpvs.addPropertyValue(entry.getKey(), entry.getValue());
		}
		if (!mpvs.isEmpty()) {
			// The binder sets properties on the argument by name, converting the String values;
			// with {id=7}, the argument's id property receives 7.
			createDataBinder(argument).bind(mpvs);
		}
	}

	protected DataBinder createDataBinder(Object argument){
		DataBinder binder = new ServletRequestDataBinder(argument);
		binder.setConversionService(conversionService);
		return binder;
	}

	public void unbindRequest(){
		requests.remove();
	}

	/**
	 * Both overrides have empty bodies, so neither the allowed-field check nor the required-field
	 * check runs.
	 */
	private static class ExtendDataBinder extends DataBinder {
		ExtendDataBinder(Object target) {
			super(target);
		}

		@Override
		protected void checkAllowedFields(MutablePropertyValues mpvs) {

		}

		@Override
		protected void checkRequiredFields(MutablePropertyValues mpvs) {

		}
	}
}
