/*
 * Invocation handler that forwards every proxied call to a wrapped object and appends a
 * FunctionCall record for it to functionCalls. A method name present in exceptions short-circuits
 * the call: the mapped Throwable is recorded and thrown without touching the wrapped object.
 */
package com.belrorio.login.test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class MockController implements InvocationHandler {

	public ArrayList functionCalls = new ArrayList();
	/**
	 * Keyed by method name only, so a registered exception applies to every overload of that name.
	 */
	public HashMap exceptions = new HashMap();
	private Object originalObject;
	
	public MockController(Object originalObject) {
		this.originalObject = originalObject;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
	    FunctionCall functionCall = new FunctionCall();
	    functionCall.name = method.getName();
	    functionCall.arguments = args;

	    // a registered exception replaces the real call
	    if(this.exceptions.containsKey(method.getName())) {
	        functionCall.thrownException = (Throwable)this.exceptions.get(method.getName());
	        this.functionCalls.add(functionCall);
	        throw functionCall.thrownException;
	    } 

	    Object returnValue;
	    try {
	        returnValue = method.invoke(this.originalObject, args);
	    } catch(InvocationTargetException ex) {
	        // Unwrapping lets both the caller and the record see the wrapped object's own
	        // exception rather than the reflection wrapper.
	        functionCall.thrownException = ex.getTargetException();
	        this.functionCalls.add(functionCall);
	        throw ex.getTargetException();
	    }
	    functionCall.returnValue = returnValue;
	    this.functionCalls.add(functionCall);
	    return returnValue;
	}
}
