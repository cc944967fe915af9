/*
 * Caches one computed value per Method. Reads go to the map without locking first, and misses fall
 * back to a synchronized path, so doFindObject runs at most once per method per instance.
 */
package com.solmeno.boot.web.mvc.processor.variable;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AbstractMethodInvocationCache<T> {
	private final ConcurrentMap<Method,T> methodCache = new ConcurrentHashMap<>();

	protected abstract T doFindObject(Method method);

	protected synchronized T syncFindObject(Method method){
		// This re-checks inside the lock because another thread may have filled the entry
		// meanwhile.
		T result = methodCache.get(method);
		if(result == null){
			result = doFindObject(method);
			if(result == null){
				// A null entry would be indistinguishable from a miss, so null results are
				// refused.
				throw new NullPointerException("Can't cache null value.");
			}
			methodCache.put(method,result);
		}
		return result;
	}

	public final T findObject(Method method){
		T result = methodCache.get(method);
		if(result == null){
			result = syncFindObject(method);
		}
		return result;
	}
}
