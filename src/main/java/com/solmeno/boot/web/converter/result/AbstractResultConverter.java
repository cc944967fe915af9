/*
 * Records the type a concrete subclass fixes for T, and wraps that subclass's conversion so that
 * any exception comes out as a SystemRuntimeException. The constructor reads the type once from
 * the subclass's generic superclass. The getters return that type and its raw class.
 * getNestedType(Type) builds a new single-argument parameterized type that keeps the captured raw
 * and owner type but swaps in the given argument.
 */
package com.solmeno.boot.web.converter.result;

import com.solmeno.boot.exception.SystemRuntimeException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractResultConverter<T> {

	private final Type type;
	
	private final Class<T> clazz;

	@SuppressWarnings("unchecked")
	public AbstractResultConverter() {
		
		// Only a class that directly extends this one with a concrete argument, as in
		// DefaultResultConverter extends AbstractResultConverter<Object>, yields a
		// ParameterizedType here. A raw subclass, or a subclass of such a subclass, yields a plain
		// Class and is rejected below.
		Type superClass = this.getClass().getGenericSuperclass();

		if (superClass instanceof Class) {
			throw new IllegalStateException(
					"Internal error: TypeReference constructed without actual type information");
		}

		this.type = ((ParameterizedType)superClass).getActualTypeArguments()[0];
		
		// For T = Object the argument is already a Class. For an argument such as List<String>,
		// the raw type List is used as the class.
		if (this.type instanceof Class) {
			this.clazz = (Class<T>)this.type;
		} else {
			this.clazz = (Class<T>)((ParameterizedType)this.type).getRawType();
		}
	}
	
	public final Type getNestedType() {
		return this.type;
	}
	
	public final Class<T> getNestedClass() {
		return this.clazz;
	}
	
	/**
	 * Returns null when T is a plain class. When T is, for example, Wrapper<Object>, passing User
	 * yields Wrapper<User> with the same owner type.
	 */
	public Type getNestedType(Type actualReturnType) {
		if (!(this.type instanceof ParameterizedType)) {
			return null;
		}
		
		ParameterizedType pt = (ParameterizedType)type;
		
		return new ParameterizedTypeImpl(pt.getRawType(), pt.getOwnerType(), actualReturnType);
	}
	
	public final T convert(String traceId, Object source) {
		try {
			return doConvert(traceId, source);
		} catch (Exception ex) {
			throw new SystemRuntimeException("Error on converting result value.", ex);
		}
	}
	
	protected abstract T doConvert(String traceId, Object source) throws Exception;
	
	/**
	 * A minimal ParameterizedType that always reports exactly one type argument.
	 */
	private static final class ParameterizedTypeImpl implements ParameterizedType {

        private final Type rawType;

        private final Type ownerType;
        
        private final Type actualTypeArgument;
        
        private ParameterizedTypeImpl(Type rawType, Type ownerType, Type actualTypeArgument) {
            this.rawType = rawType;
            this.ownerType = ownerType;
            this.actualTypeArgument = actualTypeArgument;
        }
        
        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.actualTypeArgument};
        }

        @Override
        public Type getRawType() {
            return this.rawType;
        }

        @Override
        public Type getOwnerType() {
            return this.ownerType;
        }
    }
}
