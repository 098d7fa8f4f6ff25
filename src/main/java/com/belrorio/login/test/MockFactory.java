/*
 * Builds a dynamic proxy over the interfaces that the object's own class declares, and routes all
 * calls on it to the given controller.
 */
package com.belrorio.login.test;

import java.lang.reflect.Proxy;

public class MockFactory 
{
	public static Object createMock(Object originalObject, MockController controller)
	{
		return Proxy.newProxyInstance(
			    originalObject.getClass().getClassLoader(), 
			    originalObject.getClass().getInterfaces(),
			    controller);
	}
}
