/*
 * JUnit tests for MockFactory and MockController that wrap an ArrayList and check the proxy's
 * type, the recorded call history and injected exceptions.
 */
package com.belrorio.login.test;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class MockUnitTest extends TestCase {
	public MockUnitTest() {
		super();
	}

	public void testCreateProxy() {
		ArrayList arrayList = new ArrayList();
		MockController controller = new MockController(arrayList);
		Object object = MockFactory.createMock(arrayList, controller);
		assertNotNull("MockFactory should have returned a non-null object",
				object);
		assertTrue("Returned object should be castable to List",
				object instanceof List);
		// The proxy is a generated class that implements ArrayList's interfaces, not a subclass of
		// it, so it is a List but never an ArrayList.
		assertFalse("Returned object should not be castable to ArrayList",
				object instanceof ArrayList);
	}

	public void testFunctionCall() {
		ArrayList arraylist = new ArrayList();
		MockController controller = new MockController(arraylist);
		List proxyObject = (List) MockFactory.createMock(arraylist, controller);
		assertEquals("The controller shows no functions called", 0,
				controller.functionCalls.size());
		proxyObject.add("First Item");
		assertEquals("The controller shows 1 function call", 1,
				controller.functionCalls.size());
		FunctionCall functionCall = (FunctionCall) controller.functionCalls.get(0);
		assertEquals("We called the 'add' method", "add", functionCall.name);
		assertNotNull("The call had arguments", functionCall.arguments);
		assertEquals("We passed in 1 argument", 1, functionCall.arguments.length);
		assertEquals("The argument we passed in was 'First Item'",
				"First Item", functionCall.arguments[0]);
		// List.add reports true when the element is appended, and the controller stores that boxed
		// result.
		assertEquals("The call returned true", Boolean.TRUE,
				functionCall.returnValue);
		assertNull("The call didn't throw any exceptions",
				functionCall.thrownException);

		Exception e = null;
		try {
			// With one element stored, index 1 is out of range, so the real get throws and the
			// controller records the exception before rethrowing it.
			proxyObject.get(1);
		} catch (Exception ex) {
			e = ex;
		}
		assertEquals("The controller shows 2 function calls", 2,
				controller.functionCalls.size());
		FunctionCall functionCall2 = (FunctionCall) controller.functionCalls
				.get(1);
		assertNotNull("We caught an exception", e);
		// This holds because invoke rethrows the unwrapped target exception, the same object it
		// placed in the record.
		assertEquals("We recorded the same exception we caught", e,
				functionCall2.thrownException);
	}

	public void testThrowException() {
		ArrayList arrayList = new ArrayList();
		MockController controller = new MockController(arrayList);
		List proxyList = (List) MockFactory.createMock(arrayList, controller);
		proxyList.add("Test");
		proxyList.get(0);
		// From here on, get is never forwarded: even though index 0 exists, the registered
		// exception is thrown instead.
		controller.exceptions.put("get", new NullPointerException());
		Throwable t = null;
		try {
			proxyList.get(0);
		} catch (Throwable e) {
			t = e;
		}
		assertTrue("We caught a NullPointer exception",
				t instanceof NullPointerException);
	}
}
