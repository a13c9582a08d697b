/*
 * Checked exception for application errors; each constructor passes its message, its cause, or
 * both straight to Exception.
 */
package com.elrorio.ftpapplet;

public class AppException
		extends Exception {

	public AppException() {
		super();
	}// constructor

	public AppException(String message) {
		super(message);
	}// constructor

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}// constructor

	public AppException(Throwable cause) {
		super(cause);
	}// constructor
}// AppException
