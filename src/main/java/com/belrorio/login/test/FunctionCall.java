/*
 * Record of one proxied method call, filled in by MockController; time is taken when the record is
 * created, before the call runs.
 */
package com.belrorio.login.test;

import java.util.Date;

public class FunctionCall {
	public String name = null;
	public Object[] arguments = null;
	public Object returnValue = null;
	public Throwable thrownException = null;
	public Date time = new Date();
}
