package com.belrorio.login.utils;

/**
 * The outcome of an API or database call: a status and its data. When the status is true the
 * data is the result; when it is false the data is the error text to show.
 */
public class Return {

	private boolean status;
	private Object data;

	public Return() {
	}

	public Return(boolean status, Object data) {
		this.status = status;
		this.data = data;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
