package com.zallador.installer.exception;

/**
 * A password that breaks the requirements; the message is shown to the user as it is.
 */
public class InvalidPasswordException extends Exception {

	/**
	 * Exceptions are Serializable, and this fixed id keeps their serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidPasswordException(String message) {
		super(message);
	}
}
