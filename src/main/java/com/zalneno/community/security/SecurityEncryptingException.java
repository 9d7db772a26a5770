/*
 * Checked exception that carries only a message string.
 */
package com.zalneno.community.security;

public class SecurityEncryptingException extends Exception{

	private static final long serialVersionUID = 1L;

	public SecurityEncryptingException(String exceptionMsg){
		super(exceptionMsg);
	}
}
