/*
 * A checked exception that keeps the underlying security failure as its cause beside the message.
 */
package com.zallador.installer.security.exception;

/**
 * Data could not be encrypted.
 */
public class EncryptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
